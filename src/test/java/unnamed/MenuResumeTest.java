package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuResumeTest
{
    @Test
    public void menuKeyOrHidingGoesToTheMainMenuResumeGoesOn() throws Exception
    {
        Drive.toFirstCall();
        int clock = GameState.score;
        int spot = GameState.coins;
        int marker = GameState.stage;
        Drive.snap();
        assertEquals(119, Layout.slotIds[1]);
        Harness.press(Harness.RSK);
        Harness.waitFor("the main menu", () -> GameStateMachine.state == 6, 2000);
        assertEquals("Resume first", 25, ((int[]) Harness.gsm("menuItemIds"))[0]);
        Harness.press(Harness.FIRE);
        Harness.waitFor("the play call again", () -> GameStateMachine.state == 5 && BattleEngine.phaseCode == 2 && BattleEngine.turnCounter > 2, 15000);
        assertTrue("the clock did not run while away", GameState.score > clock - 500);
        assertEquals(spot, GameState.coins);
        assertEquals(marker, GameState.stage);
        assertEquals(0, GameState.lives);
        Harness.canvas.hideNotify();
        Harness.canvas.showNotify();
        Harness.waitFor("the main menu", () -> GameStateMachine.state == 6, 2000);
        assertEquals(25, ((int[]) Harness.gsm("menuItemIds"))[0]);
    }
}

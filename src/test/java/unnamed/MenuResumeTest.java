/*
 * Leaves a match for the main menu twice, once with the right soft key and once by hiding and
 * showing the canvas. Each time Resume must head the menu. After resuming, the spot, the marker
 * and the down must be unchanged, and the clock must not have run down.
 */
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
        int clock = GameState.clock;
        int spot = GameState.lineOfScrimmage;
        int marker = GameState.firstDownLine;
        Drive.snap();
        // Slot 1 must hold id 119 before RSK is pressed, so the press goes to that soft key.
        assertEquals(119, Layout.slotIds[1]);
        Harness.press(Harness.RSK);
        Harness.waitFor("the main menu", () -> GameStateMachine.state == 6, 2000);
        // Menu item id 25 first means Resume heads the main menu.
        assertEquals("Resume first", 25, ((int[]) Harness.gsm("menuItemIds"))[0]);
        Harness.press(Harness.FIRE);
        Harness.waitFor("the play call again", () -> GameStateMachine.state == 5 && BattleEngine.phaseCode == 2 && BattleEngine.phaseTicks > 2, 15000);
        // Up to 500 ms of clock loss is allowed for frames that ran before leaving.
        assertTrue("the clock did not run while away", GameState.clock > clock - 500);
        assertEquals(spot, GameState.lineOfScrimmage);
        assertEquals(marker, GameState.firstDownLine);
        assertEquals(0, GameState.down);
        // Hiding during a match must also lead to the main menu.
        Harness.canvas.hideNotify();
        Harness.canvas.showNotify();
        Harness.waitFor("the main menu", () -> GameStateMachine.state == 6, 2000);
        assertEquals(25, ((int[]) Harness.gsm("menuItemIds"))[0]);
    }
}

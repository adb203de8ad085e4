package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HalftimeTest
{
    @Test
    public void timeoutsResetAndTheOtherTeamKicksOffTheSecondHalf() throws Exception
    {
        Drive.toFirstCall();
        Harness.press(35);
        assertEquals(2, GameState.flags);
        GameState.state = 1;
        GameState.score = 0;
        Harness.waitFor("the end of the half", () -> BattleEngine.phaseCode == 6 && BattleEngine.turnCounter > 0, 2000);
        assertTrue("the timeout message is gone", Drive.text(Game.textBuffer).startsWith(Drive.text(Resources.loadText(174))));
        Harness.press(Harness.FIRE);
        Harness.waitFor("the third quarter", () -> BattleEngine.phaseCode == 2 && GameState.state == 2, 3000);
        assertEquals("a kickoff", 1, GameState.timeLeft);
        assertEquals("the CPU receives", 1, GameState.mode);
        assertEquals("TO: 3", Drive.board(6));
        assertEquals(180000, GameState.score);
    }
}

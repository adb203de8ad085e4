/*
 * Spends a timeout, forces the end of the first half, and checks that the second half opens with
 * the CPU receiving a kickoff, three timeouts again and a clock of 180000.
 */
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
        // Key 35 must spend one timeout, leaving the 2 that the next line expects.
        Harness.press(35);
        assertEquals(2, GameState.timeouts);
        // Quarter 1 with the clock at 0 ends the half, so phase 6 must follow within two seconds.
        GameState.quarter = 1;
        GameState.clock = 0;
        Harness.waitFor("the end of the half", () -> BattleEngine.phaseCode == 6 && BattleEngine.phaseTicks > 0, 2000);
        // Text 174 must replace the timeout message in the buffer.
        assertTrue("the timeout message is gone", Drive.text(Game.textBuffer).startsWith(Drive.text(Resources.loadText(174))));
        Harness.press(Harness.FIRE);
        Harness.waitFor("the third quarter", () -> BattleEngine.phaseCode == 2 && GameState.quarter == 2, 3000);
        assertEquals("a kickoff", 1, GameState.playKind);
        assertEquals("the CPU receives", 1, GameState.possession);
        assertEquals("TO: 3", Drive.board(6));
        assertEquals(180000, GameState.clock);
    }
}

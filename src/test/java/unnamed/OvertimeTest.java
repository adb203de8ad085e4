/*
 * Runs out the last quarter of regulation with the score 0-0 and checks that the end-of-quarter
 * message is not the final whistle. Overtime must then open at quarter 4 with a kickoff, two
 * timeouts and a clock of 180000.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OvertimeTest
{
    @Test
    public void aTieAfterTheFourthQuarterGoesToOvertime() throws Exception
    {
        Drive.quickGame();
        Drive.toReturn();
        GameState.quarter = 3;
        GameState.clock = 300;
        Harness.waitFor("the play result", () -> BattleEngine.phaseCode == 5 && BattleEngine.phaseTicks > 0, 20000);
        Drive.pressUntil("the end of the quarter", Harness.FIRE, () -> BattleEngine.phaseCode == 6);
        Harness.waitFor("its message", () -> BattleEngine.phaseTicks > 0, 1000);
        // Text 174 is the message HalftimeTest sees at the end of the half. GameEndTest expects
        // 175 when a team leads.
        assertTrue("0 - 0: not the final whistle", Drive.text(Game.textBuffer).startsWith(Drive.text(Resources.loadText(174))));
        Harness.press(Harness.FIRE);
        Harness.waitFor("overtime", () -> GameState.quarter == 4, 3000);
        assertEquals("OT", Drive.board(2));
        // Overtime shows two timeouts, not the three of a new half.
        assertEquals("TO: 2", Drive.board(6));
        assertEquals("a kickoff", 1, GameState.playKind);
        assertEquals(180000, GameState.clock);
    }
}

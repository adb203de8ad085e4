/*
 * Calls timeouts with the # key (key code 35) and reads the TO count on the scoreboard. Only one
 * is allowed per play call, more can be called at the line-up, and once none remain the key no
 * longer interrupts the line-up.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeoutTest
{
    @Test
    public void hashCallsOneThreeAHalfTheScoreboardShowsTheOnesLeft() throws Exception
    {
        Drive.toFirstCall();
        assertEquals("TO: 3", Drive.board(6));
        // The first timeout shows text 161 and drops the count from 3 to 2.
        Harness.press(35);
        assertEquals(Drive.text(Resources.loadText(161)), Drive.text(Game.textBuffer));
        assertEquals("TO: 2", Drive.board(6));
        Harness.press(35);
        assertEquals("one per play call", "TO: 2", Drive.board(6));
        // Each pass advances to the line-up and calls one there, which returns to the play call;
        // the count goes to 1, then 0.
        for (int left = 1; left >= 0; left--)
        {
            Drive.pressUntil("the line-up", Harness.FIRE, () -> BattleEngine.phaseCode == 3);
            Harness.press(35);
            Harness.waitFor("back to the play call", () -> BattleEngine.phaseCode == 2, 1000);
            assertEquals("TO: " + left, Drive.board(6));
        }
        Drive.pressUntil("the line-up", Harness.FIRE, () -> BattleEngine.phaseCode == 3);
        Harness.press(35);
        Harness.sleep(300);
        assertEquals("none left: the line-up goes on", 3, BattleEngine.phaseCode);
        assertEquals(0, GameState.timeouts);
    }
}

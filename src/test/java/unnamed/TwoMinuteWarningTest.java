/*
 * Sets the second quarter (quarter 1) with the clock 300 above 120000 during a return. Then it
 * checks that the next play call shows text 163, that the timer has stopped and that the clock is
 * at or below 120000.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TwoMinuteWarningTest
{
    @Test
    public void secondQuarterClockStopsAtTwoMinutesWithTheWarning() throws Exception
    {
        Drive.quickGame();
        Drive.toReturn();
        GameState.quarter = 1;
        GameState.clock = 120300;
        Drive.toCall();
        assertEquals(Drive.text(Resources.loadText(163)), Drive.text(Game.textBuffer));
        assertFalse("the clock stopped", BattleEngine.timerRunning);
        assertTrue(GameState.clock <= 120000);
    }
}

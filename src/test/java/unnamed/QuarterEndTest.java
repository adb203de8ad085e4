/*
 * Lets the first quarter run out after a quick game's return and checks the end-of-quarter
 * message. It then checks that the second quarter opens with 2ND on the board, the clock at 180000
 * and the same team and spot as before the break.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class QuarterEndTest
{
    @Test
    public void firstQuarterEndsWithTheMessageTheSecondGoesOnWithTheSameBall() throws Exception
    {
        Drive.quickGame();
        Drive.toReturn();
        // The nearly empty clock is set while the return runs, so the quarter ends after this
        // play.
        GameState.clock = 300;
        Harness.waitFor("the play result", () -> BattleEngine.phaseCode == 5 && BattleEngine.phaseTicks > 0, 20000);
        int team = GameState.possession;
        // Team and spot are taken at the result screen, before the quarter break can change
        // anything.
        int spot = GameState.lineOfScrimmage;
        Drive.pressUntil("the end of the quarter", Harness.FIRE, () -> BattleEngine.phaseCode == 6);
        Harness.waitFor("its message", () -> BattleEngine.phaseTicks > 0, 1000);
        assertTrue(Drive.text(Game.textBuffer).startsWith(Drive.text(Resources.loadText(174))));
        Harness.press(Harness.FIRE);
        Harness.waitFor("the second quarter", () -> BattleEngine.phaseCode == 2 && GameState.quarter == 1, 3000);
        assertEquals("2ND", Drive.board(2));
        assertEquals(180000, GameState.clock);
        assertEquals(team, GameState.possession);
        assertEquals(spot, GameState.lineOfScrimmage);
    }
}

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
        GameState.score = 300;
        Harness.waitFor("the play result", () -> BattleEngine.phaseCode == 5 && BattleEngine.turnCounter > 0, 20000);
        int team = GameState.mode;
        int spot = GameState.coins;
        Drive.pressUntil("the end of the quarter", Harness.FIRE, () -> BattleEngine.phaseCode == 6);
        Harness.waitFor("its message", () -> BattleEngine.turnCounter > 0, 1000);
        assertTrue(Drive.text(Game.textBuffer).startsWith(Drive.text(Resources.loadText(174))));
        Harness.press(Harness.FIRE);
        Harness.waitFor("the second quarter", () -> BattleEngine.phaseCode == 2 && GameState.state == 1, 3000);
        assertEquals("2ND", Drive.board(2));
        assertEquals(180000, GameState.score);
        assertEquals(team, GameState.mode);
        assertEquals(spot, GameState.coins);
    }
}

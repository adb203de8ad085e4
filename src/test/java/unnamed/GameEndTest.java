/*
 * Drives a quick game to its last play with the clock nearly out and the second team ahead 3-0,
 * then steps through the end-of-game message and the winner box to the main menu. It finally
 * checks that no saved game is left to resume and that flag 65536 is cleared.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameEndTest
{
    @Test
    public void finalWhistleWinnerBoxThenTheMainMenu() throws Exception
    {
        Drive.quickGame();
        Drive.toReturn();
        // Quarter 3 is the last of regulation here, since OvertimeTest reaches overtime at quarter
        // 4. With 300 ms left and scores[1] at 3, the box must name teamB with the score 3 - 0.
        GameState.quarter = 3;
        GameState.clock = 300;
        GameState.scores[1] = 3;
        Harness.waitFor("the play result", () -> BattleEngine.phaseCode == 5 && BattleEngine.phaseTicks > 0, 20000);
        // FIRE is pressed repeatedly until phase 6 starts, because the result screen may need more
        // than one press.
        Drive.pressUntil("the end of the game", Harness.FIRE, () -> BattleEngine.phaseCode == 6);
        Harness.waitFor("its message", () -> BattleEngine.phaseTicks > 0, 1000);
        // Only the start is compared, since text 175 is followed by more text in the buffer.
        assertTrue(Drive.text(Game.textBuffer).startsWith(Drive.text(Resources.loadText(175))));
        String box = Drive.text(GameState.teamB.name) + " Win.| 3 - 0";
        Harness.press(Harness.FIRE);
        Harness.waitFor("the winner box", () -> Drive.text(Game.textBuffer).equals(box), 3000);
        Harness.press(Harness.FIRE);
        Harness.waitFor("the main menu", () -> GameStateMachine.state == 6, 3000);
        assertFalse("no Resume", (Boolean) Harness.gsm("hasSavedGame"));
        assertFalse(GameState.hasFlag(65536));
    }
}

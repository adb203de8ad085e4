/*
 * Opens team setup, steps team B's index down with wrap-around and skips team A's index, then sets
 * the match length. It checks the chosen teams on the match-up screen, goes back to team setup,
 * and then starts the match.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class NewGameTest
{
    @Test
    public void teamSetupSkipsTheOtherTeamThenMatchUpThenPlay() throws Exception
    {
        Harness.toMenu(false);
        Harness.press(Harness.FIRE);
        Harness.waitFor("team setup", () -> GameStateMachine.state == 13, 2000);
        // 28 and 7 are the default team indexes that team setup opens with.
        assertEquals(28, GameState.teamIndexA);
        assertEquals(7, GameState.teamIndexB);
        // DOWN selects team B's row before LEFT is pressed.
        Harness.press(Harness.DOWN);
        for (int i = 0; i < 10; i++)
        {
            Harness.press(Harness.LEFT);
        }
        assertEquals("7 down to 0, then wraps to the last", 29, GameState.teamIndexB);
        // One more LEFT from 29 must skip 28, team A's index, and land on 27.
        Harness.press(Harness.LEFT);
        assertEquals("team A's 28 is skipped", 27, GameState.teamIndexB);
        // The next row down is the match length, and RIGHT must pick the entry of Loader.lengths
        // equal to 7.
        Harness.press(Harness.DOWN);
        Harness.press(Harness.RIGHT);
        assertEquals("7 minutes", 7, Loader.lengths[GameState.matchLengthIndex]);
        Harness.press(Harness.LSK);
        Harness.waitFor("the match-up", () -> GameStateMachine.state == 15, 2000);
        assertSame(Loader.teams[28], GameState.teamA);
        assertSame(Loader.teams[27], GameState.teamB);
        // RSK on the match-up must return to team setup, and FIRE there must lead back to the
        // match-up.
        Harness.press(Harness.RSK);
        Harness.waitFor("back to team setup", () -> GameStateMachine.state == 13, 2000);
        Harness.press(Harness.FIRE);
        Harness.waitFor("the match-up again", () -> GameStateMachine.state == 15, 2000);
        Harness.press(Harness.LSK);
        Harness.waitFor("the match loading", () -> GameStateMachine.state == 5, 3000);
    }
}

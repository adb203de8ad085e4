/*
 * Leaves a match at a play call, restarts the harness, resumes from the main menu and compares
 * nine game values from before and after.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RestartResumeTest
{
    @Test
    public void theSavedMatchResumesAfterARestart() throws Exception
    {
        Drive.quickGame();
        Drive.toReturn();
        // A nonzero CPU score gives the scoreboard check at the end something to find.
        GameState.scores[1] = 3;
        Drive.toCall();
        int[] stood = { GameState.scores[0], GameState.scores[1], GameState.clock, GameState.down, GameState.lineOfScrimmage, GameState.firstDownLine, GameState.possession, GameState.quarter, GameState.timeouts };
        Harness.press(Harness.RSK);
        Harness.waitFor("the main menu", () -> GameStateMachine.state == 6, 2000);
        // Zeroing the scores in memory means they can only come back from what the match stored.
        GameState.scores[0] = GameState.scores[1] = 0;
        Harness.restart();
        // After the restart, RSK answers the sound prompt with No, as SplashTest shows.
        Harness.press(Harness.RSK);
        Harness.waitFor("the main menu", () -> GameStateMachine.state == 6, 10000);
        assertEquals("Resume", 25, ((int[]) Harness.gsm("menuItemIds"))[0]);
        Harness.press(Harness.FIRE);
        Harness.waitFor("the play call", () -> GameStateMachine.state == 5 && BattleEngine.phaseCode == 2 && BattleEngine.phaseTicks > 2, 15000);
        int[] now = { GameState.scores[0], GameState.scores[1], GameState.clock, GameState.down, GameState.lineOfScrimmage, GameState.firstDownLine, GameState.possession, GameState.quarter, GameState.timeouts };
        // The values are compared as strings so a failure prints all nine in order.
        assertEquals(java.util.Arrays.toString(stood), java.util.Arrays.toString(now));
        assertEquals("0 - 3 on the scoreboard", "3", Drive.board(1));
    }
}

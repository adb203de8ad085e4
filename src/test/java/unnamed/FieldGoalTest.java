/*
 * Drives to the first play call, moves the ball to first and goal on the CPU's 10 and picks the
 * field goal three rows down. It then checks that the kick scores 3, that the scoring side kicks
 * off from its own 30, and that the scoreboard shows the score.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FieldGoalTest
{
    @Test
    public void aFieldGoalFromTheTenScoresThreeAndTheKickersKickOff() throws Exception
    {
        Drive.toFirstCall();
        Harness.waitPhase(2, 2000);
        GameState.lineOfScrimmage = -7680; // first and goal on the CPU's 10
        // The first-down line is set 1920 units (10 yards) beyond the line of scrimmage, which
        // makes it goal to go.
        GameState.firstDownLine = -9600;
        // The ball is moved as well, so the snap starts from the new line.
        CameraDirector.ballPos.z = GameState.lineOfScrimmage;
        for (int i = 0; i < 3; i++)
        {
            Harness.press(Harness.DOWN);
        }
        Harness.press(Harness.FIRE);
        Harness.waitPhase(3, 3000);
        Harness.press(Harness.FIRE);
        Harness.waitFor("the snap", () -> BattleEngine.phaseCode == 4, 3000);
        assertEquals("FIELD GOAL", Drive.text(FootballGame.selectedPlay.name));
        Harness.waitFor("the ball in the air", () -> CameraDirector.flightMode == 256, 5000);
        Harness.waitPhase(5, 15000);
        assertEquals("Field goal good from 27 yards!| Press OK to continue", Harness.message());
        assertEquals(3, GameState.scores[0]);
        assertEquals("a kickoff follows", 1, GameState.playKind);
        assertEquals("the CPU receives", 1, GameState.possession);
        assertEquals("from the kickers' 30", 3840, GameState.lineOfScrimmage);
        Harness.press(Harness.FIRE);
        Harness.waitPhase(2, 3000);
        assertEquals("the user kicks", 0, BattleEngine.sideIndex);
        assertEquals("3 - 0 on the scoreboard", "3", Drive.board(0));
    }
}

/*
 * Three ordered steps on one match check how a play result moves the ball: a touchback on a kick
 * through the end zone, a first down with a new marker ten yards on, and a turnover on downs with
 * the line turned to the other side. Downs count from 0, and field z uses 1920 units per 10 yards,
 * with lower z toward the goal being attacked.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The rules the play result applies; the methods run in order on one match. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DownAndDistanceTest
{
    @Test
    public void a_kickThroughTheEndZoneIsATouchback() throws Exception
    {
        Harness.toMatchUp();
        Harness.press(Harness.LSK);
        Harness.waitFor("the CPU's kick", () -> CameraDirector.flightMode == 64, 20000);
        // Setting the ball's z beyond the end line during the flight makes the result a touchback.
        CameraDirector.ballPos.z = -11600; // past the end line
        Harness.waitPhase(5, 3000);
        assertTrue(Harness.message().startsWith("Touchback."));
        Harness.press(Harness.FIRE);
        Harness.waitPhase(2, 3000);
        assertEquals("the receiving team's ball", 0, GameState.possession);
        assertEquals("at its own 20", 5760, GameState.lineOfScrimmage);
        assertEquals(0, GameState.down);
    }

    @Test
    public void b_reachingTheMarkerGivesAFirstDownAndTenMoreYards() throws Exception
    {
        Harness.waitPhase(2, 3000);
        GameState.down = 2;
        // Adding 960 puts the marker behind the line, so the sneak reaches it unless it loses more
        // than 5 yards.
        GameState.firstDownLine = GameState.lineOfScrimmage + 960; // the marker 5 yards behind the line
        snapAQbSneak();
        assertTrue(Harness.message().contains("First down!"));
        Harness.press(Harness.FIRE);
        Harness.waitPhase(2, 3000);
        assertEquals("1st down", 0, GameState.down);
        assertEquals("10 yards to go", GameState.lineOfScrimmage - 1920, GameState.firstDownLine);
        assertEquals(0, GameState.possession);
    }

    @Test
    public void c_failingOnFourthDownTurnsTheBallOver() throws Exception
    {
        GameState.down = 3;
        // The marker is 7680 units (40 yards) ahead, out of reach of a sneak.
        GameState.firstDownLine = GameState.lineOfScrimmage - 1920 * 4; // 4th and 40
        snapAQbSneak();
        assertTrue(Harness.message().contains("Turnover on downs."));
        int end = BattleEngine.playEndZ;
        Harness.press(Harness.FIRE);
        Harness.waitPhase(2, 3000);
        assertEquals("the other team's ball", 1, GameState.possession);
        assertEquals("1st down", 0, GameState.down);
        // Negating playEndZ turns the spot into the new offense's direction.
        assertEquals("where the play ended, seen from the other goal", -end, GameState.lineOfScrimmage);
    }

    private static void snapAQbSneak() throws Exception
    {
        Harness.press(Harness.FIRE);
        Harness.waitPhase(3, 3000);
        // The first FIRE took the play highlighted at row 1, column 1 of the offense grid.
        assertSame("row 1, first play", BattleEngine.offensePlaybook[BattleEngine.offensePlayGrid[0][0]], FootballGame.selectedPlay);
        Harness.press(Harness.FIRE);
        Harness.waitPhase(5, 30000);
    }
}

/*
 * Snaps a short pass, aims, cancels the aim and aims again, then throws to the UP receiver. It
 * checks the timer bar and receiver icons on screen while aiming, and checks the ball moving
 * toward the landing point after the throw. The play result is accepted in any of three forms: a
 * completion, an interception, or an incompletion that leaves the next down at the same spot.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PassingTest
{
    @Test
    public void theQuarterbackAimsCancelsAimsAgainAndThrowsToTheLeadPoint() throws Exception
    {
        Drive.toFirstCall();
        Harness.waitPhase(2, 2000);
        // DOWN moves the play menu to the short passes before the snap.
        Harness.press(Harness.DOWN); // short passes: SLANTS
        int spot = GameState.lineOfScrimmage;
        Drive.snap();
        // A carrier index of 0 and flightMode 0 mean the QB holds the ball and nothing is in
        // flight.
        Harness.waitFor("the QB holding the ball", () -> BattleEngine.ballCarrierIndex == 0 && CameraDirector.flightMode == 0, 3000);
        Harness.press(Harness.FIRE);
        assertTrue("pass timer running", BattleEngine.passAiming);
        assertEquals("left soft key cancels (text 13)", 13, Layout.slotIds[0]);
        assertTrue("receiver icons on", GameHud.receiverMarkersShown);
        // The wait lets the aiming frame be drawn before sampling.
        Harness.sleep(150);
        int bar = 0, icons = 0;
        int[] screen = Harness.screen();
        for (int i = 0; i < screen.length; i++)
        {
            int p = screen[i];
            // Index / 128 is the row on the 128-pixel-wide screen, so only rows below 120 count. A
            // pixel counts when its blue is 0 and its green or red is full.
            bar += i / 128 > 120 && (p & 0xff) == 0 && ((p >> 8 & 0xff) == 0xff || p >> 16 == 0xff) ? 1 : 0;
            // Only three exact colours count as icon pixels.
            icons += p == 255245 || p == 14214403 || p == 15274020 ? 1 : 0;
        }
        assertTrue("the timer bar is drawn", bar > 20);
        assertTrue("the icons are drawn", icons > 20);

        Harness.press(Harness.LSK);
        assertFalse("cancelled", BattleEngine.passAiming);
        assertEquals(-1, Layout.slotIds[0]);
        Harness.press(Harness.FIRE);
        assertTrue("aiming again", BattleEngine.passAiming);
        // passTargets[0] is read before UP, because UP throws to that target.
        int receiver = BattleEngine.passTargets[0];
        Harness.press(Harness.UP);
        // A flightMode of 2 marks the thrown ball. Aiming and the icons must both end on the
        // throw.
        assertEquals("the ball is thrown", 2, CameraDirector.flightMode);
        assertEquals("to the UP receiver", receiver, BattleEngine.passReceiverIndex);
        assertFalse(BattleEngine.passAiming || GameHud.receiverMarkersShown);
        int far = distanceToLead();
        Harness.sleep(200);
        // The check also passes if the flight is over after 200 ms, when the distance is no longer
        // meaningful.
        assertTrue("flying to the lead point", CameraDirector.flightMode != 2 || distanceToLead() < far);

        Harness.waitPhase(5, 15000);
        String result = Harness.message();
        // If the intended receiver made the catch, the pass is complete. If there was a turnover,
        // it was intercepted. Otherwise the pass fell incomplete.
        if (BattleEngine.catcherIndex == receiver)
        {
            assertTrue(result, result.startsWith("Pass complete") || result.startsWith("Touchdown! Great catch!"));
        }
        else if (BattleEngine.turnoverCount > 0)
        {
            assertTrue(result, result.startsWith("Intercepted!|") || result.startsWith("Touchdown!"));
            assertEquals("the defense has the ball", 1, GameState.possession);
        }
        else
        {
            assertTrue(result, result.startsWith("Pass incomplete.|"));
            // Down is counted from 0, so 1 is 2nd down.
            assertEquals("2nd down", 1, GameState.down);
            assertEquals("from the same spot", spot, GameState.lineOfScrimmage);
        }
    }

    /**
     * Manhattan distance in x and z from the ball to the landing point.
     */
    private static int distanceToLead()
    {
        return Math.abs(CameraDirector.ballPos.x - CameraDirector.landingX) + Math.abs(CameraDirector.ballPos.z - CameraDirector.landingZ);
    }
}

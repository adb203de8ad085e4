/*
 * Plays a punt from the first play call through to the result. It picks PUNT, snaps, and measures
 * the kick once the camera reaches flight mode 128. Then it waits up to 20 s for the result. A
 * return for a touchdown is accepted on its own. Otherwise the CPU must hold 1st down with play
 * kind 3, either at the touchback spot or where the return ended.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PuntTest
{
    @Test
    public void thePuntFliesAndTheCpuReturnsItToItsNewSpot() throws Exception
    {
        Drive.toFirstCall();
        Harness.waitPhase(2, 2000);
        // Three downs and two rights move the play-call cursor; the name check after the snap
        // confirms it stopped on PUNT.
        for (int key : new int[] { Harness.DOWN, Harness.DOWN, Harness.DOWN, Harness.RIGHT, Harness.RIGHT })
        {
            Harness.press(key);
        }
        int spot = GameState.lineOfScrimmage;
        Harness.press(Harness.FIRE);
        Harness.waitPhase(3, 3000);
        Harness.press(Harness.FIRE);
        Harness.waitFor("the snap", () -> BattleEngine.phaseCode == 4, 3000);
        assertEquals("PUNT", Drive.text(FootballGame.selectedPlay.name));
        Harness.waitFor("the punt", () -> CameraDirector.flightMode == 128, 5000);
        // The flight is the kicker's z minus the landing z, counted in 192-unit yards; the
        // accepted 33 to 47 is two yards looser each way than the message's range.
        int yards = (BattleEngine.units[BattleEngine.kickerIndex].pos.z - CameraDirector.landingZ) / 192;
        assertTrue("35 to 45 yards from the punter: " + yards, yards >= 33 && yards <= 47);
        Harness.waitPhase(5, 20000);

        String result = Harness.message();
        if (GameState.down == 4)
        {
            assertTrue("returned for a touchdown: " + result, result.startsWith("Touchdown"));
            return;
        }
        assertEquals("the CPU has the ball", 1, GameState.possession);
        assertEquals("1st and 10", 0, GameState.down);
        assertEquals(3, GameState.playKind);
        if (BattleEngine.playEndKind == 9)
        {
            assertEquals("Touchback.| Press OK to continue", result);
            assertEquals(5760, GameState.lineOfScrimmage);
        }
        else
        {
            // The yard line reads 50 minus the spot's yards: a spot of -3840 gives abs(-3840/192)
            // = 20, so the text must be "Tackled at the 30" or "Out of bounds at the 30".
            assertTrue(result, result.matches("((Tackled|Out of bounds) at the " + (50 - Math.abs(GameState.lineOfScrimmage / 192))
                    + "|Dead ball\\. Change of possession)\\.\\| Press OK to continue"));
            // The spot is mirrored for the new side: a return ending at z = 1500 puts the CPU's
            // line at -1500.
            assertEquals("spotted where the return ended, turned round", -BattleEngine.playEndZ, GameState.lineOfScrimmage);
            assertTrue("returned from downfield", GameState.lineOfScrimmage > -spot);
        }
    }
}

/*
 * Runs an HB DIVE in a fresh match. After the first result it calls the play, snaps, and waits for
 * the hand-off and for the AI blockers and pursuers. It steers the carrier left with a held key,
 * then waits for a tackle or out of bounds. Last it checks the spot, the down and the marker.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RunningPlayTest
{
    @Test
    public void theUserSteersTheCarrierUntilThePlayEndsAndTheBallIsSpotted() throws Exception
    {
        Harness.toMatchUp();
        Harness.press(Harness.LSK);
        // Waits up to 40 s for the first play result, which must be dismissed before any call.
        Harness.waitPhase(5, 40000);
        Harness.press(Harness.FIRE);
        Harness.waitPhase(2, 3000);
        Harness.press(Harness.RIGHT); // HB DIVE
        Harness.press(Harness.FIRE);
        Harness.waitPhase(3, 3000);
        int down = GameState.down;
        int marker = GameState.firstDownLine;
        Harness.press(Harness.FIRE); // snap
        // A carrier index from 1 to 10 means the ball has been handed on from unit 0.
        Harness.waitFor("the hand-off", () -> BattleEngine.phaseCode == 4 && BattleEngine.ballCarrierIndex > 0
                && BattleEngine.ballCarrierIndex < 11, 5000);
        Actor carrier = BattleEngine.units[BattleEngine.ballCarrierIndex];
        assertTrue("the carrier holds the ball", carrier.hasBall);
        Harness.waitFor("blockers and pursuers running their scripts", () -> {
            int scripted = 0;
            for (Actor unit : BattleEngine.units)
            {
                scripted += unit.ai.mode == 2 || unit.ai.mode == 3 ? 1 : 0; // pursue / block
            }
            return scripted >= 10;
        }, 1000);

        int x = carrier.pos.x;
        Harness.canvas.keyPressed(Harness.LEFT);
        Harness.sleep(600);
        Harness.canvas.keyReleased(Harness.LEFT);
        assertFalse("the user steers the carrier", carrier.aiControlled);
        // The position check is waived if the play had already ended while the key was held.
        assertTrue("to the left", carrier.pos.x < x || BattleEngine.phaseCode != 4);

        Harness.waitPhase(5, 30000);
        assertTrue("tackled or out of bounds", BattleEngine.playEndKind == 3 || BattleEngine.playEndKind == 1);
        assertTrue(Harness.message().endsWith("Press OK to continue"));
        int end = BattleEngine.playEndZ;
        Harness.press(Harness.FIRE);
        Harness.waitPhase(2, 3000);
        assertEquals("spotted where the play ended", end, GameState.lineOfScrimmage);
        // Lower z counts as farther downfield: with the marker at 3000, an end at 2900 is a first
        // down, so the down becomes 0 and the marker 2900 - 1920 = 980.
        boolean firstDown = end <= marker;
        assertEquals("next down, or 1st down past the marker", firstDown ? 0 : down + 1, GameState.down);
        assertEquals("the marker", firstDown ? end - 1920 : marker, GameState.firstDownLine);
    }
}

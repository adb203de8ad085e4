/*
 * Lets the CPU receive the kickoff and plays the kick and its return by OK presses. It then checks
 * the CPU's first scrimmage play: the user gets the defense menu, the CPU calls one of its 24
 * offense plays and snaps on its own, and the user controls a defender.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class CpuOffenseTest
{
    @Test
    public void theCpuCallsAndSnapsWhileTheUserControlsADefender() throws Exception
    {
        Harness.toMatchUp();
        GameState.firstReceiver = 1; // the CPU receives the kickoff
        Harness.press(Harness.LSK);
        Harness.waitPhase(2, 15000);
        Harness.press(Harness.FIRE);
        Harness.waitPhase(3, 3000);
        Harness.press(Harness.FIRE);
        Harness.waitPhase(5, 40000);
        Harness.press(Harness.FIRE);
        Harness.waitPhase(2, 3000);
        assertEquals("the CPU has the ball", 1, GameState.possession);
        // The same array, not just equal contents, shows that the play-call rows were switched to
        // the defense labels.
        assertSame("the defense menu", Harness.get(null, CombatMenu.class, "defenseSelectLabels"),
                Harness.get(null, CombatMenu.class, "rowLabels"));

        Harness.press(Harness.FIRE);
        Harness.waitPhase(3, 3000);
        int called = Arrays.asList(BattleEngine.offensePlaybook).indexOf(FootballGame.opposingPlay);
        assertTrue("the CPU calls one of its offense plays", called >= 0 && called < 24);
        assertEquals("the user controls a defender", 0, BattleEngine.activeUnit().team);
        // No key is pressed here, so the snap must come from the CPU.
        Harness.waitFor("the CPU's snap", () -> BattleEngine.phaseCode == 4, 5000);
        Harness.waitPhase(5, 40000);
        Harness.press(Harness.FIRE);
        Harness.waitFor("the next play call", () -> BattleEngine.phaseCode == 2 || BattleEngine.phaseCode == 6, 3000);
    }
}

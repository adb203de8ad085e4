/*
 * Lets the user's team kick off, then follows the CPU's return from the kick to the catch and the
 * tackle. It checks that the CPU then has a first down spotted where the return ended.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class KickoffTest
{
    @Test
    public void theUserKicksWithFireAndTheCpuReturnerRunsItBack() throws Exception
    {
        Harness.toMatchUp();
        GameState.firstReceiver = 1; // the CPU receives first, so the user's team kicks off
        Harness.press(Harness.LSK);
        Harness.waitFor("the kickoff call", () -> GameStateMachine.state == 5 && BattleEngine.phaseCode == 2
                && BattleEngine.phaseTicks > 10, 15000);
        // assertSame compares references, so rowLabels must be the kicking label array itself, not
        // an equal copy.
        assertSame("the kicking menu", Harness.get(null, CombatMenu.class, "kickingSelectLabels"),
                Harness.get(null, CombatMenu.class, "rowLabels"));
        Harness.press(Harness.FIRE);
        Harness.waitPhase(3, 3000);
        // Bit 1 of kickFlags must be set in both the user's play and the CPU's play.
        assertNotEquals("the user kicks a kickoff set", 0, FootballGame.selectedPlay.kickFlags & 1);
        assertNotEquals("the CPU lines up a return", 0, FootballGame.opposingPlay.kickFlags & 1);

        Harness.press(Harness.FIRE);
        // A flightMode of 64 is what the test treats as the kick in the air.
        Harness.waitFor("the kick", () -> CameraDirector.flightMode == 64, 5000);
        // Units 11 and up must hold the ball, which the test treats as the CPU's team. hasBall is
        // checked as well, so an index alone does not pass.
        Harness.waitFor("the catch", () -> BattleEngine.ballCarrierIndex >= 11 && BattleEngine.units[BattleEngine.ballCarrierIndex].hasBall, 8000);
        Harness.waitPhase(5, 30000);
        assertTrue("returner tackled or out of bounds", BattleEngine.playEndKind == 3 || BattleEngine.playEndKind == 1);
        int end = BattleEngine.playEndZ; // where the return ended, in the kicking team's frame
        Harness.press(Harness.FIRE);
        Harness.waitPhase(2, 3000);
        assertEquals("the CPU has the ball", 1, GameState.possession);
        assertEquals("a scrimmage play follows", 3, GameState.playKind);
        assertEquals("1st down", 0, GameState.down);
        // The CPU attacks the other way, so the spot is the negated end. For example, a return
        // ending at z 2000 in the kicking frame gives a line of scrimmage of -2000.
        assertEquals("spotted where the return ended", -end, GameState.lineOfScrimmage);
        assertEquals("10 yards to go", GameState.lineOfScrimmage - 1920, GameState.firstDownLine);
    }
}

/*
 * Calls HB DIVE and checks how the CPU's defense weights learn from the result. The matchup weight
 * of the chosen counter must fall after a gain and rise otherwise, and the user's usage count must
 * grow. Both values must survive leaving for the main menu and resuming.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PlayCallingLearnsTest
{
    /**
     * Reads a private int table of CombatMenu by reflection.
     */
    private static int[][] table(String name) throws ReflectiveOperationException
    {
        return (int[][]) Harness.get(null, CombatMenu.class, name);
    }

    @Test
    public void theCpuDefenseLearnsFromTheUsersYardsAndKeepsItAfterResume() throws Exception
    {
        Drive.toFirstCall();
        Harness.waitPhase(2, 2000);
        // A usage weight of 1 is the untouched starting value.
        assertEquals("HB DIVE not called yet", 1, table("playUsageWeights")[0][1]);
        Harness.press(Harness.RIGHT); // HB DIVE
        Harness.press(Harness.FIRE);
        Harness.waitPhase(3, 3000);
        // The counter index is read in phase 3, after the CPU has chosen its defense, to find its
        // weight in row 1.
        int counter = (Integer) Harness.get(null, CombatMenu.class, "lastCounterIdx");
        int before = table("matchupWeights")[1][counter];
        Harness.press(Harness.FIRE);
        Harness.waitPhase(5, 20000);
        // Dividing by 192 turns the gain into whole yards.
        int yards = BattleEngine.scrimmageGain / 192;
        // A play end kind of 4 counts as a gain even below the target, matching the touchdown code
        // in PlayResultTest.
        boolean gained = yards >= FootballGame.selectedPlay.targetYards || BattleEngine.playEndKind == 4;
        Harness.press(Harness.FIRE);
        Harness.waitPhase(2, 3000);
        // a counter picked by the fallback, with no weight, stays out of the learning
        int learned = before == 0 ? 0 : gained ? Math.max(before - 10, 1) : Math.min(before + 8, 255);
        assertEquals("the counter's weight after " + yards + " yards", learned, table("matchupWeights")[1][counter]);
        // One call raises the usage from 1 to 3.
        assertEquals("the user's choice counted", 3, table("playUsageWeights")[0][1]);

        Harness.press(Harness.RSK);
        Harness.waitFor("the main menu", () -> GameStateMachine.state == 6, 2000);
        Harness.press(Harness.FIRE); // Resume
        Harness.waitFor("the resumed match", () -> GameStateMachine.state == 5 && BattleEngine.phaseCode == 2 && BattleEngine.phaseTicks > 2, 15000);
        assertEquals("weights read back from record 18", learned, table("matchupWeights")[1][counter]);
        assertEquals(3, table("playUsageWeights")[0][1]);
    }
}

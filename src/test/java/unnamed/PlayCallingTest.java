/*
 * Lets the CPU kick off to the user's team, then picks the second play of the second offense row.
 * It checks that this play and the CPU's answering defense become the two formations, and that the
 * defense is one of the first 24 plays of its playbook.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class PlayCallingTest
{
    @Test
    public void theUserPicksAnOffensePlayAndTheCpuADefense() throws Exception
    {
        Harness.toMatchUp();
        Harness.press(Harness.LSK);
        Harness.waitPhase(5, 40000); // the CPU's kickoff, returned by the user's team
        Harness.press(Harness.FIRE);
        Harness.waitPhase(2, 3000);
        assertEquals("the user has the ball", 0, GameState.possession);
        // assertSame shows that the offense label array itself is now the menu's rows.
        assertSame("the offense menu", Harness.get(null, CombatMenu.class, "attackSelectLabels"),
                Harness.get(null, CombatMenu.class, "rowLabels"));

        // DOWN then RIGHT moves the cursor from row 0, column 0 to row 1, column 1 of
        // offensePlayGrid.
        Harness.press(Harness.DOWN);
        Harness.press(Harness.RIGHT);
        Harness.press(Harness.FIRE);
        Harness.waitPhase(3, 3000);
        assertSame("row 2, second play", BattleEngine.offensePlaybook[BattleEngine.offensePlayGrid[1][1]], FootballGame.selectedPlay);
        // Formation 0 is the user's play and formation 1 is the CPU's.
        assertSame(FootballGame.selectedPlay, BattleEngine.formations[0]);
        assertSame(FootballGame.opposingPlay, BattleEngine.formations[1]);
        // indexOf returns -1 when the play is absent, which the lower bound rejects.
        int picked = Arrays.asList(BattleEngine.defensePlaybook).indexOf(FootballGame.opposingPlay);
        assertTrue("the CPU answers with one of its defense plays", picked >= 0 && picked < 24);
    }
}

/*
 * Has the user's side kick off and cover, then checks defender select during the return. OK opens
 * it at quarter speed on the nearest defender, UP switches to the next candidate and shows that
 * defender's move label, and OK hands control to that defender with the chosen move started. The
 * test then plays to the CPU's next snap with OK held down and checks that the selector opens
 * again at the snap and performs the highlighted move.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DefenderSelectTest
{
    /** Special-move ids 1-16 and the text of their labels. */
    private static final String[] LABELS = { null, "Stiff arm", null, null, null, "Dive", "Burst", "Go for pick", "Break it up",
            "Strip ball", "Dive tackle", "Cutback", "Step out", null, "Wrap up", "Big hit", "Swim move" };

    /**
     * Counts units 0-10 whose unitScore is below the fixed threshold; the wait below treats this
     * as defenders within 20 yards of the returner, whose index is 11 or more.
     */
    private static int near()
    {
        int n = 0;
        for (int i = 0; i < 11; i++)
        {
            n += BattleEngine.unitScore(BattleEngine.units[i]) < 14745600 ? 1 : 0;
        }
        return n;
    }

    @Test
    public void onTheCoverageTheUserSwitchesDefenderPerformsAMoveAndSelectsAgainNextPlay() throws Exception
    {
        Harness.toMatchUp();
        GameState.firstReceiver = 1; // the CPU receives: the user's team kicks off and covers
        Harness.press(Harness.LSK);
        Harness.waitPhase(2, 15000);
        Harness.press(Harness.FIRE);
        Harness.waitPhase(3, 3000);
        Harness.press(Harness.FIRE);
        Harness.waitFor("two covering defenders within 20 yards of the returner", () -> CameraDirector.flightMode == 0
                && BattleEngine.ballCarrierIndex >= 11 && near() >= 2, 10000);

        Harness.press(Harness.FIRE);
        assertTrue("defender select", BattleEngine.defenderSelectActive);
        assertTrue("in slow motion", BattleEngine.slowMotion && BattleEngine.slowMotionPercent == 25);
        // Copied so the candidate order seen when the selector opens is kept for the assertions
        // below.
        int[] candidates = BattleEngine.candidateIndex.clone();
        assertEquals("the nearest defender first", candidates[0], BattleEngine.activeIndex);
        assertTrue("moves offered", (Integer) Harness.get(null, GameHud.class, "menuCount") > 0);

        Harness.press(Harness.UP);
        assertEquals("the next defender", candidates[1], BattleEngine.activeIndex);
        int[] slots = (int[]) Harness.get(null, GameHud.class, "menuSlots");
        // menuSlots[0] is skipped: the move id under the cursor is at 1 + menuIndex.
        int move = slots[1 + (Integer) Harness.get(null, GameHud.class, "menuIndex")];
        Harness.waitFor("the move's label", () -> LABELS[move].equals(Drive.text((ByteBuffer) Harness.get(null, GameHud.class, "menuBuffer"))), 1000);
        int opened = (Integer) Harness.get(null, GameHud.class, "menuOpenedTick");
        // Waits until more than 12 ticks have passed since the selector opened, which the test
        // calls settled, before pressing OK.
        Harness.waitFor("the selector settled", () -> BattleEngine.phaseTicks - opened > 12, 2000);

        Harness.press(Harness.FIRE);
        Actor defender = BattleEngine.activeUnit();
        assertEquals("the chosen defender plays on", candidates[1], defender.index);
        assertEquals("the move is performed", move, defender.chosenMove);
        assertTrue(defender.actionCooldown > 0);
        assertEquals("selector closed", 3, Harness.get(null, GameHud.class, "menuMode"));
        assertTrue("slow motion while the switch settles", BattleEngine.delayActive && BattleEngine.slowMotionPercent == 25);

        Harness.waitPhase(5, 20000);
        Harness.press(Harness.FIRE);
        Harness.waitPhase(2, 3000);
        Harness.press(Harness.FIRE); // the highlighted defense
        Harness.waitPhase(3, 3000);
        Harness.canvas.keyPressed(Harness.FIRE); // OK in the CPU's line-up, held: the selector opens at the snap
        Harness.waitFor("defender select again on the next play", () -> BattleEngine.phaseCode == 4 && BattleEngine.defenderSelectActive, 8000);
        Harness.canvas.keyReleased(Harness.FIRE);
        // Here phaseTicks counts from the snap, since the selector opened with the snap.
        Harness.waitFor("the selector settled", () -> BattleEngine.phaseTicks > 12, 2000);
        // slots is the array fetched earlier; the highlighted move is read again through the
        // current menuIndex.
        int next = slots[1 + (Integer) Harness.get(null, GameHud.class, "menuIndex")];
        Harness.press(Harness.FIRE);
        assertEquals("the move is performed", next, BattleEngine.activeUnit().chosenMove);
        assertEquals("selector closed", 3, Harness.get(null, GameHud.class, "menuMode"));
        Harness.waitPhase(5, 20000);
    }
}

/*
 * Calls unit, ball and CPU logic directly against one shared match that is set up once. Tests move
 * units and overwrite static fields in BattleEngine and GameState, and only some put them back, so
 * each test sets the fields it depends on itself. The thinking helper loads a script through
 * reflection before a single tick. The tests without assertions pass by finishing that tick
 * without an exception.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ea.sdk.SDKMIDlet;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the units, the ball and the CPU follow, called on a loaded match whose frame loop is paused. */
public class UnitRulesTest
{
    @BeforeClass
    public static void pausedMatch() throws Exception
    {
        Harness.toMatchUp();
        Harness.press(Harness.LSK);
        Harness.waitPhase(5, 40000);
        Harness.press(Harness.FIRE);
        Harness.waitPhase(2, 3000);
        // The 700 ms wait gives the pause time to take hold before any test changes units.
        SDKMIDlet.instance.pause();
        Harness.sleep(700);
    }

    static void set(Object owner, String name, Object value) throws ReflectiveOperationException
    {
        // getDeclaredField looks only at the object's own runtime class, so a field declared in a
        // superclass is not found and throws NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    /** Gives the unit a script that yields at once and the mode to think in; no alert steers it. */
    static UnitController thinking(Actor unit, int mode, int subMode, int... script) throws ReflectiveOperationException
    {
        set(unit, "burstTime", -1000);
        set(unit.ai, "scr", script);
        set(unit.ai, "pc", 0);
        unit.ai.mode = mode;
        unit.ai.subMode = subMode;
        BattleEngine.phaseCode = 2; // script opcode 0x1000 waits for the snap
        // Reset so the tick does not see an end kind left by the match or by an earlier test.
        BattleEngine.playEndKind = 0;
        return unit.ai;
    }

    @Test
    public void aPursuerAimsWhereAFarCarrierWillBe()
    {
        Actor carrier = BattleEngine.units[0], pursuer = BattleEngine.units[11];
        carrier.pos.x = pursuer.pos.x = 0;
        carrier.pos.z = 0;
        carrier.vel.x = 0;
        carrier.vel.z = 50;
        pursuer.pos.z = 6000;
        // The carrier sits at z 0 moving +50 and the pursuer 6000 ahead on the same x, so the aim
        // point's y must be 3000, half the gap.
        assertEquals(3000, carrier.predictIntercept(pursuer).y);
    }

    @Test
    public void theQuarterbackWithNoRusherStandingHoldsThePocket() throws Exception
    {
        // Every unit from 11 to 21 is marked engaged, so none is left standing free, and no pass
        // targets are listed.
        for (int i = 11; i < 22; i++)
        {
            BattleEngine.units[i].engaged = true;
        }
        BattleEngine.passTargetCount = 0;
        BattleEngine.units[0].team = 0;
        thinking(BattleEngine.units[0], 7, 4, 0x1000).tick();
        for (int i = 11; i < 22; i++)
        {
            // Restored because later tests share these units; a tick that throws would skip this.
            BattleEngine.units[i].engaged = false;
        }
    }

    @Test
    public void aCoverManWhoseReceiverSlotIsEmptyHoldsHisGround() throws Exception
    {
        BattleEngine.sideIndex = 0;
        Actor defender = BattleEngine.units[12];
        // Slot 3 is marked empty with -1, so the defender has no receiver to follow.
        defender.setReceiverSlot(3);
        BattleEngine.coverageTargets[3] = -1;
        thinking(defender, 9, 0, 0x1000).tick();
    }

    @Test
    public void theScriptedReceiverStaysTheTargetWhenNoOtherIsOpen() throws Exception
    {
        Actor unit = BattleEngine.units[1], nearest = BattleEngine.units[12];
        // The nearest defender stands 200 units from the receiver in z, with one pass target
        // counted and every slot set to -1.
        nearest.pos.x = unit.pos.x;
        nearest.pos.z = unit.pos.z + 200;
        BattleEngine.passTargetCount = 1;
        java.util.Arrays.fill(BattleEngine.passTargets, -1);
        // thinking reloads the script on each call, so all 100 ticks start from the targeting
        // opcode.
        for (int i = 0; i < 100; i++)
        {
            thinking(unit, 7, 1, 0x1017, 0x1000).tick(); // 0x1017 targets slot 0
        }
        // The receiver ends with the snap-wait opcode pending, the one that follows the targeting
        // opcode in the script.
        assertEquals(0x1000, unit.pendingCommand);
    }

    @Test
    public void theBallFliesToATeammateStandingAtTheThrower() throws Exception
    {
        Actor thrower = BattleEngine.units[1], catcher = BattleEngine.units[2];
        catcher.pos.x = thrower.pos.x;
        catcher.pos.z = thrower.pos.z;
        // Zero distance and zero velocity give the shortest possible throw.
        catcher.vel.x = catcher.vel.z = 0;
        BattleEngine.playEndKind = 0;
        CameraDirector.startPitch(1, 2);
        // stepsLeft is private and static, so it is read by reflection; at least one step must be
        // scheduled even for a zero-length throw.
        assertTrue((Integer) Harness.get(null, CameraDirector.class, "stepsLeft") >= 1);
    }

    @Test(timeout = 10000)
    public void theCpuFallsBackToItsFirstPlayWhenNoPlayFitsTheCall()
    {
        // A zero type mask and a targetYards of -1000 make every play fail to fit the call; the 10
        // s timeout ends a search that never returns.
        for (SpriteSheet play : BattleEngine.offensePlaybook)
        {
            if (play != null)
            {
                play.typeMask = 0;
                play.targetYards = -1000;
            }
        }
        GameState.playKind = 0;
        GameState.possession = 1;
        GameState.down = 0;
        // The same instance must come back, not just an equal play; the playbook stays changed for
        // any later test in this class.
        assertSame(BattleEngine.offensePlaybook[0], CombatMenu.pickCpuPlay(0));
    }
}

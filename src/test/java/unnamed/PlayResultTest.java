/*
 * Each test sets a play with play(), ends it with end() on this thread, and checks the message and
 * the next state with next(). z values are in the playing team's frame, so possession changes show
 * up as mirrored spots. For example, a missed field goal from -4800 gives the ball back at 4800 -
 * 1344.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ea.sdk.SDKMIDlet;

import org.junit.BeforeClass;
import org.junit.Test;

/** The play-result code (FootballGame phase 5 on BattleEngine's saved state): scores, possession, the next play and its message. */
public class PlayResultTest
{
    /**
     * Runs once for the class: it brings a match to the kickoff line-up and then freezes the game
     * loop.
     */
    @BeforeClass
    public static void pausedMatch() throws Exception
    {
        Harness.toMatchUp();
        Harness.press(Harness.LSK);
        Harness.waitFor("the kickoff line-up", () -> GameStateMachine.state == 5 && BattleEngine.phaseCode == 3
                && BattleEngine.phaseTicks > 2, 15000);
        SDKMIDlet.instance.paused = true; // from here the result code runs on this thread only
        // The wait lets any frame already running finish before tests touch the state.
        Harness.sleep(300);
    }

    /** A play of kind 1 kickoff / 2 try / 3 scrimmage, 'team' kicking or on offense (it attacks -z), from 'spot' on down 'down'. */
    private static void play(int kind, int team, int spot, int down)
    {
        BattleEngine.resetPlayEvents();
        BattleEngine.snapPlayKind = GameState.playKind = kind;
        BattleEngine.sideIndex = team;
        // On a kickoff, possession belongs to the receiving team, team ^ 1.
        GameState.possession = kind == 1 ? team ^ 1 : team;
        GameState.lineOfScrimmage = spot;
        // The marker is 1920 ahead toward -z, capped at -9600. A spot of -3840 gives -5760, and
        // -7680 hits the cap at -9600.
        GameState.firstDownLine = kind == 1 ? 0 : Math.max(spot - 1920, -9600);
        GameState.down = down;
        // Scores are zeroed so each case sees only its own points.
        GameState.scores[0] = GameState.scores[1] = 0;
        // -1 means no ball carrier; cases that need one set it afterwards.
        BattleEngine.setBallCarrier(-1);
    }

    /** Ends the play with end code 'code' at z and runs the first frame of the play result; returns its message. */
    private static String end(int code, int z)
    {
        BattleEngine.setPlayEnd(code, 0, z);
        BattleEngine.phaseCode = 5;
        // nextPhaseCode and phaseTicks are cleared so the update runs the first frame of phase 5.
        BattleEngine.nextPhaseCode = 0;
        BattleEngine.phaseTicks = 0;
        FootballGame.updateFrame(System.currentTimeMillis());
        return Harness.message();
    }

    /** Score A-B, then team with the ball, play kind, spot, down. */
    private static void next(int... expected)
    {
        // The actual values are gathered in the same order as the expected ones.
        assertArrayEquals(expected, new int[] { GameState.scores[0], GameState.scores[1], GameState.possession, GameState.playKind,
                GameState.lineOfScrimmage, GameState.down });
    }

    @Test
    public void touchdownSixThenTheTryFromTheTwo()
    {
        // A run from -7680 ends at -9800 with code 4, a touchdown. The scorer keeps the ball for a
        // try, kind 2, from -9216 on down 4.
        play(3, 0, -7680, 1);
        BattleEngine.setBallCarrier(2);
        assertEquals("Touchdown! What a run!| Press OK to continue", end(4, -9800));
        next(6, 0, 0, 2, -9216, 4);

        play(3, 1, -3840, 0);
        // The catcher is also the intended receiver, which gives the Great catch message instead
        // of the run message.
        BattleEngine.passReceiverIndex = BattleEngine.catcherIndex = 18;
        BattleEngine.setBallCarrier(18);
        assertEquals("Touchdown! Great catch!| Press OK to continue", end(4, -9700));
        next(0, 6, 1, 2, -9216, 4);
    }

    @Test
    public void theTryKicksForOneOrPlaysForTwoThenTheScorerKicksOff()
    {
        play(2, 0, -9216, 4);
        // Code 7 on a try is worth 1 point, and a carried try ending with code 4 is worth 2. In
        // both cases the other team then receives a kickoff from 3840.
        assertEquals("The extra point is good.| Press OK to continue", end(7, -11600));
        next(1, 0, 1, 1, 3840, 0);

        play(2, 0, -9216, 4);
        BattleEngine.setBallCarrier(5);
        assertEquals("Two-point try is good!| Press OK to continue", end(4, -9700));
        next(2, 0, 1, 1, 3840, 0);

        play(2, 1, -9216, 4);
        BattleEngine.setBallCarrier(12);
        // A failed try scores nothing, and the trying team still kicks off, so team 0 receives.
        assertEquals("The try fails.| Press OK to continue", end(3, -9024));
        next(0, 0, 0, 1, 3840, 0);

        play(2, 1, -9216, 4);
        assertEquals("Extra point no good.| Press OK to continue", end(8, -11600));
        next(0, 0, 0, 1, 3840, 0);
    }

    @Test
    public void fieldGoalThreeAndKickoffOrMissedAndTheBallAtTheSpotOfTheKick()
    {
        play(3, 1, -4800, 3);
        // A made field goal, code 7 on a scrimmage play, is worth 3 and is followed by a kickoff
        // to the other team.
        assertEquals("Field goal good from 42 yards!| Press OK to continue", end(7, -11600));
        next(0, 3, 0, 1, 3840, 0);

        play(3, 0, -4800, 3);
        assertEquals("Field goal no good.| Press OK to continue", end(8, -11600));
        // After a miss, code 8, the other team takes over at the mirrored spot pushed 1344 further
        // toward +z, 3456, with a fresh first down.
        next(0, 0, 1, 3, 4800 - 1344, 0);
        assertEquals(4800 - 1344 - 1920, GameState.firstDownLine);
    }

    @Test
    public void safetyTwoForTheDefenseAndAFreeKickFromTheTwenty()
    {
        // Team 0's carrier, starting at 9024, ends at 9800 with code 5, a safety.
        play(3, 0, 9024, 1);
        BattleEngine.setBallCarrier(1);
        assertEquals("Safety! Two points.| Press OK to continue", end(5, 9800));
        // Team 1 scores 2 and receives. The kick comes from 5760, not the 3840 of other kickoffs.
        next(0, 2, 1, 1, 5760, 0);
        assertEquals("the team scored on kicks", 0, BattleEngine.sideIndex);
    }

    @Test
    public void touchbackPutsTheReceiversOnTheirTwenty()
    {
        play(1, 1, 3840, 0);
        // Code 9 on team 1's kickoff gives team 0 a scrimmage play at 5760. The marker follows at
        // 5760 - 1920 = 3840.
        assertEquals("Touchback.| Press OK to continue", end(9, -11600));
        next(0, 0, 0, 3, 5760, 0);
        assertEquals(3840, GameState.firstDownLine);
    }

    @Test
    public void fumbleOrInterceptionChangesPossession()
    {
        // A fumble by 7, recovered by 15, with one turnover. The tackle at 1152 becomes team 1's
        // spot at -1152 on 1st down.
        play(3, 0, 1920, 2);
        BattleEngine.fumblerIndex = 7; // the fumbler
        BattleEngine.fumbleRecovererIndex = 15; // the recoverer, at z 768
        BattleEngine.fumbleRecoverySpotZ = 768;
        BattleEngine.turnoverCount = 1;
        BattleEngine.makeBallCarrier(15);
        assertEquals("Fumble recovered at the 46.| Tackled at the 44.| Press OK to continue", end(3, 1152));
        next(0, 0, 1, 3, -1152, 0);

        play(3, 0, 1920, 1);
        // Receiver 5 was the target but 14 caught the ball, which with a turnover reads as an
        // interception. The tackle at -960 gives team 1 the ball at 960.
        BattleEngine.passReceiverIndex = 5;
        BattleEngine.catcherIndex = 14;
        BattleEngine.turnoverCount = 1;
        BattleEngine.makeBallCarrier(14);
        assertEquals("Intercepted!| Tackled at the 45.| Press OK to continue", end(3, -960));
        next(0, 0, 1, 3, 960, 0);
    }

    @Test
    public void anOnsideKickRecoveredByTheKickersStaysTheirs()
    {
        // Team 0 kicks and its own unit 4 ends with the ball, so possession stays with team 0 as a
        // scrimmage play. Fielded at 1920 and tackled at 1728, the 192 difference reads as a
        // 1-yard gain.
        play(1, 0, 3840, 0);
        BattleEngine.kickerIndex = 0; // the kicker
        BattleEngine.kickFieldedSpotZ = 1920; // recovered on the 40
        BattleEngine.makeBallCarrier(4);
        assertEquals("Run for a 1 yard gain.| Tackled at the 41.| Press OK to continue", end(3, 1728));
        next(0, 0, 0, 3, 1728, 0);
    }
}

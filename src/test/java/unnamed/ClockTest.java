/*
 * Plays the opening of a game with seven-minute quarters chosen in team setup (two rows down, one
 * step right) and checks when the game clock, kept in milliseconds, runs and stops. It stays still
 * during the kickoff flight, runs on the return and stops on a whole second after the change of
 * possession. After a scrimmage play it keeps running only on a tackle in bounds, and it is
 * stopped at the line-up.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class ClockTest
{
    @Test
    public void sevenMinuteQuartersRunInPlayStopWhereTheRulesSay() throws Exception
    {
        Harness.toMenu(false);
        Harness.press(Harness.FIRE);
        Harness.waitFor("team setup", () -> GameStateMachine.state == 13, 2000);
        Harness.press(Harness.DOWN);
        Harness.press(Harness.DOWN);
        Harness.press(Harness.RIGHT);
        Harness.press(Harness.FIRE);
        Harness.waitFor("the match-up", () -> GameStateMachine.state == 15, 2000);
        Harness.press(Harness.LSK);
        Harness.waitFor("the kick in the air", () -> BattleEngine.phaseCode == 4 && BattleEngine.phaseTicks > 10, 15000);
        assertEquals("7:00, stopped until the kick is fielded", "07:00", Drive.board(3));
        Drive.toReturn();
        // 419000 ms is one second under 7:00, so this shows that the return moved the clock.
        Harness.waitFor("the clock running on the return", () -> GameState.clock < 419000, 5000);
        Harness.waitFor("the returner down", () -> BattleEngine.phaseCode == 5 && BattleEngine.phaseTicks > 0, 20000);
        assertFalse("the change of possession stops the clock", BattleEngine.timerRunning);
        assertEquals("on a whole second", 0, GameState.clock % 1000);

        Drive.toCall();
        int offense = GameState.possession;
        int start = GameState.clock;
        Drive.snap();
        // start - 500 requires half a second of play time to run off.
        Harness.waitFor("the clock running in the play", () -> GameState.clock < start - 500, 3000);
        Harness.waitFor("the play result", () -> BattleEngine.phaseCode == 5 && BattleEngine.phaseTicks > 0, 20000);
        // Play end kind 3 with the same side still in possession is the tackled-in-bounds case the
        // assertion expects to keep running.
        boolean tackledInBounds = BattleEngine.playEndKind == 3 && GameState.possession == offense;
        int atResult = GameState.clock;
        // Waiting 600 ms gives a running clock time to drop below its value at the result.
        Harness.sleep(600);
        assertEquals("out of bounds, incomplete, score or turnover stop it; a tackle in bounds lets it run",
                tackledInBounds, GameState.clock < atResult);
        Drive.toCall();
        Drive.pressUntil("the line-up", Harness.FIRE, () -> BattleEngine.phaseCode == 3);
        int lineUp = GameState.clock;
        Harness.sleep(600);
        assertEquals("stopped at the line-up", lineUp, GameState.clock);
    }
}

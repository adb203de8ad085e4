/*
 * Starts the game through Harness and checks that booting runs from the loading state to the sound
 * prompt with every load step counted.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BootTest
{
    @Test
    public void bootLoadingRunsToTheEnd() throws Exception
    {
        Harness.start();
        Harness.waitFor("the first frame", () -> Game.curTime != 0, 10000);
        int stateAtStart = GameStateMachine.state;
        long first = Game.curTime;
        Harness.waitFor("frames to advance", () -> Game.curTime > first + 200, 5000);
        assertEquals("the boot starts in the loading state", 0, stateAtStart);
        // Allows 15 seconds for every load step to finish before state 1.
        Harness.waitFor("the sound prompt after the last load step", () -> GameStateMachine.state == 1, 15000);
        assertEquals("the bar is full", Harness.gsm("maxLoadCounter"), Harness.gsm("loadedSteps"));
    }
}

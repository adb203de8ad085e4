package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BootTest
{
    @Test
    public void bootLoadingRunsFrames()
    {
        Harness.start();
        Harness.waitFor("the first frame", () -> Game.curTime != 0, 10000);
        long first = Game.curTime;
        Harness.waitFor("frames to advance", () -> Game.curTime > first + 200, 5000);
        assertEquals(0, GameStateMachine.state);
    }
}

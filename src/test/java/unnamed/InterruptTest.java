/*
 * Starts sound from the Options screen, then checks that hiding the canvas pauses frames and stops
 * sound, even when a key is pressed. Showing the canvas again must bring back frames on the same
 * Options screen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class InterruptTest
{
    @Test
    public void hidingPausesAndStopsSoundShowingResumes() throws Exception
    {
        Harness.toMenu(false);
        for (int i = 0; i < 3; i++)
        {
            Harness.press(Harness.DOWN);
        }
        Harness.press(Harness.FIRE);
        // The second FIRE acts on the sound item, which must start sound 34.
        Harness.press(Harness.FIRE);
        Harness.waitFor("sound 34 playing", () -> SoundManager.getInstance().currentId == 34, 5000);
        Harness.canvas.hideNotify();
        Harness.sleep(200);
        // The frame time is captured after hiding; the DOWN press that follows must not advance
        // it.
        long frame = Game.curTime;
        Harness.press(Harness.DOWN);
        Harness.sleep(300);
        assertTrue(GameStateMachine.paused && Game.curTime == frame);
        assertEquals("sound stopped", -1, SoundManager.getInstance().currentId);
        Harness.canvas.showNotify();
        Harness.waitFor("frames again", () -> Game.curTime > frame, 2000);
        assertEquals(6, GameStateMachine.state);
        // Item id 35 first is the sound entry that OptionsTest also sees, so the screen did not
        // change.
        assertEquals("still in options", 35, ((int[]) Harness.gsm("optionsItemIds"))[0]);
    }
}

/*
 * Answers the sound prompt with RSK and follows the two splash states to the main menu. It checks
 * that each image loaded, that each stays on screen over 2.5 s, and that no sound ever starts.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SplashTest
{
    @Test
    public void noThenTwoSilentSplashesThenTheMainMenu() throws Exception
    {
        Harness.start();
        Harness.waitFor("the sound prompt", () -> GameStateMachine.state == 1, 15000);
        Harness.press(Harness.RSK);
        assertFalse("No leaves sound off", GameState.hasFlag(4));
        Harness.waitFor("splash 35", () -> GameStateMachine.state == 2, 1000);
        long start = System.currentTimeMillis();
        // The width must exceed 4 pixels, so a tiny or empty image fails.
        assertTrue(((GameImage) Harness.gsm("splashImage")).image.getWidth() > 4);
        Harness.waitFor("splash 46", () -> GameStateMachine.state == 3 && Harness.gsm("titleImage") != null, 5000);
        assertTrue(((GameImage) Harness.gsm("titleImage")).image.getWidth() > 4);
        long middle = System.currentTimeMillis();
        Harness.waitFor("the main menu", () -> GameStateMachine.state == 6, 5000);
        // start is taken once state 2 is seen and middle once state 3 is, so each gap covers one
        // splash.
        assertTrue("each splash stays about 3 s", middle - start > 2500 && System.currentTimeMillis() - middle > 2500);
        assertEquals("no sound played", -1, SoundManager.getInstance().currentId);
    }
}

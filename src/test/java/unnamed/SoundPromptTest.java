/*
 * Starts the game and answers the sound prompt with LSK, then checks that sound flag 4 is set at
 * once and that sound 29 starts within 8 s.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SoundPromptTest
{
    @Test
    public void yesTurnsSoundOnAndTheTitleSoundPlays() throws Exception
    {
        Harness.start();
        Harness.waitFor("the sound prompt", () -> GameStateMachine.state == 1, 15000);
        Harness.press(Harness.LSK);
        assertTrue(GameState.hasFlag(4));
        Harness.waitFor("sound 29 playing", () -> SoundManager.getInstance().currentId == 29, 8000);
    }
}

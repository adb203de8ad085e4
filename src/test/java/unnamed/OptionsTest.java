/*
 * Turns sound off in Options and checks the flag, the swapped label and the stored record. It then
 * restarts and checks that the setting is read back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class OptionsTest
{
    @Test
    public void soundOffIsSavedAndKeptAfterARestart() throws Exception
    {
        // The menu starts with sound on, so the first FIRE on item 35 turns it off.
        Harness.toMenu(true);
        for (int i = 0; i < 3; i++)
        {
            Harness.press(Harness.DOWN);
        }
        Harness.press(Harness.FIRE);
        assertEquals(35, ((int[]) Harness.gsm("optionsItemIds"))[0]);
        Harness.press(Harness.FIRE);
        assertFalse(GameState.hasFlag(4));
        assertEquals("the label swaps", 36, ((int[]) Harness.gsm("optionsItemIds"))[0]);
        // Byte 9 of record 16 must have bit 4 clear, the same bit that hasFlag(4) tests.
        assertEquals("record 16 holds sound off", 0, GraphicsPlatform.read(16)[9] & 4);
        Harness.restart();
        assertFalse("sound off read back", GameState.hasFlag(4));
    }
}

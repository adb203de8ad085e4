/*
 * Moves the main-menu cursor, answers No to the exit dialog, then opens it again and answers Yes.
 * It checks that the MIDlet is destroyed and no longer running.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import com.ea.sdk.SDKMIDlet;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

public class MainMenuTest
{
    @Test
    public void upDownMoveAndExitAsksThenQuits() throws Exception
    {
        Harness.toMenu(false);
        Harness.press(Harness.DOWN);
        Harness.press(Harness.DOWN);
        Harness.press(Harness.UP);
        // DOWN, DOWN, UP from the first item must leave the cursor at index 1.
        assertEquals(1, Harness.gsm("selectedIndex"));
        Harness.press(Harness.RSK);
        Harness.waitFor("the exit dialog", () -> GameStateMachine.state == 18, 2000);
        assertEquals(12, Harness.gsm("confirmTextId"));
        // In this dialog RSK answers No and returns to the menu; LSK answers Yes.
        Harness.press(Harness.RSK);
        Harness.waitFor("No back to the menu", () -> GameStateMachine.state == 6, 2000);
        Harness.press(Harness.RSK);
        Harness.waitFor("the exit dialog again", () -> GameStateMachine.state == 18, 2000);
        Harness.press(Harness.LSK);
        // The field is read on the MIDlet base class because it is private there.
        Harness.waitFor("the MIDlet destroyed", () -> (Boolean) Harness.get(SDKMIDlet.instance, MIDlet.class, "destroyed"), 5000);
        assertEquals(false, Harness.get(null, SDKMIDlet.class, "running"));
    }
}

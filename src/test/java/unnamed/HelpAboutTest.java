/*
 * Opens Help from the main menu and checks that its text is wrapped and scrolls both ways. It then
 * opens About and checks the version line at the end of its text.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HelpAboutTest
{
    @Test
    public void helpScrollsAndAboutShowsTheVersion() throws Exception
    {
        Harness.toMenu(false);
        Harness.press(Harness.DOWN);
        Harness.press(Harness.DOWN);
        Harness.press(Harness.LSK);
        Harness.waitFor("help", () -> GameStateMachine.state == 10, 2000);
        // A first entry above 10 in lineStarts is taken as proof that the text was split into
        // lines.
        assertTrue("wrapped into lines", ((short[]) Harness.get(null, Game.class, "lineStarts"))[0] > 10);
        Harness.press(Harness.DOWN);
        int down = (Integer) Harness.get(null, Game.class, "scrollPos");
        Harness.press(Harness.UP);
        // DOWN must move scrollPos above 0, and UP must bring it back below that value.
        assertTrue(down > 0 && (Integer) Harness.get(null, Game.class, "scrollPos") < down);
        Harness.press(Harness.LSK);
        Harness.waitFor("back", () -> GameStateMachine.state == 6, 2000);
        // Four DOWN presses and FIRE must land in state 8.
        for (int i = 0; i < 4; i++)
        {
            Harness.press(Harness.DOWN);
        }
        Harness.press(Harness.FIRE);
        Harness.waitFor("about", () -> GameStateMachine.state == 8, 2000);
        // Game.textBuffer is copied char by char through length() and charAt() to get a String.
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < Game.textBuffer.length(); i++)
        {
            text.append(Game.textBuffer.charAt(i));
        }
        // The text is passed as the failure message so a mismatch shows what was there. It must
        // run past 30 chars and end with two '|' separators before the version.
        assertTrue(text.toString(), text.length() > 30 && text.toString().endsWith("| |Version 1.0.0"));
        Harness.press(Harness.LSK);
        Harness.waitFor("back", () -> GameStateMachine.state == 6, 2000);
    }
}

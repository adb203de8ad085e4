/*
 * Checks that the second main-menu item opens the match-up screen with flag 256 set, and that RSK
 * goes back to the menu and clears the flag.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class QuickGameTest
{
    @Test
    public void quickGameGoesToTheMatchUpAndBackToTheMenu() throws Exception
    {
        Harness.toMenu(false);
        Harness.press(Harness.DOWN);
        Harness.press(Harness.LSK);
        Harness.waitFor("the match-up", () -> GameStateMachine.state == 15, 2000);
        assertTrue(GameState.hasFlag(256));
        Harness.press(Harness.RSK);
        Harness.waitFor("the main menu", () -> GameStateMachine.state == 6, 2000);
        assertFalse(GameState.hasFlag(256));
    }
}

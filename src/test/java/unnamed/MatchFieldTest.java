/*
 * Starts a quick game and, at the kickoff line-up, checks that there are 22 units and that player
 * and marker art is loaded. It also checks that the field is on screen and that each scoreboard
 * line matches GameState.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MatchFieldTest
{
    @Test
    public void quickGameLoadsTheFieldPlayersAndScoreboard() throws Exception
    {
        Harness.toMenu(false);
        Harness.press(Harness.DOWN);
        Harness.press(Harness.LSK);
        Harness.waitFor("the match-up", () -> GameStateMachine.state == 15, 2000);
        Harness.press(Harness.LSK);
        Harness.waitFor("the kickoff line-up", () -> GameStateMachine.state == 5 && BattleEngine.phaseCode == 3, 15000);
        // The wait lets the line-up render before the screen is sampled.
        Harness.sleep(300);

        assertEquals(22, BattleEngine.units.length);
        for (Actor unit : BattleEngine.units)
        {
            // Each unit's image must be wider than 4 pixels.
            assertTrue("player art loaded", unit.anim.renderer.image.image.getWidth() > 4);
        }
        assertTrue("marker art loaded", GameHud.activeRing.view.image.image.getWidth() > 4);
        int grass = 0;
        for (int pixel : Harness.screen())
        {
            // Only the two exact grass colours are counted.
            grass += pixel == 0x528c32 || pixel == 0x145200 ? 1 : 0;
        }
        // The count must exceed 60 full rows of the 128-pixel-wide screen, or 7680 pixels.
        assertTrue("the field is drawn", grass > 128 * 60);

        ByteBuffer[] board = (ByteBuffer[]) Harness.get(null, GameHud.class, "infoLines");
        // The clock in ms is rounded up to whole seconds, so 61001 ms gives 62 s and the board
        // shows 01:02.
        int seconds = (GameState.clock + 999) / 1000;
        assertEquals("" + GameState.scores[0], text(board[0]));
        assertEquals("" + GameState.scores[1], text(board[1]));
        assertEquals("1ST", text(board[2]));
        assertEquals(String.format("%02d:%02d", seconds / 60, seconds % 60), text(board[3]));
        assertEquals("TO: " + GameState.timeouts, text(board[6]));
    }

    /**
     * Copies a ByteBuffer char by char up to length(), since the test compares plain Strings.
     */
    private static String text(ByteBuffer buffer)
    {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < buffer.length(); i++)
        {
            s.append(buffer.charAt(i));
        }
        return s.toString();
    }
}

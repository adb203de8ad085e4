package unnamed;

/** Plays a quick game by keys, for the clock and period tests. */
final class Drive
{
    /** Quick game up to the first play call after the opening kickoff (the CPU kicks, the return stops the clock). */
    static void toFirstCall() throws Exception
    {
        quickGame();
        toReturn();
        toCall();
    }

    /** Main menu, Quick game, Play. */
    static void quickGame() throws Exception
    {
        Harness.toMenu(false);
        Harness.press(Harness.DOWN);
        Harness.press(Harness.LSK);
        Harness.waitFor("the match-up", () -> GameStateMachine.state == 15, 2000);
        Harness.press(Harness.LSK);
    }

    /** Waits until the opening kickoff is fielded: the return runs on the clock. */
    static void toReturn() throws Exception
    {
        // timerRunning during phase 4 shows the kick has been fielded.
        Harness.waitFor("the kickoff return", () -> BattleEngine.phaseCode == 4 && BattleEngine.timerRunning, 20000);
    }

    /** OK through the play result up to the next play call. */
    static void toCall() throws Exception
    {
        Harness.waitFor("the play result", () -> BattleEngine.phaseCode == 5, 20000);
        // FIRE repeats until the phase changes, so a press the screen ignores does not stall the
        // test.
        pressUntil("the play call", Harness.FIRE, () -> BattleEngine.phaseCode == 2);
        // A few ticks into the call, so the next key lands on a live menu.
        Harness.waitFor("the play call", () -> BattleEngine.phaseTicks > 2, 1000);
    }

    /** From the play call: takes the highlighted play and snaps; waits for the clock to run. */
    static void snap() throws Exception
    {
        pressUntil("the snap", Harness.FIRE, () -> BattleEngine.phaseCode == 4);
        Harness.waitFor("the clock running", () -> BattleEngine.timerRunning, 5000);
    }

    static void pressUntil(String what, int key, Harness.Condition done) throws Exception
    {
        // 20 s limit. The condition is checked before each press, so no key is sent once it holds.
        long end = System.currentTimeMillis() + 20000;
        while (!done.holds())
        {
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("timed out waiting for " + what);
            }
            Harness.press(key);
        }
    }

    /** A scoreboard line: 0/1 scores, 2 quarter, 3 clock, 6 timeouts. */
    static String board(int line) throws ReflectiveOperationException
    {
        // infoLines is read by reflection.
        return text(((ByteBuffer[]) Harness.get(null, GameHud.class, "infoLines"))[line]);
    }

    static String text(ByteBuffer buffer)
    {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < buffer.length(); i++)
        {
            s.append(buffer.charAt(i));
        }
        return s.toString();
    }
}

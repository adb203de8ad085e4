package unnamed;

import com.ea.sdk.SDKMIDlet;

import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/** Starts the MIDlet in MicroEmulator's headless launcher inside this JVM and drives it by keys. */
final class Harness
{
    /**
     * Negative key codes for the arrows, fire and the two soft keys; positive codes are plain
     * keys, such as 35.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSK = -6, RSK = -7;
    /**
     * One canvas for every test in the JVM: the MIDlet boots once, and later tests restart it in
     * place.
     */
    static GameCanvas canvas;

    interface Condition
    {
        /**
         * May throw so that conditions can read private fields by reflection.
         */
        boolean holds() throws Exception;
    }

    static synchronized GameCanvas start() throws Exception
    {
        if (canvas == null)
        {
            // The system class loader makes the game's statics the ones the tests read; 128 px
            // width is assumed by the pixel checks.
            Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "128", "160",
                    "--propertiesjad", "SDKMIDlet.jad", "com.ea.sdk.SDKMIDlet" });
            waitFor("the game canvas", () -> SDKMIDlet.instance != null
                    && Display.getDisplay(SDKMIDlet.instance).getCurrent() instanceof GameCanvas, 10000);
            canvas = (GameCanvas) Display.getDisplay(SDKMIDlet.instance).getCurrent();
            // curTime turns nonzero once the game loop has run a frame.
            waitFor("the first frame", () -> Game.curTime != 0, 10000);
        }
        return canvas;
    }

    /** Lets a new screen set its soft keys, then presses and releases a key, a frame or two each. */
    static void press(int key)
    {
        sleep(100);
        canvas.keyPressed(key);
        sleep(100);
        canvas.keyReleased(key);
    }

    /** Boots to the sound prompt, answers it (Yes = left soft key) and waits for the main menu. */
    static void toMenu(boolean sound) throws Exception
    {
        if (canvas != null)
        {
            // a rerun in this JVM: a fresh install, then a new run
            for (int id = 16; id <= 18; id++)
            {
                try
                {
                    GraphicsPlatform.delete(id);
                }
                catch (Exception absent)
                {
                }
            }
            restart();
        }
        start();
        waitFor("the sound prompt", () -> GameStateMachine.state == 1, 15000);
        press(sound ? LSK : RSK);
        waitFor("the main menu", () -> GameStateMachine.state == 6, 10000);
    }

    /** Restarts the program: a new run keeps only the record store, and the boot loading runs in full. */
    static void restart() throws Exception
    {
        // Hide first so the loop stops while boot state is reset under it.
        canvas.hideNotify();
        java.lang.reflect.Field booted = GameStateMachine.class.getDeclaredField("bootDone");
        booted.setAccessible(true);
        // With bootDone false, init runs the boot loading again instead of skipping it.
        booted.set(null, false);
        GameStateMachine.init();
        canvas.showNotify();
        waitFor("the restarted boot", () -> GameStateMachine.state == 1, 15000);
    }

    /** Reads a field the game keeps private. */
    static Object get(Object owner, Class<?> type, String name) throws ReflectiveOperationException
    {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static Object gsm(String name) throws ReflectiveOperationException
    {
        return get(null, GameStateMachine.class, name);
    }

    /** The pixels now on the emulated display, 0xRRGGBB row by row. */
    static int[] screen()
    {
        javax.microedition.lcdui.Image display = org.microemu.device.DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
        int[] pixels = new int[display.getWidth() * display.getHeight()];
        display.getRGB(pixels, 0, display.getWidth(), 0, 0, display.getWidth(), display.getHeight());
        for (int i = 0; i < pixels.length; i++)
        {
            // Drops alpha so pixels compare equal to 0xRRGGBB constants.
            pixels[i] &= 0xffffff;
        }
        return pixels;
    }

    static void waitFor(String what, Condition condition, long millis) throws Exception
    {
        long end = System.currentTimeMillis() + millis;
        // The condition is tested before the deadline, so one that holds late still passes.
        while (!condition.holds())
        {
            if (System.currentTimeMillis() > end)
            {
                // An AssertionError makes JUnit report a failure, not an error.
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(20);
        }
    }

    static void sleep(long millis)
    {
        try
        {
            Thread.sleep(millis);
        }
        catch (InterruptedException e)
        {
            // Keeps the interrupt flag set for the caller.
            Thread.currentThread().interrupt();
        }
    }

    /** Main menu, Quick game: waits for the match-up screen (its left soft key starts the match). */
    static void toMatchUp() throws Exception
    {
        toMenu(false);
        // Quick game is the second item.
        press(DOWN);
        press(LSK);
        waitFor("the match-up", () -> GameStateMachine.state == 15, 2000);
    }

    /** Waits until the match is a few frames into phase 1-6 (FootballGame: 2 play calling, 3 line-up, 4 live, 5 result). */
    static void waitPhase(int phase, long millis) throws Exception
    {
        waitFor("match phase " + phase, () -> BattleEngine.phaseCode == phase && BattleEngine.phaseTicks > 10, millis);
    }

    /** The message box text (play result). */
    static String message()
    {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < Game.textBuffer.length(); i++)
        {
            s.append(Game.textBuffer.charAt(i));
        }
        return s.toString();
    }
}

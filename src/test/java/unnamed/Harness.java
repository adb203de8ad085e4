package unnamed;

import com.ea.sdk.SDKMIDlet;

import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/** Starts the MIDlet in MicroEmulator's headless launcher inside this JVM and drives it by keys. */
final class Harness
{
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSK = -6, RSK = -7;
    private static GameCanvas canvas;

    interface Condition
    {
        boolean holds();
    }

    static synchronized GameCanvas start()
    {
        if (canvas == null)
        {
            Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "128", "160",
                    "--propertiesjad", "SDKMIDlet.jad", "com.ea.sdk.SDKMIDlet" });
            waitFor("the game canvas", () -> SDKMIDlet.instance != null
                    && Display.getDisplay(SDKMIDlet.instance).getCurrent() instanceof GameCanvas, 10000);
            canvas = (GameCanvas) Display.getDisplay(SDKMIDlet.instance).getCurrent();
        }
        return canvas;
    }

    /** Presses and releases a key, a few frames each. */
    static void press(int key)
    {
        canvas.keyPressed(key);
        sleep(200);
        canvas.keyReleased(key);
        sleep(200);
    }

    static void waitFor(String what, Condition condition, long millis)
    {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds())
        {
            if (System.currentTimeMillis() > end)
            {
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
            Thread.currentThread().interrupt();
        }
    }
}

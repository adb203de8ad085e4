/*
 * Collects key input from the MIDP canvas and routes painting and start-up to Cache. Key callbacks
 * set press, release and repeat bit masks at once and also queue press and release events in a
 * 16-slot ring. processKeys folds the masks into keyState and drains the queue into
 * Cache.keyPressed and Cache.keyReleased. A fixed 128 by 160 size, pausing on hide and a one-time
 * start guard complete the lifecycle.
 */
package unnamed;

import com.ea.sdk.SDKMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas
{
    /**
     * Set by the constructor; resetInput reaches the event queue through it, so a canvas must
     * exist before that call.
     */
    private static GameCanvas instance = null;
    private GraphicsWrapper graphics;
    public Cache engine;

    /**
     * Ring buffer of pending events: readIndex equal to writeIndex means empty, so at most 15
     * unread events fit.
     */
    private int[] evtTypes = new int[16];
    private int[] evtKeys = new int[16];
    private long[] evtTimes = new long[16];
    private int writeIndex = 0;
    private int readIndex = 0;
    /**
     * Bit masks from keyToMask. keyState holds the keys down as of the last processKeys; the other
     * three collect callbacks since then.
     */
    private static int keyState;
    private static int pressedKeys;
    private static int repeatedKeys;
    private static int releasedKeys;
    /**
     * While positive, key callbacks are ignored; processKeys lowers it by one per call.
     */
    private static int inputLockTicks;
    private boolean started = false;

    public static long uptime()
    {
        // Subtracts SDKMIDlet's pausedTime from wall time; queued event times use the same base.
        return System.currentTimeMillis() - SDKMIDlet.instance.pausedTime;
    }

    public final int getWidth()
    {
        // Reports a fixed 128 by 160 whatever the device screen is.
        return 128;
    }

    public final int getHeight()
    {
        return 160;
    }

    public GameCanvas()
    {
        instance = this;
    }

    public final void processKeys()
    {
        if (inputLockTicks > 0)
        {
            --inputLockTicks;
        }

        // Order matters: keys released since the last call are cleared before new presses are
        // added, so a key tapped between two calls still shows as down for one call. Example: a
        // press and release both arrive, keyState gets the bit here, and releasedKeys keeps the
        // bit on the next line because it is also in pressedKeys. The following call then clears
        // it.
        keyState &= ~releasedKeys;
        keyState = keyState | pressedKeys;
        // Keeps only releases of keys that were pressed in the same interval, so these are applied
        // on the next call; all other releases are already done.
        releasedKeys &= pressedKeys;
        pressedKeys = 0;
        repeatedKeys = 0;

        // Drains events in arrival order; evtTimes is not read here.
        while (writeIndex != readIndex)
        {
            int type = evtTypes[readIndex];
            int value;

            // Event types 3 and 4 carry their value as is.
            if (evtTypes[readIndex] != 3 && evtTypes[readIndex] != 4)
            {
                value = keyToMask(evtKeys[readIndex]);
            }
            else
            {
                value = evtKeys[readIndex];
            }

            ++readIndex;

            if (readIndex == 16)
            {
                readIndex = 0;
            }

            // Only types 1 and 2 are forwarded, and keyPressed and keyReleased queue only these
            // two types.
            if (type == 1)
            {
                Cache.keyPressed(value);
            }

            if (type == 2)
            {
                Cache.keyReleased(value);
            }
        }
    }

    private static int keyToMask(int key)
    {
        // Maps codes -1 to -6 to bits 0 to 5, -7 to 64, -8 to 1 << 19, digit characters to bits 7
        // to 16, '*' to 1 << 17 and '#' to 1 << 18. Any other key gives 0 and so sets no bit.
        byte code = -1;

        if (key == code)
        {
            return 1;
        }
        else
        {
            code = -2;

            if (key == code)
            {
                return 2;
            }
            else
            {
                code = -3;

                if (key == code)
                {
                    return 4;
                }
                else
                {
                    code = -4;

                    if (key == code)
                    {
                        return 8;
                    }
                    else
                    {
                        code = -5;

                        if (key == code)
                        {
                            return 16;
                        }
                        else
                        {
                            code = -6;

                            if (key == code)
                            {
                                return 32;
                            }
                            else
                            {
                                code = -8;

                                if (key == code)
                                {
                                    return 524288;
                                }
                                else
                                {
                                    code = -7;

                                    if (key == code)
                                    {
                                        return 64;
                                    }
                                    else if (key < 48 || key > 57)
                                    {
                                        if (key == 42)
                                        {
                                            return 131072;
                                        }
                                        else if (key == 35)
                                        {
                                            return 1 << 18;
                                        }
                                        else
                                        {
                                            return 0;
                                        }
                                    }
                                    else
                                    {
                                        // Addition binds tighter than shift, so this is 1 << (key
                                        // - 41); for '5' (53) that is 1 << 12 = 4096.
                                        return 1 << 7 + key - 48;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public static void resetInput()
    {
        inputLockTicks = 0;
        keyState = 0;
        pressedKeys = 0;
        repeatedKeys = 0;
        releasedKeys = 0;
        // Discards all unread events by moving writeIndex onto readIndex.
        instance.writeIndex = instance.readIndex;
    }

    protected final void keyPressed(int key)
    {
        // Events that arrive during the lock are dropped, not delayed.
        if (inputLockTicks > 0)
        {
        }
        else
        {
            this.enqueueEvent(1, key, System.currentTimeMillis() - SDKMIDlet.instance.pausedTime);
            // The mask is set as well as queued, so processKeys sees the press even if the queue
            // overflowed.
            pressedKeys |= keyToMask(key);
        }
    }

    protected final void keyReleased(int key)
    {
        if (inputLockTicks > 0)
        {
        }
        else
        {
            releasedKeys |= keyToMask(key);
            this.enqueueEvent(2, key, System.currentTimeMillis() - SDKMIDlet.instance.pausedTime);
        }
    }

    protected final void keyRepeated(int key)
    {
        if (inputLockTicks > 0)
        {
        }
        else
        {
            repeatedKeys |= keyToMask(key);
        }
    }

    /**
     * Writes into the slot at writeIndex, then advances with wrap at 16.
     */
    private void enqueueEvent(int type, int key, long time)
    {
        this.evtTypes[this.writeIndex] = type;
        this.evtKeys[this.writeIndex] = key;
        this.evtTimes[this.writeIndex] = time;
        ++this.writeIndex;

        if (this.writeIndex == 16)
        {
            this.writeIndex = 0;
        }

        // Queue full: drop the oldest event.
        if (this.writeIndex == this.readIndex)
        {
            // Example: with readIndex 3 and 15 events queued, writeIndex wraps onto 3, so
            // readIndex moves to 4 and the event in slot 3 is lost.
            ++this.readIndex;

            if (this.readIndex == 16)
            {
                this.readIndex = 0;
            }
        }
    }

    protected final void paint(Graphics canvasGraphics)
    {
        // Painting waits until start has created both the engine and the graphics wrapper.
        if (this.engine != null && this.graphics != null)
        {
            if (SDKMIDlet.instance.paused)
            {
            }
            else
            {
                this.graphics.setGraphics(canvasGraphics);

                try
                {
                    // Exceptions from Cache.paint are caught here so they do not leave paint.
                    Cache.paint(this.graphics);
                }
                catch (Exception e)
                {
                }
            }
        }
    }

    public final void start()
    {
        // Only the first call does anything; engine is assigned before Cache.init runs.
        if (this.started)
        {
        }
        else
        {
            this.engine = new Cache(this);
            Cache.init();
            this.setFullScreenMode(true);
            this.graphics = GraphicsPlatform.createGraphics();
            this.started = true;
        }
    }

    protected final void hideNotify()
    {
        // Sound is stopped before the MIDlet is paused when the canvas is hidden.
        SoundManager.getInstance().stop();
        SDKMIDlet.instance.pause();
    }

    protected final void showNotify()
    {
        SDKMIDlet.instance.resume();
    }
}

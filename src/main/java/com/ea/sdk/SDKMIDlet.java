/*
 * Runs the MIDlet lifecycle and the game's single frame loop thread. The first startApp builds the
 * GameCanvas and starts run() on a new thread; later calls to startApp resume from a pause. Each
 * unpaused tick reads keys, updates Cache with a clock that leaves out paused time, repaints, then
 * sleeps out the rest of a 62 ms frame. The loop ends when the static running flag is cleared, by
 * stop() or destroyApp, and the runFinished and destroyRequested flags coordinate shutdown between
 * the two threads.
 */
package com.ea.sdk;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Cache;
import unnamed.GameCanvas;
import unnamed.GraphicsPlatform;
import unnamed.SoundManager;

public class SDKMIDlet extends MIDlet implements Runnable {
    /**
     * Target length of one frame in milliseconds, used to compute each tick's deadline.
     */
    private static long frameDelay;
    public static SDKMIDlet instance;
    private static volatile boolean running;
    private volatile boolean runFinished;
    private volatile boolean destroyRequested;
    private GameCanvas canvas;
    public boolean paused;
    private long pauseStart;
    /**
     * Total milliseconds spent paused; subtracting it from the wall clock gives the time passed to
     * Cache.update.
     */
    public long pausedTime;
    private boolean initialized;

    static {
        frameDelay = 62;
        running = false;
    }

    public SDKMIDlet() {
        runFinished = false;
        destroyRequested = false;
        canvas = null;
        System.currentTimeMillis();
        paused = false;
        pauseStart = 0;
        pausedTime = 0;
        initialized = false;
        instance = this;
    }

    /**
     * When the loop is live, this clears running and spins until run() sets runFinished, so
     * Cache.shutdown has finished before notifyDestroyed.
     */
    protected void destroyApp(boolean unconditional) {
        if (canvas != null) {
            if (running) {
                running = false;
                destroyRequested = true;
                while (!runFinished) {
                    Thread.yield();
                }
            }
        }
        notifyDestroyed();
    }

    protected void pauseApp() {
        if (canvas != null) {
            pause();
        }
    }

    protected void startApp() {
        if (canvas == null) {
            GraphicsPlatform.initialize(this);
            canvas = new GameCanvas();
            Display.getDisplay(this).setCurrent(canvas);
            canvas.setFullScreenMode(true);
            new Thread(this).start();
        } else {
            resume();
        }
    }

    public final void resume() {
        // Example: paused at 10000 and resumed at 13000 adds 3000, so a tick at 14000 hands 11000
        // to Cache.update.
        if (paused) {
            long now = System.currentTimeMillis();
            pausedTime += now - pauseStart;
            GameCanvas.resetInput();
            if (canvas.engine != null) {
                canvas.engine.resume();
            }
            paused = false;
        }
    }

    public final void pause() {
        if (!paused) {
            pauseStart = System.currentTimeMillis();
            if (canvas.engine != null) {
                canvas.engine.pause();
            }
            paused = true;
            SoundManager.getInstance().stop();
        }
    }

    public void run() {
        if (!this.initialized) {
            this.initialized = true;
            // Setup runs once, even if run() is entered again.
            this.canvas.start();
            SDKMIDlet.running = true;
            this.runFinished = false;
            this.destroyRequested = false;
        }
        while (SDKMIDlet.running) {
            if (!this.paused) {
                long tickStart = System.currentTimeMillis();
                long adjustedNow = tickStart - this.pausedTime;
                long nextFrame = tickStart + SDKMIDlet.frameDelay;

                this.canvas.processKeys();
                try {
                    Cache.update(adjustedNow);
                } catch (Exception e) {
                }
                this.canvas.repaint();
                this.canvas.serviceRepaints();

                // If the tick's work takes 20 ms the thread sleeps 42; if it overruns, it still
                // sleeps 1 ms.
                long remaining = nextFrame - System.currentTimeMillis();
                try {
                    Thread.sleep(remaining >= 1 ? remaining : 1);
                } catch (InterruptedException e) {
                }
            } else {
                try {
                    // While paused the loop only polls the flag every half second.
                    Thread.sleep(500);
                } catch (Exception e) {
                }
            }
        }
        Cache.shutdown();
        this.runFinished = true;
        // When the loop ended through stop(), nothing called destroyApp yet, so it is called here;
        // running is already false, so it skips the wait.
        if (!this.destroyRequested) {
            destroyApp(false);
        }
    }

    public static void stop() {
        running = false;
    }

    public static String getProperty(String key) {
        // Needs the constructor to have run, since it reads through the static instance.
        return instance.getAppProperty(key);
    }
}

/*
 * Static front that passes lifecycle, timing, painting and key events on to Game, and keeps the
 * screen in a static field for other code. Constructing it sets that field. shutdown exits before
 * it releases, and resume enters Game the same way init does.
 */
package unnamed;

// Engine front over Game, the screen and the load-step checkpoint.
public final class Cache {
    static GameCanvas canvas;

    public Cache(GameCanvas screen) {
        canvas = screen;
    }

    public static void init() {
        Game.enter();
    }

    public static void update(long time) {
        Game.update(time);
    }

    public static void paint(GraphicsWrapper g) {
        Game.paint(g);
    }

    public static void keyPressed(int mask) {
        Game.pressKey(mask);
    }

    public static void keyReleased(int mask) {
        Game.releaseKey(mask);
    }

    public static void shutdown() {
        Game.exit();
        Game.release();
    }

    public final void pause() {
        Game.suspend();
    }

    public final void resume() {
        Game.enter();
    }

    static void checkpoint() {
        System.gc();
    }
}

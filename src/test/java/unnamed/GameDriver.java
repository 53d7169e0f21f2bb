package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drives the running game for tests: starts GameMidlet headless through its own startApp, sends
 * keys and taps through the device, and reads GameCanvas's fields.
 */
public final class GameDriver {

    private GameDriver() {
    }

    /**
     * Waits at most 5 s for the canvas to exist and returns null if it never does. Once a game
     * runs, it returns at once.
     */
    public static GameCanvas start() throws Exception {
        HeadlessDevice.startGame();
        long end = System.currentTimeMillis() + 5000;
        while (GameCanvas.instance == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return GameCanvas.instance;
    }

    /**
     * Reads private fields too, but only those declared on GameCanvas itself; a superclass field
     * throws NoSuchFieldException.
     */
    public static Object get(String name) throws Exception {
        Field f = GameCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(GameCanvas.instance);
    }

    public static void set(String name, Object value) throws Exception {
        Field f = GameCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(GameCanvas.instance, value);
    }

    public static int state() throws Exception {
        // The state field is a byte, so it comes back boxed as a Byte.
        return ((Byte) get("state")).intValue();
    }

    /** Waits until the game reaches the state, failing after the timeout. */
    public static void waitState(int state, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (state() != state) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("state " + state() + ", expected " + state);
            }
            Thread.sleep(20);
        }
    }

    /** A few game ticks (the loop runs one tick per cellSize ms). */
    public static void ticks(int n) throws InterruptedException {
        // Sleeps 60 ms per tick, so ticks(3) waits 180 ms.
        Thread.sleep(n * 60L);
    }

    /** Presses and releases a key, then lets the game loop read it. */
    public static void key(int code) throws Exception {
        HeadlessDevice.key(code);
        ticks(3);
    }

    /** Holds a key for the given time. */
    public static void hold(int code, long ms) throws Exception {
        // Goes straight to the display rather than HeadlessDevice.key, so the key stays down for
        // the whole sleep.
        HeadlessDevice.display().keyPressed(code);
        Thread.sleep(ms);
        HeadlessDevice.display().keyReleased(code);
        ticks(3);
    }

    /** Touches and holds for a few ticks (the release clears the touch), then lifts. */
    public static void tap(int x, int y) throws Exception {
        HeadlessDevice.display().pointerPressed(x, y);
        ticks(3);
        HeadlessDevice.display().pointerReleased(x, y);
        ticks(2);
    }

    /** Paints the canvas onto g, as the device does. */
    public static void paint(Graphics g) throws Exception {
        // paint is protected on Canvas, so reflection is the way to call it from here.
        Method m = GameCanvas.class.getDeclaredMethod("paint", Graphics.class);
        m.setAccessible(true);
        m.invoke(GameCanvas.instance, g);
    }

    /** Paints the canvas into an image and writes it as a PNG (for looking at a screen). */
    public static void shot(String file) throws Exception {
        // 240 x 320 is the device size given in HeadlessDevice.ARGS.
        Image img = Image.createImage(240, 320);
        paint(img.getGraphics());
        int[] px = new int[240 * 320];
        img.getRGB(px, 0, 240, 0, 0, 240, 320);
        // getRGB gives ARGB; TYPE_INT_RGB drops the alpha byte.
        java.awt.image.BufferedImage bi = new java.awt.image.BufferedImage(240, 320, java.awt.image.BufferedImage.TYPE_INT_RGB);
        bi.setRGB(0, 0, 240, 320, px, 0, 240);
        javax.imageio.ImageIO.write(bi, "png", new java.io.File(file));
    }
}

package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * MicroEmulator's headless 240x320 device inside the test JVM. The system class loader loads the
 * MIDlet, so tests share classes and statics (e.g. GameCanvas.instance) with the game. RMS lives
 * in memory and is fresh after each Headless start.
 */
public final class HeadlessDevice {

    public static final String GAME = "com.fenroto.client.GameMidlet";
    /**
     * The system class loader lets tests and game share classes and statics; 240 320 is the screen
     * that taps and shots assume.
     */
    private static final String[] ARGS = {"--appclassloader", "system", "--resizableDevice", "240", "320"};
    private static boolean started;
    private static boolean gameStarted;

    private HeadlessDevice() {
    }

    /** Sets up the device (with MicroEmulator's launcher as current MIDlet); later calls do nothing. */
    public static synchronized void start() {
        if (!started) {
            // With no MIDlet class named, Headless starts its own launcher.
            Headless.main(ARGS);
            started = true;
        }
    }

    /**
     * Starts GameMidlet through its own startApp, in the calling thread; returns when startApp has
     * returned. Later calls do nothing and return the running MIDlet.
     */
    public static synchronized MIDlet startGame() {
        if (!gameStarted) {
            // The same arguments plus the MIDlet class name make Headless start GameMidlet.
            String[] args = new String[ARGS.length + 1];
            System.arraycopy(ARGS, 0, args, 0, ARGS.length);
            args[ARGS.length] = GAME;
            Headless.main(args);
            // Marks the device started too, so a later start() does not run Headless again over
            // the game.
            started = true;
            gameStarted = true;
        }
        // This is checked on every call, so it throws if the current MIDlet is no longer
        // GameMidlet.
        MIDlet m = MIDletBridge.getCurrentMIDlet();
        if (m == null || !m.getClass().getName().equals(GAME)) {
            throw new IllegalStateException("GameMidlet did not start, current MIDlet: " + m);
        }
        return m;
    }

    /** The current MIDlet's display, through which key and pointer events reach the current Displayable. */
    public static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Presses and releases a key code (e.g. Canvas.KEY_NUM5, -5 fire) and waits until handled. */
    public static void key(int keyCode) throws InterruptedException {
        // The key goes down and up at once; GameDriver.key then waits a few ticks so the game loop
        // can read it.
        display().keyPressed(keyCode);
        display().keyReleased(keyCode);
        sync();
    }

    /** Waits until the event thread has handled every event queued so far. */
    public static void sync() throws InterruptedException {
        // The lock is taken before callSerially, so notifyAll cannot run before this thread waits.
        // The flag covers spurious wakeups and the 5 s limit.
        final Object done = new Object();
        final boolean[] ran = new boolean[1];
        synchronized (done) {
            display().getDisplay().callSerially(new Runnable() {
                public void run() {
                    synchronized (done) {
                        ran[0] = true;
                        done.notifyAll();
                    }
                }
            });
            long end = System.currentTimeMillis() + 5000;
            while (!ran[0] && System.currentTimeMillis() < end) {
                done.wait(end - System.currentTimeMillis());
            }
        }
        // After a timeout the flag is still false.
        if (!ran[0]) {
            throw new IllegalStateException("event thread did not catch up within 5 s");
        }
    }
}

package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Screen, key, image-cache and sound helpers shared by the canvas and its widgets.
 * Key indices: 0 up, 1 down, 2 left, 3 right, 4 fire (2/8/4/6/5 alias these), 9 left soft key,
 * 10 right soft key, 11 + digit for the other digits, 21 '#', 22 '*'.
 */
public class Assets {

    public static final Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

    /** Images loaded by loadImage, keyed by path. */
    public static Hashtable cache = new Hashtable();
    /** The sound started by playSound, null when none plays. */
    private static Player sound;

    /**
     * Holds 240 by 320 until setBounds is called.
     */
    private static int screenX, screenY, screenW = 240, screenH = 320;
    /** One bit per key index, set on press and kept until read with consume or dropped. */
    private static int keys;
    private static int pressFrame;
    private static boolean stale, released;

    public static void setBounds(int x, int y, int w, int h) {
        screenX = x;
        screenY = y;
        screenW = w;
        screenH = h;
    }

    public static void resetClip(Graphics g) {
        g.setClip(screenX, screenY, screenW, screenH);
    }

    public static void drawBackground(Graphics g, int color) {
        resetClip(g);
        g.setColor(color);
        g.fillRect(screenX, screenY, screenW, screenH);
    }

    /** The left soft key confirms and the right one cancels, as the help text says. */
    public static boolean softKeysSwapped() {
        return false;
    }

    /** The back icon sits by the right (cancel) soft key. */
    public static boolean isMirrored() {
        return true;
    }

    /** Maps a MIDP key code to its index, -1 for keys the game does not use. */
    static int keyIndex(int code) {
        // The digits 2, 4, 5, 6 and 8 return here as directions and fire, so they never reach the
        // 11 + digit rule.
        switch (code) {
            case -1: case '2': return 0;
            case -2: case '8': return 1;
            case -3: case '4': return 2;
            case -4: case '6': return 3;
            case -5: case '5': return 4;
            case -6: return 9;
            case -7: return 10;
            case '#': return 21;
            case '*': return 22;
        }
        // '0' gives 11 and '9' gives 20; every index up to 22 fits in the int bit set keys.
        return code >= '0' && code <= '9' ? 11 + code - '0' : -1;
    }

    public static void onKeyPressed(int keyCode) {
        int idx = keyIndex(keyCode);
        if (idx >= 0) {
            // Presses add up, so several keys can be pending at once.
            keys |= 1 << idx;
            // The two-frame grace in pending counts from the latest press.
            pressFrame = GfxUtil.frameCounter;
            // A new press cancels a drop asked for earlier.
            stale = false;
        }
    }

    public static void onKeyReleased(int keyCode) {
        // Set for any key, mapped or not, and kept until clearKeyRelease.
        released = true;
    }

    /**
     * Drops the presses once the key is up. A press released before the game loop had a full
     * frame to read it is kept until that frame has passed, so quick taps are not lost.
     */
    public static void clearKeys() {
        stale = true;
        pending();
    }

    public static void resetKeys() {
        keys = 0;
        stale = false;
    }

    private static int pending() {
        // A press at frame 10 released at frame 11 survives until pending runs at frame 12 or
        // later.
        if (stale && GfxUtil.frameCounter - pressFrame >= 2) {
            resetKeys();
        }
        return keys;
    }

    public static boolean hasPendingInput() {
        return pending() != 0;
    }

    /** True when key idx was pressed; consume clears it so it acts once. */
    public static boolean keyPressed(int idx, boolean consume) {
        boolean hit = (pending() & (1 << idx)) != 0;
        if (hit && consume) {
            // Only this key's bit is cleared; other pending keys stay.
            keys &= ~(1 << idx);
        }
        return hit;
    }

    public static boolean isActionPressed(boolean consume) {
        return keyPressed(4, consume);
    }

    public static boolean isUpPressed() {
        return keyPressed(0, true);
    }

    public static boolean isDownPressed() {
        return keyPressed(1, true);
    }

    public static boolean isLeftPressed() {
        return keyPressed(2, true);
    }

    public static boolean isRightPressed() {
        return keyPressed(3, true);
    }

    public static boolean hasKeyRelease() {
        return released;
    }

    public static void clearKeyRelease() {
        released = false;
    }

    /** Loads a packed .p image once and shares it until the cache is cleared. */
    public static Image loadImage(String path) {
        // A failed load is not cached, so the next call tries again.
        Image img = (Image) cache.get(path);
        if (img == null) {
            img = GfxUtil.loadPackedImage(path);
            if (img != null) {
                cache.put(path, img);
            }
        }
        return img;
    }

    /** Starts "/sound/<id>.mid" once; a missing file or sound device only keeps it silent. */
    public static void playSound(int id) {
        // Only one sound plays at a time; starting one closes the last.
        stopSound();
        try {
            java.io.InputStream in = Assets.class.getResourceAsStream("/sound/" + id + ".mid");
            // A missing file plays nothing (a player made from no stream would never stop).
            if (in != null) {
                sound = Manager.createPlayer(in, "audio/midi");
                sound.start();
            }
        } catch (Throwable e) {
            // Throwable also covers errors from a missing media implementation; sound is left
            // null.
            stopSound();
        }
    }

    public static boolean isSoundPlaying() {
        return sound != null && sound.getState() == Player.STARTED;
    }

    public static void stopSound() {
        if (sound != null) {
            try {
                sound.close();
            } catch (Throwable e) {
            }
            // Cleared even when close throws.
            sound = null;
        }
    }

    /** Drops cached images and pending keys before a new stage or title. */
    public static void clear() {
        cache.clear();
        resetKeys();
    }
}

package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameDriver.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.Test;

/** Start-up through the MIDlet's startApp, the main menu by keys and touch, help, about, pause. */
public class StartupTest {

    static int num(String field) throws Exception {
        // Number covers both Byte and Integer fields.
        return ((Number) get(field)).intValue();
    }

    /** Waits for the cover intro to end (fadeStep 6) and the menu to take input. */
    static void waitMenu() throws Exception {
        waitState(5, 10000);
        // Gives up after 400 ticks, about 24 s; the assert below then fails.
        for (int i = 0; i < 400 && (num("fadeStep") != 6 || ((Boolean) get("inputLocked")).booleanValue()); i++) {
            ticks(1);
        }
        assertEquals(6, num("fadeStep"));
    }

    /** Waits for the music player (opening a MIDI player may take a while). */
    static void waitMusic() throws Exception {
        // Gives up after 40 ticks, about 2.4 s.
        for (int i = 0; i < 40 && get("soundPlayer") == null; i++) {
            ticks(1);
        }
        assertNotNull(get("soundPlayer"));
    }

    /** Moves the menu selection by n presses of a key, letting each switch animation finish. */
    static void move(int code, int n) throws Exception {
        for (int i = 0; i < n; i++) {
            key(code);
            waitMenu();
        }
    }

    @Test
    public void startsToMenuAndItsScreens() throws Exception {
        start();
        waitState(4, 5000);
        // Lets the sound question finish drawing before the shot.
        ticks(22);
        shot("target/state4.png");
        tap(50, 280); // the left (yes) box of the sound question
        waitState(0, 2000);
        waitMenu();
        // Yes to sound gives music level 2.
        assertEquals(2, num("musicEnabled"));
        waitMusic();

        move(-3, 4); // left from new game wraps to help
        assertEquals(3, num("effectPhase"));
        key(-5);
        assertEquals(1, state());
        shot("target/help.png");
        java.awt.image.BufferedImage img = javax.imageio.ImageIO.read(new java.io.File("target/help.png"));
        int lit = 0;
        for (int y = 80; y < 240; y++) {
            for (int x = 42; x < 198; x++) {
                // Counts pixels that are not white in the text area; over 100 means text was
                // drawn.
                lit += (img.getRGB(x, y) & 0xFFFFFF) != 0xFFFFFF ? 1 : 0;
            }
        }
        assertTrue("help text drawn", lit > 100);
        key(-7);
        assertEquals(5, state());

        tap(190, 290); // right arrow
        waitMenu();
        tap(190, 290);
        waitMenu();
        // Two right arrows move the selection to about (effectPhase 5).
        assertEquals(5, num("effectPhase"));
        tap(120, 290); // the button
        assertEquals(2, state());
        tap(220, 300); // back
        assertEquals(5, state());

        Display d = HeadlessDevice.display().getDisplay();
        Displayable canvas = d.getCurrent();
        // Another Displayable hides the canvas, so the game pauses (16) and stops the music.
        d.setCurrent(new Form("call"));
        ticks(3);
        assertEquals(16, state());
        assertNull(get("soundPlayer"));
        d.setCurrent(canvas);
        // The game stays paused after the canvas returns, until -7 is pressed.
        while (!canvas.isShown()) {
            ticks(1);
        }
        assertEquals(16, state());
        key(-7);
        assertEquals(5, state());
        // Music starts again after leaving pause.
        waitMusic();
    }
}

package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameDriver.*;
import static unnamed.StartupTest.*;

import org.junit.Test;

/** Settings (state 3) from the main menu: music level 0-4 and auto-use threshold 10-50. */
public class SettingsTest {
    @Test
    public void settingsStayWithinBounds() throws Exception {
        start();
        waitState(4, 5000);
        // -7 answers no to the sound question, so music is 0 and no player exists.
        key(-7); // no sound
        waitMenu();
        assertEquals(0, num("musicEnabled"));
        assertNull(get("soundPlayer"));
        // Three presses of left from New game reach settings.
        move(-3, 3); // exit, about, settings
        key(-5);
        assertEquals(3, state());
        shot("target/settings.png");

        key(-4);
        assertEquals(1, num("musicEnabled"));
        waitMusic(); // 0 -> 1 starts the cover music
        // Five presses of right stop at 4 and do not wrap.
        for (int i = 0; i < 5; i++) {
            key(-4);
        }
        assertEquals(4, num("musicEnabled"));
        for (int i = 0; i < 5; i++) {
            // Stops at 0, and level 0 closes the player.
            tap(60, 120); // music left arrow
        }
        assertEquals(0, num("musicEnabled"));
        assertNull(get("soundPlayer"));

        // Down moves to the threshold row.
        key(-2);
        for (int i = 0; i < 5; i++) {
            tap(80, 230); // threshold left arrow
        }
        // The left arrow stops at 10.
        assertEquals(10, num("volume"));
        for (int i = 0; i < 5; i++) {
            key(-4);
        }
        // Right stops at 50.
        assertEquals(50, num("volume"));
        key(-7);
        assertEquals(5, state());
    }
}

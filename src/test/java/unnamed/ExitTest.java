package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameDriver.*;
import static unnamed.StartupTest.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.fenroto.client.GameMidlet;

/** Exit (state 25): no goes back to the menu; yes, then the link on state 26, ends the MIDlet. */
public class ExitTest {
    @Test
    public void exitEndsTheMidlet() throws Exception {
        start();
        waitState(4, 5000);
        key(-5);
        waitMenu();
        // -3 maps to the same index as '4'; one press reaches the exit item.
        move(-3, 1);
        key(-5);
        assertEquals(25, state());
        shot("target/exit.png");
        key(-7); // no
        assertEquals(5, state());
        waitMenu();
        move(-3, 1);
        key(-6); // left soft opens it too
        assertEquals(25, state());
        key(-6); // yes
        assertEquals(26, state());
        GameMidlet midlet = GameMidlet.midletInstance;
        // Taken before exiting so the loop can be joined afterwards.
        Thread loop = (Thread) get("gameThread");
        key(-6); // opens the more-games link (headless: no browser), then exits
        assertTrue(((Boolean) get("urlOpened")).booleanValue());
        // Waits up to 3 seconds for the game loop to end.
        loop.join(3000);
        assertFalse(loop.isAlive());
        assertFalse(midlet.bRunning);
        assertNull(GameMidlet.midletInstance); // exit() ran after notifyDestroyed
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}

/*
 * Checks the key layer in Assets: how raw key codes map to the 23 key indices, when reading a key
 * consumes it, and how key releases and quick taps interact with the frame tick.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class AssetsTest {

    @BeforeClass
    public static void device() {
        HeadlessDevice.start();
    }

    @Before
    public void clean() {
        // Keys and the release flag are static state shared by all tests, so each test clears them
        // first.
        Assets.resetKeys();
        Assets.clearKeyRelease();
    }

    private static void assertKey(int code, int idx) {
        Assets.onKeyPressed(code);
        assertTrue("code " + code, Assets.hasPendingInput());
        // Peeks at every other index without consuming, so a code that sets two indices fails
        // here.
        for (int i = 0; i < 23; i++) {
            if (i != idx) {
                assertFalse("code " + code + " also set " + i, Assets.keyPressed(i, false));
            }
        }
        // Consuming the expected index must leave nothing pending, which shows the code set no
        // other key.
        assertTrue("code " + code + " -> " + idx, Assets.keyPressed(idx, true));
        assertFalse(Assets.hasPendingInput());
    }

    @Test
    public void rawCodesMapToIndices() {
        assertKey(-1, 0);
        assertKey('2', 0);
        assertKey(-2, 1);
        assertKey('8', 1);
        assertKey(-3, 2);
        assertKey('4', 2);
        assertKey(-4, 3);
        assertKey('6', 3);
        assertKey(-5, 4);
        assertKey('5', 4);
        assertKey(-6, 9);
        assertKey(-7, 10);
        assertKey('0', 11);
        assertKey('1', 12);
        assertKey('3', 14);
        assertKey('7', 18);
        assertKey('9', 20);
        assertKey('#', 21);
        assertKey('*', 22);
        // -20 maps to no index, so nothing becomes pending.
        Assets.onKeyPressed(-20);
        assertFalse(Assets.hasPendingInput());
    }

    @Test
    public void consumeClearsOnlyWhenAsked() {
        Assets.onKeyPressed(-5);
        assertTrue(Assets.isActionPressed(false));
        assertTrue(Assets.isActionPressed(true));
        assertFalse(Assets.isActionPressed(true));
        Assets.onKeyPressed('2');
        // Down is not set, so this read leaves up pending for the next call.
        assertFalse(Assets.isDownPressed());
        assertTrue(Assets.isUpPressed());
        assertFalse(Assets.isUpPressed());
    }

    @Test
    public void releaseSetsFlagAndQuickTapSurvivesOneFrame() {
        Assets.onKeyPressed(-6);
        Assets.onKeyReleased(-6);
        Assets.clearKeys();
        assertTrue(Assets.hasKeyRelease());
        // released before the game loop ran: still readable this frame and the next
        assertTrue(Assets.keyPressed(9, false));
        GfxUtil.advanceTick();
        // One tick later the tapped key is still readable; the second tick drops it.
        assertTrue(Assets.keyPressed(9, false));
        GfxUtil.advanceTick();
        assertFalse(Assets.hasPendingInput());
        Assets.clearKeyRelease();
        assertFalse(Assets.hasKeyRelease());
        // a key held over two frames is dropped at once on release
        Assets.onKeyPressed(-7);
        GfxUtil.advanceTick();
        GfxUtil.advanceTick();
        Assets.clearKeys();
        assertFalse(Assets.keyPressed(10, true));
    }
}

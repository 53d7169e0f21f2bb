/*
 * Checks TextBox on a headless device: colour markup is removed from the visible text while
 * per-character colours, outlines and modes are kept, wrapping keeps those values, paging and key
 * input drive the finished flag, and boxes taller than their area scroll on update. All tests
 * share the default font and its height, set once before any test runs.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class TextBoxTest {

    static Font f;
    static int h;

    @BeforeClass
    public static void device() {
        HeadlessDevice.start();
        f = Assets.defaultFont;
        h = f.getHeight();
    }

    @Test
    public void markupIsNotVisibleText() {
        TextBox b = new TextBox("a<c=ff0000,0,1>BC</c>d<c=7DCE08,-1>e", 200, 100, 0, h, f);
        assertEquals("aBCde", b.plain);
        assertEquals(1, b.lines.length);
        assertEquals(f.stringWidth("aBCde"), b.getWidth());
        assertEquals(0xFFFFFF, b.colors[0]);
        assertEquals(0xFF0000, b.colors[1]);
        assertEquals(0xFF0000, b.colors[2]);
        assertEquals(0xFFFFFF, b.colors[3]);
        assertEquals(0x7DCE08, b.colors[4]);
        assertEquals(0, b.outlines[4]);
    }

    @Test
    public void colourSurvivesWrapping() {
        String red = "WWWWWWWWWWWWWWWWWWWW";
        // One pixel wider than five Ws, so the twenty-W red run has to split across several lines.
        int w = f.stringWidth("WWWWW") + 1;
        TextBox b = new TextBox("x<c=ff0000,0,2>" + red + "</c>y\nz", w, 500, 0, h, f);
        assertTrue(b.lines.length > 3);
        StringBuffer all = new StringBuffer();
        for (int i = 0; i < b.lines.length; i++) {
            assertTrue(f.stringWidth(b.lines[i]) < w);
            // Each line must equal the slice of plain that starts at its recorded offset, so
            // per-character colours can be looked up by line.
            assertEquals(b.lines[i], b.plain.substring(b.starts[i], b.starts[i] + b.lines[i].length()));
            all.append(b.lines[i]);
        }
        assertEquals("x" + red + "yz", all.toString());
        // The second line begins inside the red run, so its colour 0xFF0000 and mode 2 must carry
        // over the wrap.
        int second = b.starts[1];
        assertEquals('W', b.plain.charAt(second));
        assertEquals(0xFF0000, b.colors[second]);
        assertEquals(2, b.modes[second]);
        assertEquals("z", b.lines[b.lines.length - 1]);
        assertEquals(0xFFFFFF, b.colors[b.starts[b.lines.length - 1]]);

        // The surface is slightly larger than the text, which is drawn at 1,1; any pure red pixel
        // shows the red run kept its colour.
        Image img = Image.createImage(w + 4, h * 2);
        b.draw(img.getGraphics(), 1, 1);
        int[] px = new int[img.getWidth() * img.getHeight()];
        img.getRGB(px, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
        boolean sawRed = false;
        for (int i = 0; i < px.length; i++) {
            sawRed |= (px[i] & 0xFFFFFF) == 0xFF0000;
        }
        assertTrue("red run drawn", sawRed);
    }

    @Test
    public void pagesAdvanceToFinished() {
        TextBox b = new TextBox("<c=ff0000>1</c>\n2\n3", 200, 2, f, h + 2);
        // The three-line text shows two rows of h + 2 each; after setText("one") only one row
        // remains.
        assertEquals(2 * (h + 2), b.getHeight());
        Assets.resetKeys();
        b.update();
        assertFalse(b.finished);
        // Update consumes the key press but does not set finished; only advance does.
        Assets.onKeyPressed(-5);
        b.update();
        assertFalse(Assets.hasPendingInput());
        assertFalse(b.finished);
        b.advance();
        assertTrue(b.finished);
        b.setText("one");
        assertFalse(b.finished);
        assertEquals(h + 2, b.getHeight());
        b.advance();
        assertTrue(b.finished);
    }

    @Test
    public void scrollsWhenTallerAndAutoScrollStops() {
        TextBox b = new TextBox("1\n2\n3\n4", 100, 2 * h, 1, h, f);
        // Scroll range is four rows of h + 1 minus the visible 2h; for a font height of 10 that is
        // 44 - 20 = 24 updates.
        int end = 4 * (h + 1) - 2 * h;
        for (int i = 0; i < 20; i++) {
            b.update();
        }
        // The first 20 updates hold at the top, then scrollY rises by one per update up to end,
        // and 21 more updates return it to 0.
        assertEquals(0, b.scrollY);
        for (int i = 0; i < end; i++) {
            b.update();
        }
        assertEquals(end, b.scrollY);
        for (int i = 0; i < 21; i++) {
            b.update();
        }
        assertEquals(0, b.scrollY);
        b.enableAutoScroll();
        for (int i = 0; i < 20 + end + 21; i++) {
            b.update();
        }
        assertTrue(b.finished);
        assertEquals(end, b.scrollY);
        TextBox fits = new TextBox("1", 100, 2 * h, 1, h, f);
        for (int i = 0; i < 50; i++) {
            fits.update();
        }
        assertEquals(0, fits.scrollY);
    }
}

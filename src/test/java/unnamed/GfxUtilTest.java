/*
 * Checks GfxUtil's image helpers on the headless MIDP device: loading a packed image resource,
 * reading back pixels drawn into a mutable Image, and drawing a rotated pixel block that overhangs
 * the surface. The device is started once in the class setup, before any test creates an Image.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class GfxUtilTest {

    @BeforeClass
    public static void device() {
        HeadlessDevice.start();
    }

    @Test
    public void loadsPackedImageAtItsPackedSize() {
        Image img = GfxUtil.loadPackedImage("/pic/ui_9.p");
        assertNotNull(img);
        assertEquals(32, img.getWidth());
        assertEquals(8, img.getHeight());
    }

    @Test
    public void missingPackedImageGivesNull() {
        assertNull(GfxUtil.loadPackedImage("/pic/no_such_image.p"));
    }

    @Test
    public void getImagePixelsReadsWhatWasDrawn() {
        Image img = Image.createImage(8, 4);
        Graphics g = img.getGraphics();
        g.setColor(0x123456);
        g.fillRect(2, 1, 3, 2);
        int[] px = GfxUtil.getImagePixels(img, 2, 1, 4, 2);
        // getImagePixels reads a 4 x 2 block from (2, 1), row by row, so index = row * 4 + column.
        // px[0] is (2, 1) and px[6] is (4, 2), both inside the 3 x 2 fill at x 2-4. px[3] is (5,
        // 1), just right of the fill, so it reads blank.
        assertEquals(0xFF123456, px[0]);
        assertEquals(0xFF123456, px[6]);
        assertEquals(GfxUtil.blankPixel, px[3]);
    }

    @Test
    public void drawPixelsRotatedDrawsOnlyWhatLiesOnTheSurface() {
        Image img = Image.createImage(8, 4);
        int[] red = new int[4 * 4];
        java.util.Arrays.fill(red, 0xFFFF0000);
        GfxUtil.drawPixelsRotated(img.getGraphics(), red, 6, 2, 4, 4, 0, true);
        int[] px = GfxUtil.getImagePixels(img, 5, 2, 3, 2);
        // The 4 x 4 block placed at (6, 2) overhangs the 8 x 4 image, so only columns 6-7 of rows
        // 2-3 can change. In the 3 x 2 read from (5, 2), px[0] is (5, 2), left of the block, while
        // px[1] and px[5] are (6, 2) and (7, 3).
        assertEquals(GfxUtil.blankPixel, px[0]);
        assertEquals(0xFFFF0000, px[1]);
        assertEquals(0xFFFF0000, px[5]);
    }
}

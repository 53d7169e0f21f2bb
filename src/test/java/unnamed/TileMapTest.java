/*
 * Checks the small test map for cell walkability, the pixels each layer draws at a scroll
 * position, entity placement and key-driven view movement. Each test builds a TileMap(8, 8) and
 * reads pixels back from a grey 16 by 16 canvas, so any pixel left undrawn stays grey.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.Test;

/** Uses /map/test.txt: 4x3 cells of 4x4 px; sheet tiles 0 red, 1 green, 2 blue, 3 white. */
public class TileMapTest {
    static final int RED = 0xFF0000, GREEN = 0x00FF00, BLUE = 0x0000FF, WHITE = 0xFFFFFF, GREY = 0x808080;

    @BeforeClass
    public static void device() {
        HeadlessDevice.start();
    }

    static Image canvas() {
        Image img = Image.createImage(16, 16);
        Graphics g = img.getGraphics();
        g.setColor(GREY);
        g.fillRect(0, 0, 16, 16);
        return img;
    }

    static int pixel(Image img, int x, int y) {
        int[] p = new int[1];
        img.getRGB(p, 0, 1, x, y, 1, 1);
        // Alpha is masked off so results compare with the plain RGB constants.
        return p[0] & 0xFFFFFF;
    }

    @Test
    public void answersWalkabilityByTile() {
        TileMap map = new TileMap(8, 8);
        map.load("test", false);
        assertEquals(4, map.tileWidth);
        assertEquals(4, map.tileHeight);
        assertEquals(4, map.columns);
        assertEquals(3, map.rows);
        assertEquals(16, map.width);
        assertEquals(12, map.height);
        // Arguments are cell coordinates; cells outside 4 columns by 3 rows, and every cell after
        // release, are not walkable.
        assertTrue(map.isWalkable(0, 0));
        assertFalse(map.isWalkable(2, 0));
        assertFalse(map.isWalkable(1, 1));
        assertTrue(map.isWalkable(3, 1));
        assertFalse(map.isWalkable(3, 2));
        assertFalse(map.isWalkable(-1, 0));
        assertFalse(map.isWalkable(4, 0));
        assertFalse(map.isWalkable(0, 3));
        map.release();
        assertFalse(map.isWalkable(0, 0));
    }

    @Test
    public void drawsTheTilesInView() {
        TileMap map = new TileMap(8, 8);
        map.load("test", true);
        map.scrollTo(4, 4);
        Image img = canvas();
        map.drawBackLayer(img.getGraphics(), 2, 2);
        // Scrolled to 4,4 and drawn at 2,2, screen 2,2 is map pixel 4,4 in cell 1,1 (blue), and
        // screen 9,9 is map pixel 11,11 in cell 2,2 (red); the drawn area ends at x 9, so 10,10
        // stays grey.
        assertEquals(BLUE, pixel(img, 2, 2));
        assertEquals(BLUE, pixel(img, 5, 5));
        assertEquals(WHITE, pixel(img, 6, 2));
        assertEquals(WHITE, pixel(img, 2, 6));
        assertEquals(RED, pixel(img, 9, 9));
        assertEquals(GREY, pixel(img, 1, 1));
        assertEquals(GREY, pixel(img, 10, 10));

        map.scrollTo(0, 0);
        img = canvas();
        map.drawFrontLayer(img.getGraphics(), 0, 0);
        assertEquals(WHITE, pixel(img, 0, 0));
        // The front layer draws cell 0,0 but leaves cell 1,0 untouched.
        assertEquals(GREY, pixel(img, 4, 0));
    }

    @Test
    public void placedEntityDrawsOnItsCell() {
        TileMap map = new TileMap(8, 8);
        map.load("test", true);
        map.scrollTo(4, 0);
        map.placeEntity(2, 0, (byte) 1);
        map.refresh();
        Image img = canvas();
        map.drawBackLayer(img.getGraphics(), 0, 0);
        // With scroll 4, screen x 4 is map x 8, which is cell 2,0, where the placed tile 1 shows
        // green.
        assertEquals(GREEN, pixel(img, 4, 0));
        // After an out-of-range placement and refresh, cell 2,0 shows its blue tile again; the
        // canvas is drawn over without being cleared.
        map.placeEntity(1000000000, 0, (byte) 1);
        map.refresh();
        map.drawBackLayer(img.getGraphics(), 0, 0);
        assertEquals(BLUE, pixel(img, 4, 0));
    }

    @Test
    public void keyMovesTheViewOnTheMap() {
        TileMap map = new TileMap(8, 8);
        map.load("test", true);
        map.onKey(6, 1, true);
        Image img = canvas();
        map.drawBackLayer(img.getGraphics(), 0, 0);
        assertEquals(GREEN, pixel(img, 0, 0));
        map.onKey(6, 5, true);
        map.drawBackLayer(img.getGraphics(), 0, 0);
        assertEquals(BLUE, pixel(img, 0, 0));
    }
}

/*
 * Checks animation loading and playback against the small animtest sheet. drawStep renders one
 * tick of the animation onto a white 8x4 image and returns its pixels row by row, so pixel (x, y)
 * is px[8 * y + x]. The first test samples pixels inside and beside each step's clip. The second
 * drives an Entity through the same sequence and checks the velocity each step gives it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** animtest.n: step 0 draws the red left half of animtest.p at (1,1), step 1 the blue right half at (5,1). */
public class AnimationTest {

    static final int RED = 0xFFFF0000, BLUE = 0xFF0000FF, WHITE = 0xFFFFFFFF;
    static Animation anim;

    @BeforeClass
    public static void load() {
        HeadlessDevice.start();
        anim = Entity.loadAnimation("animtest", new String[]{"animtest"});
    }

    static int[] drawStep(int tick) {
        Image img = Image.createImage(8, 4);
        Graphics g = img.getGraphics();
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, 8, 4);
        anim.draw(g, 0, tick, 0, 0);
        int[] px = new int[32];
        img.getRGB(px, 0, 8, 0, 0, 8, 4);
        return px;
    }

    @Test
    public void drawsEachStepsClipAtItsOffset() {
        int[] px = drawStep(0);
        assertEquals(RED, px[8 + 1]);
        assertEquals(RED, px[16 + 2]);
        assertEquals(WHITE, px[8 + 3]);
        assertEquals(WHITE, px[8 + 5]);
        px = drawStep(1);
        assertEquals(BLUE, px[8 + 5]);
        assertEquals(BLUE, px[16 + 6]);
        assertEquals(WHITE, px[8 + 1]);
        assertEquals(WHITE, px[8 + 7]);
        // the tick wraps with the sequence length
        assertEquals(BLUE, drawStep(3)[8 + 5]);
    }

    @Test
    public void entityAdvancesThroughItsSequence() {
        Entity e = new Entity();
        e.animation = anim;
        // resetState puts the entity on step 0, whose velocity is 1.
        e.resetState();
        assertSame(anim.frames[0], e.frame);
        assertEquals(1, e.velX);
        e.update();
        assertEquals(1, e.currentFrame);
        assertSame(anim.frames[1], e.frame);
        assertEquals(2, e.velX);
        e.moveByVelocity();
        // Starting from posX 0, one move by velX 2 lands at 2.
        assertEquals(2, e.posX);
        e.update();
        assertSame(anim.frames[0], e.frame);
        // a scripted animation with visible set holds its last step
        e.animating = true;
        e.visible = true;
        e.update();
        e.update();
        assertSame(anim.frames[1], e.frame);
    }
}

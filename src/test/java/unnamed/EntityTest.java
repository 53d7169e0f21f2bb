/*
 * Checks Entity against animtest frame 0. The at helper builds a 2x2 entity at a position on that
 * frame, overlaps tests a rectangle against the frame bounds, and hit boxes meet body boxes
 * through GfxUtil.spritesOverlap.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** animtest.n frame 0: bounds (0,0,8,4), body box (1,1,2,2), hit box (4,0,2,2). */
public class EntityTest {

    static Animation anim;

    @BeforeClass
    public static void load() {
        HeadlessDevice.start();
        anim = Entity.loadAnimation("animtest", new String[]{"animtest"});
    }

    static Entity at(int x, int y) {
        Entity e = new Entity();
        e.animation = anim;
        e.width = 2;
        e.height = 2;
        e.move(x, y);
        e.resetState();
        return e;
    }

    @Test
    public void viewTestUsesFrameBounds() {
        Entity e = at(10, 10);
        // At (10, 10) the bounds reach x 18 = 10 + 8, and a rectangle starting there still counts.
        assertTrue(e.overlaps(18, 14, 1, 1));
        assertFalse(e.overlaps(19, 10, 5, 5));
        assertFalse(e.overlaps(0, 0, 9, 9));
    }

    @Test
    public void hitBoxMeetsBodyBoxOnlyWhenTheyTouch() {
        Entity attacker = at(0, 0);
        Entity near = at(3, 0), far = at(6, 0);
        // The hit box at x 4..5 overlaps the near body box at 3 + 1 = 4; the far one starts at 7.
        assertTrue(GfxUtil.spritesOverlap(attacker.posX, attacker.posY, attacker.frame.hitBoxes[0],
                near.posX, near.posY, near.frame.blockBoxes[0]));
        assertFalse(GfxUtil.spritesOverlap(attacker.posX, attacker.posY, attacker.frame.hitBoxes[0],
                far.posX, far.posY, far.frame.blockBoxes[0]));
    }
}

package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.GameDriver.*;

import org.junit.Test;

/** The shop (state 15), opened by the elder's script (function 105) from the second talk on. */
public class ShopTest {

    @Test
    public void buyRefuseSellAndLeave() throws Exception {
        Hero h = NewGameTest.play();
        key(-1);
        // The first talk ends after two fires; the talk after it opens the shop.
        key(-5);
        key(-5);
        waitState(12, 2000);
        key(-5);
        waitState(15, 2000);
        key(-5);            // 购买 小还丹 (20 each), count 1 -> 3 with right
        key(-4);
        key(-4);
        key(-5);
        // 3 x 20 = 60 costs more than the hero's 0 gold.
        assertEquals(17, state());          // 金钱不足！ with 0 gold
        assertEquals(0, h.inventory.items.size());
        key(-5);
        waitState(15, 2000);
        h.inventory.gold = 100;
        key(-5);
        key(-4);
        key(-4);
        key(-5);
        // 100 - 60 = 40.
        assertEquals(40, h.inventory.gold);
        assertEquals(3, ((ItemStack) h.inventory.items.elementAt(0)).count);
        key(-2);            // down past the 11 wares into the bag
        key(-2);
        key(-2);
        key(-5);            // 出售 2 at half price: 2 * 20 / 2
        key(-4);
        key(-5);
        // 40 + 20 = 60.
        assertEquals(60, h.inventory.gold);
        assertEquals(1, ((ItemStack) h.inventory.items.elementAt(0)).count);
        tap(220, 300);      // back button
        assertEquals(12, state());
    }
}

package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameDriver.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** In-game menu (state 18): tabs, bag, equipment, system tab back to the title. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    /** Opens the menu with the left soft key and moves down to the tab. */
    static Hero open(int tab) throws Exception {
        // Starts a new game only if none is running, then waits for play (state 12).
        Hero h = NewGameTest.play();
        // -6 is the left soft key and -2 is down.
        key(-6);
        for (int i = 0; i < tab; i++) {
            key(-2);
        }
        assertEquals(18, state());
        assertEquals(tab, ((Byte) get("menuTab")).intValue());
        return h;
    }

    @Test
    public void a_menuOpensSwitchesTabsAndCloses() throws Exception {
        open(1);
        // Two presses of up from tab 1 give 4, so the tabs wrap: 1, 0, 4.
        key(-1);
        key(-1);
        assertEquals(4, ((Byte) get("menuTab")).intValue());
        // Five presses of down go through all five tabs and back.
        for (int i = 0; i < 5; i++) {
            shot("target/menu-tab.png");   // every tab paints
            key(-2);
        }
        // -7, the right soft key, closes the menu back to play (12).
        key(-7);
        assertEquals(12, state());
        tap(10, 310);                      // "菜单"
        assertEquals(18, state());
        tap(220, 305);                     // back corner
        assertEquals(12, state());
    }

    @Test
    public void b_eatingAPotionHealsAndUsesOne() throws Exception {
        // The items are added before the menu opens, so the bag already holds them.
        GameCanvas.instance.addSkill(0, 3, false);   // script function 81: 3 x 小还丹
        GameCanvas.instance.addSkill(9, 1, false);   // a material (colour 3)
        Hero h = open(1);
        h.hp = 50;
        key(-5);
        key(-2);
        key(-2);                           // slots -> bag, first stack
        key(-5);
        assertEquals("食用", ((String[]) get("choices"))[0]);
        key(-5);
        // 50 plus 30% of 150 (45) gives 95.
        assertEquals(95, h.hp);            // 30% of 150
        ItemStack potion = (ItemStack) h.inventory.items.elementAt(0);
        assertEquals(2, potion.count);
        // Right moves to the second stack, the material, which offers only two choices.
        key(-4);
        key(-5);
        assertEquals(2, ((String[]) get("choices")).length);   // 丢弃, 取消
        key(-2);
        key(-5);                           // 取消 keeps the stack
        assertEquals(2, h.inventory.items.size());
        key(-5);
        key(-5);                           // 丢弃 drops it
        assertEquals(1, h.inventory.items.size());
        // Backs out to play, so the next test's open starts from state 12.
        key(-7);
        key(-7);
    }

    @Test
    public void c_equippingChangesAttackAndRemovingRestoresIt() throws Exception {
        GameCanvas.instance.addItem(0, false);       // script function 83: 木剑, attack +4
        Hero h = open(1);
        int attack = h.attack;
        key(-5);
        key(-5);                           // empty slot 0: 装备
        key(-5);                           // -> list of weapons
        key(-5);
        assertTrue(h.equipment[0] != null);
        assertEquals(attack + 4, h.attack);
        key(-5);
        key(-2);
        key(-5);                           // 取下
        assertEquals(null, h.equipment[0]);
        assertEquals(attack, h.attack);
        key(-7);
        key(-7);
    }

    @Test
    public void d_systemTabLastRowReturnsToTitle() throws Exception {
        open(0);
        key(-1);                           // tab 4
        key(-5);
        key(-1);                           // row 4
        key(-5);
        // 27 is the yes/no box asked before leaving to the title.
        assertEquals(27, state());
        key(-6);                           // 是
        waitState(5, 5000);
    }
}

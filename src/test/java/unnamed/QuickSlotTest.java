package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameDriver.*;

import java.util.Vector;

import org.junit.Test;

/** Quick slots: a potion by key and touch, auto-use under the threshold, a skill on a monster. */
public class QuickSlotTest {

    @Test
    public void potionAutoUseAndSkill() throws Exception {
        Hero h = NewGameTest.play();
        h.inventory.addItem(GameCanvas.buffTypes[0], 5);    // 小还丹 heals 30% of 150
        // Slot 1 is set up by hand with 5 uses, matching the 5 potions added.
        h.slotSkill[1] = 0;
        h.slotValue[1] = 5;
        h.setSlotItem(1, GameCanvas.buffTypes[0].tier);
        h.hp = 100;
        key(51);            // key 3 -> slot 1
        // 100 plus 45 healed gives 145.
        assertTrue(h.hp >= 145);   // +5 if regen falls in between
        assertEquals(4, h.slotValue[1]);
        assertEquals(4, ((ItemStack) h.inventory.items.elementAt(0)).count);
        h.hp = 50;          // under the 50% threshold (settings `volume`)
        ticks(3);
        // 50 plus 45 gives 95, used with no key pressed.
        assertTrue(h.hp >= 95);
        assertEquals(3, h.slotValue[1]);
        ticks(45);          // item cooldown
        h.hp = 100;
        tap(85, 296);       // slot 1 on the quick-slot bar
        assertEquals(2, h.slotValue[1]);
        // slot 0 holds 烈焰斩 (learned at level 1, mp 8); a rat (hp 60) below the hero, who faces down
        BattleActor rat = (BattleActor) ((Vector) get("enemies")).elementAt(0);
        // Places the rat straight below the hero's start at 96, 160.
        rat.posX = 96;
        rat.posY = 180;
        rat.startPoison(10);  // a poisoned actor takes no action, so it can't strike the hero out of his cast
        ticks(2);
        int mp = h.mp;
        key(49);            // key 1 -> slot 0
        assertTrue(mp - h.mp >= 7);
        // More than half of the rat's 60 hp taken.
        assertTrue(rat.hp < 30);
    }
}

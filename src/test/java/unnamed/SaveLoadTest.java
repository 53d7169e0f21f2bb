package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.GameDriver.*;

import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Save and load through the record store: stage 1's autosave, system-tab save, load from the title. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveLoadTest {

    static String slots() throws Exception {
        // Slot flags are -1 for an empty slot; description 0 names slot 0's save.
        byte[] f = (byte[]) get("saveFlags");
        return f[0] + " " + f[1] + " " + f[2] + " " + ((String[]) get("saveDescriptions"))[0];
    }

    /**
     * Joins everything a save should keep into one string, so one assert compares it all. It needs
     * bag entry 1 and equipment slot 1 filled.
     */
    static String hero() throws Exception {
        Hero h = (Hero) get("player");
        Object bag = h.inventory.items.elementAt(1);
        return h.posX + "," + h.posY + " " + h.direction + " " + h.level + " " + h.inventory.gold + " " + h.inventory.items.size() + " " + ((ItemStack) bag).count
                + " " + h.equipment[1].source.name + " " + h.slotSkill[2] + " " + ScriptRunner.getVariable("stageID").getInt()
                + " " + ((Vector) get("itemList")).size() + " " + ((Vector) get("actors2")).contains(h);
    }

    @Test
    public void a_stageStartAutosavesIntoSlotZero() throws Exception {
        NewGameTest.play();
        assertEquals("0 -1 -1 青石村", slots());
    }

    @Test
    public void b_savedGameLoadsBackFromTheTitle() throws Exception {
        GameCanvas gc = GameCanvas.instance;
        // Relies on a_ having already started the game.
        Hero h = (Hero) get("player");
        gc.addItem(0, false);
        gc.addItem(1, false);
        gc.selectItem(1);
        gc.addSkill(0, 3, false);
        h.level = 4;
        h.inventory.gold = 345;
        h.slotSkill[2] = 9; // a quick slot whose item stack is gone
        h.slotLoaded[2] = false;
        h.setSlotItem(2, 3);
        gc.addTask("任务", "去找村长");
        // Walks left so the saved position differs from the start.
        hold(-4, 500);
        key(-1);                           // turned up, not walking
        String saved = hero();
        key(-6); // menu, up to the system tab, fire, row 0 (save) fire: slot 1 fire
        key(-1);
        key(-5);
        key(-5);
        assertEquals(8, state());
        key(-5);
        assertEquals("保存成功", get("bannerText"));
        // Changed after saving, so the final compare shows that loading put back 345.
        h.inventory.gold = 1;
        key(-6); // system tab, row 4 (back to title), yes
        key(-1);
        key(-5);
        key(-1);
        key(-5);
        key(-6);
        waitState(5, 20000);
        while (((Byte) get("fadeStep")).intValue() != 6 || (Boolean) get("inputLocked")) ticks(1);
        key(-4); // title entry 1: load
        while ((Boolean) get("inputLocked")) ticks(1);
        key(-5);
        assertEquals(7, state());
        key(-1); // slot 2 is empty: refused
        key(-5);
        assertEquals(7, state());
        key(-1); // slot 1
        key(-5);
        waitState(12, 15000);
        while (((Byte) get("mapState")).intValue() != 0) ticks(1);
        // Equal only if position, facing, items, slots, stage and lists all came back as saved.
        assertEquals(saved, hero());
    }
}

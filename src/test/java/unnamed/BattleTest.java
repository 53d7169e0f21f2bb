package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameDriver.*;

import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Fighting the stage's monsters: hits, death, experience, the dropped gold, level up, game over. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleTest {

    static Entity find(int id) throws Exception {
        Vector v = (Vector) get("actors2");
        for (int i = 0; i < v.size(); i++) {
            if (((Entity) v.elementAt(i)).id == id) {
                return (Entity) v.elementAt(i);
            }
        }
        return null;
    }

    /** Puts the hero left of monster id, facing it, and presses fire (one attack a press) until it dies. */
    static BattleActor kill(Hero h, int id) throws Exception {
        BattleActor m = (BattleActor) find(id);
        // Puts the hero flush against the monster's left side.
        h.posX = m.posX - h.width;
        h.posY = m.posY;
        // -4 maps to the same index as '6', turning the hero right towards the monster.
        key(-4);
        // Up to 5 presses for a first hit, which must not kill, so a kill takes at least two.
        for (int i = 0; i < 5 && m.hp == m.maxHp; i++) {
            key(-5);   // a press may miss (the monster's dodge)
        }
        assertTrue(m.hp < m.maxHp && m.hp > 0);
        for (int i = 0; i < 30 && !m.isDead(); i++) {
            key(-5);
        }
        assertTrue(m.isDead());
        return m;
    }

    @Test
    public void a_killingAMonsterGivesExperienceAndItsGold() throws Exception {
        Hero h = NewGameTest.play();
        kill(h, 10);
        // animSpeed holds the hero's experience here.
        assertTrue(h.animSpeed >= 19 && h.animSpeed <= 21);   // enemy.tbd exp 20, +-5%
        ticks(3);
        Vector v = (Vector) get("actors2");   // the hero steps onto any drop not yet collected
        for (int i = 0; i < v.size(); i++) {
            Entity e = (Entity) v.elementAt(i);
            if (e.kind == 13) {
                h.posX = e.posX;
                h.posY = e.posY;
                ticks(3);
            }
        }
        assertTrue(h.inventory.gold >= 9);
    }

    @Test
    public void b_enoughExperienceLevelsUp() throws Exception {
        Hero h = NewGameTest.play();
        // Set close to the threshold so this one kill levels up.
        h.animSpeed = 45;
        kill(h, 11);
        assertEquals(2, h.level);
        assertEquals(5, h.bonusPoints);
        assertEquals(h.maxHp2, h.hp);
        assertEquals(200, h.lastState);   // the next threshold, 2*2*50
        assertEquals(1, h.slotSkill[1]);   // skill 1 (level 2) fills the first empty quick slot
        assertTrue(((Boolean) get("canMove")).booleanValue());   // the first level up ran levelup.s
        // Up to 20 presses to get past the text box.
        for (int i = 0; i < 20 && state() != 12; i++) {
            key(-5);   // the levelup.s text box
        }
        assertEquals(12, state());
    }

    @Test
    public void c_heroAtZeroHpReachesGameOverAndAKeyLeavesToTheTitle() throws Exception {
        Hero h = NewGameTest.play();
        BattleActor boss = (BattleActor) find(13);
        h.hp = 1;
        h.posX = boss.posX - h.width;
        h.posY = boss.posY;
        // The boss must bring hp from 1 to 0 within 10 seconds.
        waitState(22, 10000);
        assertEquals(0, h.hp);
        key(-7);   // back (right soft key) leaves to the title menu
        waitState(5, 3000);
    }
}

/*
 * Drives a fresh game from the title to the first map and checks what that stage sets up, then
 * talking to the elder, walking into a wall and the soft-key labels. The tests run in name order
 * and share one device. play() goes through the sound question and the title menu only while no
 * player exists, so later tests carry on with the game an earlier one left running.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameDriver.*;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** New game to the first stage (start.s, map town, stage 1); walking; talking to the elder. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NewGameTest {

    /** Sound question yes, New game (menu entry 0) once the menu has opened; waits for play. */
    static Hero play() throws Exception {
        start();
        // A non-null player means an earlier test already entered the game, so the title steps are
        // skipped.
        if (get("player") == null) {
            waitState(4, 10000);
            while (state() == 4) {
                key(-5);
            }
            waitState(5, 20000);
            // Fire is sent only once the title fade reaches step 6; an earlier press would arrive
            // before the menu takes input.
            while (((Byte) get("fadeStep")).intValue() != 6) {
                ticks(1);
            }
            key(-5);
        }
        waitState(12, 15000);
        // A map is in play only when state 12 is reached and mapState has dropped back to 0.
        while (((Byte) get("mapState")).intValue() != 0) {
            ticks(1);
        }
        return (Hero) get("player");
    }

    @Test
    public void a_newGameReachesTheMap() throws Exception {
        Hero h = play();
        assertEquals(20, ((Integer) get("loadTick")).intValue());
        assertEquals(1, ScriptRunner.getVariable("stageID").getInt());
        // Position is packed as posX * 1000 + posY, so one assertion checks both coordinates: (96,
        // 160) gives 96160.
        assertEquals(96 * 1000 + 160, h.posX * 1000 + h.posY);
        assertEquals(46, h.animation.sequences.length);
        assertEquals(150, h.maxHp2);
        assertEquals(7, ((Vector) get("actors2")).size());
        assertEquals(96, ((Integer) get("mapHeight")).intValue());
    }

    @Test
    public void b_actionKeyFacingTheElderRunsItsScript() throws Exception {
        Hero h = play();
        key(-1);
        assertEquals(0, h.direction);
        key(-5);
        assertEquals(14, state());
        assertEquals(1, ScriptRunner.getVariable("talkedToElder").getInt());
        // The elder is the second entry of actors2 and has turned to face the hero.
        assertEquals(1, ((Entity) ((Vector) get("actors2")).elementAt(1)).direction);
        key(-5);
        waitState(12, 2000);
    }

    @Test
    public void c_heldArrowWalksUntilAWall() throws Exception {
        Hero h = play();
        int y = h.posY;
        hold(-3, 500);
        // After 500 ms holding left, the hero is partway, between x 16 and 80, on the same row.
        // Another 2000 ms leaves him stopped against the wall at x 16, with actionType 0.
        assertTrue(h.posX < 80 && h.posX > 16 && h.posY == y && h.direction == 2);
        hold(-3, 2000);
        assertEquals(16, h.posX);
        assertEquals(0, h.actionType);
    }

    @Test
    public void d_softKeyLabelsStandOverTheKeysThatDoWhatTheySay() throws Exception {
        play();
        final StringBuffer labels = new StringBuffer();
        Graphics g = new Graphics() {
            public void drawString(String s, int x, int y, int anchor) {
                // Only strings drawn at y 316 minus the font height, which is the soft-key row,
                // are recorded. Each label is kept once, and x below 120 marks the left half of
                // the 240-wide screen.
                if (y == 316 - GameCanvas.font.getHeight() && labels.indexOf(s) < 0) {
                    labels.append(s).append(x < 120 ? " left, " : " right, ");
                }
            }
        };
        paint(g);
        assertEquals("菜单 left, 地图 right, ", labels.toString());
    }
}

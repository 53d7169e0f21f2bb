/*
 * Runs small test scripts inside a running game and checks that each pausing step holds the game
 * in its own state until that step ends. The steps are a caption with a choice, a scripted walk, a
 * camera move and a text box. After each step the script finishes back on the map. Script
 * variables read through var() show how far a script got. The last test walks onto the sign and
 * checks where its tour leaves the hero, the music and the skills.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static unnamed.GameDriver.*;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

/** Story scripts (callFunction): caption and choice, scripted walk, camera move, each pause resuming only when its step ends; the sign's tour. */
public class ScriptFunctionsTest {

    static int var(String k) {
        return ScriptRunner.getVariable(k).getInt();
    }

    /** Queues a test script in play, with an exit left over from an earlier step. */
    static void run(String name, int pauseState) throws Exception {
        // The game must already be on the map before the script is queued.
        NewGameTest.play();
        set("exitRequested", Boolean.TRUE);
        GameCanvas.instance.showMessage(name, false);
        // The test waits for the pause state named by the caller, then runs three more frames
        // before checking the screen.
        waitState(pauseState, 3000);
        ticks(3);
    }

    static void waitScriptEnd() throws Exception {
        // A script has ended once the game is back in state 12 and mapState has returned to 0.
        waitState(12, 5000);
        while (((Byte) get("mapState")).intValue() != 0) {
            ticks(1);
        }
    }

    @Test
    public void captionThenChoiceTakesTheChosenBranch() throws Exception {
        run("t_choice.s", 14);
        assertEquals("龙延", get("caption"));
        key(-5);
        waitState(11, 2000);
        // Down moves to the second option, and the script records that branch by setting went to
        // 2.
        key(-2);
        key(-5);
        waitScriptEnd();
        assertEquals(2, var("went"));
    }

    @Test
    public void scriptedWalkEndsThenResumes() throws Exception {
        NewGameTest.play();
        Entity elder = (Entity) ((Vector) get("actors2")).elementAt(1);
        int x = elder.posX;
        run("t_walk.s", 20);
        assertEquals(0, var("walked"));
        waitScriptEnd();
        assertEquals(1, var("walked"));
        // The scripted walk must have moved the elder 32 pixels to the right of where he stood
        // before the script.
        assertEquals(x + 32, elder.posX);
    }

    @Test
    public void boxTallerThanItsTextAreaStaysCentred() throws Exception {
        run("t_box.s", 17);
        final int[] top = { -1 };
        paint(new Graphics() {
            public void setClip(int x, int y, int w, int h) {
                // The 222 x 108 clip picks out the text box among all the setClip calls. Its
                // expected top is ((320 - 106) >> 1) - 11 = 107 - 11 = 96.
                if (w == 222 && h == 108) {
                    top[0] = y;             // TextBox.draw clips its 220 x 106 text area
                }
            }
        });
        assertEquals((320 - 106 >> 1) - 11, top[0]);
        waitScriptEnd();
    }

    @Test
    public void cameraMoveEndsThenResumes() throws Exception {
        run("t_camera.s", 13);
        assertEquals(0, var("panned"));
        waitScriptEnd();
        assertEquals(1, var("panned"));
        // The camera position is packed as x * 1000 + y, so (80, 64) must read 80064.
        assertEquals(80 * 1000 + 64, ((Integer) get("cameraX")).intValue() * 1000 + ((Integer) get("cameraY")).intValue());
        set("busy", Boolean.FALSE);
    }

    @Test
    public void signTourLeavesTheSkillsAndTheMusicAsItFoundThem() throws Exception {
        Hero h = NewGameTest.play();
        GameCanvas.instance.moveHeroTo(96, 160, (byte) 1);
        hold(-2, 700);                     // onto the sign, cell (6, 13): sign.s, then demo.s
        waitState(14, 3000);
        // Fire is pressed until the tour is over, with at most 100 presses. The tour is over when
        // the game is in state 12 with mapState 0 and the hero stands at y 176.
        for (int i = 0; i < 100 && !(state() == 12 && h.posY == 176 && ((Byte) get("mapState")).intValue() == 0); i++) {
            key(-5);
        }
        assertEquals(96 * 1000 + 176, h.posX * 1000 + h.posY);
        assertNotNull(get("soundPlayer"));   // music level 2 from the sound question
        assertFalse(Hero.skills[1].learned);
        h.addExp(60);                      // level 2 learns 寒冰阵 into quick slot 1
        assertEquals(1, h.slotSkill[1]);
        // Fire dismisses the level-up boxes, with at most 10 presses, until the game is back in
        // state 12.
        for (int i = 0; i < 10 && state() != 12; i++) {
            key(-5);                       // the level-up boxes
        }
    }
}

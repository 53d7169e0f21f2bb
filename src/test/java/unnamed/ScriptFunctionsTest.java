package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameDriver.*;

import java.util.Vector;

import org.junit.Test;

/** Story scripts (pickFrom): caption and choice, scripted walk, camera move; each pause resumes only when its step ends. */
public class ScriptFunctionsTest {

    static int var(String k) {
        return ScriptRunner.getVariable(k).getInt();
    }

    /** Queues a test script in play, with an exit left over from an earlier step. */
    static void run(String name, int pauseState) throws Exception {
        NewGameTest.play();
        set("exitRequested", Boolean.TRUE);
        GameCanvas.instance.showMessage(name, false);
        waitState(pauseState, 3000);
        ticks(3);
    }

    static void waitScriptEnd() throws Exception {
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
        key(-2);
        key(-5);
        waitScriptEnd();
        assertEquals(2, var("went"));
    }

    @Test
    public void scriptedWalkEndsThenResumes() throws Exception {
        run("t_walk.s", 20);
        assertEquals(0, var("walked"));
        waitScriptEnd();
        assertEquals(1, var("walked"));
        assertTrue(((Entity) ((Vector) get("actors2")).elementAt(1)).posX >= 96 + 30);
    }

    @Test
    public void cameraMoveEndsThenResumes() throws Exception {
        run("t_camera.s", 13);
        assertEquals(0, var("panned"));
        waitScriptEnd();
        assertEquals(1, var("panned"));
        assertEquals(80 * 1000 + 64, ((Integer) get("cameraX")).intValue() * 1000 + ((Integer) get("cameraY")).intValue());
        set("busy", Boolean.FALSE);
    }
}

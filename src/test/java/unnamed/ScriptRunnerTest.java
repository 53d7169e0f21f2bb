/*
 * Tests ScriptRunner against a ScriptHost that records every host call. The tests load small
 * script resources, then compare the calls made, in order and with their arguments, along with the
 * map state the runner sets. A call whose id is listed in pauseOn makes the host call
 * runner.refresh(), which stops the runner until resume(). Function 46 returns the preset choice.
 * Script variables are static on ScriptRunner, so they persist from one test to the next.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;
import org.junit.BeforeClass;
import org.junit.Test;

public class ScriptRunnerTest {

    /** Resources are read through GfxUtil, which needs the MIDP device. */
    @BeforeClass
    public static void device() {
        HeadlessDevice.start();
    }

    /** Records each call as "id:arg,arg"; pauses on the ids in pauseOn; 46 answers choice. */
    static class Host implements ScriptHost {
        /**
         * The runner is built around this host, so every callFunction from a loaded script lands
         * here.
         */
        ScriptRunner runner = new ScriptRunner(this);
        Vector calls = new Vector();
        String pauseOn = "";
        int choice;
        byte state;

        public ScriptValue callFunction(Vector args, int id) throws Exception {
            if (id == 999) {
                throw new Exception("No Such Func In Lib: 999");
            }
            StringBuffer b = new StringBuffer().append(id).append(':');
            // Each getValue call must take one argument off the vector, or this loop would not
            // end. A comma is added only while more remain, giving lines such as "40:'hi',5".
            while (!args.isEmpty()) {
                b.append(show(ScriptRunner.getValue(args))).append(args.isEmpty() ? "" : ",");
            }
            calls.addElement(b.toString());
            // pauseOn is wrapped in commas so that, for example, id 4 does not match ",41,".
            if (pauseOn.indexOf("," + id + ",") >= 0) {
                runner.refresh();
            }
            // Only id 46 returns a value, the preset choice as a Reply; every other call returns
            // null.
            return id == 46 ? new Reply(choice) : null;
        }

        public void setMapState(byte s) {
            state = s;
        }

        public byte getMapState() {
            return state;
        }
    }

    /**
     * Renders a value the way the expected strings are written: a Reply as its number, a BoolValue
     * as true or false, and a StringValue in single quotes.
     */
    static String show(ScriptValue c) {
        if (c instanceof Reply) return String.valueOf(((Reply) c).getInt());
        if (c instanceof BoolValue) return String.valueOf(((BoolValue) c).value());
        if (c instanceof StringValue) return "'" + ((StringValue) c).text() + "'";
        // Anything else is taken to be an OptionList and printed in brackets with spaces between
        // its items, each rendered recursively. A value of any other type fails this cast.
        OptionList l = (OptionList) c;
        StringBuffer b = new StringBuffer("[");
        for (int i = 0; i < l.size(); i++) b.append(i > 0 ? " " : "").append(show(l.get(i)));
        return b.append(']').toString();
    }

    static String calls(Host h) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < h.calls.size(); i++) b.append(h.calls.elementAt(i)).append('\n');
        return b.toString();
    }

    @Test
    public void callsReachHostInOrderWithArguments() {
        Host h = new Host();
        h.runner.load("/script/calls.s");
        assertEquals("33:'Title \"one\"'\n40:'hi',5\n45:'Q?',['a' 'b'],true\n53:[1 2 -3],'l',-4,0\n", calls(h));
        // The map state is 3 once the script has run to its end, and 2 while it is paused, as the
        // pause test shows.
        assertEquals(3, h.state);
        assertEquals(2023, ScriptRunner.getVariable("event").getInt());
    }

    @Test
    public void readersPopArgumentsInOrder() {
        Vector v = new Vector();
        v.addElement(new StringValue("s"));
        v.addElement(new Reply(7));
        v.addElement(new BoolValue(true));
        assertEquals("s", ScriptRunner.readString(v));
        assertEquals(7, ScriptRunner.readInt(v));
        assertTrue(ScriptRunner.readBool(v));
        assertTrue(v.isEmpty());
    }

    @Test
    public void pausingCallStopsRunnerUntilResume() {
        Host h = new Host();
        h.pauseOn = ",41,";
        h.runner.load("/script/pause.s");
        // The first call to 41 pauses the runner, so no later call is made and the map state stays
        // 2.
        assertEquals("41:'one'\n", calls(h));
        assertEquals(2, h.state);
        h.runner.resume();
        assertEquals("41:'one'\n41:'two'\n", calls(h));
        assertEquals(2, h.state);
        h.runner.resume();
        // Call 33 is not in pauseOn, so after the second resume the runner passes it and stops
        // again at the next 41.
        assertEquals("41:'one'\n41:'two'\n33:'no pause'\n41:'three'\n", calls(h));
        assertEquals(2, h.state);
        h.runner.resume();
        // The last resume makes no further call and ends the script with map state 3.
        assertEquals(4, h.calls.size());
        assertEquals(3, h.state);
    }

    @Test
    public void choiceBranches() {
        for (int choice = 0; choice < 2; choice++) {
            Host h = new Host();
            h.pauseOn = ",45,";
            h.choice = choice;
            h.runner.load("/script/choice.s");
            assertEquals(2, h.state);
            h.runner.resume();
            assertEquals(3, h.state);
            // Function 46 is called with no arguments, so its line reads just "46:"; the script
            // then takes the branch matching the Reply.
            assertEquals("45:'Go?',['Yes' 'No'],true\n46:\n91:'" + (choice == 0 ? "yes" : "no") + "'\n", calls(h));
            assertEquals(choice, ScriptRunner.getVariable("choice").getInt());
        }
    }

    @Test
    public void failingCallOrMissingScriptEndsScript() {
        Host h = new Host();
        h.runner.load("/script/fail.s");
        // Call 999 throws, which ends the script: nothing after it is called and the map state
        // becomes 3.
        assertEquals("33:'before'\n", calls(h));
        assertEquals(3, h.state);
        // Loading a resource that does not exist leaves both the map state and the recorded calls
        // as they were.
        h.runner.load("/script/none.s");
        assertEquals(3, h.state);
        assertEquals(1, h.calls.size());
    }

    @Test
    public void variablesDefaultToZeroAndListInterleaved() {
        // A variable that was never set reads as 0 rather than failing.
        assertEquals(0, ScriptRunner.getVariable("never set").getInt());
        ScriptRunner.setVariable("stageID", new Reply(203));
        Object[] all = ScriptRunner.getVariables();
        boolean found = false;
        // getVariables returns names and values interleaved, so names sit at even indices and each
        // value directly follows its name.
        for (int i = 0; i < all.length; i += 2) {
            if ("stageID".equals(all[i])) {
                found = ((Reply) all[i + 1]).getInt() == 203;
            }
        }
        assertTrue(found);
    }
}

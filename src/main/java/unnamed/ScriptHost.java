package unnamed;

import java.util.Vector;

/**
 * The script host: runs the library functions a script calls and holds the runner's map state.
 */
public interface ScriptHost {

    /**
     * handleID is the function id; choices are its arguments, taken in order with
     * ScriptRunner.getValue.
     */
    public ScriptValue callFunction(
            final Vector choices, int handleID) throws Exception;

    public void setMapState(byte slot);

    /**
     * The runner's state: 0 idle, 1 running, 2 waiting for the host, 3 finished.
     */
    public byte getMapState();
}

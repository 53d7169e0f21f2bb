package unnamed;

/**
 * A script value: an argument of a library call or the value a call returns.
 */
public abstract class ScriptValue {
}

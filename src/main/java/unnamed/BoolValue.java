/*
 * Wraps a boolean literal parsed from script words; readBool unwraps it.
 */
package unnamed;

/**
 * A boolean script value.
 */
public class BoolValue extends ScriptValue {
	private boolean value;

	public BoolValue(boolean value) {
		this.value = value;
	}

	public boolean value() {
		return value;
	}
}

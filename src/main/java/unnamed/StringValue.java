/*
 * Wraps one string as a script value, read back through text().
 */
package unnamed;

/**
 * A string script value.
 */
public class StringValue extends ScriptValue {
	private String text;

	public StringValue(String text) {
		this.text = text;
	}

	public String text() {
		return text;
	}
}

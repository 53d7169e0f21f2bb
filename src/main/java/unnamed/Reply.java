package unnamed;

/**
 * An int script value; script variables hold these.
 */
public class Reply extends ScriptValue {
	/**
	 * Never changes; setting a variable stores a new Reply.
	 */
	private int value;

	public Reply(int value) {
		this.value = value;
	}

	public int getInt() {
		return value;
	}
}

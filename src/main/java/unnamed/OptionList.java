package unnamed;

import java.util.Vector;

/**
 * A list script value; its items are script values.
 */
public class OptionList extends ScriptValue {
	/**
	 * Wraps the given Vector as it is; get casts each element to ScriptValue.
	 */
	private Vector items;

	public OptionList(Vector items) {
		this.items = items;
	}

	public int size() {
		return items.size();
	}

	public ScriptValue get(int index) {
		return (ScriptValue) items.elementAt(index);
	}
}

package unnamed;

import java.util.Vector;

/**
 * A list script value; its items are script values.
 */
public class OptionList extends Command {
	private Vector items;

	public OptionList(Vector items) {
		this.items = items;
	}

	public int size() {
		return items.size();
	}

	public Command get(int index) {
		return (Command) items.elementAt(index);
	}
}

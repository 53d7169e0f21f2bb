package unnamed;

/**
 * A boolean script value.
 */
public class BoolValue extends Command {
	private boolean value;

	public BoolValue(boolean value) {
		this.value = value;
	}

	public boolean value() {
		return value;
	}
}

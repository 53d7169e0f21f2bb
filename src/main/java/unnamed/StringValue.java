package unnamed;

/**
 * A string script value.
 */
public class StringValue extends Command {
	private String text;

	public StringValue(String text) {
		this.text = text;
	}

	public String text() {
		return text;
	}
}

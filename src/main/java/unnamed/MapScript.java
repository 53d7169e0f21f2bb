package unnamed;

/**
 * The trigger script of one map cell.
 */
public class MapScript {
	/**
	 * Values are kept as given; nothing is checked.
	 */
	public int x;
	public int y;
	public String script;

	public MapScript(int x, int y, String script) {
		this.x = x;
		this.y = y;
		this.script = script;
	}
}

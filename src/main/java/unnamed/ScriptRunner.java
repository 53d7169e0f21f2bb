package unnamed;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Runs a script file (README, "Script files") statement by statement through its host's library
 * calls. A call that blocks on the host calls refresh(); the runner then stops after that call,
 * leaves mapState at 2 and goes on when the game loop calls resume(). mapState is 1 while it
 * runs and 3 once the script has ended.
 */
public class ScriptRunner {
	/** The global script variables (String to Reply), shared by all scripts and saved with the game. */
	private static Hashtable variables = new Hashtable();

	private ScriptHost host;
	/** Statements of the loaded script: {keyword, variable, Integer id or value, label or argument Vector, comparison}. */
	private Vector code = new Vector();
	/**
	 * Label name to the index of the statement that follows it.
	 */
	private Hashtable labels = new Hashtable();
	private int next;
	private boolean paused;

	public ScriptRunner(ScriptHost host) {
		this.host = host;
	}

	/**
	 * Loads the script and runs it up to its first pause or its end. A script that cannot be read
	 * or parsed is reported and ends at once.
	 */
	public void load(String path) {
		// Cleared before parsing, so a failed parse leaves nothing of the previous script.
		code.removeAllElements();
		labels.clear();
		next = 0;
		paused = false;
		host.setMapState((byte) 1);
		try {
			parse(readText(path));
		} catch (Exception e) {
			System.out.println("Script error in " + path + ": " + e.getMessage());
			// A partial parse is dropped; run then finds nothing and sets state 3 at once.
			code.removeAllElements();
		}
		run();
	}

	/** Goes on after a pause. */
	public void resume() {
		paused = false;
		host.setMapState((byte) 1);
		run();
	}

	/** Makes the runner stop after the host call now running, until resume(). */
	public void refresh() {
		// Only a flag: run checks it before the next statement, so the current call finishes and
		// its result is stored.
		paused = true;
	}

	/** Reads a UTF-8 text resource (scripts and maps). */
	static String readText(String path) throws Exception {
		InputStream is = ScriptRunner.class.getResourceAsStream(path);
		if (is == null) {
			throw new Exception("missing " + path);
		}
		return new String(GfxUtil.readAllBytes(is), "UTF-8");
	}

	private void run() {
		try {
			while (!paused && next < code.size()) {
				Object[] s = (Object[]) code.elementAt(next++);
				String op = (String) s[0];
				int n = s[2] == null ? 0 : ((Integer) s[2]).intValue();
				if (op.equals("call") || op.equals("get")) {
					// A copy, so a host taking arguments with getValue leaves the statement's own
					// list whole for a later run.
					Vector args = new Vector();
					Vector lits = (Vector) s[3];
					for (int i = 0; i < lits.size(); i++) {
						args.addElement(lits.elementAt(i));
					}
					ScriptValue value = host.callFunction(args, n);
					// A call has no variable; a get must return a Reply.
					if (s[1] != null) {
						if (!(value instanceof Reply)) {
							throw new Exception("Function " + n + " gave no int for " + s[1]);
						}
						setVariable((String) s[1], (Reply) value);
					}
				} else if (op.equals("set")) {
					setVariable((String) s[1], new Reply(n));
				} else {
					// goto always jumps; if jumps only when its comparison holds.
					boolean jump = true;
					if (op.equals("if")) {
						int v = getVariable((String) s[1]).getInt();
						String cmp = (String) s[4];
						// parseLine admits only these four, so anything that is not ==, != or < is
						// >.
						jump = cmp.equals("==") ? v == n : cmp.equals("!=") ? v != n : cmp.equals("<") ? v < n : v > n;
					}
					if (jump) {
						// String labels were checked in parse. A label after the last statement
						// maps to code.size(), which ends the script.
						next = ((Integer) labels.get(s[3])).intValue();
					}
				}
			}
		} catch (Exception e) {
			// A failing call (e.g. an unknown function id) ends the script.
			e.printStackTrace();
			// Ends the script and clears the pause, so the state becomes 3.
			next = code.size();
			paused = false;
		}
		host.setMapState((byte) (paused ? 2 : 3));
	}

	private void parse(String text) throws Exception {
		int lineNo = 0;
		int start = 0;
		while (start < text.length()) {
			int end = text.indexOf('\n', start);
			if (end < 0) {
				end = text.length();
			}
			// trim also drops the '\r' of CRLF line ends.
			String line = text.substring(start, end).trim();
			start = end + 1;
			lineNo++;
			try {
				parseLine(line);
			} catch (Exception e) {
				throw new Exception("line " + lineNo + ": " + e.getMessage());
			}
		}
		// Checked after all lines are read, so forward jumps work. call and get hold a Vector
		// here, not a String.
		for (int i = 0; i < code.size(); i++) {
			Object label = ((Object[]) code.elementAt(i))[3];
			if (label instanceof String && labels.get(label) == null) {
				throw new Exception("no label " + label);
			}
		}
	}

	private void parseLine(String line) throws Exception {
		// UTF-8 decoding keeps a byte order mark as U+FEFF at the start of the first line.
		if (line.length() > 0 && line.charAt(0) == '\uFEFF') {
			line = line.substring(1).trim();
		}
		if (line.length() == 0 || line.charAt(0) == '#') {
			return;
		}
		if (line.charAt(0) == ':') {
			// The label is the first word after ':'; a repeated label takes the later position.
			labels.put(word(lex(line.substring(1), new int[1], false), 0), new Integer(code.size()));
			return;
		}
		Vector t = lex(line, new int[1], false);
		String op = word(t, 0);
		Object[] s = new Object[5];
		s[0] = op;
		int size = -1;
		if (op.equals("call") || op.equals("get")) {
			// In get, word 1 is the target variable, so the id moves to word 2: "get hp 12 1"
			// calls 12 with 1 and stores the result in hp.
			int at = op.equals("get") ? 2 : 1;
			if (at == 2) {
				s[1] = word(t, 1);
			}
			s[2] = new Integer(number(word(t, at)));
			Vector args = new Vector();
			for (int i = at + 1; i < t.size(); i++) {
				args.addElement(value(t.elementAt(i)));
			}
			s[3] = args;
		} else if (op.equals("set")) {
			s[1] = word(t, 1);
			s[2] = new Integer(number(word(t, 2)));
			size = 3;
		} else if (op.equals("if")) {
			s[1] = word(t, 1);
			s[4] = word(t, 2);
			if (" == != < > ".indexOf(" " + s[4] + " ") < 0) {
				throw new Exception("bad comparison " + s[4]);
			}
			s[2] = new Integer(number(word(t, 3)));
			s[3] = word(t, 4);
			size = 5;
		} else if (op.equals("goto")) {
			s[3] = word(t, 1);
			size = 2;
		} else {
			throw new Exception("unknown statement " + op);
		}
		// size stays -1 for call and get, which take any number of arguments; "set x 5" must be
		// exactly 3 words.
		if (size >= 0 && t.size() != size) {
			throw new Exception(op + " takes " + (size - 1) + " words");
		}
		code.addElement(s);
	}

	/**
	 * Splits a line into bare words (String), quoted strings (StringValue) and [lists]
	 * (OptionList), from p[0] to the end of the line or, inside a list, its closing ']'.
	 */
	private static Vector lex(String line, int[] p, boolean inList) throws Exception {
		Vector out = new Vector();
		while (p[0] < line.length()) {
			char c = line.charAt(p[0]++);
			// p has moved past the ']', so the enclosing lex carries on after the list.
			if (c == ']') {
				if (!inList) {
					throw new Exception("unexpected ]");
				}
				return out;
			} else if (c == '[') {
				Vector items = lex(line, p, true);
				for (int i = 0; i < items.size(); i++) {
					// Nested lists are already OptionLists; bare words become true, false or ints.
					items.setElementAt(value(items.elementAt(i)), i);
				}
				out.addElement(new OptionList(items));
			} else if (c == '"') {
				StringBuffer b = new StringBuffer();
				while (true) {
					if (p[0] >= line.length()) {
						throw new Exception("unclosed string");
					}
					c = line.charAt(p[0]++);
					if (c == '"') {
						break;
					}
					// \n gives a newline and any other escaped character stands for itself, so \"
					// and \\ give " and \.
					if (c == '\\' && p[0] < line.length()) {
						c = line.charAt(p[0]++);
						if (c == 'n') {
							c = '\n';
						}
					}
					b.append(c);
				}
				out.addElement(new StringValue(b.toString()));
			} else if (c == '#') {
				break;
			} else if (c != ' ' && c != '\t' && c != ',') {
				int from = p[0] - 1;
				// A bare word stops at a separator or a special character: "a,b" is two words.
				while (p[0] < line.length() && " \t,[]\"#".indexOf(line.charAt(p[0])) < 0) {
					p[0]++;
				}
				out.addElement(line.substring(from, p[0]));
			}
		}
		if (inList) {
			throw new Exception("unclosed [");
		}
		return out;
	}

	private static String word(Vector t, int i) throws Exception {
		if (i >= t.size() || !(t.elementAt(i) instanceof String)) {
			throw new Exception("word " + (i + 1) + " missing");
		}
		return (String) t.elementAt(i);
	}

	private static int number(String w) throws Exception {
		try {
			return Integer.parseInt(w);
		} catch (NumberFormatException e) {
			throw new Exception("not a number: " + w);
		}
	}

	/** The literal of a bare word: true, false or an int. Other tokens are values already. */
	private static ScriptValue value(Object token) throws Exception {
		if (token instanceof ScriptValue) {
			return (ScriptValue) token;
		}
		// Any other bare word must be an int, or the line fails with "not a number".
		if (token.equals("true") || token.equals("false")) {
			return new BoolValue(token.equals("true"));
		}
		return new Reply(number((String) token));
	}

	/** Takes the next argument of a library call. */
	public static ScriptValue getValue(Vector args) {
		ScriptValue value = (ScriptValue) args.elementAt(0);
		// Takes from the front, so each read consumes one argument in order.
		args.removeElementAt(0);
		return value;
	}

	public static int readInt(Vector args) {
		// Throws ClassCastException when the argument is not of the type read.
		return ((Reply) getValue(args)).getInt();
	}

	public static String readString(Vector args) {
		return ((StringValue) getValue(args)).text();
	}

	public static boolean readBool(Vector args) {
		return ((BoolValue) getValue(args)).value();
	}

	/** A variable never set reads as 0. */
	public static Reply getVariable(String key) {
		Reply value = (Reply) variables.get(key);
		// The new Reply is not stored, so an unset variable stays out of getVariables.
		return value == null ? new Reply(0) : value;
	}

	public static void setVariable(String key, Reply value) {
		variables.put(key, value);
	}

	/** All variables as {key0, value0, key1, value1, ...}. */
	public static Object[] getVariables() {
		Object[] all = new Object[variables.size() * 2];
		int i = 0;
		// i steps by two alongside the enumeration, one key and one value per entry.
		for (Enumeration e = variables.keys(); e.hasMoreElements(); i += 2) {
			all[i] = e.nextElement();
			all[i + 1] = variables.get(all[i]);
		}
		return all;
	}
}

// Stand-in for the FESI EcmaScript interpreter, written for this project (not FESI source).
package FESI.Parser;

public class ParseException extends Exception {
	private static final long serialVersionUID = 1L;
	private final int line;
	private final boolean incomplete;

	public ParseException(String message, int line, boolean incomplete) {
		super(message);
		this.line = line;
		this.incomplete = incomplete;
	}

	public int getLine() { return line; }

	/** True when the error is the end of the input. */
	public boolean isIncomplete() { return incomplete; }
}

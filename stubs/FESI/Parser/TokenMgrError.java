// Stand-in for the FESI EcmaScript interpreter, written for this project (not FESI source).
package FESI.Parser;

/** A lexical error: a character or literal that no token can start with. */
public class TokenMgrError extends Error {
	private static final long serialVersionUID = 1L;
	private final int line;

	public TokenMgrError(String message, int line) {
		super(message);
		this.line = line;
	}

	public int getLine() { return line; }
}

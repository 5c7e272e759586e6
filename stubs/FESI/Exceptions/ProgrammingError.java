// Stand-in for the FESI EcmaScript interpreter, written for this project (not FESI source).
package FESI.Exceptions;

/** An internal fault of the interpreter or of its embedding code. */
public class ProgrammingError extends RuntimeException {
	private static final long serialVersionUID = 1L;
	public ProgrammingError(String message) { super(message); }
}

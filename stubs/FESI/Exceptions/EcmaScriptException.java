// Stand-in for the FESI EcmaScript interpreter, written for this project (not FESI source).
package FESI.Exceptions;

/** A script error; carries the line of the statement that raised it once the evaluator knows it. */
public class EcmaScriptException extends Exception {
	private static final long serialVersionUID = 1L;
	private final Throwable originatingException;
	private int lineNumber = -1;

	public EcmaScriptException(String message) { this(message, null); }

	public EcmaScriptException(String message, Throwable originatingException) {
		// A cause is only set when given, so a subclass may still attach one with initCause.
		super(message);
		this.originatingException = originatingException;
		if (originatingException != null) initCause(originatingException);
	}

	public Throwable getOriginatingException() { return originatingException; }

	/** Line of the failing statement within its source, or -1 when unknown. */
	public int getLineNumber() { return lineNumber; }

	/** Set by the evaluator for the innermost statement that failed; a known line is kept. */
	public void setLineNumber(int line) { if (lineNumber < 0) lineNumber = line; }

	public String getMessage() {
		return lineNumber < 0 ? super.getMessage() : super.getMessage() + " (line " + lineNumber + ")";
	}
}

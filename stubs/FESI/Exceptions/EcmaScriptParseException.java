// Stand-in for the FESI EcmaScript interpreter, written for this project (not FESI source).
package FESI.Exceptions;

import FESI.Interpreter.EvaluationSource;
import FESI.Parser.ParseException;

public class EcmaScriptParseException extends EcmaScriptException {
	private static final long serialVersionUID = 1L;
	private final ParseException parseException;

	public EcmaScriptParseException(ParseException e, EvaluationSource es) {
		super("Syntax error: " + e.getMessage(), e);
		this.parseException = e;
		setLineNumber(e.getLine());
	}

	/** True when the source ended before the construct being parsed was complete. */
	public boolean isIncomplete() { return parseException.isIncomplete(); }
}

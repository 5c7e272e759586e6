// Stand-in for the FESI EcmaScript interpreter, written for this project (not FESI source).
package FESI.Exceptions;

import FESI.Interpreter.EvaluationSource;
import FESI.Parser.TokenMgrError;

public class EcmaScriptLexicalException extends EcmaScriptException {
	private static final long serialVersionUID = 1L;

	public EcmaScriptLexicalException(TokenMgrError e, EvaluationSource es) {
		super("Lexical error: " + e.getMessage(), e);
		setLineNumber(e.getLine());
	}
}

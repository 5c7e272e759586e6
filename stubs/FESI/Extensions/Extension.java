// Stand-in for the FESI EcmaScript interpreter, written for this project (not FESI source).
package FESI.Extensions;

import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

/** An interpreter extension, loaded by class name and initialised once per evaluator. */
public abstract class Extension implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	public abstract void initializeExtension(Evaluator evaluator) throws EcmaScriptException;
}

// Stand-in for the FESI EcmaScript interpreter, written for this project (not FESI source).
package FESI.Data;

import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

/** The global object; a name it does not hold is asked of the evaluator's lookupGlobal. */
public class GlobalObject extends ObjectPrototype {
	private static final long serialVersionUID = 1L;

	public GlobalObject(ESObject prototype, Evaluator evaluator) { super(prototype, evaluator); }

	public ESValue getPropertyIfAvailable(String propertyName, int hash) throws EcmaScriptException {
		ESValue v = super.getPropertyIfAvailable(propertyName, hash);
		return v != null ? v : getEvaluator().lookupGlobal(propertyName, hash);
	}

	public String getESClassName() { return "global"; }
}

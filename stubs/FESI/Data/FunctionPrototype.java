// Stand-in for the FESI EcmaScript interpreter, written for this project (not FESI source).
package FESI.Data;

import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

/** A function object (and Function.prototype itself, which returns undefined when called). */
public class FunctionPrototype extends ObjectPrototype {
	private static final long serialVersionUID = 1L;
	private final String functionName;

	public FunctionPrototype(ESObject prototype, Evaluator evaluator, String functionName, int length) {
		super(prototype, evaluator);
		this.functionName = functionName;
		try {
			putHiddenProperty("length", ESNumber.valueOf(length));
		} catch (EcmaScriptException e) {
			throw new FESI.Exceptions.ProgrammingError(e.getMessage());
		}
	}

	public String getFunctionName() { return functionName; }
	public String getESClassName() { return "Function"; }
	public String getTypeofString() { return "function"; }
	public String toString() { return "function " + functionName + "() { [native code] }"; }
	public String toDetailString() { return "ES:[" + getESClassName() + ":" + functionName + "]"; }
	public ESValue toESPrimitive(int hint) throws EcmaScriptException { return new ESString(toString()); }

	public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException {
		return ESUndefined.theUndefined;
	}
}

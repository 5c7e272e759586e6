// Stand-in for the FESI EcmaScript interpreter, written for this project (not FESI source).
package FESI.Data;

import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

/** The Object constructor. */
public class ObjectObject extends BuiltinFunctionObject {
	private static final long serialVersionUID = 1L;

	ObjectObject(ESObject prototype, Evaluator evaluator) { super(prototype, evaluator, "Object", 1); }

	/** A new empty object of the evaluator. */
	public static ESObject createObject(Evaluator evaluator) {
		return new ObjectPrototype(evaluator.getObjectPrototype(), evaluator);
	}

	public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException {
		return doConstruct(thisObject, arguments);
	}

	public ESObject doConstruct(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException {
		if (arguments.length == 0 || arguments[0].getTypeOf() <= EStypeNull) return createObject(getEvaluator());
		return arguments[0].toESObject(getEvaluator());
	}
}

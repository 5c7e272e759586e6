// Stand-in for the FESI EcmaScript interpreter, written for this project (not FESI source).
package FESI.Data;

import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

/** The Array constructor. */
public class ArrayObject extends BuiltinFunctionObject {
	private static final long serialVersionUID = 1L;

	private ArrayObject(FunctionPrototype prototype, Evaluator evaluator) { super(prototype, evaluator, "Array", 1); }

	public static ArrayObject makeArrayObject(Evaluator evaluator, ObjectPrototype objectPrototype, FunctionPrototype functionPrototype) {
		ArrayObject a = new ArrayObject(functionPrototype, evaluator);
		Builtins.setUpArray(a, evaluator, objectPrototype, functionPrototype);
		return a;
	}

	public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException {
		return doConstruct(thisObject, arguments);
	}

	/** new Array(n) has n undefined elements; any other arguments become the elements. */
	public ESObject doConstruct(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException {
		ArrayPrototype a = new ArrayPrototype(getEvaluator().getArrayPrototype(), getEvaluator());
		if (arguments.length == 1 && arguments[0].isNumberValue()) a.setSize(arguments[0].toUInt32());
		else for (ESValue v : arguments) a.theArray.addElement(v);
		return a;
	}
}

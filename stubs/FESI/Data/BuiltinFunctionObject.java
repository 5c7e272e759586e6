// Stand-in for the FESI EcmaScript interpreter, written for this project (not FESI source).
package FESI.Data;

import FESI.Interpreter.Evaluator;

/** A function written in Java; subclasses implement callFunction and/or doConstruct. */
public abstract class BuiltinFunctionObject extends FunctionPrototype {
	private static final long serialVersionUID = 1L;

	public BuiltinFunctionObject(ESObject prototype, Evaluator evaluator, String functionName, int length) {
		super(prototype, evaluator, functionName, length);
	}
}

// Stand-in for the FESI EcmaScript interpreter, written for this project (not FESI source).
package FESI.Data;

import FESI.Interpreter.Evaluator;

/** A plain script object (and Object.prototype itself). */
public class ObjectPrototype extends ESObject {
	private static final long serialVersionUID = 1L;
	public ObjectPrototype(ESObject prototype, Evaluator evaluator) { super(prototype, evaluator); }
}

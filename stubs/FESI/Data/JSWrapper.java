// Stand-in for the FESI EcmaScript interpreter, written for this project (not FESI source).
package FESI.Data;

import FESI.Interpreter.Evaluator;

/** Holds a script object for Java code that handles it without knowing the interpreter. */
public class JSWrapper implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private final ESObject object;
	private final Evaluator evaluator;

	public JSWrapper(ESObject object, Evaluator evaluator) { this.object = object; this.evaluator = evaluator; }
	public ESObject getESObject() { return object; }
	public Evaluator getEvaluator() { return evaluator; }
	public String toString() { return object.toString(); }
}

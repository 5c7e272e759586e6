// Stand-in for the FESI EcmaScript interpreter, written for this project (not FESI source).
package FESI.Util;

import FESI.Interpreter.Evaluator;

/** Finds the evaluator of the current context. */
public interface IEvaluatorAccess {
	Evaluator getEvaluator();
}

// Stand-in for the FESI EcmaScript interpreter, written for this project (not FESI source).
package FESI.Util;

import FESI.Interpreter.Evaluator;

/** Static access to the current evaluator through an installed accessor. */
public class EvaluatorAccess {
	private static IEvaluatorAccess accessor;

	public static void setAccessor(IEvaluatorAccess newAccessor) { accessor = newAccessor; }

	/** The accessor's evaluator, or null when no accessor is installed. */
	public static Evaluator getEvaluator() { return accessor == null ? null : accessor.getEvaluator(); }
}

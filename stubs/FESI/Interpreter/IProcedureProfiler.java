// Stand-in for the FESI EcmaScript interpreter, written for this project (not FESI source).
package FESI.Interpreter;

/** Receives the start and end of every profiled procedure call. */
public interface IProcedureProfiler {
	Object[] startProcedure(String className, String functionName);
	void endProcedure(String className, String functionName, Object[] start, long endTime);
	void addElement(String elementStr);
}

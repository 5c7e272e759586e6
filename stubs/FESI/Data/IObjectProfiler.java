// Stand-in for the FESI EcmaScript interpreter, written for this project (not FESI source).
package FESI.Data;

import FESI.Interpreter.Evaluator;

/** Receives a record for every object the interpreter creates. */
public interface IObjectProfiler {
	void markHeap();
	void write(Evaluator evaluator, long time, ESObject obj, Object globals, String state);
}

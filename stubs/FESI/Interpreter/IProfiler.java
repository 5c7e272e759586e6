// Stand-in for the FESI EcmaScript interpreter, written for this project (not FESI source).
package FESI.Interpreter;

/** A profiler that is started and stopped as a whole. */
public interface IProfiler {
	void startProfiling();
	void endProfiling();
}

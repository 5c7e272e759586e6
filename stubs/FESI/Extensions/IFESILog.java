// Stand-in for the FESI EcmaScript interpreter, written for this project (not FESI source).
package FESI.Extensions;

/** Where the interpreter and its BasicIO extension write their messages. */
public interface IFESILog {
	void asDebug(String msg);
	void asError(String msg);
	void asInfo(String msg);
	void asTrace(String msg);
	void asWarning(String msg);
}

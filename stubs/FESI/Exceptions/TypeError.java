// Stand-in for the FESI EcmaScript interpreter, written for this project (not FESI source).
package FESI.Exceptions;

public class TypeError extends EcmaScriptException {
	private static final long serialVersionUID = 1L;
	public TypeError(String message) { super(message); }
}

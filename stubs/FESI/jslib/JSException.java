// Stand-in for the FESI EcmaScript interpreter, written for this project (not FESI source).
package FESI.jslib;

public class JSException extends Exception {
	private static final long serialVersionUID = 1L;
	public JSException(String message) { super(message); }
}

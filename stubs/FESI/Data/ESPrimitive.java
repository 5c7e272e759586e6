// Stand-in for the FESI EcmaScript interpreter, written for this project (not FESI source).
package FESI.Data;

import FESI.Exceptions.EcmaScriptException;

/** A value that is not an object. */
public abstract class ESPrimitive extends ESValue {
	private static final long serialVersionUID = 1L;

	public boolean isPrimitive() { return true; }
	public boolean isComposite() { return false; }
	public ESValue toESPrimitive(int hint) throws EcmaScriptException { return this; }
	public String toDetailString() { return getClass().getSimpleName() + ":" + toString(); }
	public ValueDescription getDescription(String name) { return new ValueDescription(name, getTypeofString(), toString()); }
}

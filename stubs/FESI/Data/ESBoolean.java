// Stand-in for the FESI EcmaScript interpreter, written for this project (not FESI source).
package FESI.Data;

import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

public final class ESBoolean extends ESPrimitive {
	private static final long serialVersionUID = 1L;
	private static final ESBoolean TRUE = new ESBoolean(true), FALSE = new ESBoolean(false);
	private final boolean value;

	public ESBoolean(boolean value) { this.value = value; }
	private Object readResolve() { return makeBoolean(value); }
	public static ESBoolean makeBoolean(boolean value) { return value ? TRUE : FALSE; }
	public static ESBoolean makeBoolean(Boolean value) { return makeBoolean(value.booleanValue()); }

	public int getTypeOf() { return EStypeBoolean; }
	public String getTypeofString() { return "boolean"; }
	public boolean isBooleanValue() { return true; }
	public boolean booleanValue() { return value; }
	public double doubleValue() { return value ? 1 : 0; }
	public Object toJavaObject() { return Boolean.valueOf(value); }
	public String toString() { return value ? "true" : "false"; }
	public boolean equalsSameType(ESValue v2) throws EcmaScriptException { return value == v2.booleanValue(); }
	public ESObject toESObject(Evaluator evaluator) throws EcmaScriptException { return Builtins.wrap(evaluator, this, "Boolean"); }
}

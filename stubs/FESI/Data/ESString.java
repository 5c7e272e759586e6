// Stand-in for the FESI EcmaScript interpreter, written for this project (not FESI source).
package FESI.Data;

import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

public final class ESString extends ESPrimitive {
	private static final long serialVersionUID = 1L;
	private final String value;

	public ESString(String value) { this.value = value == null ? "" : value; }
	public static ESString valueOf(String value) { return new ESString(value); }

	public int getTypeOf() { return EStypeString; }
	public String getTypeofString() { return "string"; }
	public boolean isStringValue() { return true; }
	public boolean booleanValue() { return value.length() > 0; }
	public Object toJavaObject() { return value; }
	public String toString() { return value; }
	public String toDetailString() { return "ES:\"" + value + "\""; }
	public ESValue toESString() { return this; }

	public double doubleValue() {
		String s = value.trim();
		if (s.length() == 0) return 0;
		try {
			// Hex digits go through Long.parseLong, so "0x-5" gives -5 and hex values of 2^63 or
			// more give NaN, where ECMAScript ToNumber gives NaN and the large value.
			if (s.startsWith("0x") || s.startsWith("0X")) return Long.parseLong(s.substring(2), 16);
			if (s.endsWith("Infinity")) {
				if (s.equals("Infinity") || s.equals("+Infinity")) return Double.POSITIVE_INFINITY;
				if (s.equals("-Infinity")) return Double.NEGATIVE_INFINITY;
			}
			char last = s.charAt(s.length() - 1);
			if (!Character.isDigit(last) && last != '.') return Double.NaN;
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	public ESString appendString(ESString other, Evaluator evaluator) { return new ESString(value + other.value); }
	public boolean equalsSameType(ESValue v2) throws EcmaScriptException { return value.equals(v2.toString()); }
	public ESObject toESObject(Evaluator evaluator) throws EcmaScriptException { return Builtins.wrap(evaluator, this, "String"); }
	public boolean equals(Object o) { return o instanceof ESString && ((ESString) o).value.equals(value); }
	public int hashCode() { return value.hashCode(); }
}

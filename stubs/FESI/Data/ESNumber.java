// Stand-in for the FESI EcmaScript interpreter, written for this project (not FESI source).
package FESI.Data;

import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

public final class ESNumber extends ESPrimitive {
	private static final long serialVersionUID = 1L;
	private final double value;

	public ESNumber(double value) { this.value = value; }
	public static ESNumber valueOf(double value) { return new ESNumber(value); }
	public static ESNumber valueOf(long value) { return new ESNumber(value); }
	public static ESNumber valueOf(int value) { return new ESNumber(value); }

	public int getTypeOf() { return EStypeNumber; }
	public String getTypeofString() { return "number"; }
	public boolean isNumberValue() { return true; }
	public boolean isIntegerValue() { return value == Math.rint(value) && !Double.isInfinite(value); }
	public boolean booleanValue() { return value != 0 && !Double.isNaN(value); }
	public double doubleValue() { return value; }

	public Object toJavaObject() {
		if (isIntegerValue()) {
			if (value >= Byte.MIN_VALUE && value <= Byte.MAX_VALUE) return Byte.valueOf((byte) value);
			if (value >= Short.MIN_VALUE && value <= Short.MAX_VALUE) return Short.valueOf((short) value);
			if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE) return Integer.valueOf((int) value);
			if (value >= Long.MIN_VALUE && value <= Long.MAX_VALUE) return Long.valueOf((long) value);
		}
		return Double.valueOf(value);
	}

	public String toString() { return toString(value); }

	/** Number to string: integers without a fraction, NaN and Infinity by name. */
	public static String toString(double d) {
		if (Double.isNaN(d)) return "NaN";
		if (Double.isInfinite(d)) return d > 0 ? "Infinity" : "-Infinity";
		if (d == Math.rint(d) && Math.abs(d) < 1e21) return Long.toString((long) d);
		String s = Double.toString(d);
		int e = s.indexOf('E');
		if (e < 0) return s;
		if (Math.abs(d) >= 1e-6 && Math.abs(d) < 1e21) return new java.math.BigDecimal(s).toPlainString();
		String mantissa = s.substring(0, e), exponent = s.substring(e + 1);
		if (mantissa.endsWith(".0")) mantissa = mantissa.substring(0, mantissa.length() - 2);
		return mantissa + "e" + (exponent.startsWith("-") ? exponent : "+" + exponent);
	}

	public boolean equalsSameType(ESValue v2) throws EcmaScriptException { return value == v2.doubleValue(); }
	public ESObject toESObject(Evaluator evaluator) throws EcmaScriptException { return Builtins.wrap(evaluator, this, "Number"); }
	public boolean equals(Object o) { return o instanceof ESNumber && ((ESNumber) o).value == value; }
	public int hashCode() { return Double.hashCode(value); }
}

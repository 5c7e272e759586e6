// Stand-in for the FESI EcmaScript interpreter, written for this project (not FESI source).
package FESI.Data;

import java.util.Collections;
import java.util.Enumeration;

import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.Evaluator;

/** Any script value. The operator methods are the hooks the evaluator applies operators through. */
public abstract class ESValue implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	public static final int EStypeUndefined = 1, EStypeNull = 2, EStypeBoolean = 3, EStypeNumber = 4, EStypeString = 5, EStypeObject = 6;
	public static final ESValue[] EMPTY_ARRAY = new ESValue[0];

	public abstract int getTypeOf();
	public abstract String getTypeofString();
	public abstract boolean isPrimitive();
	public abstract boolean isComposite();
	public abstract String toDetailString();
	public abstract Object toJavaObject();
	/** The primitive value, converted preferring the type hint (EStypeNumber or EStypeString) where there is a choice. */
	public abstract ESValue toESPrimitive(int hint) throws EcmaScriptException;
	public abstract ValueDescription getDescription(String name);

	public ValueDescription getDescription() { return getDescription("?"); }
	public Enumeration getAllDescriptions() { return Collections.emptyEnumeration(); }
	public ESValue toESPrimitive() throws EcmaScriptException { return toESPrimitive(0); }

	public boolean isBooleanValue() { return false; }
	public boolean isNumberValue() { return false; }
	public boolean isStringValue() { return false; }
	public boolean isIntegerValue() { return false; }

	public boolean booleanValue() throws EcmaScriptException { return true; }
	public double doubleValue() throws EcmaScriptException { return toESPrimitive(EStypeNumber).doubleValue(); }
	public long longValue() throws EcmaScriptException { return (long) toInteger(); }

	public ESValue toESString() {
		try {
			return new ESString(toESPrimitive(EStypeString).toString());
		} catch (EcmaScriptException e) {
			return new ESString(toString());
		}
	}
	public ESValue toESNumber() throws EcmaScriptException { return ESNumber.valueOf(doubleValue()); }
	public ESValue toESBoolean() throws EcmaScriptException { return ESBoolean.makeBoolean(booleanValue()); }
	public ESObject toESObject(Evaluator evaluator) throws EcmaScriptException {
		throw new TypeError("Cannot convert " + toDetailString() + " to an object");
	}

	public double toInteger() throws EcmaScriptException {
		double d = doubleValue();
		if (Double.isNaN(d)) return 0;
		if (Double.isInfinite(d) || d == 0) return d;
		return d < 0 ? Math.ceil(d) : Math.floor(d);
	}
	public int toInt32() throws EcmaScriptException {
		double d = doubleValue();
		// Beyond the long range the (long) cast saturates, so 1e20 gives -1 here, whereas
		// ECMAScript ToInt32 wraps modulo 2^32.
		return Double.isNaN(d) || Double.isInfinite(d) ? 0 : (int) (long) toInteger();
	}
	/**
	 * Returns the signed ToInt32 result, so -1 stays -1 rather than the 4294967295 that ECMAScript
	 * ToUint32 gives.
	 */
	public int toUInt32() throws EcmaScriptException { return toInt32(); }
	/**
	 * Casts to a signed short, so 65535 and -1 both give -1 where ECMAScript ToUint16 gives 65535.
	 */
	public short toUInt16() throws EcmaScriptException { return (short) toInt32(); }

	public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException {
		throw new EcmaScriptException("Not a function: " + toDetailString());
	}
	public ESObject doConstruct(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException {
		throw new EcmaScriptException("Not a constructor: " + toDetailString());
	}

	/** Equality with a value of the same type (== and != on two values of one type). */
	public boolean equalsSameType(ESValue v2) throws EcmaScriptException { return this == v2; }

	/** The + operator: string concatenation when either primitive is a string, else numeric addition. */
	public ESValue addValue(ESValue v2) throws EcmaScriptException {
		ESValue p1 = toESPrimitive(), p2 = v2.toESPrimitive();
		if (p1.isStringValue() || p2.isStringValue()) return new ESString(p1.toString() + p2.toString());
		return ESNumber.valueOf(p1.doubleValue() + p2.doubleValue());
	}
	public ESValue subtract(ESValue v2) throws EcmaScriptException { return ESNumber.valueOf(doubleValue() - v2.doubleValue()); }
	public ESValue multiply(ESValue v2) throws EcmaScriptException { return ESNumber.valueOf(doubleValue() * v2.doubleValue()); }
	public ESValue divide(ESValue v2) throws EcmaScriptException { return ESNumber.valueOf(doubleValue() / v2.doubleValue()); }
	public ESValue modulo(ESValue v2) throws EcmaScriptException { return ESNumber.valueOf(doubleValue() % v2.doubleValue()); }
	public ESValue increment() throws EcmaScriptException { return ESNumber.valueOf(doubleValue() + 1); }
	public ESValue decrement() throws EcmaScriptException { return ESNumber.valueOf(doubleValue() - 1); }

	/** Compares numerically: -1, 0 or 1, and 2 when either side is NaN. */
	public int compareNumbers(ESValue v2) throws EcmaScriptException {
		double a = doubleValue(), b = v2.doubleValue();
		if (Double.isNaN(a) || Double.isNaN(b)) return 2;
		return a < b ? -1 : a > b ? 1 : 0;
	}
}

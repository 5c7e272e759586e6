/*
 * Converts values between the FESI script interpreter and Java in both directions, and picks the
 * reflected Java method a script call should run. toJavaObject coerces one script value to a
 * requested Java parameter type. It mostly falls back to zero, false, empty or current-date
 * defaults rather than failing, and its array overload applies it to each argument by position.
 * toJavaScriptValue goes the other way: it tries getPrimitiveType first, then getObjectType, then
 * a plain ESWrapper, and the collection and array handlers call back into it for every element.
 * getMethod resolves a method through the bean's procedure mappings by comparing parameter type
 * names, and otherwise searches by name and argument count.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ArrayPrototype;
import FESI.Data.ESBoolean;
import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Data.ESWrapper;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.BeanObject;
import com.norlabex.common.bpd.base.BeanProcedureParameter;
import com.norlabex.common.bpd.base.ProcedureMapping;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.extensions.util.GTCollectionObject;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Declares no fields, so one instance can serve any number of conversions; only the method-lookup
 * helpers and the two type predicates are static.
 */
public class ObjectTranslator {

	/**
	 * Picks the branch by testing parameter against a fixed list of types in order; the first
	 * match wins. Example: a script number that unwraps to Double 3.7, requested as int, reaches
	 * the int branch and becomes Integer 3, because intValue truncates. Types that are not listed
	 * fall to the last branch and get the unwrapped object unchanged.
	 */
	public Object toJavaObject(Class parameter, ESValue value) {

		Object object = null;

		// Unwrapped once here; every branch except the array branches works from this object
		// rather than from the script value itself.
		Object javaObject = value.toJavaObject();

		// A null unwrap gives zero or false only for the eight primitive types, which cannot hold
		// null. Every other parameter type, including wrappers, String and all arrays, returns
		// null, because this branch comes before all of the others.
		if (javaObject == null) {
			if (parameter.equals(byte.class)) {
				object = (Byte) (byte) 0;
			} else if (parameter.equals(short.class)) {
				object = (Short) (short) 0;
			} else if (parameter.equals(int.class)) {
				object = (Integer) 0;
			} else if (parameter.equals(long.class)) {
				object = (Long) 0L;
			} else if (parameter.equals(float.class)) {
				object = (Float) 0.0f;
			} else if (parameter.equals(double.class)) {
				object = (Double) 0.0;
			} else if (parameter.equals(boolean.class)) {
				object = (Boolean) false;
			} else if (parameter.equals(char.class)) {
				object = (Character) (char) 0;
			}
		} else if (parameter.equals(byte.class)
				|| parameter.equals(Byte.class)) {
			// Non-numeric input, such as a string holding digits, is not parsed; it becomes 0.
			if (javaObject instanceof Number) {
				if (javaObject.getClass().equals(Byte.class)) {
					object = javaObject;
				} else {
					// Narrowing keeps only the low 8 bits, so 300 becomes 44.
					object = (Byte) ((Number) javaObject).byteValue();
				}
			} else {
				object = (Byte) (byte) 0;
			}
		} else if (parameter.equals(short.class)
				|| parameter.equals(Short.class)) {
			if (javaObject instanceof Number) {
				if (javaObject.getClass().equals(Short.class)) {
					object = javaObject;
				} else {
					// Narrowing keeps only the low 16 bits, so 70000 becomes 4464.
					object = (Short) ((Number) javaObject).shortValue();
				}
			} else {
				object = (Short) (short) 0;
			}
		} else if (parameter.equals(int.class)
				|| parameter.equals(Integer.class)
				|| parameter.equals(Number.class)) {
			// A parameter declared as Number also lands here, so it receives an Integer and loses
			// any fraction: 2.5 becomes 2.
			if (javaObject instanceof Number) {
				if (javaObject.getClass().equals(Integer.class)) {
					object = javaObject;
				} else {
					object = (Integer) ((Number) javaObject).intValue();
				}
			} else {
				object = (Integer) 0;
			}
		} else if (parameter.equals(long.class)
				|| parameter.equals(Long.class)) {
			if (javaObject instanceof Number) {
				if (javaObject.getClass().equals(Long.class)) {
					object = javaObject;
				} else {
					// The fraction is dropped, so 9.99 becomes 9.
					object = (Long) ((Number) javaObject).longValue();
				}
			} else {
				object = (Long) 0L;
			}
		} else if (parameter.equals(float.class)
				|| parameter.equals(Float.class)) {
			if (javaObject instanceof Number) {
				if (javaObject.getClass().equals(Float.class)) {
					object = (Float) javaObject;
				} else {
					// A double is rounded to the nearest float, so precision beyond about seven
					// significant digits is lost.
					object = (Float) ((Number) javaObject).floatValue();
				}
			} else {
				object = (Float) 0.0f;
			}
		} else if (parameter.equals(double.class)
				|| parameter.equals(Double.class)) {
			if (javaObject instanceof Number) {
				if (javaObject.getClass().equals(Double.class)) {
					object = javaObject;
				} else {
					object = (Double) ((Number) javaObject).doubleValue();
				}
			} else {
				object = (Double) 0.0;
			}
		}

		else if (parameter.equals(boolean.class)
				|| parameter.equals(Boolean.class)) {
			// Only an actual Boolean passes through; a number such as 1 or any string gives false.
			if (javaObject instanceof Boolean) {
				object = (Boolean) javaObject;
			} else {
				object = (Boolean) false;
			}
		} else if (parameter.equals(char.class)
				|| parameter.equals(Character.class)) {
			// Takes the first character of a non-empty string, so "abc" gives 'a'. Empty strings
			// and non-strings give char 0.
			if ((javaObject instanceof String)
					&& (((String) javaObject).length() > 0)) {
				object = (Character) ((String) javaObject).charAt(0);
			} else {
				object = (Character) (char) 0;
			}
		}

		else

		if (parameter.equals(String.class)) {
			// Uses the unwrapped object's own toString, so any value type is accepted here; a
			// Double 5.0 would give "5.0".
			object = javaObject.toString();
		} else if (parameter.equals(StringBuilder.class)) {
			object = new StringBuilder(javaObject.toString());
		} else if (parameter.equals(StringBuffer.class)) {
			object = new StringBuffer(javaObject.toString());
		} else if (parameter.equals(Date.class)) {
			// A value that is not a Date yields the current time, not null.
			if (javaObject instanceof Date) {
				object = (Date) javaObject;
			} else {
				object = new Date();
			}
		} else if (parameter.equals(Calendar.class)) {
			// Always a fresh GregorianCalendar, which holds the current time unless the unwrapped
			// value is a Date.
			Calendar calendar = new GregorianCalendar();
			if (javaObject instanceof Date) {
				calendar.setTime((Date) javaObject);
			}
			object = calendar;
		} else if (parameter.equals(BigInteger.class)) {
			// Goes through longValue, so 12.9 becomes 12; non-numbers give zero.
			if (javaObject instanceof Number) {
				object = new BigInteger(Long
						.toString(((Number) javaObject).longValue()));
			} else {
				object = BigInteger.valueOf(0l);
			}
		} else if (parameter.equals(BigDecimal.class)) {
			// Only an unwrapped BigDecimal passes through; any other value, plain numbers
			// included, gives zero.
			if (javaObject instanceof BigDecimal) {
				object = (BigDecimal) javaObject;
			} else {
				object = BigDecimal.valueOf(0l);
			}
		} else if (parameter.equals(int[].class)) {
			// The array branches test the script value rather than the unwrapped object, because
			// toJavaArray belongs to ArrayPrototype. A non-array value or a conversion failure
			// yields an empty array of the requested type, not null.
			if (value instanceof ArrayPrototype) {
				try {
					object = (int[]) ((ArrayPrototype) value)
							.toJavaArray(int.class);
				} catch (EcmaScriptException ese) {
					object = new int[0];
				}
			} else {
				object = new int[0];
			}
		} else if (parameter.equals(byte[].class)) {
			if (value instanceof ArrayPrototype) {
				try {
					object = (byte[]) ((ArrayPrototype) value)
							.toJavaArray(byte.class);
				} catch (EcmaScriptException ese) {
					object = new byte[0];
				}
			} else {
				object = new byte[0];
			}
		} else if (parameter.equals(short[].class)) {
			if (value instanceof ArrayPrototype) {
				try {
					object = (short[]) ((ArrayPrototype) value)
							.toJavaArray(short.class);
				} catch (EcmaScriptException ese) {
					object = new short[0];
				}
			} else {
				object = new short[0];
			}
		} else if (parameter.equals(long[].class)) {
			if (value instanceof ArrayPrototype) {
				try {
					object = (long[]) ((ArrayPrototype) value)
							.toJavaArray(long.class);
				} catch (EcmaScriptException ese) {
					object = new long[0];
				}
			} else {
				object = new long[0];
			}
		} else if (parameter.equals(float[].class)) {
			if (value instanceof ArrayPrototype) {
				try {
					object = (float[]) ((ArrayPrototype) value)
							.toJavaArray(float.class);
				} catch (EcmaScriptException ese) {
					object = new float[0];
				}
			} else {
				object = new float[0];
			}
		} else if (parameter.equals(double[].class)) {
			if (value instanceof ArrayPrototype) {
				try {
					object = (double[]) ((ArrayPrototype) value)
							.toJavaArray(double.class);
				} catch (EcmaScriptException ese) {
					object = new double[0];
				}
			} else {
				object = new double[0];
			}
		} else if (parameter.equals(boolean[].class)) {
			if (value instanceof ArrayPrototype) {
				try {
					object = (boolean[]) ((ArrayPrototype) value)
							.toJavaArray(boolean.class);
				} catch (EcmaScriptException ese) {
					object = new boolean[0];
				}
			} else {
				object = new boolean[0];
			}
		} else if (parameter.equals(char[].class)) {
			if (value instanceof ArrayPrototype) {
				try {
					object = (char[]) ((ArrayPrototype) value)
							.toJavaArray(char.class);
				} catch (EcmaScriptException ese) {
					object = new char[0];
				}
			} else {
				object = new char[0];
			}
		} else if (parameter.equals(Integer[].class)) {
			if (value instanceof ArrayPrototype) {
				try {
					// Boxed arrays are read as primitive arrays first and then boxed one element
					// at a time, so a script array [1, 2] becomes Integer[] {1, 2}.
					int[] ints = (int[]) ((ArrayPrototype) value)
							.toJavaArray(int.class);
					object = new Integer[ints.length];
					for (int i = 0; i < ints.length; i++) {
						((Integer[]) object)[i] = ints[i];
					}
				} catch (EcmaScriptException ese) {
					object = new Integer[0];
				}
			} else {
				object = new Integer[0];
			}
		} else if (parameter.equals(Byte[].class)) {
			if (value instanceof ArrayPrototype) {
				try {
					byte[] bytes = (byte[]) ((ArrayPrototype) value)
							.toJavaArray(byte.class);
					object = new Byte[bytes.length];
					for (int i = 0; i < bytes.length; i++) {
						((Byte[]) object)[i] = bytes[i];
					}
				} catch (EcmaScriptException ese) {
					object = new Byte[0];
				}
			} else {
				object = new Byte[0];
			}
		} else if (parameter.equals(Short[].class)) {
			if (value instanceof ArrayPrototype) {
				try {
					short[] shorts = (short[]) ((ArrayPrototype) value)
							.toJavaArray(short.class);
					object = new Short[shorts.length];
					for (int i = 0; i < shorts.length; i++) {
						((Short[]) object)[i] = shorts[i];
					}
				} catch (EcmaScriptException ese) {
					object = new Short[0];
				}
			} else {
				object = new Short[0];
			}
		} else if (parameter.equals(Long[].class)) {
			if (value instanceof ArrayPrototype) {
				try {
					long[] longs = (long[]) ((ArrayPrototype) value)
							.toJavaArray(long.class);
					object = new Long[longs.length];
					for (int i = 0; i < longs.length; i++) {
						((Long[]) object)[i] = longs[i];
					}
				} catch (EcmaScriptException ese) {
					object = new Long[0];
				}
			} else {
				object = new Long[0];
			}
		} else if (parameter.equals(Float[].class)) {
			if (value instanceof ArrayPrototype) {
				try {
					float[] floats = (float[]) ((ArrayPrototype) value)
							.toJavaArray(float.class);
					object = new Float[floats.length];
					for (int i = 0; i < floats.length; i++) {
						((Float[]) object)[i] = floats[i];
					}
				} catch (EcmaScriptException ese) {
					object = new Float[0];
				}
			} else {
				object = new Float[0];
			}
		} else if (parameter.equals(Double[].class)) {
			if (value instanceof ArrayPrototype) {
				try {
					double[] doubles = (double[]) ((ArrayPrototype) value)
							.toJavaArray(double.class);
					object = new Double[doubles.length];
					for (int i = 0; i < doubles.length; i++) {
						((Double[]) object)[i] = doubles[i];
					}
				} catch (EcmaScriptException ese) {
					object = new Double[0];
				}
			} else {
				object = new Double[0];
			}
		} else if (parameter.equals(Boolean[].class)) {
			if (value instanceof ArrayPrototype) {
				try {
					boolean[] booleans = (boolean[]) ((ArrayPrototype) value)
							.toJavaArray(boolean.class);
					object = new Boolean[booleans.length];
					for (int i = 0; i < booleans.length; i++) {
						((Boolean[]) object)[i] = booleans[i];
					}
				} catch (EcmaScriptException ese) {
					object = new Boolean[0];
				}
			} else {
				object = new Boolean[0];
			}
		} else if (parameter.equals(Character[].class)) {
			if (value instanceof ArrayPrototype) {
				try {
					char[] chars = (char[]) ((ArrayPrototype) value)
							.toJavaArray(char.class);
					object = new Character[chars.length];
					for (int i = 0; i < chars.length; i++) {
						((Character[]) object)[i] = chars[i];
					}
				} catch (EcmaScriptException ese) {
					object = new Character[0];
				}
			} else {
				object = new Character[0];
			}
		} else if (parameter.equals(String[].class)) {
			if (value instanceof ArrayPrototype) {
				try {
					object = (String[]) ((ArrayPrototype) value)
							.toJavaArray(String.class);
				} catch (EcmaScriptException ese) {
					object = new String[0];
				}
			} else {
				object = new String[0];
			}
		} else if (parameter.equals(Date[].class)) {
			if (value instanceof ArrayPrototype) {
				try {
					object = (Date[]) ((ArrayPrototype) value)
							.toJavaArray(Date.class);
				} catch (EcmaScriptException ese) {
					object = new Date[0];
				}
			} else {
				object = new Date[0];
			}
		} else if (parameter.equals(Calendar[].class)) {
			if (value instanceof ArrayPrototype) {
				try {
					
					/**
					 * The array needs to be converted to GregorianCalendar 
					 * and needs to have a timeInMillis set.
					 */
					
					Date[] dates = (Date[]) ((ArrayPrototype) value)
							.toJavaArray(Date.class);
					// The runtime array type is GregorianCalendar[], which can be assigned to
					// Calendar[]. Each calendar takes its instant from the matching Date.
					Calendar[] calendars = new GregorianCalendar[dates.length];
					for (int i = 0; i < dates.length; i++) {
						GregorianCalendar calendar = new GregorianCalendar();
						calendar.setTimeInMillis(dates[i].getTime());
						calendars[i] = calendar;
					}

					object = calendars;
				} catch (EcmaScriptException ese) {
					// An empty GregorianCalendar[] also satisfies a Calendar[] parameter.
					object = new GregorianCalendar[0];
				}
			} else {
				object = new GregorianCalendar[0];
			}
		} else if (parameter.equals(Object[].class)) {
			if (value instanceof ArrayPrototype) {
				try {
					object = (Object[]) ((ArrayPrototype) value)
							.toJavaArray(Object.class);
				} catch (EcmaScriptException ese) {
					object = new Object[0];
				}
			} else {
				object = new Object[0];
			}
		} else if (parameter.isArray()) {
			if (value instanceof ArrayPrototype) {
				try {
					object = ((ArrayPrototype) value)
							.toJavaArray(parameter.getComponentType());
				} catch (EcmaScriptException ese) {
					/**
					 * Leave as null.
					 */
				}
			}
		}

		else if (parameter.equals(Collection.class)) {
			// The result is always a Vector. Elements are cast to ESValue, so the unwrapped
			// collection must hold script values. Each element is converted to its own unwrapped
			// class: one that unwraps to a Double goes through the Double branch and comes back
			// unchanged.
			object = new Vector();
			if (javaObject instanceof Collection) {
				Iterator iterate = ((Collection) javaObject).iterator();
				while (iterate.hasNext()) {
					Object obj = iterate.next();

					Class clazz = Object.class;
					// An element that unwraps to null is requested as Object.class, and the null
					// branch then returns null for it, so the Vector keeps a null at that
					// position.
					if (((ESValue) obj).toJavaObject() != null) {
						clazz = ((ESValue) obj).toJavaObject().getClass();
					}

					((Collection) object).add(toJavaObject(clazz, (ESValue) obj));
				}
			}
		} else if (parameter.equals(Iterator.class)) {
			// Drains the unwrapped iterator, so it is exhausted afterwards. The caller receives an
			// iterator over a new Vector of converted elements, which is empty when the value is
			// not an Iterator.
			Vector vector = new Vector();
			if (javaObject instanceof Iterator) {
				Iterator iterate = (Iterator) javaObject;
				while (iterate.hasNext()) {
					Object obj = iterate.next();

					Class clazz = Object.class;
					if (((ESValue) obj).toJavaObject() != null) {
						clazz = ((ESValue) obj).toJavaObject().getClass();
					}

					vector.add(toJavaObject(clazz, (ESValue) obj));
				}
			}
			object = vector.iterator();
		} else if (parameter.equals(List.class)) {
			// Accepts any unwrapped Collection, not only lists; the result is a Vector, which
			// implements List.
			object = new Vector();
			if (javaObject instanceof Collection) {
				Iterator iterate = ((Collection) javaObject).iterator();
				while (iterate.hasNext()) {
					Object obj = iterate.next();

					Class clazz = Object.class;
					if (((ESValue) obj).toJavaObject() != null) {
						clazz = ((ESValue) obj).toJavaObject().getClass();
					}

					((Collection) object).add(toJavaObject(clazz, (ESValue) obj));
				}
			}
		} else {
			// Beans and any other unlisted types are handed over exactly as unwrapped.
			object = javaObject;
		}

		return object;
	}

	/**
	 * getPrimitiveType returns ESNull for null, so the getClass call below only ever sees a
	 * non-null object.
	 */
	public ESValue toJavaScriptValue(Evaluator evaluator, Object javaObject) {
		ESValue value = getPrimitiveType(evaluator, javaObject);

		if (value == null) {
			Class parameter = javaObject.getClass();
			value = getObjectType(evaluator, javaObject, parameter);

			if (value == null) {
				// The last resort when handleJavaBean finds no registered constructor for the
				// class or its lookup throws.
				value = (ESValue) new ESWrapper(javaObject, evaluator);
			}
		}

		return value;
	}

	/**
	 * The order of the tests matters. Date is matched by exact class, while Calendar is matched
	 * with instanceof, so any calendar subclass is accepted. Calendar[] is tested before the
	 * generic array check, so calendars become script dates, and List is tested before Collection,
	 * so lists get list objects. All eight primitive array types are claimed earlier by
	 * getPrimitiveType, so handleArray only receives reference arrays.
	 */
	private ESValue getObjectType(Evaluator evaluator, Object javaObject,
			Class parameter) {
		ESValue objectType = null;

		if (parameter.equals(Date.class)) {
			objectType = handleDate(evaluator, javaObject);
		} else if (javaObject instanceof Calendar) {
			objectType = handleCalendar(evaluator, javaObject);
		} else if (javaObject instanceof Calendar[]) {
			objectType = handleCalendarArray(evaluator, javaObject);
		} else if (parameter.equals(BigDecimal.class)) {
			objectType = handleBigDecimal(evaluator, javaObject);
		} else if (parameter.isArray()) {
			objectType = handleArray(evaluator, javaObject);
		} else if (javaObject instanceof List) {
			objectType = handleList(evaluator, javaObject);
		} else if (javaObject instanceof Collection) {
			objectType = handleCollection(evaluator, javaObject);
		} else if (javaObject instanceof Iterator) {
			objectType = handleIterator(evaluator, javaObject);
		} else {
			// May return null, which sends toJavaScriptValue to its ESWrapper fallback.
			objectType = handleJavaBean(evaluator, javaObject, parameter);
		}

		return objectType;
	}

	/**
	 * Returns null when no case matches, which tells toJavaScriptValue to try the object types.
	 * isNumber includes BigInteger, so a BigInteger becomes a plain script number here, while
	 * BigDecimal is left to getObjectType.
	 */
	protected ESValue getPrimitiveType(Evaluator evaluator, Object javaObject) {
		ESValue primitiveType = null;
		Class parameter = null;
		if (javaObject != null) {
			parameter = javaObject.getClass();
		}
		// Tested before any use of parameter, which is null only in this case.
		if (javaObject == null) {
			primitiveType = ESNull.theNull;
		} else if (isNumber(parameter)) {
			primitiveType = handleNumber(javaObject);
		} else if (parameter.equals(byte[].class)) {
			primitiveType = handleByteArray(evaluator, javaObject);
		} else if (parameter.equals(short[].class)) {
			primitiveType = handleShortArray(evaluator, javaObject);
		} else if (parameter.equals(int[].class)) {
			primitiveType = handleIntArray(evaluator, javaObject);
		} else if (parameter.equals(long[].class)) {
			primitiveType = handleLongArray(evaluator, javaObject);
		} else if (parameter.equals(float[].class)) {
			primitiveType = handleFloatArray(evaluator, javaObject);
		} else if (parameter.equals(double[].class)) {
			primitiveType = handleDoubleArray(evaluator, javaObject);
		} else if (parameter.equals(boolean[].class)) {
			primitiveType = handleBooleanPrimitiveArray(evaluator, javaObject);
		} else if (parameter.equals(char[].class)) {
			primitiveType = handleCharArray(evaluator, javaObject);
		} else if (parameter.equals(String[].class)
				|| parameter.equals(Character[].class)) {
			// Character[] shares the string path, so each character becomes a one-character script
			// string.
			primitiveType = handleStringArray(evaluator, javaObject);
		} else if (parameter.equals(Date[].class)) {
			primitiveType = handleDateArray(evaluator, javaObject);
		} else if (parameter.equals(Boolean[].class)) {
			primitiveType = handleBooleanObjectArray(evaluator, javaObject);
		} else if (isNumberArray(parameter)) {
			// Every boxed numeric array, of whatever width, goes through this one handler, which
			// reads each element through its toString.
			primitiveType = handleByteObjectArray(evaluator, javaObject);
		} else if (isBoolean(parameter)) {
			primitiveType = handleBooleanPrimitive(javaObject);
		} else if (parameter.equals(char.class)
				|| parameter.equals(Character.class)
				|| parameter.equals(String.class)) {
			// Characters and strings both become script strings, so 'x' gives "x".
			primitiveType = new ESString(javaObject.toString());
		}
		return primitiveType;
	}

	/**
	 * Looks up a constructor registered under the fully qualified class name. The evaluator must
	 * be a GtEvaluator or the cast throws. Returns null when nothing registered under that name is
	 * a JavaBeanObjectConstructor, or when the lookup or construction throws.
	 */
	protected ESValue handleJavaBean(Evaluator evaluator, Object javaObject,
			Class parameter) {
		JavaBeanObjectPrototype object = null;

		try {
			ESValue constructor = ((GtEvaluator) evaluator)
					.lookupBeanObject(parameter.getName());

			if (constructor instanceof JavaBeanObjectConstructor) {
				JavaBeanObjectConstructor javaBeanObjectConstructor = (JavaBeanObjectConstructor) constructor;
				object = javaBeanObjectConstructor
						.doConstruct(javaObject);
			}
		} catch (EcmaScriptException e) {
			/**
			 * TODO: Handle EcmaScriptExpcetion
			 */
		}

		return object;
	}

	private ESValue handleNumber(Object javaObject) {
		ESValue esNumber;
		if (javaObject instanceof Number) {
			// Goes through toString and Double.parseDouble, so every numeric type ends up as a
			// double. A Long of 9007199254740993 becomes 9007199254740992, because a double cannot
			// hold every integer above 2^53.
			esNumber = ESNumber.valueOf(Double.parseDouble(javaObject
					.toString()));
		} else {
			esNumber = ESNumber.valueOf(0L);
		}

		return esNumber;
	}

	/**
	 * Drains the Java iterator into a GTCollectionObject, converting each element recursively, and
	 * returns that collection's iterator. The source iterator is exhausted afterwards.
	 */
	private ESValue handleIterator(Evaluator evaluator, Object javaObject) {
		GTCollectionObject collectionObject = new GTCollectionObject(evaluator);

		Iterator iterate = ((Iterator) javaObject);
		while (iterate.hasNext()) {
			Object aJavaObject = iterate.next();
			collectionObject.add(toJavaScriptValue(evaluator, aJavaObject));
		}

		return collectionObject.iterator();
	}

	/**
	 * Elements are added in the collection's own iteration order, and each one is converted
	 * recursively, so nested collections become nested script collections.
	 */
	private ESValue handleCollection(Evaluator evaluator, Object javaObject) {
		ESValue object = new GTCollectionObject(evaluator);

		Iterator iterate = ((Collection) javaObject).iterator();
		while (iterate.hasNext()) {
			Object aJavaObject = iterate.next();
			((GTCollectionObject) object).add(toJavaScriptValue(evaluator,
					aJavaObject));
		}

		return object;
	}

	/**
	 * Fills a new list from GtEvaluator.newGTList, reading elements by index. If creating the list
	 * or adding to it throws, the whole result becomes ESNull and any elements already copied are
	 * dropped.
	 */
	private ESValue handleList(Evaluator evaluator, Object javaObject) {
		ESValue object;
		try {
			object = ((GtEvaluator) evaluator).newGTList();
			List list = (List) javaObject;
			for (int i = 0; i < list.size(); i++) {
				Object aJavaObject = list.get(i);
				((ListDefinitionPrototype) object).add(toJavaScriptValue(
						evaluator, aJavaObject));
			}
		} catch (EcmaScriptException ese) {
			object = ESNull.theNull;
		}

		return object;
	}

	/**
	 * Each element is converted recursively, so nested Object arrays become nested script arrays,
	 * and null elements become ESNull.
	 */
	private ESValue handleArray(Evaluator evaluator, Object javaObject) {
		Object[] array = (Object[]) javaObject;
		ObjectPrototype objectPrototype = (ObjectPrototype) evaluator
				.getObjectPrototype();
		ArrayPrototype result = new ArrayPrototype(objectPrototype, evaluator);
		for (int i = 0; i < array.length; ++i) {
			ESValue val = toJavaScriptValue(evaluator, array[i]);
			try {
				// A failed put leaves that index unset in the script array; the loop continues
				// with the next element.
				result.putProperty(i, val);
			} catch (EcmaScriptException ese) {
				// do nothing
			}
		}
		return result;
	}

	/**
	 * Wraps the value in a GTDecimalPrototype. Any value that is not a BigDecimal is stored as
	 * zero.
	 */
	private ESValue handleBigDecimal(Evaluator evaluator, Object javaObject) {
		ESValue object = new GTDecimalPrototype(evaluator);

		if (javaObject instanceof BigDecimal) {
			((GTDecimalPrototype) object).setValue(((BigDecimal) javaObject));
		} else {
			((GTDecimalPrototype) object)
					.setValue(new BigDecimal(Double.valueOf(0.0d)));
		}

		return object;
	}

	private ESValue handleDate(Evaluator evaluator, Object javaObject) {
		Date date;
		if (javaObject instanceof Date) {
			date = (Date) javaObject;
		} else {
			date = new Date();
		}
		return newDate(evaluator, date);
	}

	/**
	 * Calendar.getTime gives only the instant, so the calendar's time zone and other settings are
	 * not carried into the script date.
	 */
	private ESValue handleCalendar(Evaluator evaluator, Object javaObject) {
		Date date;
		if (javaObject instanceof Calendar) {
			date = ((Calendar) javaObject).getTime();
		} else {
			date = new Date();
		}
		return newDate(evaluator, date);
	}

	/**
	 * Every date conversion in this class goes through here, so each one requires the evaluator to
	 * be a GtEvaluator.
	 */
	private ESValue newDate(Evaluator evaluator, Date date) {
		return ((GtEvaluator) evaluator).newDate(date);

	}

	/**
	 * Builds the script array over the evaluator's array prototype and converts each calendar to a
	 * script date. Any other input yields an empty script array.
	 */
	private ESValue handleCalendarArray(Evaluator evaluator, Object javaObject) {
		ESValue object;
		if (javaObject instanceof Calendar[]) {
			Calendar[] cals = (Calendar[]) javaObject;
			ArrayPrototype arrayPrototype = new ArrayPrototype(
					evaluator.getArrayPrototype(), evaluator);

			// The array is sized to the Java array's length first and then filled slot by slot.
			arrayPrototype.setSize(cals.length);

			for (int i = 0; i < cals.length; ++i) {
				arrayPrototype.setElementAt(
						newDate(evaluator, cals[i].getTime()), i);
			}

			object = arrayPrototype;
		} else {
			object = new ArrayPrototype(evaluator.getArrayPrototype(),
					evaluator);
		}

		return object;
	}

	/**
	 * Anything other than a Boolean gives script false.
	 */
	private ESValue handleBooleanPrimitive(Object javaObject) {
		ESValue object;

		if (!(javaObject instanceof Boolean)) {
			object = ESBoolean.makeBoolean(false);
		} else {
			object = ESBoolean.makeBoolean(((Boolean) javaObject)
					.booleanValue());
		}

		return object;
	}

	/**
	 * Handles every boxed numeric array. Each element is converted through its toString and parsed
	 * as a double, so Integer 7 becomes 7.0, and null elements become ESNull.
	 */
	private ESValue handleByteObjectArray(Evaluator evaluator, Object javaObject) {
		Object[] array = (Object[]) javaObject;
		ObjectPrototype objectPrototype = (ObjectPrototype) evaluator
				.getObjectPrototype();
		ArrayPrototype result = new ArrayPrototype(objectPrototype, evaluator);
		for (int i = 0; i < array.length; ++i) {

			ESValue val = (array[i] == null) ? ESNull.theNull : ESNumber
					.valueOf((new Double(array[i].toString())).doubleValue());

			try {
				result.putProperty(i, val);
			} catch (EcmaScriptException ese) {
				// do nothing
			}
		}
		return result;
	}

	/**
	 * Null elements become ESNull rather than false.
	 */
	private ESValue handleBooleanObjectArray(Evaluator evaluator,
			Object javaObject) {
		Boolean[] array = (Boolean[]) javaObject;
		ObjectPrototype objectPrototype = (ObjectPrototype) evaluator
				.getObjectPrototype();
		ArrayPrototype result = new ArrayPrototype(objectPrototype, evaluator);
		for (int i = 0; i < array.length; ++i) {

			ESValue val;
			if (array[i] == null) {
				val = ESNull.theNull;
			} else {
				val = ESBoolean.makeBoolean((array[i]).booleanValue());
			}

			try {
				result.putProperty(i, val);
			} catch (EcmaScriptException ese) {
				// do nothing
			}
		}
		return result;
	}

	/**
	 * Each element goes through newDate, so the evaluator must be a GtEvaluator; null elements
	 * become ESNull.
	 */
	private ESValue handleDateArray(Evaluator evaluator, Object javaObject) {

		Date[] array = (Date[]) javaObject;
		ObjectPrototype objectPrototype = (ObjectPrototype) evaluator
				.getObjectPrototype();
		ArrayPrototype result = new ArrayPrototype(objectPrototype, evaluator);
		for (int i = 0; i < array.length; ++i) {

			ESValue val;
			if (array[i] == null) {
				val = ESNull.theNull;
			} else {
				val = newDate(evaluator, array[i]);
			}

			try {
				result.putProperty(i, val);
			} catch (EcmaScriptException ese) {
				// do nothing
			}
		}

		return result;
	}

	/**
	 * Receives both String[] and Character[], read as Object[]. Each element is converted with
	 * toString and null elements become ESNull.
	 */
	private ESValue handleStringArray(Evaluator evaluator, Object javaObject) {
		Object[] array = (Object[]) javaObject;
		ObjectPrototype objectPrototype = (ObjectPrototype) evaluator
				.getObjectPrototype();
		ArrayPrototype result = new ArrayPrototype(objectPrototype, evaluator);
		for (int i = 0; i < array.length; ++i) {

			ESValue val;
			if (array[i] == null) {
				val = ESNull.theNull;
			} else {
				val = new ESString(array[i].toString());
			}

			try {
				result.putProperty(i, val);
			} catch (EcmaScriptException ese) {
				// do nothing
			}
		}
		return result;
	}

	/**
	 * Each char becomes its own one-character string, so {'a', 'b'} gives ["a", "b"], not the
	 * single string "ab".
	 */
	private ESValue handleCharArray(Evaluator evaluator, Object javaObject) {
		char[] array = (char[]) javaObject;
		ObjectPrototype objectPrototype = (ObjectPrototype) evaluator
				.getObjectPrototype();
		ArrayPrototype result = new ArrayPrototype(objectPrototype, evaluator);
		for (int i = 0; i < array.length; ++i) {

			ESValue val = new ESString(String.valueOf(array[i]));

			try {
				result.putProperty(i, val);
			} catch (EcmaScriptException ese) {
				// do nothing
			}
		}

		return result;
	}

	/**
	 * Each element maps directly to a script boolean.
	 */
	private ESValue handleBooleanPrimitiveArray(Evaluator evaluator,
			Object javaObject) {
		boolean[] array = (boolean[]) javaObject;
		ObjectPrototype objectPrototype = (ObjectPrototype) evaluator
				.getObjectPrototype();
		ArrayPrototype result = new ArrayPrototype(objectPrototype, evaluator);
		for (int i = 0; i < array.length; ++i) {

			ESValue val = ESBoolean.makeBoolean(array[i]);

			try {
				result.putProperty(i, val);
			} catch (EcmaScriptException ese) {
				// do nothing
			}
		}

		return result;
	}

	/**
	 * Each element maps directly to a script number.
	 */
	private ESValue handleDoubleArray(Evaluator evaluator, Object javaObject) {
		double[] array = (double[]) javaObject;
		ObjectPrototype objectPrototype = (ObjectPrototype) evaluator
				.getObjectPrototype();
		ArrayPrototype result = new ArrayPrototype(objectPrototype, evaluator);
		for (int i = 0; i < array.length; ++i) {

			ESValue val = ESNumber.valueOf(array[i]);

			try {
				result.putProperty(i, val);
			} catch (EcmaScriptException ese) {
				// do nothing
			}
		}
		return result;
	}

	/**
	 * Each float element is passed to ESNumber.valueOf.
	 */
	private ESValue handleFloatArray(Evaluator evaluator, Object javaObject) {
		float[] array = (float[]) javaObject;
		ObjectPrototype objectPrototype = (ObjectPrototype) evaluator
				.getObjectPrototype();
		ArrayPrototype result = new ArrayPrototype(objectPrototype, evaluator);
		for (int i = 0; i < array.length; ++i) {

			ESValue val = ESNumber.valueOf(array[i]);

			try {
				result.putProperty(i, val);
			} catch (EcmaScriptException ese) {
				// do nothing
			}
		}
		return result;
	}

	private ESValue handleLongArray(Evaluator evaluator, Object javaObject) {
		long[] array = (long[]) javaObject;
		ObjectPrototype objectPrototype = (ObjectPrototype) evaluator
				.getObjectPrototype();
		ArrayPrototype result = new ArrayPrototype(objectPrototype, evaluator);
		for (int i = 0; i < array.length; ++i) {

			// Boxing and then unboxing leaves the long value unchanged.
			ESValue val = ESNumber.valueOf((Long.valueOf(array[i])).longValue());

			try {
				result.putProperty(i, val);
			} catch (EcmaScriptException ese) {
				// do nothing
			}
		}
		return result;
	}

	private ESValue handleIntArray(Evaluator evaluator, Object javaObject) {
		int[] array = (int[]) javaObject;
		ObjectPrototype objectPrototype = (ObjectPrototype) evaluator
				.getObjectPrototype();
		ArrayPrototype result = new ArrayPrototype(objectPrototype, evaluator);
		for (int i = 0; i < array.length; ++i) {

			// Boxing and then unboxing leaves the int value unchanged.
			ESValue val = ESNumber.valueOf((Integer.valueOf(array[i]))
					.intValue());

			try {
				result.putProperty(i, val);
			} catch (EcmaScriptException ese) {
				// do nothing
			}
		}
		return result;
	}

	private ESValue handleShortArray(Evaluator evaluator, Object javaObject) {
		short[] array = (short[]) javaObject;
		ObjectPrototype objectPrototype = (ObjectPrototype) evaluator
				.getObjectPrototype();
		ArrayPrototype result = new ArrayPrototype(objectPrototype, evaluator);
		for (int i = 0; i < array.length; ++i) {

			// The short is widened to Integer and narrowed back with shortValue, so its value is
			// unchanged.
			ESValue val = ESNumber.valueOf((Integer.valueOf(array[i]))
					.shortValue());

			try {
				result.putProperty(i, val);
			} catch (EcmaScriptException ese) {
				// do nothing
			}
		}
		return result;
	}

	private ESValue handleByteArray(Evaluator evaluator, Object javaObject) {
		byte[] array = (byte[]) javaObject;
		ObjectPrototype objectPrototype = (ObjectPrototype) evaluator
				.getObjectPrototype();
		ArrayPrototype result = new ArrayPrototype(objectPrototype, evaluator);
		for (int i = 0; i < array.length; ++i) {

			// Bytes are signed, so the byte 0xFF becomes -1.0.
			ESValue val = ESNumber.valueOf((Integer.valueOf(array[i]))
					.doubleValue());

			try {
				result.putProperty(i, val);
			} catch (EcmaScriptException ese) {
				// do nothing
			}
		}
		return result;
	}

	/**
	 * Number[] is included, so an array of mixed Number subclasses is accepted; every element is
	 * read through its toString.
	 */
	private boolean isNumberArray(Class parameter) {
		return (parameter.equals(Byte[].class)
				|| parameter.equals(Short[].class)
				|| parameter.equals(Integer[].class)
				|| parameter.equals(Number[].class)
				|| parameter.equals(Long[].class)
				|| parameter.equals(Float[].class) 
				|| parameter.equals(Double[].class));
	}

	/**
	 * Also accepts primitive class objects, for callers that pass declared types. BigInteger is
	 * included, BigDecimal is not.
	 */
	public static boolean isNumber(Class parameter) {
		return parameter.equals(byte.class) || parameter.equals(Byte.class)
				|| parameter.equals(short.class)
				|| parameter.equals(Short.class)
				|| parameter.equals(int.class)
				|| parameter.equals(Integer.class)
				|| parameter.equals(Number.class)
				|| parameter.equals(long.class)
				|| parameter.equals(Long.class)
				|| parameter.equals(float.class)
				|| parameter.equals(Float.class)
				|| parameter.equals(double.class)
				|| parameter.equals(Double.class)
				|| parameter.equals(BigInteger.class);
	}

	public static boolean isBoolean(Class parameter) {
		return parameter.equals(boolean.class) || parameter.equals(Boolean.class) ;
	}

	/**
	 * Pairs each parameter type with the argument at the same position. arguments must be at least
	 * as long as parameters or indexing throws; any extra arguments are ignored.
	 */
	public Object[] toJavaObject(Evaluator evaluator, Class[] parameters, ESValue[] arguments) {
		Object[] args = new Object[parameters.length];
		for (int i = 0; i < parameters.length; i++) {
			args[i] = toJavaObject(parameters[i], arguments[i]);
		}
		return args;
	}

	/**
	 * Three paths. If the mappings are null, a message is logged (except for beans whose name
	 * starts with "DynamicBean") and the method is found by name. If there are no arguments or no
	 * mappings, it is found by name. Otherwise each mapping named target is tried: the first
	 * public method carrying the mapping's real name whose parameter type names match is returned.
	 * ignoreCase applies only to the name search; mapping names are compared exactly.
	 */
	private static Method getMethod(BeanObject def, Class clazz, String target,
			ESValue[] args, boolean ignoreCase) {
		Method[] methods = clazz.getMethods();
		ProcedureMapping[] mappings = def.getMappings();
		if (mappings == null) {
			if (!def.getName().startsWith("DynamicBean")) {
				ShipsLog.out.asInfo("Mappings for the JavaBean which contains the "
						+ target + " method are returning null");
			}
		} else {
			// A call with no arguments skips the mappings entirely and goes straight to the name
			// search.
			if ((args.length != 0) && (mappings.length != 0)) {
				for (int pmCount = 0; pmCount < mappings.length; pmCount++) {
					String name = mappings[pmCount]
							.getName();
					if (name.equals(target)) {
						String realname = mappings[pmCount]
								.getRealname();
						boolean result = false;
						for (int j = 0; j < methods.length; j++) {
							String curName = (methods[j]).getName();
							if (curName.equals(realname)) {
								// Overloads that share the real name are told apart only by
								// typesMatch, so the mapping's parameter list decides which one is
								// chosen.
								result = typesMatch(mappings[pmCount],
										methods[j]);
								if (result)
									return methods[j];
							}
						}
					}

				}
			} else {
				return findMethodByName(target, methods, args, ignoreCase);
			}
		}

		// Reached when the mappings are null or when no mapping matched. The search then uses
		// target, not any mapping's real name.
		return findMethodByName(target, methods, args, ignoreCase);
	}

	/**
	 * Returns the first public method whose name and parameter count match, taken in the order
	 * getMethods gives, which is not fixed. Overloads with the same number of parameters are not
	 * told apart by type. Returns null when nothing matches.
	 */
	private static Method findMethodByName(String target, Method[] methods,
			ESValue[] args, boolean ignoreCase) {
		for (int methodCount = 0; methodCount < methods.length; methodCount++) {
			Method current = methods[methodCount];
			boolean isEqual = false;
			if (args.length == current.getParameterTypes().length) {
				if (ignoreCase) {
					isEqual = current.getName().equalsIgnoreCase(target);
				} else {
					isEqual = current.getName().equals(target);
				}
			}
			if (isEqual) {
				return methods[methodCount];
			}
		}
		return null;
	}

	/**
	 * Compares each recorded parameter value to Class.getName of the method's parameter type. An
	 * int parameter must therefore be recorded as "int", a String as "java.lang.String" and an int
	 * array as "[I". A different parameter count fails at once.
	 */
	private static boolean typesMatch(ProcedureMapping mapping, Method method) {
		BeanProcedureParameter[] mappingParams = mapping.getParamss();
		Class[] methodParams = method.getParameterTypes();

		if (methodParams.length != mappingParams.length) {
			return false;
		} else {
			Class clazz = null;
			String sig = null;
			for (int i = 0; i < mappingParams.length; i++) {
				sig = mappingParams[i].getValue();
				clazz = methodParams[i];
				if (!sig.equals(clazz.getName())) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Case-sensitive lookup of methodName on clazz, using the bean's procedure mappings when there
	 * are any.
	 */
	public static Method getMethod(BeanObject bean, Class clazz,
			String methodName, ESValue[] args) {
		return getMethod(bean, clazz, methodName, args, false);
	}


	/**
	 * Same as getMethod, except that the fallback name search ignores case; mapping names are
	 * still compared exactly.
	 */
	public static Method getMethodIgnoreCase(BeanObject bean, Class clazz, String methodName, ESValue[] args) {
		return getMethod(bean, clazz, methodName, args, true);
	}

}

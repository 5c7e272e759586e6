// Stand-in for the FESI EcmaScript interpreter, written for this project (not FESI source).
package FESI.Data;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

/**
 * A Java object seen from scripts: its public fields and bean properties read and write as
 * properties, and its public methods are called by name with converted arguments.
 */
public class ESWrapper extends ESObject {
	private static final long serialVersionUID = 1L;
	private final Object javaObject;

	public ESWrapper(Object javaObject, Evaluator evaluator) {
		super(evaluator == null ? null : evaluator.getObjectPrototype(), evaluator);
		this.javaObject = javaObject;
	}

	public Object getJavaObject() { return javaObject; }
	public Object toJavaObject() { return javaObject; }
	public String getESClassName() { return "Java " + javaObject.getClass().getName(); }
	public String toString() { return String.valueOf(javaObject); }
	public ESValue getDefaultValue(int hint) throws EcmaScriptException { return new ESString(toString()); }
	public boolean equalsSameType(ESValue v2) throws EcmaScriptException { return javaObject.equals(v2.toJavaObject()); }

	public ESValue getPropertyIfAvailable(String propertyName, int hash) throws EcmaScriptException {
		ESValue own = getFromPropertyMap(propertyName, hash);
		if (own != null) return own;
		Class<?> c = javaObject.getClass();
		try {
			Field f = c.getField(propertyName);
			return toES(f.get(javaObject), getEvaluator());
		} catch (NoSuchFieldException | IllegalAccessException e) {
			// not a public field
		}
		String cap = propertyName.isEmpty() ? "" : Character.toUpperCase(propertyName.charAt(0)) + propertyName.substring(1);
		for (String getter : new String[] { "get" + cap, "is" + cap }) {
			Method m = method(c, getter, 0);
			if (m != null) return invoke(m, ESValue.EMPTY_ARRAY);
		}
		return super.getPropertyIfAvailable(propertyName, hash);
	}

	public void putProperty(String propertyName, ESValue propertyValue, int hash) throws EcmaScriptException {
		Class<?> c = javaObject.getClass();
		try {
			Field f = c.getField(propertyName);
			if (!Modifier.isFinal(f.getModifiers())) {
				f.set(javaObject, toJava(propertyValue, f.getType()));
				return;
			}
		} catch (NoSuchFieldException | IllegalAccessException e) {
			// not a public field
		}
		String cap = propertyName.isEmpty() ? "" : Character.toUpperCase(propertyName.charAt(0)) + propertyName.substring(1);
		Method m = method(c, "set" + cap, 1, propertyValue);
		if (m != null) invoke(m, new ESValue[] { propertyValue });
		else super.putProperty(propertyName, propertyValue, hash);
	}

	public ESValue doIndirectCall(Evaluator evaluator, ESObject thisObject, String functionName, ESValue[] arguments)
			throws EcmaScriptException, NoSuchMethodException {
		if (getFromPropertyMap(functionName, functionName.hashCode()) != null)
			return super.doIndirectCall(evaluator, thisObject, functionName, arguments);
		Method m = method(javaObject.getClass(), functionName, arguments.length, arguments);
		if (m == null) throw new NoSuchMethodException("No method " + functionName + " with " + arguments.length
				+ " arguments in " + javaObject.getClass().getName());
		return invoke(m, arguments);
	}

	/** The public method of c with that name that best takes count arguments (the arguments, when given). */
	static Method method(Class<?> c, String name, int count, ESValue... arguments) {
		java.util.List<Method> candidates = new java.util.ArrayList<Method>();
		for (Method m : c.getMethods()) if (m.getName().equals(name) && m.getParameterCount() == count) candidates.add(accessible(m));
		return select(candidates, arguments.length == count ? arguments : null);
	}

	/** The same method as declared by a public class or interface, so that it can be called. */
	private static Method accessible(Method m) {
		if (Modifier.isPublic(m.getDeclaringClass().getModifiers())) return m;
		for (Class<?> c = m.getDeclaringClass(); c != null; c = c.getSuperclass()) {
			for (Class<?> t : c.getInterfaces()) {
				try {
					if (Modifier.isPublic(t.getModifiers())) return t.getMethod(m.getName(), m.getParameterTypes());
				} catch (NoSuchMethodException e) {
					// not declared by this interface
				}
			}
			try {
				if (c != m.getDeclaringClass() && Modifier.isPublic(c.getModifiers())) return c.getMethod(m.getName(), m.getParameterTypes());
			} catch (NoSuchMethodException e) {
				// not declared by this class
			}
		}
		return m;
	}

	/** Of methods or constructors taking the arguments, the one whose parameter types suit them best. */
	public static <T extends java.lang.reflect.Executable> T select(java.util.List<T> candidates, ESValue[] arguments) {
		T best = null;
		int bestScore = -1;
		for (T c : candidates) {
			int score = 0;
			Class<?>[] types = c.getParameterTypes();
			for (int i = 0; arguments != null && i < types.length && score >= 0; i++) {
				int s = suitability(arguments[i], types[i]);
				score = s < 0 ? -1 : score + s;
			}
			if (score > bestScore) {
				best = c;
				bestScore = score;
			}
		}
		return best;
	}

	/** How well a value suits a parameter type: -1 not at all, higher is better. */
	private static int suitability(ESValue v, Class<?> type) {
		Object o = v.toJavaObject();
		if (type.isInstance(v)) return 4;
		if (v.getTypeOf() <= EStypeNull) return type.isPrimitive() ? -1 : 2;
		if (o != null && type.isInstance(o)) return type == Object.class ? 1 : 3;
		if (v.isNumberValue()) return type.isPrimitive() && type != boolean.class ? (type == double.class ? 3 : 2)
				: Number.class.isAssignableFrom(type) ? 2 : -1;
		if (v.isStringValue()) return type == char.class || type == Character.class ? (v.toString().length() == 1 ? 2 : -1) : -1;
		if (v.isBooleanValue()) return type == boolean.class ? 3 : -1;
		if (v instanceof ArrayPrototype && (type.isArray() || isList(type))) return 2;
		return -1;
	}

	/** A list parameter takes a script array: the list holds its elements as script values. */
	private static boolean isList(Class<?> type) {
		return type.isInterface() && type.isAssignableFrom(java.util.List.class);
	}

	private ESValue invoke(Method m, ESValue[] arguments) throws EcmaScriptException {
		Class<?>[] types = m.getParameterTypes();
		Object[] args = new Object[types.length];
		for (int i = 0; i < types.length; i++) args[i] = toJava(arguments[i], types[i]);
		try {
			return toES(m.invoke(javaObject, args), getEvaluator());
		} catch (InvocationTargetException e) {
			Throwable t = e.getTargetException();
			if (t instanceof EcmaScriptException) throw (EcmaScriptException) t;
			if (t instanceof RuntimeException && !(t instanceof IllegalArgumentException)) throw (RuntimeException) t;
			throw new EcmaScriptException("Error in Java method " + m.getName() + ": " + t, t);
		} catch (IllegalAccessException | IllegalArgumentException e) {
			throw new EcmaScriptException("Cannot call Java method " + m.getName() + ": " + e, e);
		}
	}

	/** The script value of a Java value. */
	public static ESValue toES(Object o, Evaluator evaluator) {
		if (o == null) return ESNull.theNull;
		if (o instanceof ESValue) return (ESValue) o;
		if (o instanceof String || o instanceof Character) return new ESString(o.toString());
		if (o instanceof Number) return ESNumber.valueOf(((Number) o).doubleValue());
		if (o instanceof Boolean) return ESBoolean.makeBoolean((Boolean) o);
		if (o instanceof java.util.Date) return new DatePrototype(evaluator, (java.util.Date) o);
		if (o.getClass().isArray()) return new ESArrayWrapper(o, evaluator);
		return new ESWrapper(o, evaluator);
	}

	/** The Java value of a script value for a parameter or element of type type. */
	public static Object toJava(ESValue v, Class<?> type) throws EcmaScriptException {
		if (type.isInstance(v)) return v;
		if (v.getTypeOf() <= EStypeNull) return type.isPrimitive() ? toJava(ESNumber.valueOf(0), type) : null;
		if (type == String.class || type == CharSequence.class) return v.toString();
		if (type == int.class || type == Integer.class) return v.toInt32();
		if (type == long.class || type == Long.class) return (long) v.toInteger();
		if (type == double.class || type == Double.class) return v.doubleValue();
		if (type == float.class || type == Float.class) return (float) v.doubleValue();
		if (type == short.class || type == Short.class) return (short) v.toInt32();
		if (type == byte.class || type == Byte.class) return (byte) v.toInt32();
		if (type == boolean.class || type == Boolean.class) return v.booleanValue();
		if (type == char.class || type == Character.class) {
			String s = v.toString();
			return s.isEmpty() ? '\0' : s.charAt(0);
		}
		Object o = v.toJavaObject();
		if (type.isArray() && v instanceof ArrayPrototype) return ((ArrayPrototype) v).toJavaArray(type.getComponentType());
		if (isList(type) && v instanceof ArrayPrototype) return new java.util.ArrayList<Object>(((ArrayPrototype) v).theArray);
		return o;
	}
}

// Stand-in for the FESI EcmaScript interpreter, written for this project (not FESI source).
package FESI.Extensions;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.ESWrapper;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

/**
 * Java classes for scripts: "Packages" (and "java") lead through package names to classes, whose
 * static fields and methods can be used and which construct Java objects with "new".
 */
public class JavaAccess extends Extension {
	private static final long serialVersionUID = 1L;

	public void initializeExtension(Evaluator evaluator) throws EcmaScriptException {
		evaluator.getGlobalObject().putHiddenProperty("Packages", new JavaPackage(evaluator, ""));
		evaluator.getGlobalObject().putHiddenProperty("java", new JavaPackage(evaluator, "java."));
	}

	/** A package name prefix; a property is a class of that name when one loads, or else a sub-package. */
	static class JavaPackage extends ESObject {
		private static final long serialVersionUID = 1L;
		private final String prefix;

		JavaPackage(Evaluator evaluator, String prefix) {
			super(evaluator.getObjectPrototype(), evaluator);
			this.prefix = prefix;
		}

		public String getESClassName() { return "JavaPackage"; }
		public String toString() { return "[JavaPackage " + prefix + "]"; }
		public ESValue getDefaultValue(int hint) { return new FESI.Data.ESString(toString()); }

		public ESValue getPropertyIfAvailable(String name, int hash) throws EcmaScriptException {
			ESValue own = getFromPropertyMap(name, hash);
			if (own != null) return own;
			ESValue v;
			try {
				v = new JavaClass(getEvaluator(), Class.forName(prefix + name));
			} catch (ClassNotFoundException e) {
				v = new JavaPackage(getEvaluator(), prefix + name + ".");
			}
			putHiddenProperty(name, v);
			return v;
		}
	}

	/** A Java class: static members and construction. */
	static class JavaClass extends ESObject {
		private static final long serialVersionUID = 1L;
		private final Class<?> type;

		JavaClass(Evaluator evaluator, Class<?> type) {
			super(evaluator.getFunctionPrototype(), evaluator);
			this.type = type;
		}

		public String getESClassName() { return "JavaClass"; }
		public Object toJavaObject() { return type; }
		public String toString() { return "[JavaClass " + type.getName() + "]"; }
		public ESValue getDefaultValue(int hint) { return new FESI.Data.ESString(toString()); }

		public ESValue getPropertyIfAvailable(String name, int hash) throws EcmaScriptException {
			try {
				Field f = type.getField(name);
				if (Modifier.isStatic(f.getModifiers())) return ESWrapper.toES(f.get(null), getEvaluator());
			} catch (NoSuchFieldException | IllegalAccessException e) {
				// not a public static field
			}
			return super.getPropertyIfAvailable(name, hash);
		}

		public ESValue doIndirectCall(Evaluator evaluator, ESObject thisObject, String functionName, ESValue[] arguments)
				throws EcmaScriptException, NoSuchMethodException {
			List<Method> candidates = new ArrayList<Method>();
			for (Method m : type.getMethods()) {
				if (m.getName().equals(functionName) && Modifier.isStatic(m.getModifiers()) && m.getParameterCount() == arguments.length) candidates.add(m);
			}
			Method m = ESWrapper.select(candidates, arguments);
			if (m == null) return super.doIndirectCall(evaluator, thisObject, functionName, arguments);
			try {
				return ESWrapper.toES(m.invoke(null, convert(m.getParameterTypes(), arguments)), evaluator);
			} catch (InvocationTargetException e) {
				throw new EcmaScriptException("Error in " + type.getName() + "." + functionName + ": " + e.getTargetException(), e.getTargetException());
			} catch (IllegalAccessException | IllegalArgumentException e) {
				throw new EcmaScriptException("Cannot call " + type.getName() + "." + functionName + ": " + e, e);
			}
		}

		public ESObject doConstruct(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException {
			List<Constructor<?>> candidates = new ArrayList<Constructor<?>>();
			for (Constructor<?> c : type.getConstructors()) if (c.getParameterCount() == arguments.length) candidates.add(c);
			Constructor<?> c = ESWrapper.select(candidates, arguments);
			if (c == null) throw new EcmaScriptException("No constructor of " + type.getName() + " takes " + arguments.length + " arguments");
			try {
				return (ESObject) ESWrapper.toES(c.newInstance(convert(c.getParameterTypes(), arguments)), getEvaluator());
			} catch (InvocationTargetException e) {
				throw new EcmaScriptException("Error constructing " + type.getName() + ": " + e.getTargetException(), e.getTargetException());
			} catch (ReflectiveOperationException | IllegalArgumentException | ClassCastException e) {
				throw new EcmaScriptException("Cannot construct " + type.getName() + ": " + e, e);
			}
		}

		private static Object[] convert(Class<?>[] types, ESValue[] arguments) throws EcmaScriptException {
			Object[] r = new Object[types.length];
			for (int i = 0; i < r.length; i++) r[i] = ESWrapper.toJava(arguments[i], types[i]);
			return r;
		}
	}
}

// Stand-in for the FESI EcmaScript interpreter, written for this project (not FESI source).
package FESI.Data;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicLong;

import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.Evaluator;
import FESI.Interpreter.ScopeChain;

/**
 * A script object: own properties (some hidden from enumeration), a prototype to inherit from,
 * the evaluator it belongs to, an optional context and an identity for profilers and debuggers.
 */
public abstract class ESObject extends ESValue {
	private static final long serialVersionUID = 1L;
	protected static String TOSTRINGstring = "toString";
	protected static int TOSTRINGhash = TOSTRINGstring.hashCode();
	protected static String VALUEOFstring = "valueOf";
	protected static int VALUEOFhash = VALUEOFstring.hashCode();
	private static final AtomicLong nextId = new AtomicLong();
	private static IObjectProfiler objectProfiler;

	protected Object context;
	private ESObject prototype;
	private Evaluator evaluator;
	private final Map<String, ESValue> properties;
	private Set<String> hidden;
	private final long objectId = nextId.incrementAndGet();
	private boolean frozen, freezing;

	public ESObject(ESObject prototype, Evaluator evaluator) { this(prototype, evaluator, null, 8); }
	public ESObject(ESObject prototype, Evaluator evaluator, Object context) { this(prototype, evaluator, context, 8); }
	public ESObject(ESObject prototype, Evaluator evaluator, int initialSize) { this(prototype, evaluator, null, initialSize); }

	public ESObject(ESObject prototype, Evaluator evaluator, Object context, int initialSize) {
		this.prototype = prototype;
		this.evaluator = evaluator;
		this.context = context;
		this.properties = new LinkedHashMap<String, ESValue>(Math.max(initialSize, 2));
		IObjectProfiler profiler = objectProfiler;
		if (profiler != null) profiler.write(evaluator, System.currentTimeMillis(), this, context, "create");
	}

	public static IObjectProfiler getObjectProfiler() { return objectProfiler; }
	public static void setObjectProfiler(IObjectProfiler profiler) { objectProfiler = profiler; }

	public ESObject getPrototype() { return prototype; }
	public void setPrototype(ESObject prototype) { this.prototype = prototype; }
	public Evaluator getEvaluator() { return evaluator; }
	public String getESClassName() { return "Object"; }
	public long getObjectId() { return objectId; }
	public Object getESObjectContext() { return context; }
	public String getScopedName(Object context) { return getESClassName(); }
	public String[] getSpecialPropertyNames() { return new String[0]; }

	public int getTypeOf() { return EStypeObject; }
	public String getTypeofString() { return "object"; }
	public boolean isPrimitive() { return false; }
	public boolean isComposite() { return true; }
	public Object toJavaObject() { return this; }
	public String toDetailString() { return "ES:[" + getESClassName() + "]"; }
	public ESObject toESObject(Evaluator evaluator) throws EcmaScriptException { return this; }
	public boolean booleanValue() throws EcmaScriptException { return true; }
	public ValueDescription getDescription(String name) { return new ValueDescription(name, "OBJECT", toString()); }

	public String toString() {
		try {
			return toESPrimitive(EStypeString).toString();
		} catch (EcmaScriptException e) {
			return "[object " + getESClassName() + "]";
		}
	}

	// ---- properties

	public ESValue getPropertyIfAvailable(String propertyName, int hash) throws EcmaScriptException {
		// The hash argument is ignored throughout this stub and lookups go by name alone, whereas
		// FESI's own property table uses the hash passed in.
		ESValue v = properties.get(propertyName);
		if (v != null) return v;
		return prototype == null ? null : prototype.getPropertyIfAvailable(propertyName, hash);
	}

	public ESValue getProperty(String propertyName, int hash) throws EcmaScriptException {
		ESValue v = getPropertyIfAvailable(propertyName, hash);
		return v == null ? ESUndefined.theUndefined : v;
	}

	public ESValue getPropertyIfAvailable(int index) throws EcmaScriptException {
		String name = Integer.toString(index);
		return getPropertyIfAvailable(name, name.hashCode());
	}

	public ESValue getProperty(int index) throws EcmaScriptException {
		ESValue v = getPropertyIfAvailable(index);
		return v == null ? ESUndefined.theUndefined : v;
	}

	/** Looks the name up here, then along the rest of the scope chain; an unknown name is an error. */
	public ESValue getPropertyInScope(String propertyName, ScopeChain previousScope, int hash) throws EcmaScriptException {
		ESValue v = getPropertyIfAvailable(propertyName, hash);
		if (v != null) return v;
		if (previousScope == null) throw new EcmaScriptException("Global variable '" + propertyName + "' does not have a value");
		return previousScope.getValue(propertyName, hash);
	}

	public void putProperty(String propertyName, ESValue propertyValue, int hash) throws EcmaScriptException {
		if (frozen) throw new TypeError("Cannot set property '" + propertyName + "' of a frozen " + getESClassName());
		properties.put(propertyName, propertyValue);
	}

	public void putProperty(int index, ESValue propertyValue) throws EcmaScriptException {
		String name = Integer.toString(index);
		putProperty(name, propertyValue, name.hashCode());
	}

	/** Stores a property that enumeration does not show. */
	public void putHiddenProperty(String propertyName, ESValue propertyValue) throws EcmaScriptException {
		if (frozen) throw new TypeError("Cannot set property '" + propertyName + "' of a frozen " + getESClassName());
		properties.put(propertyName, propertyValue);
		if (hidden == null) hidden = new HashSet<String>();
		hidden.add(propertyName);
	}

	/** Stores a property while the object is being built, bypassing overrides of putProperty. */
	public void initializeProperty(String propertyName, ESValue propertyValue, int hash) throws EcmaScriptException {
		properties.put(propertyName, propertyValue);
	}

	public boolean deleteProperty(String propertyName, int hash) throws EcmaScriptException {
		if (frozen) throw new TypeError("Cannot delete property '" + propertyName + "' of a frozen " + getESClassName());
		properties.remove(propertyName);
		if (hidden != null) hidden.remove(propertyName);
		return true;
	}

	public boolean hasProperty(String propertyName, int hash) throws EcmaScriptException {
		return getPropertyIfAvailable(propertyName, hash) != null;
	}

	public boolean isHiddenProperty(String propertyName, int hash) { return hidden != null && hidden.contains(propertyName); }

	/** Own property value, without the prototype and without overrides. */
	public ESValue getFromPropertyMap(String propertyName, int hash) { return properties.get(propertyName); }
	public Enumeration<String> getPropertyMapKeys() { return Collections.enumeration(new Vector<String>(properties.keySet())); }

	public ESValue getUnderlyingPropertyIfAvailable(String propertyName, int hash) throws EcmaScriptException {
		ESValue v = properties.get(propertyName);
		if (v != null) return v;
		return prototype == null ? null : prototype.getUnderlyingPropertyIfAvailable(propertyName, hash);
	}

	public ESValue getUnderlyingPropertyValue(String propertyName, int hash) throws EcmaScriptException {
		ESValue v = getUnderlyingPropertyIfAvailable(propertyName, hash);
		return v == null ? ESUndefined.theUndefined : v;
	}

	/** Names of the visible properties, own ones first, then the inherited ones. */
	public Enumeration getProperties() {
		Set<String> names = new LinkedHashSet<String>();
		for (String n : properties.keySet()) if (hidden == null || !hidden.contains(n)) names.add(n);
		if (prototype != null) for (Enumeration e = prototype.getProperties(); e.hasMoreElements();) names.add(e.nextElement().toString());
		return Collections.enumeration(names);
	}

	/** Names of all own properties, hidden ones included. */
	public Enumeration getAllProperties() { return getPropertyMapKeys(); }

	/** For-in over a direct enumerator yields the elements of getProperties() as values. */
	public boolean isDirectEnumerator() { return false; }

	public Enumeration getAllDescriptions() {
		Vector<ValueDescription> v = new Vector<ValueDescription>();
		for (Map.Entry<String, ESValue> e : properties.entrySet()) v.add(e.getValue().getDescription(e.getKey()));
		return v.elements();
	}

	// ---- conversion and calls

	public ESValue getDefaultValue() throws EcmaScriptException { return getDefaultValue(0); }

	/** ToPrimitive for objects: valueOf then toString, or the other way round for the string hint. */
	public ESValue getDefaultValue(int hint) throws EcmaScriptException {
		String[] order = hint == EStypeString ? new String[] { TOSTRINGstring, VALUEOFstring } : new String[] { VALUEOFstring, TOSTRINGstring };
		for (String name : order) {
			ESValue f = getPropertyIfAvailable(name, name.hashCode());
			if (f instanceof FunctionPrototype) {
				ESValue v = f.callFunction(this, EMPTY_ARRAY);
				if (v.isPrimitive()) return v;
			}
		}
		throw new TypeError("No default value for " + getESClassName());
	}

	public ESValue toESPrimitive(int hint) throws EcmaScriptException { return getDefaultValue(hint); }

	/** Calls the method functionName of this object; NoSuchMethodException when it has none. */
	public ESValue doIndirectCall(Evaluator evaluator, ESObject thisObject, String functionName, ESValue[] arguments)
			throws EcmaScriptException, NoSuchMethodException {
		ESValue f = getPropertyIfAvailable(functionName, functionName.hashCode());
		if (f == null) throw new NoSuchMethodException("No function '" + functionName + "' in " + getESClassName());
		return f.callFunction(thisObject, arguments);
	}

	/** Calls functionName found here or, failing that, along the rest of the scope chain. */
	public ESValue doIndirectCallInScope(Evaluator evaluator, ScopeChain previousScope, ESObject thisObject,
			String functionName, int hash, ESValue[] arguments) throws EcmaScriptException {
		ESValue f = getPropertyIfAvailable(functionName, hash);
		if (f == null) {
			if (previousScope == null) throw new EcmaScriptException("Function '" + functionName + "' is not defined");
			return previousScope.doIndirectCall(evaluator, functionName, hash, arguments);
		}
		return f.callFunction(thisObject, arguments);
	}

	// ---- freezing

	public void freeze() throws TypeError { frozen = true; freezing = false; }
	public boolean isFrozen() { return frozen; }
	public boolean isFreezing() { return freezing; }
	public void setIsFreezing() { freezing = true; }
	public boolean isExtensible() { return !frozen; }
}

package com.norlabex.pk.ecmas.extensions;

import java.util.HashMap;
import java.util.Map;

/**
 * Simply a base class used to store pre-fabricated class/types & constructor names, i.e.
 * these prefab types cannot be created by instantiating a TypeDefinition at run time (by using a ES constructor)
 * the GtEvaluator keeps this table as a baseline so that it can recognize these type names and forbid anyone to define them
 */
public class InternalObjectsLookUpTableBase {
	
	public interface Visitor {
		void visit(String esName, Class<?> jsPrototypeClass, boolean constructor);
	}
	
	/**
	 * prototypeClass is null for names added through add(String).
	 */
	private static class TypeDescriptor {
		public final Class<?> prototypeClass;
		public final boolean wrappedPrototype;
		public TypeDescriptor(Class<?> prototypeClass, boolean wrappedPrototype){
			this.prototypeClass = prototypeClass;
			this.wrappedPrototype = wrappedPrototype;
		}
	}
	
	/**
	 * Static and shared by all subclasses. Only add(String) locks it, so reads and the protected
	 * add run without that lock.
	 */
	protected final static Map<String, TypeDescriptor> ignorableTypes = new HashMap<String, TypeDescriptor>();
	
	/**
	 * Iteration order follows the HashMap, so visitors must not depend on it.
	 */
	public static void visit(Visitor visitor) {
		for (Map.Entry<String, TypeDescriptor> entry: ignorableTypes.entrySet()) {
			final TypeDescriptor value = entry.getValue();
			visitor.visit(entry.getKey(), value.prototypeClass, value.wrappedPrototype);
		}
	}

	public static boolean isIgnorable(String esName) {
		return ignorableTypes.containsKey(esName);
	}
	
	/**
	 * The check and the insert share one lock, so a name that is already present keeps its
	 * existing descriptor.
	 */
	public static void add(final String typename){
		synchronized (ignorableTypes) {
			if (!isIgnorable(typename))
				add(typename, null, false);
		}
	}
	
	/**
	 * Overwrites any existing entry for typename.
	 */
	protected static void add(String typename, Class<?> jsPrototypeClass, boolean wrappedPrototype) {
		ignorableTypes.put(typename, new TypeDescriptor(jsPrototypeClass, wrappedPrototype));
	}
}

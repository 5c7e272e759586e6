package com.norlabex.pk.ecmas.extensions.util;

import FESI.Data.BuiltinFunctionObject;
import FESI.Data.ESBoolean;
import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.GTMap;
import com.norlabex.pk.ecmas.common.IJSONCompatible;
import com.norlabex.pk.ecmas.extensions.DataGraphCallableObjectPrototype;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.ObjectTranslator;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Prototype for a GTMap.
 */
public class GTMapPrototype extends DataGraphCallableObjectPrototype implements IJSONCompatible {
	private static final long serialVersionUID = 3211324237674977288L;
	private final static ObjectTranslator objTrans =  new ObjectTranslator();

	/**
	 * Builds the master prototype and initializes it with the allowed methods.
	 * 
	 * @param evaluator
	 * @return
	 * @throws EcmaScriptException 
	 */
	public static GTMapPrototype createMasterPrototype(Evaluator evaluator) throws EcmaScriptException {
		// The functions are registered on the instance after it is built, because each one is an
		// inner object of the master prototype.
		GTMapPrototype masterPrototype =  new GTMapPrototype(evaluator);
		masterPrototype.registerFunctions(evaluator);
		return masterPrototype;
	}
	
	private GTMapPrototype(Evaluator evaluator) {
		super(evaluator.getObjectPrototype(), evaluator);
	}	
	
	/**
	 * Shared base for the map functions. It rejects any receiver that is not a GTMapPrototype with
	 * a TypeError, so the typed overload can assume a real map.
	 */
	private abstract static class GTMapFunctionObject extends BuiltinFunctionObject {
		private static final long serialVersionUID = -7018219145602453460L;

		private GTMapFunctionObject(Evaluator evaluator, String functionName, int length) {
			super(evaluator.getFunctionPrototype(), evaluator, functionName, length);
		}
		
		@Override
		public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException {
			if (thisObject instanceof GTMapPrototype) {
				return callFunction((GTMapPrototype)thisObject, arguments);
			} else {
				throw new TypeError("Function " + getFunctionName() + " can only be called on a GTMap object");
			}
		}
		
		protected abstract ESValue callFunction(GTMapPrototype thisObject, ESValue[] arguments) throws EcmaScriptException;
	}
	
	private void registerFunctions(Evaluator evaluator) throws EcmaScriptException {
		putFunction(new GTMapFunctionObject(evaluator, "clear", 0) {
			private static final long serialVersionUID = 6192551633485909229L;
			@Override
			protected ESValue callFunction(GTMapPrototype thisObject, ESValue[] arguments) throws EcmaScriptException {
				thisObject.clear();
				return ESUndefined.theUndefined;
			}
		});
		putFunction(new GTMapFunctionObject(evaluator, "containsKey", 0) {
			private static final long serialVersionUID = -4871585044397483881L;
			@Override
			protected ESValue callFunction(GTMapPrototype thisObject, ESValue[] arguments) throws EcmaScriptException {
				// GTMapPrototype.this is the master prototype the function was registered on, not
				// the receiver. Only the argument lookup runs on it; the map operation runs on
				// thisObject.
				ESValue key = GTMapPrototype.this.getArgumentAsESValue(arguments, 0);
				return thisObject.containsKey(key);
			}
		});
		putFunction(new GTMapFunctionObject(evaluator, "get", 0) {
			private static final long serialVersionUID = 3092167491639609476L;
			@Override
			protected ESValue callFunction(GTMapPrototype thisObject, ESValue[] arguments) throws EcmaScriptException {
				ESValue key = GTMapPrototype.this.getArgumentAsESValue(arguments, 0);
				return thisObject.get(key);
			}
		});
		putFunction(new GTMapFunctionObject(evaluator, "isEmpty", 0) {
			private static final long serialVersionUID = 2564688101989565890L;
			@Override
			protected ESValue callFunction(GTMapPrototype thisObject, ESValue[] arguments) throws EcmaScriptException {
				return thisObject.isEmpty();
			}
		});
		putFunction(new GTMapFunctionObject(evaluator, "keys", 0) {
			private static final long serialVersionUID = 4184472800402428202L;
			@Override
			protected ESValue callFunction(GTMapPrototype thisObject, ESValue[] arguments) throws EcmaScriptException {
				return thisObject.keys();
			}
		});
		putFunction(new GTMapFunctionObject(evaluator, "put", 0) {
			private static final long serialVersionUID = -5986542037305862045L;
			@Override
			protected ESValue callFunction(GTMapPrototype thisObject, ESValue[] arguments) throws EcmaScriptException {
				ESValue key = GTMapPrototype.this.getArgumentAsESValue(arguments, 0);
				ESValue value = GTMapPrototype.this.getArgumentAsESValue(arguments, 1);
				return thisObject.put(key, value);
			}
		});
		putFunction(new GTMapFunctionObject(evaluator, "putAll", 0) {
			private static final long serialVersionUID = -6889082583570365883L;
			@SuppressWarnings("rawtypes")
			@Override
			protected ESValue callFunction(GTMapPrototype thisObject, ESValue[] arguments) throws EcmaScriptException {
				ESValue mapToAdd = GTMapPrototype.this.getArgumentAsESValue(arguments, 0);
				// If the argument's Java object is a Map, this branch wins even when the argument
				// is itself a GTMap. Each key and value is then converted through the translator.
				Object innerJavaObject = mapToAdd.toJavaObject();
				if (innerJavaObject instanceof Map) {
					final Map thisMap = (Map)innerJavaObject;
					
					Iterator iter = thisMap.entrySet().iterator();
					while (iter.hasNext()) {
						Map.Entry curObj = (Map.Entry) iter.next();
						ESValue key = objTrans.toJavaScriptValue(thisObject.getEvaluator(), curObj.getKey());
						ESValue value = objTrans.toJavaScriptValue(thisObject.getEvaluator(), curObj.getValue());
						thisObject.put(key, value);
					}
				} else if (mapToAdd instanceof GTMapPrototype) {
					// A GTMap whose Java object is not a Map copies its ESValue entries as they
					// are, with no translation.
					thisObject.putAll((GTMapPrototype)mapToAdd);
				} else {
					// Anything else, including a plain script object, is rejected.
					throw new EcmaScriptException("putAll() must be provided a single argument of type GTMap");
				}
	
				return ESUndefined.theUndefined;
			}
		});
		putFunction(new GTMapFunctionObject(evaluator, "remove", 0) {
			private static final long serialVersionUID = 4985285214669465592L;
			@Override
			protected ESValue callFunction(GTMapPrototype thisObject, ESValue[] arguments) throws EcmaScriptException {
				ESValue key = GTMapPrototype.this.getArgumentAsESValue(arguments, 0);
				return thisObject.remove(key);
			}
		});
		putFunction(new GTMapFunctionObject(evaluator, "size", 0) {
			private static final long serialVersionUID = 4548164968568381309L;
			@Override
			protected ESValue callFunction(GTMapPrototype thisObject, ESValue[] arguments) throws EcmaScriptException {
				return thisObject.size();
			}
		});
		putFunction(new GTMapFunctionObject(evaluator, "values", 0) {
			private static final long serialVersionUID = -8060584741417216649L;
			@Override
			protected ESValue callFunction(GTMapPrototype thisObject, ESValue[] arguments) throws EcmaScriptException {
				return thisObject.values();
			}
		});
	}
	
	//the map we are wrapping
	private Map<ESValue, ESValue> map;

	public GTMapPrototype(ESObject prototype, Evaluator evaluator) {
		super(prototype, evaluator);

		// LinkedHashMap keeps insertion order, so keys(), values() and the property enumeration
		// list entries in the order keys were first put. Re-putting a key keeps its place. Lookups
		// rely on ESValue equals and hashCode.
		map = new LinkedHashMap<ESValue, ESValue>();
	}
	
	@Override
	public String getIdentifiableName() {
		return GTMap.getESClassname();
	}

	/**
	 * Removes all of the mappings from this map. The map will be empty after
	 * this call returns.
	 */
	private void clear() {
		map.clear();
	}

	/**
	 * Returns true if this map contains a mapping for the specified key.
	 * 
	 * @param key
	 * @return
	 */
	private ESBoolean containsKey(ESValue key) {
		return ESBoolean.makeBoolean(map.containsKey(key));
	}

	/**
	 * Returns the value to which the specified key is mapped, <br>
	 * or null if this map contains no mapping for the key.
	 * 
	 * @param key
	 * @return
	 */
	public ESValue get(ESValue key) {
		// A missing key gives ESNull, which cannot be told apart from a key mapped to ESNull. Use
		// containsKey to distinguish them.
		ESValue value = map.get(key);
		if (value == null) {
			value = ESNull.theNull;
		}
		return value;
	}

	/**
	 * Returns true if this map contains no key-value mappings.
	 * 
	 * @return
	 */
	private ESBoolean isEmpty() {
		return ESBoolean.makeBoolean(map.isEmpty());
	}

	/**
	 * Recieves any Collection, and returns the result as a GTList object
	 * 
	 * @param list
	 * @return
	 * @throws EcmaScriptException
	 */
	private ListDefinitionPrototype getAsGTList(Collection<ESValue> list) throws EcmaScriptException {
		// Builds a new list on every call, so it is a snapshot. Later changes to the map are not
		// reflected. A null collection yields an empty list.
		ListDefinitionPrototype listDef = (ListDefinitionPrototype) ((GtEvaluator) getEvaluator()).newGTList();
		if (list != null) {
			Iterator iter = list.iterator();
			while (iter.hasNext()) {
				listDef.add((ESValue) iter.next());
			}
		}
		return listDef;
	}

	/**
	 * Returns a GTList view of the keys contained in this map.
	 * 
	 * @return
	 * @throws EcmaScriptException
	 */
	private ListDefinitionPrototype keys() throws EcmaScriptException {
		return getAsGTList(map.keySet());
	}

	/**
	 * Associates the specified value with the specified key in this map.
	 * 
	 * @param key
	 * @param value
	 * @return
	 */
	public ESValue put(ESValue key, ESValue value) {
		// Returns the previous value, or ESNull when the key was new.
		ESValue replacedValue = map.put(key, value);
		if (replacedValue == null) {
			replacedValue = ESNull.theNull;
		}
		return replacedValue;
	}

	/**
	 * Copies all of the mappings from the specified map to this GT map.
	 * 
	 * @param mapToAdd
	 */
	private void putAll(GTMapPrototype mapToAdd) {
		// Shares the other map's ESValue instances; neither keys nor values are converted.
		// Existing keys take the other map's values.
		map.putAll(mapToAdd.map);
	}

	/**
	 * Removes the mapping for this key from this map if present.
	 * 
	 * @param key
	 * @return
	 */
	private ESValue remove(ESValue key) {
		// Returns the removed value, or ESNull when the key was absent.
		ESValue removedValue = map.remove(key);
		if (removedValue == null) {
			removedValue = ESNull.theNull;
		}
		return removedValue;
	}

	/**
	 * Returns the number of key-value mappings in this map.
	 * 
	 * @return
	 */
	public ESNumber size() {
		return ESNumber.valueOf(map.size());
	}

	/**
	 * Returns a GTList view of the values contained in this map.
	 * 
	 * @return
	 * @throws EcmaScriptException
	 */
	private ListDefinitionPrototype values() throws EcmaScriptException {
		return getAsGTList(map.values());
	}

	/**
	 * Used to allow easier access to keys() and values() when used as a property
	 * instead of a function.  It would appear that in JavaScript, order matters.
	 * So obj.keys()[x] is not the same as obj.keys[x] when the former is a 
	 * function, and the later is a property that returns a list.
	 * 
	 */
	@Override
	public ESValue getPropertyIfAvailable(String pName, int pHash) throws EcmaScriptException {
		// The hash is compared first as a cheap filter and the name check confirms it. This lets
		// obj.keys[0] and obj.values[0] work as properties and return a fresh list.
		if (pHash == GTMap.esIMkeysHash && pName.equals("keys")) {
			return keys();
		} else if (pHash == GTMap.esIMvaluesHash && pName.equals("values")) {
			return values();
		}
		return super.getPropertyIfAvailable(pName, pHash);
	}
	
	@Override
	public Enumeration getProperties() {
		// Enumerates the map's keys as ESValue objects, in insertion order, instead of ordinary
		// properties. Changing the map during enumeration makes next() throw
		// ConcurrentModificationException.
		return new KeysEnumeration(map.keySet());
	}
	private static class KeysEnumeration implements Enumeration {
		private Iterator<ESValue> keyIterator;
		public KeysEnumeration(Set<ESValue> keySet) {
			keyIterator = keySet.iterator();
		}
		@Override
		public boolean hasMoreElements() {
			return keyIterator.hasNext();
		}

		@Override
		public Object nextElement() {
			return keyIterator.next();
		}
	}

	@Override
	public int getJSONTypeOf() {
		return 5;
	}
}

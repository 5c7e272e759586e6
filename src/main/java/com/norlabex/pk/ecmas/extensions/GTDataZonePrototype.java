package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.DataZone;
import com.norlabex.common.bpd.base.DataZoneEntry;
import com.norlabex.common.bpd.base.NameValuePair;
import com.norlabex.pk.ecmas.common.IDataZone;
import com.norlabex.pk.ecmas.extensions.util.GTNameValuePairPrototype;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/** The GTDataZonePrototype object. Wraps a DataZone into an ESValue.
 */
public class GTDataZonePrototype extends ObjectDefinitionPrototype implements IDataZone {
	private static final long serialVersionUID = 7373437694675869191L;

	/** Mapping of plain (non-wildcard) keys to logical names */
	private final Map<String, String> dataZoneMap;

	/** The dataZone whose data is exposed by this class. */
	private DataZone dataZone;
   /**
    * Pattern uses identity equality, so replacement and removal of a wildcard key have to
    * match on the pattern text.
    */
   private Map<Pattern, String> wildcardMap = new HashMap<Pattern, String>();

	/**
	 * Entries come from the prototype's DataZone, not from the arguments.
	 */
	public GTDataZonePrototype(GTDataZoneConstructor fp, ESObject prototype, Evaluator evaluator, ESValue [] arguments) throws EcmaScriptException{
		super(fp, prototype, evaluator, arguments);
		dataZoneMap =  new HashMap<String, String>();

		dataZone = ((GTDataZonePrototype) prototype).getDataZone();

		DataZoneEntry[] dzEntries = dataZone.getDzEntries();
		// For a repeated plain key, the later entry overwrites the earlier one.
		for (int i = 0; i < dzEntries.length; ++i) {
			DataZoneEntry dzEntry = dzEntries[i];
			String key = dzEntry.getKey();
			String logicalName = dzEntry.getLogicalName();

			set(key, logicalName);
		}
	}

	private void set(String key, String logicalName) {
		if (key.contains("*")) {
			// Only '*' is translated; other characters keep their regex meaning. For example,
			// "order*" becomes "order.*", which matches "order" and "orderId".
			Pattern pattern = Pattern.compile(key.replaceAll("\\*", ".*"));
			for (Iterator<Pattern> it = wildcardMap.keySet().iterator(); it.hasNext();) {
				if (it.next().pattern().equals(pattern.pattern())) {
					it.remove();
				}
			}
			wildcardMap.put(pattern, logicalName);
		} else {
			dataZoneMap.put(key, logicalName);
		}
	}
	
	/**
	 * Template constructor. Both maps stay empty; only instances load the DataZone entries.
	 */
	public GTDataZonePrototype(ESObject prototype, Evaluator evaluator, DataZone objdef) {
		super(prototype, evaluator);
		dataZone = objdef;
		dataZoneMap =  new HashMap<String, String>();
	}


   /** Call object methods requested by the ESFramework.  
    * @param evaluator the evaluator
    * @param thisObject this user object
    * @param functionName name of the method to call
    * @param hashedName of the method to call
    * @param arguments the arguments and there values
    * @return the return value
    * @exception EcmaScriptException is thrown if an unrecoverable error occurs.
    */
	public ESValue callInstanceBuiltInMethod(Evaluator evaluator, ESObject thisObject, String functionName, int hashedName, ESValue[] arguments) throws EcmaScriptException {
		ESValue retval = ESUndefined.theUndefined;

		// The hash is compared first, and the name check guards against hash collisions.
		if (hashedName == DataZone.esIMsetLogicalNameHash && functionName.equals("setLogicalName")) {
			setLogicalNameForKey(arguments);
		} else if (hashedName == DataZone.esIMgetLogicalNameHash && functionName.equals("getLogicalName")) {
			retval = getLogicalNameForKey(arguments);
		} else if (hashedName == DataZone.esIMgetMappingsHash && functionName.equals("getMappings")) {
			retval = getMappings();
		} else {
			retval = super.callInstanceBuiltInMethod(evaluator, thisObject, functionName, hashedName, arguments);
		}
		
		return retval;
	}


	private void setLogicalNameForKey(ESValue[] arguments) {
		// Wrong argument count or types are ignored silently, with no error.
		if (arguments.length == 2 && arguments[0] != null && arguments[1] != null && 
			 arguments[0] instanceof ESString && arguments[1] instanceof ESString)
		{
			ESString key = (ESString) arguments[0];
			ESString logicalName = (ESString) arguments[1];

			setLogicalName(key.toString(), logicalName.toString());
		}
	}
	

	private ESValue getLogicalNameForKey(ESValue[] arguments) throws EcmaScriptException {
		ESValue retval = ESUndefined.theUndefined;

		// Wrong arguments return undefined rather than throwing.
		if (arguments.length == 1 && arguments[0] != null && arguments[0] instanceof ESString) {
			ESString key = (ESString) arguments[0];
			String logicalName = getLogicalName(key.toString());
			if (logicalName != null) {
				retval = new ESString(logicalName);
			}
		}

		return retval;
	}
	

	/**
	 * Plain entries are listed before wildcard entries. The order within each group follows
	 * HashMap iteration and is unspecified.
	 */
	private ESValue getMappings() throws EcmaScriptException {
		GtEvaluator gtEvaluator = (GtEvaluator) getEvaluator();
		List<GTNameValuePairPrototype> list = new LinkedList<GTNameValuePairPrototype>();
		
		addNamedEntriesToList(gtEvaluator, list);
		addWildcardEntriesToList(gtEvaluator, list);

		ListDefinitionPrototype listPrototype = (ListDefinitionPrototype) gtEvaluator.newGTList();
		listPrototype.addAll(list);
		return listPrototype;
	}


	private void addNamedEntriesToList(GtEvaluator gtEvaluator, List<GTNameValuePairPrototype> list) throws EcmaScriptException {
	   Set<Map.Entry<String, String>> entrySet = dataZoneMap.entrySet();
	   for (Map.Entry<String, String> entry : entrySet) {
	      GTNameValuePairPrototype pair = (GTNameValuePairPrototype) gtEvaluator.newBuiltInInstance(NameValuePair.getESClassname(), ESValue.EMPTY_ARRAY);
	      pair.name = entry.getKey();
	      pair.value = entry.getValue();

	      list.add(pair);
		}
	}

	private void addWildcardEntriesToList(GtEvaluator gtEvaluator, List<GTNameValuePairPrototype> list) throws EcmaScriptException {
	   Set<Map.Entry<Pattern, String>> entrySet = wildcardMap.entrySet();
	   for (Map.Entry<Pattern, String> entry : entrySet) {
	      GTNameValuePairPrototype pair = (GTNameValuePairPrototype) gtEvaluator.newBuiltInInstance(NameValuePair.getESClassname(), ESValue.EMPTY_ARRAY);
	      // Turns ".*" back into '*', so "order.*" is listed as "order*".
	      pair.name = entry.getKey().pattern().replaceAll("\\.\\*", "*");
	      pair.value = entry.getValue();

	      list.add(pair);
		}
	}


	/** Gets a logical name for an element based on its key; returns null if there is no mapping. */
	public String getLogicalName(String key) throws EcmaScriptException {
		// An exact key wins; wildcards are consulted only when there is no exact mapping.
		String logicalName = dataZoneMap.get(key.toString());
		if (logicalName == null) {
		   Set<Map.Entry<Pattern, String>> entrySet = wildcardMap.entrySet();
		   for (Map.Entry<Pattern, String> entry : entrySet) {
		      Pattern pattern = entry.getKey();
		      // matches() needs the whole key to match. For example, "order.*" matches "orderId"
		      // but not "myorderId".
		      if (pattern.matcher(key).matches()) {
		         // No two matching patterns are allowed because the behavior would be undefined    
		         if (logicalName != null) {
		            throw new EcmaScriptException("Multiple dataZone patterns match " + key);
		         }
		         logicalName = entry.getValue();
		      }
		   }
		}

      return logicalName;
	}


	/** Sets a logical name for an element based on its key; an empty name removes the mapping */
	public void setLogicalName(String key, String logicalName) {
		// An empty name removes both the exact entry and every wildcard pattern built from the
		// same key text.
		if (logicalName.equals("")) {
			dataZoneMap.remove(key);
			// Wildcard keys are stored as compiled patterns, so match on the pattern text
			String regex = key.replaceAll("\\*", ".*");
			for (Iterator<Pattern> it = wildcardMap.keySet().iterator(); it.hasNext();) {
				if (it.next().pattern().equals(regex)) {
					it.remove();
				}
			}
		} else {
	      set(key, logicalName);
		}
	}

	/**
	 * Returns the Java version of the DataZone object, enclosed in this user object.
	 * @return dz a Java object whose bpd name is "DataZone"
	 */
	public DataZone getDataZone() {
		return dataZone;
	}
}

/*
 * Gives JSON converters shared marker keys and a hook that lets a script object transform a field
 * value through its own method, named by a prefix plus the field name. getMethodNames collects the
 * object's method names so that remapValue can check membership before making the call.
 */
package com.norlabex.pk.ecmas.extensions.json;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.extensions.ObjectDefinitionPrototype;

import java.util.Collections;
import java.util.Set;

public abstract class AbstractJSONConverter {

	protected static final String JSON_TYPE = "____type";
	protected static final String JSON_LIST_ARRAY = "____listValues";
	protected static final String JSON_OID = "____oid";
	protected static final String JSON_OREF = "____oref";
	protected static final String VERB_SIGNATURE = "VerbSignature";
	protected static final String MAP_TYPE = "GTMap";
	protected static final String XML_ENCODED = "__XML_ENCODED";

	/**
	 * Objects that are not ObjectDefinitionPrototype yield an empty set, so remapValue then
	 * returns every property unchanged.
	 */
	protected Set<String> getMethodNames(ESObject toConvert) {
		Set<String> result;
		if (toConvert instanceof ObjectDefinitionPrototype) {
			ObjectDefinitionPrototype object = (ObjectDefinitionPrototype) toConvert;
			result = object.getAllMethodNames();
		} else {
			result = Collections.EMPTY_SET;
		}
		return result;
	}

	protected ESValue remapValue(ESObject toConvert, String instanceFieldName, Set<String> methodNames, ESValue property, String prefix) throws EcmaScriptException {
		ESValue mappedValue = property;
		String functionName = prefix + instanceFieldName;
		// For example, prefix "to" and field "name" call "toname" with arguments (property,
		// toConvert), and its result replaces the value.
		if (methodNames.contains(functionName)) {
			try {
				mappedValue = toConvert.doIndirectCall(toConvert.getEvaluator(), toConvert, functionName, new ESValue[] { property, toConvert });
			} catch (NoSuchMethodException e) {
				ShipsLog.out.asError("Expected to find method " + functionName);
			}
		}
		return mappedValue;
	}

}

/*
 * Creates and uses script maps backed by the type GT.Runtime.DefaultDocuments.GTObject. createMap
 * looks the type up through the Locator, gets its constructor from the evaluator as a session type
 * and constructs an empty instance. The get, put and keys helpers then work directly on that
 * instance's properties.
 */
package com.norlabex.pk.ecmas.extensions.util;

import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.ObjectDefinitionConstructor;
import com.norlabex.pk.ecmas.extensions.ObjectDefinitionPrototype;

import java.util.Enumeration;

/**
 * Utility class for creating and manipulating an instance of an application defined maps.
 *
 */

public class MapUtil {
	
	public static ObjectDefinitionPrototype createMap(GtEvaluator gtEvaluator) throws EcmaScriptException {
		TypeDefinition mapDefinition = Locator.getInstance().findQualifiedTypeDefinition("GT.Runtime.DefaultDocuments.GTObject");
		// Failing here turns a missing type into a script exception instead of a
		// NullPointerException further down.
		if(mapDefinition == null) {
			throw new EcmaScriptException("Can't find GT.Runtime.DefaultDocuments.GTObject for parameter and result map");
		}		
		ObjectDefinitionConstructor mapConstructor = (ObjectDefinitionConstructor) gtEvaluator.newSessionType(mapDefinition);
		// Constructed with a null this-object and no arguments, so the map starts with no
		// caller-supplied contents.
		return (ObjectDefinitionPrototype) mapConstructor.doConstruct(null, new ESValue[0]);
	}

	public static void callPut(ObjectDefinitionPrototype map, String fieldName, ESValue value) throws EcmaScriptException {
		// The property call takes the name together with its String hash; put and get both use
		// fieldName.hashCode so a value stored here is found again by callGet. A null name throws
		// NullPointerException.
		map.putProperty(fieldName, value, fieldName.hashCode());
	}

	public static ESValue callGet(ObjectDefinitionPrototype map, String fieldName) throws EcmaScriptException {
		return map.getProperty(fieldName, fieldName.hashCode());
	}

	public static Enumeration callKeys(ObjectDefinitionPrototype map) {
		return map.getProperties();
	}
	
}

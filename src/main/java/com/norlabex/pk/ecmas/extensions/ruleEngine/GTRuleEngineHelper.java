/*
 * Converts script fact objects into the rule engine's Java IRuleFact and IRuleFactField objects.
 * convertToJavaRuleFactList walks a script list, and createJavaRuleFact reads each fact's
 * properties, including its list of field objects and a metadata map. createJavaRuleFactField
 * reads each field's properties the same way. fetchSimpleESValue and fetchSimpleValue normalize
 * field values: they recurse into lists and nested fact objects, turn dates into epoch
 * milliseconds, and coerce numbers to the Java type named by the field type. A missing property,
 * or one of the wrong script type, is left null (false for isKey) instead of raising an error.
 */
package com.norlabex.pk.ecmas.extensions.ruleEngine;

import FESI.Data.ESBoolean;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Data.JSWrapper;

import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.extensions.ObjectDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.util.GTMapPrototype;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;
import com.soltedex.ruleEngine.runtime.IRuleFact;
import com.soltedex.ruleEngine.runtime.IRuleFactField;
import com.soltedex.ruleEngine.runtime.impl.RuleFact;
import com.soltedex.ruleEngine.runtime.impl.RuleFactField;

import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GTRuleEngineHelper {
	
	// Fact fields
	private static String fact_entityType = "entityType";
	/**
	 * Property names looked up on script fact objects; the metaData name is shared with field
	 * objects.
	 */
	private static String fact_factType = "factType";
	private static String fact_fieldList = "fieldList";
	private static String fact_runtimePath = "runtimePath";
	private static String fact_metaData = "metaData";

	// Field fields
	private static String field_fieldName = "fieldName";
	private static String field_fieldType = "fieldType";
	private static String field_fieldValue = "fieldValue";
	private static String field_isKey = "isKey";
	private static String field_metaData = "metaData";

	/**
	 * Number types fetchNumberValue can coerce to; Date values are kept as a long of epoch
	 * milliseconds.
	 */
	private static enum PrimitiveNumberTypes {
		Integer, Long, Float, Double, Date
	};

		
	/**
	 * Convert ES list of rule facts to Java list of rule facts
	 * @param esRuleFactsList ListDefinitionPrototype
	 * @return List<IRuleFact>
	 */
	public static List<IRuleFact> convertToJavaRuleFactList(ListDefinitionPrototype esRuleFactsList) {
		List<IRuleFact> javaRuleFactsList = new ArrayList<IRuleFact>();
		// Output keeps input order. Every item must be an ObjectDefinitionPrototype, or the cast
		// throws ClassCastException.
		for (int i = 0; i < esRuleFactsList.size(); i++) {
			ESValue object = esRuleFactsList.getItem(i);			
			IRuleFact ruleFact = createJavaRuleFact((ObjectDefinitionPrototype) object);
			javaRuleFactsList.add(ruleFact);
		}
		return javaRuleFactsList;
	}
	
	
	/**
	 * Create the Java IRuleFact from the ES object
	 * @param esRuleFact ObjectDefinitionPrototype
	 * @return IRuleFact
	 */
	private static IRuleFact createJavaRuleFact(ObjectDefinitionPrototype esRuleFact) {
		String factType = null;
		String entityType = null;
		String runtimePath = null;
		
		Map<String, ESValue> fieldsMap = esRuleFact.getFieldsAsMap();
		
		ESValue esFactType = fieldsMap.get(fact_factType);
		// Non-string values are ignored, leaving the corresponding RuleFact argument null.
		if ((esFactType != null) && (esFactType instanceof ESString)) {
			factType = esFactType.toString();
		}
		ESValue esEntityType = fieldsMap.get(fact_entityType);
		if ((esEntityType != null) && (esEntityType instanceof ESString)) {
			entityType = esEntityType.toString();
		}
		ESValue esRuntimePath = fieldsMap.get(fact_runtimePath);
		if ((esRuntimePath != null) && (esRuntimePath instanceof ESString)) {
			runtimePath = esRuntimePath.toString();
		}
		
		// The fact is built from the three strings first, and fields and metadata are added to it
		// afterwards.
		IRuleFact fact = new RuleFact(entityType, factType, runtimePath);
		
		// Retrieve fields list
		ESValue esFieldListValue = fieldsMap.get(fact_fieldList);
		if (esFieldListValue != null && esFieldListValue instanceof ListDefinitionPrototype) {
			ListDefinitionPrototype esFieldList = (ListDefinitionPrototype) esFieldListValue;
			
			for (int i = 0; i < esFieldList.size(); i++) {
				ESValue esFactField = esFieldList.getItem(i);
				// Each entry of fieldList must be an ObjectDefinitionPrototype, or the cast fails.
				IRuleFactField javaFactField = createJavaRuleFactField((ObjectDefinitionPrototype) esFactField);
				fact.addField(javaFactField);
			}
		}
		
		// Retrieve metadata map
		ESValue esMetadataMapValue = fieldsMap.get(fact_metaData);
		if ((esMetadataMapValue != null) && (esMetadataMapValue instanceof GTMapPrototype)) {
			GTMapPrototype esMetadataMap = (GTMapPrototype) esMetadataMapValue;
			Map<String, String> javaMetadataMap = createMetadataMap(esMetadataMap);	
			// putAll merges into the fact's own metadata map, overwriting any keys it already
			// holds.
			fact.getMetadata().putAll(javaMetadataMap);
		}
		
		return fact;
	}
	
	
	/**
	 * Create Java IRuleFactField from the ES object
	 * @param esRuleFactField
	 * @return IRuleFactField
	 */
	private static IRuleFactField createJavaRuleFactField(ObjectDefinitionPrototype esRuleFactField) {
		String fieldName = null;
		String fieldType = null;
		Object fieldValue = null;
		boolean isKey = false;
		
		Map<String, ESValue> fieldMap = esRuleFactField.getFieldsAsMap();
		
		ESValue esFieldName = fieldMap.get(field_fieldName);
		if ((esFieldName != null) && (esFieldName instanceof ESString)) {
			fieldName = esFieldName.toString();
		}
		ESValue esFieldType = fieldMap.get(field_fieldType);
		if ((esFieldType != null) && (esFieldType instanceof ESString)) {
			fieldType = esFieldType.toString();
		}
		
		ESValue esFieldValue = fieldMap.get(field_fieldValue);
		if (esFieldValue != null) {
			// fieldType is read before the value because the conversion uses it. For example, the
			// number 5 with fieldType "Double" becomes 5.0, and with "Integer" it becomes 5.
			fieldValue = fetchSimpleESValue(esFieldValue, fieldType);
				
		}
		
		ESValue esFieldIsKey = fieldMap.get(field_isKey);
		// Only a script boolean is honoured; a string such as "true" leaves isKey false.
		if ((esFieldIsKey != null) && (esFieldIsKey instanceof ESBoolean)) {
			ESBoolean esIsKey = (ESBoolean)esFieldIsKey;
			isKey = esIsKey.booleanValue();
		}
		
		IRuleFactField javaRuleFactField = new RuleFactField(fieldName, fieldValue, fieldType, isKey);

		// Retrieve metadata map
		ESValue esMetadataMapValue = fieldMap.get(field_metaData);
		if ((esMetadataMapValue != null) && (esMetadataMapValue instanceof GTMapPrototype)) {
			GTMapPrototype esMetadataMap = (GTMapPrototype) esMetadataMapValue;
			Map<String, String> javaMetadataMap = createMetadataMap(esMetadataMap);	
			
			javaRuleFactField.getMetadata().putAll(javaMetadataMap);
		}
		
		return javaRuleFactField;
	}
	
	
	/**
	 * Undefined becomes null, and numbers are coerced by fetchNumberValue using ouputDataType.
	 * Anything else is first turned into a Java object: lists go through fetchSimpleValue, dates
	 * become epoch milliseconds, and a script fact object becomes a nested IRuleFact. Any other
	 * value is returned as toJavaObject produced it. The fact-object check looks at the script
	 * value, not at the Java object.
	 */
	private static Object fetchSimpleESValue(ESValue returnValue, String ouputDataType) {
		Object fieldValue;
		if (returnValue instanceof ESUndefined) {
			fieldValue = null;
		} else if (returnValue.isNumberValue()) {
			fieldValue = fetchNumberValue(ouputDataType, returnValue);
		} else {
			fieldValue = returnValue.toJavaObject();
			if (fieldValue instanceof List)
				fieldValue = fetchSimpleValue(fieldValue, ouputDataType);
			else if (fieldValue instanceof Date) {
				final Date date = (Date) fieldValue;
				fieldValue = date.getTime();
			} else if (returnValue instanceof ObjectDefinitionPrototype) {
				IRuleFact ruleFact = createJavaRuleFact(  (ObjectDefinitionPrototype) returnValue);
				fieldValue = ruleFact;
			} 
			
		}
		return fieldValue;
	}
	
	/**
	 * Returns null for null input and leaves plain Java objects as they are. Lists are rebuilt
	 * element by element, with each element's type chosen by position. For example, "List{Integer,
	 * Double}" gives the first element "Integer" and the second "Double", after trimming. A third
	 * element gets "", so a number there falls back to Long. Script values and JSWrapper objects
	 * go back through fetchSimpleESValue, so the two methods recurse into each other.
	 */
	public static Object fetchSimpleValue(Object returnValue, String ouputDataType) {
		Object objectValue = null;
		if (returnValue != null) {
			if (returnValue instanceof List) {
				List returnValueList = (List) returnValue;
				List resultList = new ArrayList();
				Object fieldValue = null;
				// element types come from the {...} part of the output type
				final String[] elementTypes = getListTypes(ouputDataType);
				int i = 0;
				String elementType;
				for (Object object : returnValueList) {
					elementType = "";
					if (elementTypes != null && elementTypes.length > i) {
						elementType = elementTypes[i].trim();
					}

					fieldValue = fetchSimpleValue(object, elementType);
					resultList.add(fieldValue);
					i++;
				}
				objectValue = resultList;
			} else if (returnValue instanceof Date) {
				Date date = (Date) returnValue;
				objectValue = date.getTime();
			} else if (returnValue instanceof ESValue) {

				objectValue = fetchSimpleESValue((ESValue) returnValue, ouputDataType);
			} else if (returnValue instanceof JSWrapper) {
				objectValue = fetchSimpleESValue(((JSWrapper) returnValue).getESObject(), ouputDataType);
			} else {
				objectValue = returnValue;
			}
		}
		return objectValue;
	}
	
	/**
	 * Splits the text between the first "{" and the first "}" on commas. For example,
	 * "List{Integer,Long}" gives ["Integer","Long"]. A leading "{" is rejected because beginIndex
	 * must be above 0, so "{Integer}" yields null, as do null or brace-less types.
	 */
	private static String[] getListTypes(final String ouputDataType) {
		if (ouputDataType == null)
			return null;
		final int beginIndex = ouputDataType.indexOf("{");
		final int endIndex = ouputDataType.indexOf("}");
		if (beginIndex > 0 && endIndex > 0 && beginIndex < endIndex)
			return ouputDataType.substring(beginIndex + 1, endIndex).split(",");
		else
			return null;
	}
	
	
	/**
	 * valueOf throws for a null or unrecognised type name such as "", and the type then falls back
	 * to Long. If reading the number throws, the error is logged and null is returned.
	 */
	private static Object fetchNumberValue(String fieldType, ESValue esValue) {
		Object val = null;
		PrimitiveNumberTypes pTypes;
		try {
			pTypes = PrimitiveNumberTypes.valueOf(fieldType);
		} catch (final Exception e) {
			ShipsLog.out.asError(e.getMessage());
			e.printStackTrace();
			pTypes = PrimitiveNumberTypes.Long;
		}

		try {
			switch (pTypes) {
			case Integer:
				// Narrowing from long wraps values outside int range; 2147483648 becomes
				// -2147483648.
				val = (int) esValue.longValue();
				break;
			case Long:
				val = esValue.longValue();
				break;
			case Float:
				val = (float) esValue.doubleValue();
				break;
			case Double:
				val = esValue.doubleValue();
				break;
			case Date:
				val = esValue.longValue();
				break;
			default:
				// actually should never come here...
				val = esValue.longValue();
			}

		} catch (final Exception e) {
			ShipsLog.out.asError(e.getMessage());
			e.printStackTrace();
		}
		return val;
	}
	
	/**
	 * Every property key of the map is copied as a string. Values that are not script strings are
	 * stored as null rather than skipped.
	 */
	private static Map<String, String> createMetadataMap(GTMapPrototype esMap) {
		Map<String, String> javaMap = new HashMap<String, String>();
		
		Enumeration<ESString> keys = esMap.getProperties();
		while (keys.hasMoreElements()) {
			ESString key = keys.nextElement();
			ESValue value = esMap.get(key);
			
			String valueObj = null;
			if ((value != null) && (value instanceof ESString)) {
				valueObj = value.toString();
			}
			javaMap.put(key.toString(), valueObj);
		}
		
		return javaMap;
	}
	

}

/*
 * Carries one named, typed value of a fact and whether it is a key; name, value, type and key flag
 * are fixed at construction, while the metadata map is handed out as is, so callers can fill it.
 */
package com.soltedex.ruleEngine.runtime.impl;

import com.soltedex.ruleEngine.runtime.IRuleFactField;

import java.util.HashMap;
import java.util.Map;

public class RuleFactField implements IRuleFactField
{
	private final String fieldName;
	private final Object fieldValue;
	private final String fieldType;
	private final boolean isKey;
	private final Map<String, String> metadata = new HashMap<String, String>();

	public RuleFactField(String fieldName, Object fieldValue, String fieldType, boolean isKey)
	{
		this.fieldName = fieldName;
		this.fieldValue = fieldValue;
		this.fieldType = fieldType;
		this.isKey = isKey;
	}

	public String getFieldName() { return fieldName; }
	public Object getFieldValue() { return fieldValue; }
	public String getFieldType() { return fieldType; }
	public boolean getIsKey() { return isKey; }
	public Map<String, String> getMetadata() { return metadata; }
}

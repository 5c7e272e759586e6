/*
 * Holds one fact as an entity type, fact type, runtime path and an ordered list of fields, which
 * the rule engine reads through getField when testing conditions and resolving action arguments.
 */
package com.soltedex.ruleEngine.runtime.impl;

import com.soltedex.ruleEngine.runtime.IRuleFact;
import com.soltedex.ruleEngine.runtime.IRuleFactField;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RuleFact implements IRuleFact
{
	private final String entityType;
	private final String factType;
	private final String runtimePath;
	private final List<IRuleFactField> fields = new ArrayList<IRuleFactField>();
	private final Map<String, String> metadata = new HashMap<String, String>();

	public RuleFact(String entityType, String factType, String runtimePath)
	{
		this.entityType = entityType;
		this.factType = factType;
		this.runtimePath = runtimePath;
	}

	public String getEntityType() { return entityType; }
	public String getFactType() { return factType; }
	public String getRuntimePath() { return runtimePath; }
	/**
	 * Returns the list itself, so fields added through addField show up in it.
	 */
	public List<IRuleFactField> getFields() { return fields; }
	public Map<String, String> getMetadata() { return metadata; }

	public void addField(IRuleFactField field)
	{
		fields.add(field);
	}

	/**
	 * Scans the fields in insertion order and returns the first whose name equals fieldName, so
	 * with duplicate names the earlier field wins; a field with a null name never matches, and a
	 * miss or a null fieldName gives null.
	 */
	public IRuleFactField getField(String fieldName)
	{
		for (IRuleFactField field : fields)
		{
			if (field.getFieldName() != null && field.getFieldName().equals(fieldName))
			{
				return field;
			}
		}
		return null;
	}
}

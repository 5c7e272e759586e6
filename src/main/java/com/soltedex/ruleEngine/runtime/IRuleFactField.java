/*
 * Field of an IRuleFact: its name, value, type and key flag, plus free string metadata.
 */
package com.soltedex.ruleEngine.runtime;

import java.util.Map;

/**
 * A field of a fact.
 */
public interface IRuleFactField
{
	public String getFieldName();

	public Object getFieldValue();

	public String getFieldType();

	public boolean getIsKey();

	public Map<String, String> getMetadata();
}

package com.soltedex.ruleEngine.runtime;

import java.util.List;
import java.util.Map;

/**
 * A fact the rules are evaluated over: an entity of a type with fields.
 */
public interface IRuleFact
{
	public String getEntityType();

	public String getFactType();

	public String getRuntimePath();

	public List<IRuleFactField> getFields();

	public void addField(IRuleFactField field);

	/**
	 * @return the field with the name, or null
	 */
	public IRuleFactField getField(String fieldName);

	public Map<String, String> getMetadata();
}

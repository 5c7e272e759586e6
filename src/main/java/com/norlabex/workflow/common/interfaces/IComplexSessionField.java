package com.norlabex.workflow.common.interfaces;

import FESI.Data.ESValue;

import java.util.Map;

/**
 * A session field of named session fields.
 */
public interface IComplexSessionField
{
	public void addSessionField(String name, SessionField field);

	/**
	 * @return the field with the name, or null
	 */
	public ESValue getPropertyIfAvailable(String name, int hash);

	public Map<String, SessionField> getSessionFields();

	/**
	 * @param name the name of the outer element
	 * @param withTypes whether each simple value carries its xsi:type
	 * @param sessionId written as the attribute sessionId when not null
	 * @return the field as XML
	 */
	public String toXML(String name, boolean withTypes, String sessionId);
}

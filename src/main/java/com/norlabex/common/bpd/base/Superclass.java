package com.norlabex.common.bpd.base;

import com.norlabex.common.bpd.interfaces.ITypeDefinition;

/**
 * Definition element <code>Superclass</code> of the business process model.
 */
public class Superclass extends Definition
{
	private RecordDefinition object;
	private RecordDefinition recordDefinition;

	/**
	 * @return the type this reference was resolved to, or null before it is resolved
	 */
	public ITypeDefinition getITypeDefinition()
	{
		return (ITypeDefinition) object;
	}

	public <T> T getObject()
	{
		return (T) object;
	}

	/**
	 * @return the record this reference was resolved to (as setObject sets it), else the record
	 *         read with it
	 */
	public RecordDefinition getRecordDefinition()
	{
		return object != null ? object : recordDefinition;
	}

	public void setObject(RecordDefinition value)
	{
		this.object = value;
	}
}

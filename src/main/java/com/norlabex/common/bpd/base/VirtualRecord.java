package com.norlabex.common.bpd.base;

/**
 * Definition element <code>VirtualRecord</code> of the business process model. Scripts know the type
 * as <code>GTVirtualRecord</code>; the <code>es…Hash</code> constants are the hashes of the method, static
 * method, field and constant names its script object dispatches on.
 */
public class VirtualRecord extends com.norlabex.common.bpd.implementation.ObjectDefinition
{
	private static final String esClassname = "GTVirtualRecord";
	public static final int esIMgetInstanceHash = "getInstance".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}

	private RecordDefinitionReference recordDefinitionReference;
	private VirtualField[] virtualFields;

	public RecordDefinitionReference getRecordDefinitionReference()
	{
		return recordDefinitionReference;
	}

	public VirtualField[] getVirtualFields()
	{
		return virtualFields;
	}
}

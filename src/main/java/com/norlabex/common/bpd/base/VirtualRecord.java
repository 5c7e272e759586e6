package com.norlabex.common.bpd.base;

/**
 * Definition element <code>VirtualRecord</code> of the business process model.
 */
public class VirtualRecord extends TypeDefinition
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

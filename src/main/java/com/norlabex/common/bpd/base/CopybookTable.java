package com.norlabex.common.bpd.base;

/**
 * Definition element <code>CopybookTable</code> of the business process model.
 */
public class CopybookTable extends TypeDefinition
{
	private static final String esClassname = "GTCobolCopybookTable";

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}

	private FieldDefinitionReference dependingOn;
	private String dependingPath;
	private int occursSize;
	private RecordDefinitionReference[] recordTypes;

	public FieldDefinitionReference getDependingOn()
	{
		return dependingOn;
	}

	public String getDependingPath()
	{
		return dependingPath;
	}

	public int getOccursSize()
	{
		return occursSize;
	}

	public RecordDefinitionReference getRecordType(int index)
	{
		return recordTypes[index];
	}
}

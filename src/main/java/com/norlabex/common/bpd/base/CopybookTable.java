package com.norlabex.common.bpd.base;

/**
 * Definition element <code>CopybookTable</code> of the business process model. Scripts know the type
 * as <code>GTCobolCopybookTable</code>; the <code>es…Hash</code> constants are the hashes of the method, static
 * method, field and constant names its script object dispatches on.
 */
public class CopybookTable extends ListDefinition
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
}

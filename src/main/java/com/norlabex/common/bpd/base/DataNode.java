/*
 * Holds a data node's id, sector, record definition reference, condition and condition parameters,
 * plus a builtIn flag.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>DataNode</code> of the business process model.
 */
public class DataNode extends Definition
{
	private boolean builtIn;
	private String condition;
	private ConditionParameters conditionParameters;
	private int id;
	/**
	 * A RecordDefinitionReference element decapitalises to recordDefinitionReference, which
	 * isNamed does not match, so the converter fills this field only by type while it is still
	 * empty.
	 */
	private RecordDefinitionReference recordDef;
	private int sector;

	public boolean getBuiltIn()
	{
		return builtIn;
	}

	public String getCondition()
	{
		return condition;
	}

	public ConditionParameters getConditionParameters()
	{
		return conditionParameters;
	}

	public int getId()
	{
		return id;
	}

	public RecordDefinitionReference getRecordDef()
	{
		return recordDef;
	}

	public int getSector()
	{
		return sector;
	}
}

package com.norlabex.common.bpd.base;

/**
 * Definition element <code>FieldSelection</code> of the business process model.
 */
public class FieldSelection extends Definition
{
	private DatabaseObject object;
	private int recordNameHash;
	private RequiredField[] requiredFields;

	public int getNumberRequiredFields()
	{
		return requiredFields == null ? 0 : requiredFields.length;
	}

	/**
	 * @return the database object this selection reads, as set with setObject
	 */
	public RecordDefinition getRecordDefinition()
	{
		return object;
	}

	public int getRecordNameHash()
	{
		return recordNameHash;
	}

	public RequiredField getRequiredField(int index)
	{
		return requiredFields[index];
	}

	public RequiredField[] getRequiredFields()
	{
		return requiredFields;
	}

	public void setObject(DatabaseObject value)
	{
		this.object = value;
	}

	public void setRequiredFields(RequiredField[] value)
	{
		this.requiredFields = value;
	}
}

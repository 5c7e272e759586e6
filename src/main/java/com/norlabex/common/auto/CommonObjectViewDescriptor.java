package com.norlabex.common.auto;

/**
 * What every object view descriptor holds: the record it shows, the form properties it is laid out
 * with, the field of the parent view it stands for, and that parent.
 */
public abstract class CommonObjectViewDescriptor implements ICommonObjectView
{
	protected ICommonRecordDescriptor recordDescriptor;
	protected CommonFormProperties commonProperties;
	protected String objectFieldName;
	protected ICommonObjectView parent;

	public ICommonRecordDescriptor getRecordDescriptor()
	{
		return recordDescriptor;
	}

	public void setRecordDescriptor(ICommonRecordDescriptor recordDescriptor)
	{
		this.recordDescriptor = recordDescriptor;
	}

	public CommonFormProperties getCommonProperties()
	{
		return commonProperties;
	}

	public String getObjectFieldName()
	{
		return objectFieldName;
	}

	public void setObjectFieldName(String objectFieldName)
	{
		this.objectFieldName = objectFieldName;
	}

	/**
	 * Brings the view up to date with its definition; subclasses that can change extend it.
	 * 
	 * @return whether the view changed: the common part never changes
	 */
	public boolean validateView()
	{
		return false;
	}

	public ICommonObjectView getParent()
	{
		return parent;
	}

	public void setParent(ICommonObjectView parent)
	{
		this.parent = parent;
	}
}

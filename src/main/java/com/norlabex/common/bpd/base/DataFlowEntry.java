/*
 * Records a source side and a target side of a data transfer: the source as a FromField with a
 * field reference or literal value, or through fromThis and fromPluginContext, and the target as a
 * ToField or through toThis and toPluginContext.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>DataFlowEntry</code> of the business process model.
 */
public class DataFlowEntry extends Definition
{
	private DataFlowEntry.FromField fromField;
	private boolean fromPluginContext;
	private boolean fromThis;
	private DataFlowEntry.ToField toField;
	private boolean toPluginContext;
	private boolean toThis;

	/**
	 * Non-static, so each instance keeps its enclosing entry; the converter builds it from a
	 * FromField child with the entry as outer instance, also for subclasses such as DataFlow, and
	 * skips the synthetic this$ field when assigning children.
	 */
	public class FromField
	{
		private FieldDefinitionReference field;
		private ParameterAssignment literalValue;

		public FieldDefinitionReference getField()
		{
			return field;
		}

		public ParameterAssignment getLiteralValue()
		{
			return literalValue;
		}

		public void setField(FieldDefinitionReference value)
		{
			this.field = value;
		}

		public void setLiteralValue(ParameterAssignment value)
		{
			this.literalValue = value;
		}
	}

	/**
	 * Built the same way from a ToField child; its decapitalised name toField puts it into the
	 * entry's field by name.
	 */
	public class ToField
	{
		private FieldDefinitionReference field;

		public FieldDefinitionReference getField()
		{
			return field;
		}

		public void setField(FieldDefinitionReference value)
		{
			this.field = value;
		}
	}

	public DataFlowEntry.FromField getFromField()
	{
		return fromField;
	}

	public boolean getFromPluginContext()
	{
		return fromPluginContext;
	}

	public boolean getFromThis()
	{
		return fromThis;
	}

	public DataFlowEntry.ToField getToField()
	{
		return toField;
	}

	public boolean getToPluginContext()
	{
		return toPluginContext;
	}

	public boolean getToThis()
	{
		return toThis;
	}

	public void setFromField(DataFlowEntry.FromField value)
	{
		this.fromField = value;
	}

	public void setFromThis(boolean value)
	{
		this.fromThis = value;
	}

	public void setToField(DataFlowEntry.ToField value)
	{
		this.toField = value;
	}
}

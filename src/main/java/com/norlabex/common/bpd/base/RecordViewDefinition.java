package com.norlabex.common.bpd.base;

/**
 * Definition element <code>RecordViewDefinition</code> of the business process model.
 */
public class RecordViewDefinition extends ViewDefinition
{
	private FieldView[] fieldViews;
	private RecordDefinitionReference recordDefinitionRef;
	private TreeNodeRenderer renderer;

	public FieldView[] getFieldViews()
	{
		return fieldViews;
	}

	public TreeNodeRenderer getRenderer()
	{
		return renderer;
	}

	public void setRecordDefinitionRef(RecordDefinitionReference value)
	{
		this.recordDefinitionRef = value;
	}
}

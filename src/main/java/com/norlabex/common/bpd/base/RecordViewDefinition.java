package com.norlabex.common.bpd.base;

/**
 * Definition element <code>RecordViewDefinition</code> of the business process model.
 */
public class RecordViewDefinition extends ViewDefinition
{
	private FieldView[] fieldViews;
	private TreeNodeRenderer renderer;

	public FieldView[] getFieldViews()
	{
		return fieldViews;
	}

	public TreeNodeRenderer getRenderer()
	{
		return renderer;
	}
}

package com.norlabex.common.bpd.base;

/**
 * Definition element <code>ListViewDefinition</code> of the business process model.
 */
public class ListViewDefinition extends RecordViewDefinition
{
	private RecordViewDefinition contentObjectView;

	public RecordViewDefinition getContentObjectView()
	{
		return contentObjectView;
	}
}

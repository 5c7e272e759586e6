/*
 * Describes how one field appears in a view: the field's name and index, whether it is a class
 * field, a record view definition reference and a tree node renderer. Every member is read-only in
 * this class.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>FieldView</code> of the business process model.
 */
public class FieldView extends Definition
{
	private int fieldIndex;
	private String fieldName;
	private boolean isClassField;
	private RecordViewDefinitionReference recordViewDefinitionReference;
	private TreeNodeRenderer renderer;

	public int getFieldIndex()
	{
		return fieldIndex;
	}

	public String getFieldName()
	{
		return fieldName;
	}

	public boolean getIsClassField()
	{
		return isClassField;
	}

	public RecordViewDefinitionReference getRecordViewDefinitionReference()
	{
		return recordViewDefinitionReference;
	}

	public TreeNodeRenderer getRenderer()
	{
		return renderer;
	}
}

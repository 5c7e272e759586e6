/*
 * Describes a view of a type: its list columns, a list definition reference, a record definition
 * reference and two flags; the columns live in one array that grows by one slot for each add.
 */
package com.norlabex.common.bpd.base;

import com.norlabex.common.bpd.interfaces.IListColumn;
import com.norlabex.common.bpd.interfaces.IViewDefinition;

/**
 * Definition element <code>ViewDefinition</code> of the business process model.
 */
public class ViewDefinition extends TypeDefinition implements IViewDefinition
{
	private IListColumn[] IListColumns;
	private boolean isDummy;
	private ListColumn[] listColumns;
	private ListDefinitionReference listDefinitionReference;
	private boolean modifyIndex;
	private ReferenceByScope recordDefinitionRef;

	public void addListColumn(ListColumn value)
	{
		// Each call copies into a new array one longer, so adding n columns copies O(n²) entries;
		// starting from null, the first add makes a one-slot array, and order and duplicates are
		// kept.
		ListColumn[] grown = new ListColumn[listColumns == null ? 1 : listColumns.length + 1];
		if (listColumns != null)
		{
			System.arraycopy(listColumns, 0, grown, 0, listColumns.length);
		}
		grown[grown.length - 1] = value;
		listColumns = grown;
	}

	public IListColumn getIListColumn(int index)
	{
		// Reads listColumns through the interface type; an index outside 0 to
		// getNumberListColumns()-1 throws, and so does any index before the first add, while the
		// array is still null.
		return listColumns[index];
	}

	public boolean getIsDummy()
	{
		return isDummy;
	}

	public ListColumn getListColumn(int index)
	{
		return listColumns[index];
	}

	public ListColumn[] getListColumns()
	{
		return listColumns;
	}

	public ListDefinitionReference getListDefinitionReference()
	{
		return listDefinitionReference;
	}

	public boolean getModifyIndex()
	{
		return modifyIndex;
	}

	public int getNumberListColumns()
	{
		// A null array counts as zero columns, so this gives 0 before any add and 3 after three
		// adds.
		return listColumns == null ? 0 : listColumns.length;
	}

	public ReferenceByScope getRecordDefinitionRef()
	{
		return recordDefinitionRef;
	}

	public void setListDefinitionReference(ListDefinitionReference value)
	{
		this.listDefinitionReference = value;
	}

	/**
	 * Takes only a record definition reference, although the field has the wider ReferenceByScope
	 * type.
	 */
	public void setRecordDefinitionRef(RecordDefinitionReference value)
	{
		this.recordDefinitionRef = value;
	}
}

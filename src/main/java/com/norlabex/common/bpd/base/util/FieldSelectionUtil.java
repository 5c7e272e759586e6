package com.norlabex.common.bpd.base.util;

import com.norlabex.common.bpd.base.FieldSelection;
import com.norlabex.common.bpd.base.RecordDefinition;

/**
 * Definition element <code>FieldSelectionUtil</code> of the business process model.
 */
public class FieldSelectionUtil
{

	/**
	 * @return the name of the table a field selection reads: the name of its database object, else
	 * the selection's own name
	 */
	public static String getTableName(FieldSelection selection)
	{
		RecordDefinition table = selection.getRecordDefinition();
		return table != null && table.getName() != null ? table.getName() : selection.getName();
	}
}

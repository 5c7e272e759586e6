/*
 * Gives the table and field parts of a parsed dictionary name.
 */
package com.norlabex.common.tpl.parser.interfaces;

/**
 * A parsed TABLE.FIELD name.
 */
public interface IDictionaryName
{
	public String getTableName();

	public String getFieldName();

	public String getOriginalFieldName();
}

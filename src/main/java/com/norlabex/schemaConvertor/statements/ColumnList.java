package com.norlabex.schemaConvertor.statements;

/**
 * The columns a select statement reads.
 */
public class ColumnList extends NameList
{
}

/*
 * Defines the contract for a parsed condition that can be evaluated against a template context or
 * a table row, and rendered as fetch-condition text through a PlaceholderString. The join and
 * outer-join members let a condition be narrowed to the tables given and marked for outer joins.
 */
package com.norlabex.pk.tpl.types.conditions;

import com.norlabex.common.tpl.parser.interfaces.IParsedCondition;
import com.norlabex.pk.tpl.dictionary.ITableRow;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.TplException;

import java.util.Collection;

public interface ICondition extends IParsedCondition {
	public boolean evaluate(ITplContext context) throws TplException;

	public void append(StringBuffer result);

	public PlaceholderString toFetchCondition(ITplContext context) throws TplException;

	/**
	 * SemblanceCondition appends its text to the given fetchCondition and returns that same
	 * object, so conditions can keep appending to one buffer.
	 */
	public PlaceholderString toFetchCondition(PlaceholderString fetchCondition, ITplContext context)
	        throws TplException;

	boolean memoryTableEvaluate(ITableRow row, ITplContext context) throws TplException;

	ICondition getRelevantJoinDatabaseCondition(Collection parentTables, ITplContext context);

	ICondition getRelevantDatabaseCondition(Collection parentTables, ITplContext context);

	String getFirstTable();

	String getOperator();

	public void setRightOuterJoin(boolean state);

	public void setLeftOuterJoin(boolean state);
}

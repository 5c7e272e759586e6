/*
 * Adapts one parsed condition to IWhereCondition by passing most calls straight to it: building
 * the placeholder SQL condition, evaluating against a memory-table row, and reporting its first
 * table.
 */
package com.norlabex.pk.tpl.functions;

import com.norlabex.common.tpl.parser.interfaces.IParsedCondition;
import com.norlabex.pk.tpl.dictionary.ITableRow;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.TplException;
import com.norlabex.pk.tpl.types.conditions.ICondition;
import com.norlabex.pk.tpl.types.conditions.PlaceholderString;

import java.util.Collection;

public class SimpleWhereCondition implements IWhereCondition {
	private ICondition m_condition;

	public SimpleWhereCondition(IParsedCondition condition) {
		// The parsed condition is cast to ICondition, so it must implement that interface.
		m_condition = (ICondition) condition;
	}

	public PlaceholderString toFetchCondition(ITplContext context)
			throws TplException {
		return m_condition.toFetchCondition(context);
	}

	public String toString() {
		return m_condition.toString();
	}

	public boolean evaluate(ITableRow row, ITplContext context)
			throws TplException {
		return m_condition.memoryTableEvaluate(row, context);
	}

	/**
	 * Wraps the condition narrowed to the given tables in a new SimpleWhereCondition and leaves
	 * this one unchanged.
	 */
	public IWhereCondition getRelevantCondition(Collection tableNames,
			ITplContext context) {
		return new SimpleWhereCondition(m_condition
				.getRelevantDatabaseCondition(tableNames, context));
	}

	public String getFirstTable() {
		return m_condition.getFirstTable();
	}

	/**
	 * This is already a simple condition, so it returns itself.
	 */
	public SimpleWhereCondition asSimpleWhereCondition(ITplContext context) throws TplException {
		return this;
	}
}

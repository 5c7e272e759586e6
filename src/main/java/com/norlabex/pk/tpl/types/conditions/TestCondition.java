/*
 * A condition with a fixed outcome, for checking callers without real data. evaluate returns the
 * constructor's state and sets m_evaluated.
 */
package com.norlabex.pk.tpl.types.conditions;

import com.norlabex.pk.tpl.dictionary.ITableRow;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.TplException;

import java.util.Collection;

public class TestCondition implements ICondition {

	private boolean m_state;
	/**
	 * Starts false and becomes true on the first evaluate call, so a caller can see afterwards
	 * whether evaluate was reached.
	 */
	public boolean m_evaluated = false;

	public TestCondition(boolean state) {
		m_state = state;
	}

	public boolean evaluate(ITplContext context) throws TplException {
		m_evaluated = true;
		return m_state;
	}

	public void append(StringBuffer result) {
	}

	/**
	 * Both toFetchCondition forms return null rather than a PlaceholderString.
	 */
	public PlaceholderString toFetchCondition(ITplContext context) {
		return null;
	}

	public PlaceholderString toFetchCondition(PlaceholderString fetchCondition, ITplContext context) {
		return null;
	}

	/**
	 * Returns false whatever state was given, unlike evaluate.
	 */
	public boolean memoryTableEvaluate(ITableRow row, ITplContext context) throws TplException {
		return false;
	}

	public ICondition getRelevantJoinDatabaseCondition(Collection parentTables, ITplContext context) {
		return null;
	}

	public String getFirstTable() {
		return null;
	}

	public String getOperator() {
		return null;
	}

	public ICondition getRelevantDatabaseCondition(Collection parentTables, ITplContext context) {
		return null;
	}

	public void setRightOuterJoin(boolean state) {
	}

	public void setLeftOuterJoin(boolean state) {
	}
}

/*
 * Base for a single comparison between a dictionary field on the left and a value on the right.
 * Subclasses supply the operator, the value comparison and the answer when comparing with null. It
 * evaluates against the live dictionary or against a memory table row, and renders as text with
 * optional "(+)" outer-join markers. It turns itself into a parameterised fetch condition and
 * decides, from the tables in a from clause, whether it belongs in a database query.
 */
package com.norlabex.pk.tpl.types.conditions;

import com.norlabex.common.tpl.parser.interfaces.IDictionaryName;
import com.norlabex.pk.tpl.dictionary.Dictionary;
import com.norlabex.pk.tpl.dictionary.DictionaryName;
import com.norlabex.pk.tpl.dictionary.DictionaryValue;
import com.norlabex.pk.tpl.dictionary.IDictionaryItem;
import com.norlabex.pk.tpl.dictionary.ITableRow;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.IValue;
import com.norlabex.pk.tpl.types.TplException;

import java.util.Collection;

public abstract class Condition implements ICondition {
	protected DictionaryName m_lhs;
	protected IValue m_rhs;

	private boolean m_rightOuterJoin;
	private boolean m_leftOuterJoin;

	public Condition(DictionaryName lhs, IValue rhs) {
		m_lhs = lhs;
		m_rhs = rhs;
	}

	@Override
  public String toString() {
		StringBuffer result = new StringBuffer(133);
		append(result);
		return result.toString();
	}

	public void append(StringBuffer result) {
		// The right outer-join flag marks the left operand and the left flag marks the right
		// operand. For example, A = B with only setLeftOuterJoin(true) renders with " (+)" after
		// B.
		result.append(m_lhs.toString()).append(m_rightOuterJoin ? " (+)" : "");
		result.append(getOperator());
		result.append(m_rhs.toString()).append(m_leftOuterJoin ? " (+)" : "");
	}

	public abstract boolean comparisonToNull(boolean isNull);

	protected abstract boolean evaluate(DictionaryValue lhs, DictionaryValue rhs) throws TplException;

	/**
	 * The right value is fetched before the null test, so a failing lookup there still throws.
	 * When the right side is a literal null, only whether the left item is null matters, through
	 * comparisonToNull; otherwise both current values go to the subclass comparison.
	 */
	public boolean evaluate(ITplContext context) throws TplException {
		DictionaryValue rhs = m_rhs.getDictionaryValue(context);
		Dictionary dictionary = context.getDictionary();
		IDictionaryItem lhsItem = dictionary.getItem(m_lhs);
		if (m_rhs.isLiteralNull(context)) {
			return comparisonToNull(lhsItem.isNull());
		}
		DictionaryValue lhs = lhsItem.getCurrentValue();
		return evaluate(lhs, rhs);
	}

  public PlaceholderString toFetchCondition(ITplContext context)
        throws TplException {
      PlaceholderString fetchCond = new PlaceholderString();
      return toFetchCondition(fetchCond, context);
  }

  /**
   * Writes "<field><operator>?" and queues one placeholder entry pairing the left field name with
   * the right-hand value, keeping the entry order matched to the '?' order.
   */
  public PlaceholderString toFetchCondition(PlaceholderString fetchCond, ITplContext context)
        throws TplException {
      StringBuffer result = fetchCond.string;
      result.append(m_lhs.toString()).append(getOperator()).append('?');
      ValueProperties prop = new ValueProperties();
      prop.nameOfExampleUnderlyingType = m_lhs;
      prop.value = m_rhs.getDictionaryValue(context);
      fetchCond.values.add(prop);
      return fetchCond;
  }

	/**
	 * Takes the left value from the row's column for the left table and field, not from the
	 * dictionary; this path has no literal-null branch.
	 */
	public boolean memoryTableEvaluate(ITableRow tableRow, ITplContext context) throws TplException {
		DictionaryValue rhs = m_rhs.getDictionaryValue(context);
		DictionaryValue lhs = tableRow.getValue(m_lhs.getTableName(), m_lhs.getFieldName());
		return evaluate(lhs, rhs);
	}

  public String getFirstTable() {
    return m_lhs.getTableName();
  }

	/**
	 * Mutates the caller's collection. It adds the left table if it is a database table and lets
	 * the right side add its own, then keeps this condition only when the left table is in the
	 * collection. For example, with SAMPLE_RECORD not a database table and an empty clause, it
	 * returns null.
	 */
	public ICondition getRelevantJoinDatabaseCondition(Collection fromClause, ITplContext context) {
		ICondition result;
		String tableName = m_lhs.getTableName();
		if (context.isDatabaseTable(tableName)) {
			fromClause.add(tableName);
		}
		m_rhs.addValueToFromClause(fromClause, context);
		if (fromClause.contains(tableName)) {
			result = this;
		} else {
			result = null;
		}
		return result;
	}

	/**
	 * Unlike the join variant, adds nothing and only checks whether the left table is already
	 * listed.
	 */
	public ICondition getRelevantDatabaseCondition(Collection fromClause, ITplContext context) {
		ICondition result;
		String tableName = m_lhs.getTableName();
		if (fromClause.contains(tableName)) {
			result = this;
		} else {
			result = null;
		}
		return result;
	}

    public IDictionaryName getLhs()
    {
        return m_lhs;
    }

    public IValue getRhs()
    {
        return m_rhs;
    }

	/**
	 * Needs exactly the same class; the outer-join flags take no part in equality.
	 */
	public boolean equals(Object object) {
		boolean result;
		if (object == null || (! this.getClass().equals(object.getClass()))) {
			result = false;
		} else {
			Condition condition = (Condition) object;
			result = condition.m_lhs.equals(m_lhs)
			  && condition.m_rhs.equals(m_rhs);
		}
		return result;
	}

	public void setRightOuterJoin(boolean b) {
		m_rightOuterJoin = b;
	}

	public void setLeftOuterJoin(boolean b) {
		m_leftOuterJoin = b;
	}

}

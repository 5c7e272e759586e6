/*
 * Base for binary combinations of conditions, holding left and right subconditions and a
 * conjunction text supplied by subclasses. It renders itself as bracketed text and builds a fetch
 * condition by writing both sides into one shared PlaceholderString. It prunes subconditions to
 * those relevant to a set of tables, rebuilding the result through the subclass's
 * createNewCondition.
 */
package com.norlabex.pk.tpl.types.conditions;

import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.TplException;

import java.util.Collection;

public abstract class ComplexCondition implements ICondition {
	protected ICondition m_lhs;
	protected ICondition m_rhs;

	public ComplexCondition(ICondition lhs, ICondition rhs) {
		m_lhs = lhs;
		m_rhs = rhs;
	}

	@Override
  public String toString() {
		StringBuffer result = new StringBuffer(512);
		append(result);
		return result.toString();
	}

	public void append(StringBuffer result) {
		result.append("( ");
		result.append(m_lhs);
		result.append(getConjunction());
		result.append(m_rhs);
		result.append(" )");
	}

	protected abstract String getConjunction();

  public PlaceholderString toFetchCondition(ITplContext context)
        throws TplException {
    return toFetchCondition(new PlaceholderString(), context);
  }

  /**
   * Both sides append to the same buffer and placeholder list in turn, so the values stay in the
   * same order as the '?' marks in the text. For example, (A = ? AND B = ?) carries A's value
   * first, then B's.
   */
  public PlaceholderString toFetchCondition(PlaceholderString fetchCond, ITplContext context)
        throws TplException {
      StringBuffer result = fetchCond.string;
      result.append( '(' );
      m_lhs.toFetchCondition(fetchCond, context);
      result.append(getConjunction());
      m_rhs.toFetchCondition(fetchCond, context);
      result.append( ')' );
      return fetchCond;
  }

    public abstract ICondition createNewCondition(ICondition lhs, ICondition rhs);

	/**
	 * The left side runs first, and a Condition may add its table to fromClause, so the right side
	 * sees any tables the left side added.
	 */
	public ICondition getRelevantJoinDatabaseCondition(Collection fromClause, ITplContext context) {
		ICondition result;
		ICondition lhs = m_lhs.getRelevantJoinDatabaseCondition(fromClause, context);
		ICondition rhs = m_rhs.getRelevantJoinDatabaseCondition(fromClause, context);
        result = relevantSubConditions(lhs, rhs);
		return result;
	}

    public ICondition getRelevantDatabaseCondition(
          Collection vector,
          com.norlabex.pk.tpl.interfaces.ITplContext context) {
        ICondition result;
		ICondition lhs = m_lhs.getRelevantDatabaseCondition(vector, context);
		ICondition rhs = m_rhs.getRelevantDatabaseCondition(vector, context);
        result = relevantSubConditions(lhs, rhs);
        return result;
    }

    /**
     * If both sides survive they are recombined with this subclass's operator, if one survives it
     * is returned alone, and if neither survives the result is null. For example, with only A
     * relevant in "A AND B", the result is just A.
     */
    private ICondition relevantSubConditions(ICondition lhs,
            ICondition rhs) {
        ICondition result = null;
        if (lhs != null && rhs != null) {
		    result = createNewCondition(lhs, rhs);
		} else if (lhs != null) {
			result = lhs;
		} else if (rhs != null) {
			result = rhs;
		}
        return result;
    }

    /**
     * Reports only the left subcondition's first table.
     */
    public String getFirstTable() {
		return m_lhs.getFirstTable();
	}

    /**
     * Requires exactly the same class, so an AND and an OR over equal sides are not equal.
     */
    @Override
  public boolean equals(Object object) {
		boolean result;
		if (object == null || (! this.getClass().equals(object.getClass()))) {
			result = false;
		} else {
			ComplexCondition condition = (ComplexCondition) object;
			result = condition.m_lhs.equals(m_lhs)
			  && condition.m_rhs.equals(m_rhs);
		}
		return result;
	}

	/**
	 * Outer-join flags have no effect on a combined condition.
	 */
	public void setRightOuterJoin(boolean b) {
	}

    public void setLeftOuterJoin(boolean b) {
    }
}

package com.norlabex.common.bpd.base;

/**
 * Definition element <code>RuleBook</code> of the business process model.
 */
public class RuleBook extends TypeDefinition
{
	private static final String esClassname = "GTRuleBook";
	public static final int esIMaddObjectAsHash = "addObjectAs".hashCode();
	public static final int esIMaddRuleHash = "addRule".hashCode();
	public static final int esIMcloseHash = "close".hashCode();
	public static final int esIMexecuteHash = "execute".hashCode();
	public static final int esIMgetObjectAsHash = "getObjectAs".hashCode();
	public static final int esIMgetRulesHash = "getRules".hashCode();
	public static final int esIMopenHash = "open".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}

	private int exceptionStrategy;
	private Rule[] rules;

	public void addRule(Rule value)
	{
		Rule[] grown = new Rule[rules == null ? 1 : rules.length + 1];
		if (rules != null)
		{
			System.arraycopy(rules, 0, grown, 0, rules.length);
		}
		grown[grown.length - 1] = value;
		rules = grown;
	}

	public int getExceptionStrategy()
	{
		return exceptionStrategy;
	}

	public Rule[] getRules()
	{
		return rules;
	}
}

package com.norlabex.common.bpd.base;

/**
 * Definition element <code>RuleBook</code> of the business process model. Scripts know the type
 * as <code>GTRuleBook</code>; the <code>es…Hash</code> constants are the hashes of the method, static
 * method, field and constant names its script object dispatches on.
 */
public class RuleBook extends com.norlabex.common.bpd.implementation.RecordDefinition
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

	public Rule[] getRules()
	{
		return rules;
	}
}

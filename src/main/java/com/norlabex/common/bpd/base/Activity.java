package com.norlabex.common.bpd.base;

import org.w3c.dom.Node;

/**
 * Definition element <code>Activity</code> of the business process model. Scripts know the type
 * as <code>GTWorkflowActivity</code>; the <code>es…Hash</code> constants are the hashes of the method, static
 * method, field and constant names its script object dispatches on.
 */
public class Activity extends Definition
{
	private static final String esClassname = "GTWorkflowActivity";
	public static final int esIMassignRuleHash = "assignRule".hashCode();
	public static final int esIMclearAssignedRulesHash = "clearAssignedRules".hashCode();
	public static final int esIMgetAssignedRulesHash = "getAssignedRules".hashCode();
	public static final int esIMgetNameHash = "getName".hashCode();
	public static final int esIMgetTypeHash = "getType".hashCode();
	public static final int esIMunassignRuleHash = "unassignRule".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}

	private RuleRef[] rules;

	public Activity()
	{
	}

	/**
	 * Builds this definition from its element.
	 */
	public Activity(Node node, Converter converter)
	{
		super(node, converter);
	}

	public void addRule(RuleRef value)
	{
		RuleRef[] grown = new RuleRef[rules == null ? 1 : rules.length + 1];
		if (rules != null)
		{
			System.arraycopy(rules, 0, grown, 0, rules.length);
		}
		grown[grown.length - 1] = value;
		rules = grown;
	}

	public RuleRef[] getRules()
	{
		return rules;
	}

	public void setRules(RuleRef[] value)
	{
		this.rules = value;
	}
}

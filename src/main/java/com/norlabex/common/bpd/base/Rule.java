package com.norlabex.common.bpd.base;

/**
 * Definition element <code>Rule</code> of the business process model. Scripts know the type
 * as <code>GTRule</code>; the <code>es…Hash</code> constants are the hashes of the method, static
 * method, field and constant names its script object dispatches on.
 */
public class Rule extends TypeDefinition
{
	private static final String esClassname = "GTRule";
	public static final int esIMaddAssignActionHash = "addAssignAction".hashCode();
	public static final int esIMgetAssignActionsHash = "getAssignActions".hashCode();
	public static final int esIMgetEventActionHash = "getEventAction".hashCode();
	public static final int esIMgetNameHash = "getName".hashCode();
	public static final int esIMgetRuleBookConditionHash = "getRuleBookCondition".hashCode();
	public static final int esIMsetAssignActionsHash = "setAssignActions".hashCode();
	public static final int esIMsetEventActionHash = "setEventAction".hashCode();
	public static final int esIMsetNameHash = "setName".hashCode();
	public static final int esIMsetRuleBookConditionHash = "setRuleBookCondition".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}

	private AssignAction[] assignActions;
	private EventAction eventAction;
	private String priority;
	private RuleBookCondition ruleBookCondition;

	public void addAssignAction(AssignAction value)
	{
		AssignAction[] grown = new AssignAction[assignActions == null ? 1 : assignActions.length + 1];
		if (assignActions != null)
		{
			System.arraycopy(assignActions, 0, grown, 0, assignActions.length);
		}
		grown[grown.length - 1] = value;
		assignActions = grown;
	}

	public AssignAction[] getAssignActions()
	{
		return assignActions;
	}

	public EventAction getEventAction()
	{
		return eventAction;
	}

	public String getPriority()
	{
		return priority;
	}

	public RuleBookCondition getRuleBookCondition()
	{
		return ruleBookCondition;
	}

	public void setAssignActions(AssignAction[] value)
	{
		this.assignActions = value;
	}

	public void setEventAction(EventAction value)
	{
		this.eventAction = value;
	}

	public void setRuleBookCondition(RuleBookCondition value)
	{
		this.ruleBookCondition = value;
	}
}

package com.norlabex.common.bpd.base;

import org.w3c.dom.Node;

/**
 * Definition element <code>Workflow</code> of the business process model.
 */
public class Workflow extends TypeDefinition
{
	public static final int esIMgetActivitiesHash = "getActivities".hashCode();
	public static final int esIMgetRuleBookHash = "getRuleBook".hashCode();
	public static final int esIMsetRuleBookHash = "setRuleBook".hashCode();
	public static final int esIMupdateHash = "update".hashCode();

	private NavigationNode[] navigationNodes;
	private Parameter[] parameters;
	private Workflow.ProcessInstantiationFields processInstantiationFields;
	private FieldDefinitionReference[] results;
	private RuleBook ruleBook;
	private long timestamp;

	public Workflow()
	{
	}

	/**
	 * Builds this definition from its element.
	 */
	public Workflow(Node node, Converter converter)
	{
		super(node, converter);
	}

	public class ProcessInstantiationFields
	{
		private FieldDefinition[] fields;

		public FieldDefinition[] getFields()
		{
			return fields;
		}
	}

	public NavigationNode[] getNavigationNodes()
	{
		return navigationNodes;
	}

	public Parameter[] getParameters()
	{
		return parameters;
	}

	public Workflow.ProcessInstantiationFields getProcessInstantiationFields()
	{
		return processInstantiationFields;
	}

	public FieldDefinitionReference[] getResults()
	{
		return results;
	}

	public RuleBook getRuleBook()
	{
		return ruleBook;
	}

	public void setRuleBook(RuleBook value)
	{
		this.ruleBook = value;
	}

	public void setTimestamp(long value)
	{
		this.timestamp = value;
	}
}

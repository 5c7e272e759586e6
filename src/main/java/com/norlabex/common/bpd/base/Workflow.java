/*
 * Describes a workflow object with its parameters, results, a rule book and a set of
 * process-instantiation fields; it can be built from a DOM element through the superclass
 * constructor.
 */
package com.norlabex.common.bpd.base;

import org.w3c.dom.Node;

/**
 * Definition element <code>Workflow</code> of the business process model.
 */
public class Workflow extends com.norlabex.common.bpd.implementation.ObjectDefinition
{
	/**
	 * String hash codes of the procedure names that scripts call, computed once at class load.
	 */
	public static final int esIMgetActivitiesHash = "getActivities".hashCode();
	public static final int esIMgetRuleBookHash = "getRuleBook".hashCode();
	public static final int esIMsetRuleBookHash = "setRuleBook".hashCode();
	public static final int esIMupdateHash = "update".hashCode();

	private Parameter[] parameters;
	private Workflow.ProcessInstantiationFields processInstantiationFields;
	private Result[] results;
	private RuleBook ruleBook;

	public Workflow()
	{
	}

	/**
	 * Builds this definition from its element.
	 */
	public Workflow(Node node, Converter converter)
	{
		// No field declared here has an initializer, so any value written during super(...) is not
		// overwritten afterwards.
		super(node, converter);
	}

	/**
	 * Inner class bound to its Workflow instance; its fields array may be null.
	 */
	public class ProcessInstantiationFields
	{
		private FieldDefinition[] fields;

		public FieldDefinition[] getFields()
		{
			return fields;
		}
	}

	public Parameter[] getParameters()
	{
		return parameters;
	}

	public Workflow.ProcessInstantiationFields getProcessInstantiationFields()
	{
		return processInstantiationFields;
	}

	public Result[] getResults()
	{
		return results;
	}

	public RuleBook getRuleBook()
	{
		return ruleBook;
	}

	public void setRuleBook(RuleBook value)
	{
		// Replaces the rule book; getRuleBook then returns this same object.
		this.ruleBook = value;
	}
}

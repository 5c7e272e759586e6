package com.norlabex.common.bpd.base;

/**
 * Definition element <code>Transition</code> of the business process model.
 */
public class Transition extends Definition
{
	private Condition condition;
	private Transition container;
	private DataFlow[] dataFlows;
	private String eventSource;
	private EventDefinitionReference eventType;
	private ExceptionDefinitionReference exceptionDefinitionReference;
	private FromNode fromProcess;
	private boolean isExceptionTransition;
	private int numberDataFlows;
	private int numberPostTransitions;
	private Transition[] postTransitions;
	private SimpleAssignment[] simpleAssignments;
	private ToNode toProcess;

	public Condition getCondition()
	{
		return condition;
	}

	public <T extends Transition> T getContainer()
	{
		return (T) container;
	}

	public DataFlow getDataFlow(int index)
	{
		return dataFlows[index];
	}

	public String getEventSource()
	{
		return eventSource;
	}

	public EventDefinitionReference getEventType()
	{
		return eventType;
	}

	public ExceptionDefinitionReference getExceptionDefinitionReference()
	{
		return exceptionDefinitionReference;
	}

	public FromNode getFromProcess()
	{
		return fromProcess;
	}

	public boolean getIsExceptionTransition()
	{
		return isExceptionTransition;
	}

	public int getNumberDataFlows()
	{
		return numberDataFlows;
	}

	public int getNumberPostTransitions()
	{
		return numberPostTransitions;
	}

	public Transition getPostTransition(int index)
	{
		return postTransitions[index];
	}

	public Transition[] getPostTransitions()
	{
		return postTransitions;
	}

	public SimpleAssignment[] getSimpleAssignments()
	{
		return simpleAssignments;
	}

	public ToNode getToProcess()
	{
		return toProcess;
	}

	public void setCondition(Condition value)
	{
		this.condition = value;
	}

	public void setContainer(Transition value)
	{
		this.container = value;
	}

	public void setEventSource(String value)
	{
		this.eventSource = value;
	}

	public void setEventType(EventDefinitionReference value)
	{
		this.eventType = value;
	}

	public void setFromProcess(FromNode value)
	{
		this.fromProcess = value;
	}

	public void setToProcess(ToNode value)
	{
		this.toProcess = value;
	}
}

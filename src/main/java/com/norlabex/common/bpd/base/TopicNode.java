package com.norlabex.common.bpd.base;

/**
 * Definition element <code>TopicNode</code> of the business process model.
 */
public class TopicNode extends NavigationNode
{
	private Object navigationNode;
	private TypeDefinitionReference topicReference;

	public Object getNavigationNode()
	{
		return navigationNode;
	}

	public TypeDefinitionReference getTopicReference()
	{
		return topicReference;
	}
}

package com.norlabex.common.bpd.base;

/**
 * Definition element <code>TopicEventInteraction</code> of the business process model.
 */
public class TopicEventInteraction extends Definition
{
	private EventDefinitionReference[] interactionEvents;
	private boolean interestedInAllTopicEvents;
	private String source;

	public EventDefinitionReference[] getInteractionEvents()
	{
		return interactionEvents;
	}

	public boolean getInterestedInAllTopicEvents()
	{
		return interestedInAllTopicEvents;
	}

	public String getSource()
	{
		return source;
	}
}

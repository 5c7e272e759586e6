/*
 * Links a source element to the events it exchanges with a topic. The all-events flag defaults to
 * false, and the event array is null until it is set.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>TopicEventInteraction</code> of the business process model.
 */
public class TopicEventInteraction extends Definition
{
	private EventDefinitionReference[] interactionEvents;
	private boolean interestedInAllTopicEvents;
	/**
	 * Typed as Referenceable, so any referenceable element can be the source.
	 */
	private Referenceable source;

	public EventDefinitionReference[] getInteractionEvents()
	{
		return interactionEvents;
	}

	public boolean getInterestedInAllTopicEvents()
	{
		return interestedInAllTopicEvents;
	}

	public Referenceable getSource()
	{
		return source;
	}
}

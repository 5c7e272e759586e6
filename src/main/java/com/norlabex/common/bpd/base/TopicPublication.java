/*
 * Ties a topic node to the events it publishes, which are read by index.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>TopicPublication</code> of the business process model.
 */
public class TopicPublication extends Definition
{
	private EventDefinitionReference[] interactionEvents;
	private TopicNode source;

	public EventDefinitionReference getInteractionEvent(int index)
	{
		return interactionEvents[index];
	}

	/**
	 * Returns 0 when unset. getInteractionEvent works only for indexes below this count.
	 */
	public int getNumberInteractionEvents()
	{
		return interactionEvents == null ? 0 : interactionEvents.length;
	}

	public TopicNode getSource()
	{
		return source;
	}
}

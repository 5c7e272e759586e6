package com.norlabex.common.bpd.base;

/**
 * Definition element <code>TopicSubscription</code> of the business process model.
 */
public class TopicSubscription extends TopicEventInteraction
{
	private Referenceable subscriber;

	public Referenceable getSubscriber()
	{
		return subscriber;
	}
}

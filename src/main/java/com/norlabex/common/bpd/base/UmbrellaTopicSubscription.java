package com.norlabex.common.bpd.base;

/**
 * Definition element <code>UmbrellaTopicSubscription</code> of the business process model.
 */
public class UmbrellaTopicSubscription extends TopicEventInteraction
{
}

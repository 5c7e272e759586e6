package com.norlabex.common.bpd.base;

/**
 * Definition element <code>RemoteTopic</code> of the business process model.
 */
public class RemoteTopic extends Topic
{
}

/*
 * Members shared by both directions, typed to the channel message interface for IAvayaPCVisitor.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.messages;

import com.norlabex.interactionManager.init.IChannelMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.IAvayaPCVisitor;

public interface IAvayaPCMessage extends IChannelMessage<IAvayaPCVisitor> {
	public String getInvokeId();
	public void setInvokeId(String invokeId);
	public boolean isCompleteMessage();
}

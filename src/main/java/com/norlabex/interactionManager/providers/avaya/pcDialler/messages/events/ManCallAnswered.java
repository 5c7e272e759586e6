/*
 * Wraps a received raw event with no fields of its own, so accept only dispatches it to the
 * matching handle overload.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.messages.events;

import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.AbstractAvayaPCMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.IAvayaPCVisitor;

public class ManCallAnswered extends AbstractAvayaPCMessage {
	public ManCallAnswered(byte[] rawMessage) {
		super(rawMessage);
	}

	@Override
	public boolean accept(IAvayaPCVisitor operation) {
		return operation.handle(this);
	}	

}

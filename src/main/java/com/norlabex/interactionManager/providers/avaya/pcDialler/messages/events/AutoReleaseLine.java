/*
 * Wraps a received raw event that has no fields of its own, so the only work here is passing it to
 * the visitor's matching handle overload.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.messages.events;

import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.AbstractAvayaPCMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.IAvayaPCVisitor;

public class AutoReleaseLine extends AbstractAvayaPCMessage {
	public AutoReleaseLine(byte[] rawMessage) {
		super(rawMessage);
	}

	@Override
	public boolean accept(IAvayaPCVisitor operation) {
		return operation.handle(this);
	}
}

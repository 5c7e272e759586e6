/*
 * Wraps a received raw event with no fields of its own and hands it to the visitor's handle
 * overload for this type.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.messages.events;

import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.AbstractAvayaPCMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.IAvayaPCVisitor;

public class LicbOnline extends AbstractAvayaPCMessage {
	public LicbOnline(byte[] rawMessage) {
		super(rawMessage);
	}

	@Override
	public boolean accept(IAvayaPCVisitor operation) {
		return operation.handle(this);
	}
}

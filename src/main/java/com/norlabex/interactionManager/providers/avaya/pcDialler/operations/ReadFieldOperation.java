/*
 * Reads one field. instantiateMessage builds a ReadField for the inbound or outbound list and the
 * field name. Each data reply is passed straight to the provider, and the complete reply only
 * cleans up. On failure the operation cleans up and then reports the reason.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.operations;

import com.norlabex.interactionManager.init.IChannelProviderConnection;
import com.norlabex.interactionManager.providers.avaya.pcDialler.AvayaPCOutboundMessageFactory;
import com.norlabex.interactionManager.providers.avaya.pcDialler.IAvayaPCChannelProvider;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.IAvayaPCOutboundMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.working.ReadField;

public class ReadFieldOperation extends BaseAvayaPCOperation {

	private static final String LIST_TYPE_OUTBOUND = "O";
	private static final String LIST_TYPE_INBOUND = "I";
	private boolean isInbound = false;
	private String fieldName;

	/**
	 * isInbound is unboxed into the primitive field, so a null Boolean throws NullPointerException
	 * here.
	 */
	public ReadFieldOperation(IAvayaPCChannelProvider channelProvider, IChannelProviderConnection connection, Boolean isInbound, String fieldName) {
		super(channelProvider, connection);

		this.isInbound = isInbound;
		this.fieldName = fieldName;
	}

	@Override
	public boolean handle(ReadField message) {

		// A data reply leaves the operation open, so every data reply before the complete one
		// reaches the provider.
		if (message.isDataMessage()) {
			getChannelProvider().handleReadFieldSuccess(message);
		} else if (message.isCompleteMessage()) {
			cleanupOperation();
		}

		return true;
	}

	@Override
	protected void handleOperationFailure(final String failureReason) {
		cleanupOperation();
		getChannelProvider().handleReadFieldFailure(failureReason);
	}

	@Override
	protected IAvayaPCOutboundMessage instantiateMessage() {
		String listType = isInbound ? LIST_TYPE_INBOUND : LIST_TYPE_OUTBOUND;
		return AvayaPCOutboundMessageFactory.createReadField(listType, fieldName);
	}

}

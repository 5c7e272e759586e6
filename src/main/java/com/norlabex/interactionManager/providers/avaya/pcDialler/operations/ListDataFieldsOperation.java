/*
 * Sends ListDataFields for either the inbound or the outbound list, and hands each data reply,
 * unchanged, to the channel provider until the completion reply ends the operation. A failure
 * cleans up and reports the reason to the provider.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.operations;

import com.norlabex.interactionManager.init.IChannelProviderConnection;
import com.norlabex.interactionManager.providers.avaya.pcDialler.AvayaPCOutboundMessageFactory;
import com.norlabex.interactionManager.providers.avaya.pcDialler.IAvayaPCChannelProvider;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.IAvayaPCOutboundMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.jobSetup.ListDataFields;

public class ListDataFieldsOperation extends BaseAvayaPCOperation {
	private static final String LIST_TYPE_OUTBOUND = "O";
	private static final String LIST_TYPE_INBOUND = "I";
	private boolean isInbound = false;

	public ListDataFieldsOperation(IAvayaPCChannelProvider channelProvider,
			IChannelProviderConnection connection, Boolean isInbound) {
		super(channelProvider, connection);
		// Unboxing the Boolean throws NullPointerException when null is passed.
		this.isInbound = isInbound;
	}

	@Override
	public boolean handle(ListDataFields message) {
		if (message.isDataMessage())
			getChannelProvider().handleListDataFieldsSuccess(message);

		else if (message.isCompleteMessage())
			cleanupOperation();

		return true;
	}

	@Override
	protected void handleOperationFailure(String failureReason) {
		cleanupOperation();
		getChannelProvider().handleListDataFieldsFailure(failureReason);
	}

	@Override
	protected IAvayaPCOutboundMessage instantiateMessage() {
		// The choice is made when the command is built: isInbound true sends I, false sends O.
		String listType = isInbound ? LIST_TYPE_INBOUND : LIST_TYPE_OUTBOUND;
		return AvayaPCOutboundMessageFactory.createListDataFields(listType);
	}
}

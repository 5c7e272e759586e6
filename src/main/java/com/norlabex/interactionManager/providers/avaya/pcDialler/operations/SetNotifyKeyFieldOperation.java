package com.norlabex.interactionManager.providers.avaya.pcDialler.operations;

import com.norlabex.interactionManager.init.IChannelProviderConnection;
import com.norlabex.interactionManager.providers.avaya.pcDialler.AvayaPCOutboundMessageFactory;
import com.norlabex.interactionManager.providers.avaya.pcDialler.IAvayaPCChannelProvider;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.IAvayaPCOutboundMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.jobSetup.SetDataField;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.jobSetup.SetNotifyKeyField;

/**
 * Sets the notify key field on the inbound or outbound list. A data reply reports the field set
 * to the provider, and the complete reply ends the operation.
 */
public class SetNotifyKeyFieldOperation extends BaseAvayaPCOperation {
	private static final String LIST_TYPE_OUTBOUND = "O";
	private static final String LIST_TYPE_INBOUND = "I";
	private boolean isInbound = false;
	private String fieldName;

	public SetNotifyKeyFieldOperation(IAvayaPCChannelProvider channelProvider, IChannelProviderConnection connection, String fieldName, Boolean isInbound) {
		super(channelProvider, connection);
		// The Boolean is unboxed here, so a null argument throws NullPointerException.
		this.isInbound = isInbound;
		this.fieldName = fieldName;
	}

	public boolean handle(SetNotifyKeyField message) {
		if(message.isDataMessage()) {
			// The reply carries neither field, so the provider is given those this operation set.
			getChannelProvider().handleSetDataFieldSuccess(new SetDataField(isInbound ? LIST_TYPE_INBOUND : LIST_TYPE_OUTBOUND, fieldName));
		}
		else if(message.isCompleteMessage()) {
			cleanupOperation();
		}
		return true;
	}

	protected void handleOperationFailure(String failureReason) {
		cleanupOperation();
		getChannelProvider().handleSetDataFieldFailure(failureReason, fieldName);
	}

	protected IAvayaPCOutboundMessage instantiateMessage() {
		// "I" selects the inbound list and "O" the outbound one.
		String listType = isInbound ? LIST_TYPE_INBOUND : LIST_TYPE_OUTBOUND;
		return AvayaPCOutboundMessageFactory.createSetNotifyKeyField(listType, this.fieldName);
	}

}

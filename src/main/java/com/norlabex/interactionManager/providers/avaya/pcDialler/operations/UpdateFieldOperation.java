/*
 * Sends a single UpdateField request for one named field with the given list type and value. No
 * reply handler is declared here and failures are ignored, so this class gives the provider no
 * success or failure report.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.operations;

import com.norlabex.interactionManager.init.IChannelProviderConnection;
import com.norlabex.interactionManager.providers.avaya.pcDialler.AvayaPCOutboundMessageFactory;
import com.norlabex.interactionManager.providers.avaya.pcDialler.IAvayaPCChannelProvider;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.IAvayaPCOutboundMessage;

public class UpdateFieldOperation extends BaseAvayaPCOperation {
	/**
	 * The empty defaults are always replaced by the constructor arguments.
	 */
	private String listType = "";
	private String fieldName = "";
	private String newValue = "";

	public UpdateFieldOperation(IAvayaPCChannelProvider channelProvider, IChannelProviderConnection connection, String listType, String fieldName, String newValue) {
		super(channelProvider, connection);
		this.listType = listType;
		this.fieldName = fieldName;
		this.newValue = newValue;
	}

	protected void handleOperationFailure(String failureReason) {}

	protected IAvayaPCOutboundMessage instantiateMessage() {
		return AvayaPCOutboundMessageFactory.createUpdateField(listType, fieldName, newValue);
	}
}

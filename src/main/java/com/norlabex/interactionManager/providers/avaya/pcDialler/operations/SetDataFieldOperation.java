/*
 * Sets a field for the inbound or outbound list. instantiateMessage sends a SetDataField with the
 * list type and field name. A data reply is reported to the provider as success, and a complete
 * reply only cleans up. A failure cleans up and passes both the reason and the field name to the
 * provider.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.operations;

import com.norlabex.interactionManager.init.IChannelProviderConnection;
import com.norlabex.interactionManager.providers.avaya.pcDialler.AvayaPCOutboundMessageFactory;
import com.norlabex.interactionManager.providers.avaya.pcDialler.IAvayaPCChannelProvider;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.IAvayaPCOutboundMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.jobSetup.SetDataField;

public class SetDataFieldOperation extends BaseAvayaPCOperation {

	private static final String LIST_TYPE_OUTBOUND = "O";
	private static final String LIST_TYPE_INBOUND = "I";
	private boolean isInbound = false;
	private String fieldName;

	/**
	 * The field name comes before the inbound flag here, the reverse of ReadFieldOperation; a null
	 * flag throws NullPointerException on unboxing.
	 */
	public SetDataFieldOperation(IAvayaPCChannelProvider channelProvider, IChannelProviderConnection connection, String fieldName, Boolean isInbound) {
		super(channelProvider, connection);

		this.isInbound = isInbound;
		this.fieldName = fieldName;
	}

	@Override
	public boolean handle(SetDataField message) {

		// Data messages report success. The complete message that follows only cleans up. The reply
		// carries neither field, so the provider is given those this operation set.
		if (message.isDataMessage()) {
			getChannelProvider().handleSetDataFieldSuccess(new SetDataField(isInbound ? LIST_TYPE_INBOUND : LIST_TYPE_OUTBOUND, fieldName));
		} else if (message.isCompleteMessage()) {
			cleanupOperation();
		}

		return true;
	}

	@Override
	protected void handleOperationFailure(final String failureReason) {
		cleanupOperation();
		// A failure sends the field name on its own, while a success sends a whole SetDataField.
		getChannelProvider().handleSetDataFieldFailure(failureReason, fieldName);
	}

	@Override
	protected IAvayaPCOutboundMessage instantiateMessage() {
		String listType = isInbound ? LIST_TYPE_INBOUND : LIST_TYPE_OUTBOUND;
		return AvayaPCOutboundMessageFactory.createSetDataField(listType, fieldName);
	}

}

/*
 * Writes one or more call fields on the inbound or outbound list, sending one UpdateField request
 * per map key in the key set's iteration order. instantiateMessage advances a single iterator, and
 * performOperation either starts the next request or calls the onFinished hook once the keys run
 * out. A failed field is reported with its name and marks the operation failed, but the remaining
 * fields are still sent.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.operations;

import com.norlabex.interactionManager.init.IChannelProviderConnection;
import com.norlabex.interactionManager.providers.avaya.pcDialler.AvayaPCOutboundMessageFactory;
import com.norlabex.interactionManager.providers.avaya.pcDialler.AvayaPCReturnCodes;
import com.norlabex.interactionManager.providers.avaya.pcDialler.IAvayaPCChannelProvider;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.IAvayaPCOutboundMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.working.UpdateField;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UpdateCallFieldOperation extends BaseAvayaPCOperation {
	private boolean isInbound = false;
	private static final String LIST_TYPE_INBOUND = "I";
	private static final String LIST_TYPE_OUTBOUND = "O";
	private Map<String, String> values;
	/**
	 * Built once over the key set of the map held by reference, so the caller must not change that
	 * map's keys while the operation runs.
	 */
	private Iterator<String> iterator;
	/**
	 * Set by instantiateMessage so that a failure can name the field being written.
	 */
	private String currentFieldName;
	private boolean hasFailed;

	public UpdateCallFieldOperation(IAvayaPCChannelProvider channelProvider, IChannelProviderConnection connection, Map<String, String> values, Boolean isInbound) {
		super(channelProvider, connection);
		this.values = values;
		this.isInbound = isInbound;
		this.iterator = this.values.keySet().iterator();
		this.hasFailed = false;
	}

	public UpdateCallFieldOperation(IAvayaPCChannelProvider channelProvider, IChannelProviderConnection connection, String key, String value, Boolean isInbound) {
		this(channelProvider, connection, createMap(key, value), isInbound);
	}

	private static Map<String, String> createMap(String key, String value) {
		Map<String, String> values = new HashMap<String, String>();
		values.put(key, value);
		return values;
	}

	public boolean handle(UpdateField message) {
		// After a data or complete reply, the handler falls through to performOperation, which
		// sends the next field or finishes.
		if(message.isDataMessage()) getChannelProvider().handleUpdateFieldSuccess(message);
		else if(message.isCompleteMessage()) cleanupOperation();
		else if(message.isErrorMessage()) {
			String failureMessage = AvayaPCReturnCodes.getReturnCodeValue(message.getReturnValue());
			handleOperationFailure(failureMessage);
			// Returns early because handleOperationFailure already calls performOperation.
			return true;
		}
		performOperation();
		return true;
	}

	// Sends the next field update, or finishes once all fields have been sent
	public void performOperation() {
		// For example, with keys a and b, the first call sends a and the next sends b; then
		// hasNext is false and onFinished runs.
		if(iterator.hasNext()) super.performOperation();
		else onFinished();
	}

	protected void handleOperationFailure(String failureReason) {
		this.hasFailed = true;
		cleanupOperation();
		getChannelProvider().handleUpdateFieldFailure(failureReason, currentFieldName);
		performOperation();
	}

	protected void onFinished() {

	}

	public boolean hasFailed() {
		return hasFailed;
	}

	protected IAvayaPCOutboundMessage instantiateMessage() {
		String listType = isInbound ? LIST_TYPE_INBOUND : LIST_TYPE_OUTBOUND;
		currentFieldName = iterator.next();
		String value = values.get(currentFieldName);
		return AvayaPCOutboundMessageFactory.createUpdateField(listType, currentFieldName, value);
	}
}

/*
 * Sends ListCallbackFmt and, from the data reply, sets the channel provider's date format,
 * converted to Java pattern letters, and the highest allowed phone number index. The completion
 * reply ends the operation; a failure does nothing.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.operations;

import com.norlabex.interactionManager.init.IChannelProviderConnection;
import com.norlabex.interactionManager.providers.avaya.pcDialler.AvayaPCOutboundMessageFactory;
import com.norlabex.interactionManager.providers.avaya.pcDialler.IAvayaPCChannelProvider;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.IAvayaPCOutboundMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.working.ListCallbackFmt;

public class ListCallbackFmtOperation extends BaseAvayaPCOperation {
	public ListCallbackFmtOperation(IAvayaPCChannelProvider channelProvider,
			IChannelProviderConnection connection) {

		super(channelProvider, connection);
	}

	@Override
	public boolean handle(ListCallbackFmt message) {
		if (message.isDataMessage()) {
			String avayaDateFormat = message.getFormat();
			String javaDateFormat = avayaFormatToJavaFormat(avayaDateFormat);

			getChannelProvider().setDateFormat(javaDateFormat);
			// parseInt throws NumberFormatException if the count is not a plain integer.
			getChannelProvider().setPhoneNumberIndexMaxAllowed(
					Integer.parseInt(message.getNumberOfPhoneNumbers()));
		}

		// Not an else: a reply that is both data and complete is applied and then cleaned up.
		if (message.isCompleteMessage())
			cleanupOperation();

		return true;
	}

	@Override
	protected void handleOperationFailure(String failureReason) {
		// nothing to do
	}

	@Override
	protected IAvayaPCOutboundMessage instantiateMessage() {
		return AvayaPCOutboundMessageFactory.createListCallbackFmt();
	}

	private String avayaFormatToJavaFormat(String avayaFormat) {
		// Example: MM/DD/YY becomes MM/dd/yy and CCYY becomes yyyy; other letters pass through
		// unchanged.
		String format = avayaFormat.replaceAll("YY", "yy");

		format = format.replaceAll("CC", "yy");
		format = format.replaceAll("DD", "dd");

		return format;
	}
}

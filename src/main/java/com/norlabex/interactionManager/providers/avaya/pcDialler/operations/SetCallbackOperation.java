/*
 * Schedules a callback for an interaction by sending a SetCallback that carries a date, a time, a
 * phone index, the customer name and a phone number. The date, and also the time unless a delta
 * time was given, are formatted from a private copy of the callback date using the provider's
 * patterns. The phone argument is read either as a one-character index or as a longer literal
 * number, and only one of the two is sent. A complete reply cleans up and reports success; a
 * failure cleans up and reports the reason along with the interaction.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.operations;

import com.norlabex.interactionManager.InteractionInterface;
import com.norlabex.interactionManager.init.IChannelProviderConnection;
import com.norlabex.interactionManager.providers.avaya.pcDialler.AvayaPCChannelProvider;
import com.norlabex.interactionManager.providers.avaya.pcDialler.AvayaPCOutboundMessageFactory;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.IAvayaPCOutboundMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.working.SetCallback;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SetCallbackOperation extends BaseAvayaInteractionOperation {

	private final Date callbackDate;
	private final String customerName;
	private String phoneNumber;
	private String deltaTime;
	private int phoneNumberIndexMax;

	public SetCallbackOperation(final AvayaPCChannelProvider avayaPCChannelProvider, final IChannelProviderConnection connection,
	                            final InteractionInterface interaction, final Date callbackDate, final String customerName, final String phoneNumber) {
		super(avayaPCChannelProvider, connection, interaction);

		// The date is cloned so that later changes by the caller do not alter the callback; a null
		// date throws NullPointerException.
		this.callbackDate = (Date)callbackDate.clone();
		this.customerName = customerName;
		this.phoneNumber = phoneNumber;
		// The provider's maximum is read once here and used to bound one-character indexes.
		this.phoneNumberIndexMax = avayaPCChannelProvider.getPhoneNumberIndexMaxAllowed();
	}

	public SetCallbackOperation(final AvayaPCChannelProvider avayaPCChannelProvider, final IChannelProviderConnection connection,
	                            final InteractionInterface interaction, final Date callbackDate, final String deltaTime, final String customerName, final String phoneNumber) {

		this(avayaPCChannelProvider, connection, interaction, callbackDate, customerName, phoneNumber);
		this.deltaTime = deltaTime;
	}

	@Override
	public boolean handle(final SetCallback message) {

		if (message.isCompleteMessage()) {
			cleanupOperation();
			getChannelProvider().handleSetCallbackSuccess(getInteraction());
		}

		return true;
	}

	private String getFormattedValue(Date callbackDate, String format) {
		SimpleDateFormat timeFormatter = new SimpleDateFormat(format);

		return timeFormatter.format(callbackDate);
	}

	private IAvayaPCOutboundMessage createSetCallbackMsg() {
		String date = getFormattedValue(callbackDate, getChannelProvider().getDateFormat());
		String time;
		if (deltaTime == null) {
			time = getFormattedValue(callbackDate, getChannelProvider().getTimeFormat());
		} else {
			// A delta time is sent exactly as given, with no formatting.
			time = deltaTime;
		}
		String phoneIndex = getPhoneIndex(phoneNumber);

		// When an index is chosen the number is blanked, and because the field itself is
		// overwritten, the number is not kept afterwards.
		if (!phoneIndex.isEmpty())
			phoneNumber = "";

		return AvayaPCOutboundMessageFactory.createSetCallback(date, time, phoneIndex, customerName, phoneNumber);
	}

	private String getPhoneIndex(String phoneNumber) {
		// Examples with a maximum of 5: "" gives "1", "3" gives "3", "7" gives "1", "0123456"
		// gives "" so the number is sent, and null gives "".
		if (phoneNumber != null) {
			if (phoneNumber.isEmpty())
				return "1";
			else 
				if (isPhoneIndex(phoneNumber)) 
					if (isPhoneIndexWithinAllowedRange(phoneNumber))
						return phoneNumber;
					else
						return "1";
				else
					if (isPhoneNumber(phoneNumber)) 
						return "";

		}

		return "";
	}

	private boolean isPhoneIndexWithinAllowedRange(String phoneNumberIndex) {
		if (Integer.parseInt(phoneNumberIndex) <= phoneNumberIndexMax) 
			return true;
		else 
			return false;
	}

	private boolean isPhoneNumber(String phoneNumber) {
		return (phoneNumber.length() > 1);
	}

	private boolean isPhoneIndex(String phoneNumber) {
		return (phoneNumber.length() == 1);
	}

	@Override
	protected void handleOperationFailure(final String failureReason) {
		cleanupOperation();

		getChannelProvider().handleSetCallbackFailure(failureReason, getInteraction());
	}

	@Override
	protected IAvayaPCOutboundMessage instantiateMessage() {
		return createSetCallbackMsg();
	}
}

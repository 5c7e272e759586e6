/*
 * Base for operations that transfer an interaction's call: it reads the target phone number from
 * the interaction once, at construction, and exposes it through getTransferNumber for subclasses.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.operations;

import com.norlabex.interactionManager.InteractionInterface;
import com.norlabex.interactionManager.init.IChannelProviderConnection;
import com.norlabex.interactionManager.providers.avaya.pcDialler.IAvayaPCChannelProvider;

/**
 * An abstract superclass for transfer operations
 *
 */
public abstract class BaseAvayaTransferOperation extends
		BaseAvayaInteractionOperation {

	/**
	 * The phone number to transfer to.
	 */
	private String transferNumber;

	public BaseAvayaTransferOperation(IAvayaPCChannelProvider provider,
			IChannelProviderConnection connection,
			InteractionInterface interaction) {
		super(provider, connection, interaction);
		// Runs after super(...), because getInteraction belongs to the superclass; the number is
		// captured once, so later changes to the interaction are not seen.
		transferNumber = getTransferNumberFromInteraction(getInteraction());
	}

	public String getTransferNumber() {
		return transferNumber;
	}
}

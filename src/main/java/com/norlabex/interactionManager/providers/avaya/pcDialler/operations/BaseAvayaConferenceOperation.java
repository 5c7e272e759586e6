/*
 * Gives interaction operations the conference target taken from the interaction's dialler data,
 * resolved once in the constructor.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.operations;

import com.norlabex.interactionManager.InteractionInterface;
import com.norlabex.interactionManager.init.IChannelProviderConnection;
import com.norlabex.interactionManager.providers.avaya.pcDialler.IAvayaPCChannelProvider;

public abstract class BaseAvayaConferenceOperation extends BaseAvayaInteractionOperation {

    private String conferenceNumber;

    public BaseAvayaConferenceOperation(IAvayaPCChannelProvider channelProvider,
                                        IChannelProviderConnection connection,
                                        InteractionInterface interaction) {
        super(channelProvider, connection, interaction);
        // The interaction must be a DiallerInteraction, or the cast inside the helper throws
        // ClassCastException. The number is read once, so later changes to the dialler data are
        // not seen here.
        this.conferenceNumber = getConferenceNumberFromInteraction(interaction);
    }

    public String getConferenceNumber() {
        return conferenceNumber;
    }
}

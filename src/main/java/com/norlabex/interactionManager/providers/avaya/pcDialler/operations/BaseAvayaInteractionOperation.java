/*
 * Extends the base dialler operation with the interaction it acts on. The interaction is held for
 * the operation's lifetime and exposed through getInteraction so that subclasses can pass it to
 * provider callbacks.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.operations;

import com.norlabex.interactionManager.InteractionInterface;
import com.norlabex.interactionManager.init.IChannelProviderConnection;
import com.norlabex.interactionManager.providers.avaya.pcDialler.IAvayaPCChannelProvider;

public abstract class BaseAvayaInteractionOperation extends BaseAvayaPCOperation {

    /**
     * Declared as the general interface; subclasses such as AcceptOperation cast it to
     * DiallerInteraction when they need dialler data.
     */
    private final InteractionInterface interaction;

    public BaseAvayaInteractionOperation(IAvayaPCChannelProvider channelProvider,
                                         IChannelProviderConnection connection,
                                         InteractionInterface interaction) {
        super(channelProvider, connection);
        this.interaction = interaction;
    }

    public InteractionInterface getInteraction() {
        return interaction;
    }
}

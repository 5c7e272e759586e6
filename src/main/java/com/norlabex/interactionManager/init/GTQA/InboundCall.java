/*
 * Scripted provider for the SEARCH username: login succeeds, then a background thread posts one
 * inbound telephone call that stays open. Hold and retrieve post their success events carrying the
 * given interaction, the same as the versions inherited from GTQAChannelProvider.
 */
package com.norlabex.interactionManager.init.GTQA;

import com.norlabex.interactionManager.IChannelProviderController;
import com.norlabex.interactionManager.InteractionInterface;
import com.norlabex.interactionManager.init.LoginParameters;

public class InboundCall extends GTQAChannelProvider
{
	private static final long serialVersionUID = -5373102317437298355L;

	public InboundCall(IChannelProviderController controller)
    {
        super();
        this.controller = controller;
    }

    public void register(LoginParameters loginParams)
    {
        postLoginSuccessEvent("TELEPHONY");
        
        // The call comes from another thread, so it can arrive after register has returned.
        startCallThread();
    }
    
    /**
     * Posts the held event with the interaction, as retrieve passes the
     * interaction through.
     */
    public void hold(InteractionInterface interaction)
    {
        postInteractionHeldEvent("TELEPHONY", interaction);
    }
    

    public void retrieve(InteractionInterface interaction)
    {
        postInteractionRetrievedEvent("TELEPHONY", interaction);
    }
}

/*
 * Scripted provider for the PREVIOUSINTERACTION username: login succeeds, and an inbound call is
 * then reported as already in progress rather than as a new arrival.
 */
package com.norlabex.interactionManager.init.GTQA;

import com.norlabex.interactionManager.IChannelProviderController;
import com.norlabex.interactionManager.init.LoginParameters;

public class PreviousInteraction extends GTQAChannelProvider
{
	private static final long serialVersionUID = -3565951197820980158L;

	public PreviousInteraction(IChannelProviderController controller)
    {
        super();
        this.controller = controller;
    }

    public void register(LoginParameters loginParams)
    {
        postLoginSuccessEvent("TELEPHONY");
        
        // Posted on the caller's thread right after the login event, so the two events arrive in
        // that order.
        postInteractionAlreadyInProgressEvent("TELEPHONY", createInboundTelephoneInteraction());
    }
}

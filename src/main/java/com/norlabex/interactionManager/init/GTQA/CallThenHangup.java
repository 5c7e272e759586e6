/*
 * Scripted provider for the HANGUPPROMPTLY username: login succeeds, then a background thread
 * delivers one inbound call and ends it about three seconds later.
 */
package com.norlabex.interactionManager.init.GTQA;

import com.norlabex.interactionManager.IChannelProviderController;
import com.norlabex.interactionManager.init.LoginParameters;

public class CallThenHangup extends GTQAChannelProvider
{
	private static final long serialVersionUID = -8195224635668936964L;

	public CallThenHangup(IChannelProviderController controller)
    {
        this.controller = controller;
    }


    public void register(LoginParameters loginParams)
    {
        postLoginSuccessEvent("TELEPHONY");
        
        // The thread lets register return before the call arrives.
        startCallThenHangupThread();
    }

}

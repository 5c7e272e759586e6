/*
 * Scripted provider for the ONCALLLOGOUT username: after a successful login it posts an inbound
 * call on one thread and, about three seconds later, a logout on another, so the agent is signed
 * out during the call.
 */
package com.norlabex.interactionManager.init.GTQA;

import com.norlabex.interactionManager.IChannelProviderController;
import com.norlabex.interactionManager.init.LoginParameters;

public class OnCallThenUnexpectedLogout extends GTQAChannelProvider
{
	private static final long serialVersionUID = 7865424118221972929L;

	public OnCallThenUnexpectedLogout(IChannelProviderController controller)
    {
        super();
        this.controller = controller;
    }

    
    public void register(LoginParameters loginParams)
    {
        postLoginSuccessEvent("TELEPHONY");
        
        startCallThread();

        // The two threads run independently; only the 3000 ms wait puts the logout after the call.
        startLogoutThread();
    }
}

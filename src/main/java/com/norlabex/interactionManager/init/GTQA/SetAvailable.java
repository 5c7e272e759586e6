/*
 * Scripted provider for the SETAVAILABLE username: login succeeds with no follow-up, and
 * setAvailable and setUnavailable keep the inherited versions, which post fixed -1 values.
 */
package com.norlabex.interactionManager.init.GTQA;

import com.norlabex.interactionManager.IChannelProviderController;
import com.norlabex.interactionManager.init.LoginParameters;

public class SetAvailable extends GTQAChannelProvider
{
	private static final long serialVersionUID = -3573547688927484299L;

	public SetAvailable(IChannelProviderController controller)
    {
        super();
        this.controller = controller;
    }

    public void register(LoginParameters loginParams)
    {
        postLoginSuccessEvent("TELEPHONY");
    }

}

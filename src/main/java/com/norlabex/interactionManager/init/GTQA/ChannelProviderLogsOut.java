/*
 * Scripted provider for the LOGOUT username: login succeeds, and about three seconds later a
 * background thread posts a logout, as if the agent were signed out from outside.
 */
package com.norlabex.interactionManager.init.GTQA;

import com.norlabex.interactionManager.IChannelProviderController;
import com.norlabex.interactionManager.init.LoginParameters;

public class ChannelProviderLogsOut extends GTQAChannelProvider
{
	private static final long serialVersionUID = -6742650602163700538L;

	public ChannelProviderLogsOut(IChannelProviderController controller)
    {
        this.controller = controller;
    }

    public void register(LoginParameters loginParams)
    {
        postLoginSuccessEvent("TELEPHONY");
                
        // Started after the login event is posted, and it waits 3000 ms, so the logout follows the
        // login.
        startLogoutThread();
    }
}

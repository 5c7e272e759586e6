/*
 * Scripted provider for the FAIL username whose register never reports success: it only posts a
 * login failure event naming the user who tried.
 */
package com.norlabex.interactionManager.init.GTQA;

import com.norlabex.interactionManager.IChannelProviderController;
import com.norlabex.interactionManager.init.LoginParameters;

public class FailedLogin extends GTQAChannelProvider
{
	private static final long serialVersionUID = -5036858384948392763L;

	public FailedLogin(IChannelProviderController controller)
    {
        super();
        this.controller = controller;
    }

    public void register(LoginParameters loginParams)
    {
        postLoginFailureEvent("TELEPHONY", loginParams.getUsername());
    }
}

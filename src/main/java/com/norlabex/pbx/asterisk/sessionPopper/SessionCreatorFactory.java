/*
 * Builds each session creator with a handler looked up from system properties under
 * WebProcessKernel, fetched again on every call.
 */
package com.norlabex.pbx.asterisk.sessionPopper;

import com.norlabex.j2ee.comms.Handler;
import com.norlabex.j2ee.comms.V7Handler;

class SessionCreatorFactory implements ISessionCreatorFactory
{

	public ISessionCreator createSessionCreator()
	{
		Handler handler = V7Handler.getFromSystemProperties("WebProcessKernel");
		return new SessionCreator(handler);
	}

}

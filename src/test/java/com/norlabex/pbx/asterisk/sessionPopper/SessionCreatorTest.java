package com.norlabex.pbx.asterisk.sessionPopper;

import static org.junit.Assert.assertEquals;

import com.norlabex.common.comms.IUniversalController;
import com.norlabex.common.comms.ServerBusyException;
import com.norlabex.j2ee.comms.Handler;

import org.junit.Test;

/**
 * The session a call pops: when the server is too busy to make its controller, no session ID is
 * answered.
 */
public class SessionCreatorTest
{
	@Test
	public void aCallOnABusyServerIsAnsweredNoSessionID()
	{
		SessionCreator creator = new SessionCreator(null)
		{
			@Override
			IUniversalController createUniversalController(String sessionID, Handler licenceHandler) throws ServerBusyException
			{
				throw new ServerBusyException("Server busy");
			}
		};
		assertEquals("", creator.createSession("c1", "0123", "4567", AsteriskSessionPopperServlet.PHONE));
	}
}

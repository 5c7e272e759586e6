package com.norlabex.win;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The Windows client acceptor as its servlet starts it.
 */
public class ClientAcceptorTest
{
	@Test
	public void directSSLOnlyWithoutASecurePortListBindsNoPortAndStillStarts()
	{
		ClientAcceptor.main(new String[] {"-directSSLOnly:true"});
		assertEquals(-1, ClientAcceptor.CA_PORT);
	}
}

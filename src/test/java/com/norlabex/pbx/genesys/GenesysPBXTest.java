package com.norlabex.pbx.genesys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.norlabex.common.routing.GTPhone;
import com.norlabex.common.routing.GTPhoneCall;
import com.norlabex.pbx.PBXCommandException;

import java.rmi.RemoteException;

import org.junit.Test;

/**
 * A Genesys PBX drives its service object; where initialise could not build it, the commands that
 * need it fail as commands do, so GTPBX hands the script a CommandException.
 */
public class GenesysPBXTest
{
	@Test
	public void commandsWithoutTheServiceObjectFailAsCommands() throws Exception
	{
		// the prototype is missing, as initialise leaves it when building it fails
		GenesysPBX pbx = new GenesysPBX();
		try
		{
			pbx.register("agent", "secret", "2001", "sales");
			fail("register went on without the service object");
		}
		catch (RemoteException e)
		{
			assertEquals("GenesysPBX failed to log on agent: the service object was not initialised", e.getMessage());
		}
		try
		{
			pbx.answerCall(new GTPhoneCall("c1"), new GTPhone("SIP", "2001"));
			fail("answerCall went on without the service object");
		}
		catch (PBXCommandException e)
		{
			assertEquals("GenesysPBX failed to answer call: the service object was not initialised", e.getMessage());
		}
	}
}

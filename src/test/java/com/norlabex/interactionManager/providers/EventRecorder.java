package com.norlabex.interactionManager.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.norlabex.interactionManager.IChannelProviderController;
import com.norlabex.interactionManager.TelephonyData;
import com.norlabex.interactionManager.TelephonyInteraction;
import com.norlabex.j2ee.comms.TelephonyChannelProviderInterface;

import standin.cti.Switch;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * A channel provider controller for tests: it keeps, in order, the names of the events posted
 * (without "post" and "Event") and the first object each one carried beside the session ID
 * that is no text or flag (the interaction, or for a finished call the one that ended), else the
 * text after the session ID.
 */
public class EventRecorder
{
	public final List<String> events = new ArrayList<String>();
	private final List<Object> carried = new ArrayList<Object>();

	public final IChannelProviderController controller = (IChannelProviderController) Proxy.newProxyInstance(
		getClass().getClassLoader(), new Class[] {IChannelProviderController.class}, (proxy, method, args) -> {
			String name = method.getName();
			if (name.startsWith("post"))
			{
				synchronized (this)
				{
					events.add(name.substring(4).replace("Event", ""));
					Object interaction = args.length > 1 ? args[1] : null;
					for (int i = args.length - 1; i > 0; i--)
					{
						interaction = args[i] != null && !(args[i] instanceof String) && !(args[i] instanceof Boolean) ? args[i] : interaction;
					}
					carried.add(interaction);
					notifyAll();
				}
			}
			return method.getName().equals("getSessionID") ? "S1" : null;
		});

	/** Waits until the event has been posted, and returns the object it carried. */
	public synchronized Object await(String event)
	{
		long end = System.currentTimeMillis() + 5000;
		while (events.indexOf(event) < 0)
		{
			if (System.currentTimeMillis() > end)
			{
				fail("no " + event + " in " + events);
			}
			try
			{
				wait(100);
			}
			catch (InterruptedException e)
			{
				// asterisk-java interrupts the thread that sent an action when its response comes,
				// and may do so after the send has returned
			}
		}
		int at = events.indexOf(event);
		events.remove(at);
		return carried.remove(at);
	}

	/**
	 * Makes the logged-in agent available, offers a call from the caller line to the switch and takes
	 * it through answer, hold, retrieve and release, checking each event the provider posts.
	 */
	public void takeCall(TelephonyChannelProviderInterface channel, String cli, String dnis) throws Exception
	{
		channel.setAvailable(0, 0, 0);
		await("SetAvailable");
		Switch.Call call = Switch.get().offer(cli, dnis);
		TelephonyInteraction interaction = (TelephonyInteraction) await("NewInteraction");
		assertEquals(cli, ((TelephonyData) interaction.getConnectionData()).getCLI());
		channel.accept(interaction);
		assertSame(interaction, await("InteractionAccepted"));
		channel.hold(interaction);
		await("InteractionHeld");
		channel.retrieve(interaction);
		await("InteractionRetrieved");
		channel.release(interaction);
		assertSame(interaction, await("InteractionFinished"));
		assertNull(Switch.get().call(call.id));
	}
}

/*
 * Scripted telephony provider for a consult-transfer test. The first setAvailable posts an
 * incoming customer interaction about one second later. consultTransferStart holds the parent and
 * delivers and accepts the consult interaction, alternate switches between the two, and
 * consultTransferExecute ends the call and posts a set-available event. The doneAvailable flag and
 * alternateCount are the only state kept between calls.
 */
package com.norlabex.interactionManager.init.GTQA.alternate;

import com.norlabex.interactionManager.InteractionInterface;
import com.norlabex.interactionManager.init.GTQA.BaseTestToolChannelProvider;
import com.norlabex.j2ee.comms.TelephonyChannelProviderInterface;

public class Scenario1 extends BaseTestToolChannelProvider
{
	private static final long serialVersionUID = -1330725915467743710L;
	/**
	 * Only the first alternate call, at count 0, reports the customer interaction; calls at counts
	 * 1, 2 and 3 all report the consult interaction.
	 */
	private int alternateCount = 0;
	private boolean doneAvailable;

	public Scenario1(TelephonyChannelProviderInterface telephonyChannelProviderInterface)
	{
		super(telephonyChannelProviderInterface);
	}

	public void setAvailable(int reasonCode, int workMode, int additionalState)
	{
		// The superclass is called before the flag check, so every call still reaches it, not just
		// the first.
		super.setAvailable(reasonCode, workMode, additionalState);
		if (doneAvailable) {
			// ignore
			return;
		}
		// only want to do this the first time the agent goes to ready
		doneAvailable = true;

		// The event is posted from its own thread so that setAvailable returns first. If the sleep
		// is interrupted, the trace is printed and the event is still posted.
		Thread incomingCallThread = new Thread()
		{
			public void run()
			{
				try
				{
					Thread.sleep(1000);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				postNewInteractionEvent(getChannelID(), getCustomerInteraction());
			}
		};
		incomingCallThread.start();
	}

	public void consultTransferStart(InteractionInterface parentInteraction)
	{
		postInteractionHeldEvent(getChannelID(), parentInteraction);
		postInteractionDeliveredEvent(getChannelID(), getConsultInteraction());
		postInteractionAcceptedEvent(getChannelID(), getConsultInteraction());
	}

	public void alternate(InteractionInterface heldInteraction)
	{
		postInteractionAlternateSuccessEvent(getChannelID(), alternateCount == 0 ? getCustomerInteraction() : getConsultInteraction());
		alternateCount++;
	}

	public void consultTransferExecute(InteractionInterface parentInteraction)
	{
		postInteractionTransferredEvent(getChannelID());
		postInteractionFinishedEvent(getChannelID(), null);
		postSetAvailableEvent(getChannelID(), 0, 1);
	}
}

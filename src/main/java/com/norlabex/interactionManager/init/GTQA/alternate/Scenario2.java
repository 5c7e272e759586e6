/*
 * Scripted telephony provider for a consult-conference test. The first setAvailable posts an
 * incoming customer interaction after about one second. consultConferenceStart holds the parent
 * and delivers and accepts the consult interaction, and alternate switches between the two.
 * consultConferenceExecute then posts the conferenced event. The doneAvailable flag and
 * alternateCount carry state between calls.
 */
package com.norlabex.interactionManager.init.GTQA.alternate;

import com.norlabex.interactionManager.InteractionInterface;
import com.norlabex.interactionManager.init.GTQA.BaseTestToolChannelProvider;
import com.norlabex.j2ee.comms.TelephonyChannelProviderInterface;

public class Scenario2 extends BaseTestToolChannelProvider
{
	private static final long serialVersionUID = -349383301759695861L;
	/**
	 * The first alternate, at count 0, reports the customer interaction; every later one reports
	 * the consult interaction.
	 */
	private int alternateCount = 0;
	private boolean doneAvailable;

	public Scenario2(TelephonyChannelProviderInterface telephonyChannelProviderInterface)
	{
		super(telephonyChannelProviderInterface);
	}

	public void setAvailable(int reasonCode, int workMode, int additionalState)
	{
		super.setAvailable(reasonCode, workMode, additionalState);
		if (doneAvailable) {
			// ignore
			return;
		}
		// only want to do this the first time the agent goes to ready
		doneAvailable = true;

		// The sleep runs on a separate thread so setAvailable is not blocked. If it is
		// interrupted, the new-interaction event is still posted.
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

	public void consultConferenceStart(InteractionInterface parentInteraction)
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

	public void consultConferenceExecute(InteractionInterface parentInteraction)
	{
		// Only the conferenced event is posted here; unlike the transfer scenario, no finished or
		// set-available event follows.
		postInteractionConferencedEvent(getChannelID());
	}
}

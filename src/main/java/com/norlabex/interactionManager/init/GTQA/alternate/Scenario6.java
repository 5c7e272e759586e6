/*
 * Scripted telephony provider matching the alternate-then-finish scenario, except that after
 * alternating it posts a non-consulting-finished event. The first setAvailable posts an incoming
 * customer interaction after about one second. consultTransferStart synchronously holds the parent
 * and delivers and accepts the consult interaction. alternate reports the customer interaction at
 * once and then starts a thread that posts non-consulting-finished and finished about two seconds
 * apart.
 */
package com.norlabex.interactionManager.init.GTQA.alternate;

import com.norlabex.interactionManager.InteractionInterface;
import com.norlabex.interactionManager.init.GTQA.BaseTestToolChannelProvider;
import com.norlabex.j2ee.comms.TelephonyChannelProviderInterface;

public class Scenario6 extends BaseTestToolChannelProvider
{
	private static final long serialVersionUID = 2191412062854773749L;
	/**
	 * Set on the first setAvailable so the incoming-call thread starts only once.
	 */
	private boolean doneAvailable;

	public Scenario6(TelephonyChannelProviderInterface telephonyChannelProviderInterface)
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

		// The new interaction is posted even if the one-second sleep is interrupted.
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
		// Posted on the caller's thread before the timer starts, so this event is sent even if the
		// background thread is later interrupted.
		postInteractionAlternateSuccessEvent(getChannelID(), getCustomerInteraction());
		Thread consultThread = new Thread()
		{
			public void run()
			{
				// An interrupt in either sleep skips every event after it; the finished event
				// comes last, about four seconds after alternate.
				try {
					Thread.sleep(2000);
					postInteractionNonConsultingFinishedEvent(getChannelID(), getCustomerInteraction());
					Thread.sleep(2000);
					postInteractionFinishedEvent(getChannelID(), null);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};
		consultThread.start();
	}
}

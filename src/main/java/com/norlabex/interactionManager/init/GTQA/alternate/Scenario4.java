/*
 * Scripted telephony provider that matches the timed consult script in the other scenarios, except
 * for one step. About two seconds after the consult is accepted, it posts a
 * non-consulting-finished event for the customer interaction instead. The first setAvailable posts
 * the incoming customer interaction about one second later, and the interaction is finished two
 * seconds after the non-consulting event.
 */
package com.norlabex.interactionManager.init.GTQA.alternate;

import com.norlabex.interactionManager.InteractionInterface;
import com.norlabex.interactionManager.init.GTQA.BaseTestToolChannelProvider;
import com.norlabex.j2ee.comms.TelephonyChannelProviderInterface;

public class Scenario4 extends BaseTestToolChannelProvider
{
	private static final long serialVersionUID = 3243007091954073439L;
	/**
	 * Set on the first setAvailable so the incoming call is posted once.
	 */
	private boolean doneAvailable;

	public Scenario4(TelephonyChannelProviderInterface telephonyChannelProviderInterface)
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

		// The event is posted even when the one-second sleep is interrupted.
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

	public void consultTransferStart(final InteractionInterface parentInteraction)
	{
		// The caller returns at once while this thread posts the events about two seconds apart.
		Thread consultThread = new Thread()
		{
			public void run()
			{
				// If interrupted in either sleep, the events still pending, including the finished
				// event, are not posted.
				try {
					postInteractionHeldEvent(getChannelID(), parentInteraction);
					postInteractionDeliveredEvent(getChannelID(), getConsultInteraction());
					postInteractionAcceptedEvent(getChannelID(), getConsultInteraction());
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

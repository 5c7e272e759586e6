/*
 * Scripted telephony provider where the consulted party ends the consult on its own. The first
 * setAvailable posts an incoming customer interaction after about one second. consultTransferStart
 * then plays a timed script on a background thread: the parent is held, the consult interaction is
 * delivered and accepted, and about two seconds later a consult-finished event names the customer
 * interaction. After another two seconds the interaction is finished.
 */
package com.norlabex.interactionManager.init.GTQA.alternate;

import com.norlabex.interactionManager.InteractionInterface;
import com.norlabex.interactionManager.init.GTQA.BaseTestToolChannelProvider;
import com.norlabex.j2ee.comms.TelephonyChannelProviderInterface;

public class Scenario3 extends BaseTestToolChannelProvider
{
	private static final long serialVersionUID = -3487724787907526046L;
	/**
	 * Becomes true on the first setAvailable, so later calls only update the superclass.
	 */
	private boolean doneAvailable;

	public Scenario3(TelephonyChannelProviderInterface telephonyChannelProviderInterface)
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

		// If the delay is interrupted, the new interaction is still posted.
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
		// The caller returns at once while the script runs over about four seconds.
		Thread consultThread = new Thread()
		{
			public void run()
			{
				// An interrupt during either sleep skips every event after it, including the final
				// finished event.
				try {
					postInteractionHeldEvent(getChannelID(), parentInteraction);
					postInteractionDeliveredEvent(getChannelID(), getConsultInteraction());
					postInteractionAcceptedEvent(getChannelID(), getConsultInteraction());
					Thread.sleep(2000);
					postInteractionConsultFinishedEvent(getChannelID(), getCustomerInteraction());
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

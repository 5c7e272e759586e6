/*
 * Scripted telephony provider where the consult ends after the agent alternates. The first
 * setAvailable posts an incoming customer interaction after about one second. consultTransferStart
 * synchronously holds the parent and delivers and accepts the consult interaction. Each alternate
 * call starts a thread that reports the customer interaction as alternated to. About two seconds
 * later it posts consult-finished, then after another two seconds finished.
 */
package com.norlabex.interactionManager.init.GTQA.alternate;

import com.norlabex.interactionManager.InteractionInterface;
import com.norlabex.interactionManager.init.GTQA.BaseTestToolChannelProvider;
import com.norlabex.j2ee.comms.TelephonyChannelProviderInterface;

public class Scenario5 extends BaseTestToolChannelProvider
{
	private static final long serialVersionUID = -8369623269640009353L;
	/**
	 * True after the first setAvailable; later calls only reach the superclass.
	 */
	private boolean doneAvailable;

	public Scenario5(TelephonyChannelProviderInterface telephonyChannelProviderInterface)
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

		// If the sleep is interrupted, the new interaction is still posted.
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
		// These events are posted on the caller's thread before consultTransferStart returns, in
		// hold, deliver, accept order.
		postInteractionHeldEvent(getChannelID(), parentInteraction);
		postInteractionDeliveredEvent(getChannelID(), getConsultInteraction());
		postInteractionAcceptedEvent(getChannelID(), getConsultInteraction());

	}

	public void alternate(InteractionInterface heldInteraction)
	{
		// Each call starts its own thread, so two alternate calls post the whole sequence twice,
		// and the two sequences can interleave.
		Thread consultThread = new Thread()
		{
			public void run()
			{
				// An interrupt during either sleep stops the sequence, so the later events are not
				// posted.
				try {
					postInteractionAlternateSuccessEvent(getChannelID(), getCustomerInteraction());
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

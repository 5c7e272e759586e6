/*
 * Test channel provider that plays out a scripted conference call by posting events, with no real
 * telephony behind it. The first setAvailable call starts the script by posting a new customer
 * interaction after a one-second pause. consultConferenceStart then holds the customer interaction
 * and delivers and accepts the consult interaction. Each consultConferenceExecute posts a
 * conferenced event, and from the second call on it also posts participant-changed events and
 * finally finishes the customer interaction and sets the channel unavailable.
 */
package com.norlabex.interactionManager.init.GTQA.conference;

import com.norlabex.interactionManager.InteractionInterface;
import com.norlabex.interactionManager.init.GTQA.BaseTestToolChannelProvider;
import com.norlabex.j2ee.comms.TelephonyChannelProviderInterface;

public class ConferenceScenario1 extends BaseTestToolChannelProvider {
	
	public ConferenceScenario1(TelephonyChannelProviderInterface telIf) {
		super(telIf);	
	}
	private static final long serialVersionUID = 6646917777454054616L;
	
	/**
	 * Set on the first setAvailable so that later availability changes do not post a second new
	 * interaction.
	 */
	private boolean hasCallBeenMade = false;
	private int conferenceesCount;
	
	public void setAvailable(int state, int additionalInt8, int flags) {
		super.setAvailable(state, additionalInt8, flags);
		if(!this.hasCallBeenMade) {
			this.hasCallBeenMade = true;
			// The post runs on its own thread after a one-second sleep, so setAvailable returns
			// before the new-interaction event is sent.
			Thread h = new Thread()
			{
				public void run()
				{
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					postNewInteractionEvent(getChannelID(), getCustomerInteraction());
				}
			};
			h.start();
		}
	}
	
	public void consultConferenceStart(InteractionInterface theInteraction) {
		postInteractionHeldEvent(getChannelID(), getCustomerInteraction());
		postInteractionDeliveredEvent(getChannelID(), getConsultInteraction());
		postInteractionAcceptedEvent(getChannelID(), getConsultInteraction());
	}
	
	public void consultConferenceExecute(InteractionInterface theInteraction) {		
		postInteractionConferencedEvent(getChannelID());
		
		//Send three participant changed events
		this.conferenceesCount++;
		// The count starts at 0, so the first call raises it to 1 and posts only the conferenced
		// event. The second call raises it to 2 and posts one participant-changed event at once,
		// then two more one second apart, then the finish and unavailable events.
		if(conferenceesCount > 1) {
			postInteractionParticipantChangedEvent(getChannelID(), getConsultInteraction());
			Thread h = new Thread() {
				public void run() {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					postInteractionParticipantChangedEvent(getChannelID(), getConsultInteraction());
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					postInteractionParticipantChangedEvent(getChannelID(), getConsultInteraction());
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}			
					postInteractionFinishedEvent(getChannelID(), getCustomerInteraction());
					postSetUnavailableEvent(getChannelID(), 1, 3, 0);
				} };
			h.start();
		}
	}
}

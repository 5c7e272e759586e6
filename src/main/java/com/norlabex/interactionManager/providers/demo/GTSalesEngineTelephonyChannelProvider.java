/*
 * Simulates a telephony channel that holds at most one call at a time. The callActive flag is set
 * by connect and cleared by release, and hold, retrieve and isAvailable all read it. Each
 * operation answers only by posting the matching channel event tagged with the fixed TELEPHONY
 * channel ID. Initialise, register, unregister and shutdown post their success events without any
 * checks.
 */
package com.norlabex.interactionManager.providers.demo;

import com.norlabex.interactionManager.InteractionInterface;
import com.norlabex.interactionManager.init.LoginParameters;
import com.norlabex.interactionManager.init.NullChannelProvider;

import java.util.List;

/**
 * Demo telephony provider that tracks a single active call and posts the matching
 * channel events for each requested operation.
 */
public class GTSalesEngineTelephonyChannelProvider extends NullChannelProvider
{
	private static final long serialVersionUID = -5904525488847502128L;

	/**
	 * True from an accepted connect until the matching release; while true a further connect is
	 * ignored, and while false hold, retrieve and release post nothing.
	 */
	private boolean  	callActive;
	
	private static final  String   channelID = "TELEPHONY";

	@Override
	public void initialise(	List initialiseProperties )
	{
		this.postConnectSuccessEvent(channelID);
	}

	@Override
	public void setAvailable(int reason, int workMode, int additionalState) 
	{
		if(this.performSetAvailableStateCheck())
		{
			this.postSetAvailableEvent(channelID, -1, -1); // workmode and additional state unknown and unrequired
		}
	}

	@Override
	public void connect(InteractionInterface interaction) 
	{
		// A connect while a call is already active is dropped silently, so only one accepted event
		// is posted per call.
		if(!this.callActive)
		{
			this.callActive = true;
			this.controller.postInteractionAcceptedEvent(channelID, interaction);
		}
	}

	@Override
	public boolean hasCapability(int capabilityFlag) 
	{
		// Every capability flag is reported as supported, whatever its value.
		return true;
	}

	@Override
	public boolean isAvailable() 
	{
		return !this.callActive;
	}

	@Override
	public void register(LoginParameters loginParameters) 
	{
		this.setLoggedIn(true);
		this.postLoginSuccessEvent(channelID);
	}

	@Override
	public void release(InteractionInterface interaction) 
	{
		// Only an active call can be released, so a second release in a row posts no second
		// finished event.
		if(this.callActive)
		{
			this.postInteractionFinishedEvent(channelID, interaction);			
			this.callActive = false;
		}
	}

	@Override
	public void retrieve(InteractionInterface interaction) 
	{
		if(this.callActive)
		{
			this.postInteractionRetrievedEvent(channelID, interaction);			
		}
	}
	
	@Override
	public void hold(InteractionInterface interaction) 
	{
		if(this.callActive)
		{
			this.postInteractionHeldEvent(channelID, interaction);			
		}
	}

	@Override
	public void setUnavailable(int reason, int workMode, int additionalState) 
	{
		// The reason, work mode and additional state arguments are not used; only the inherited
		// state check decides whether the event is posted.
		if(this.performSetAvailableStateCheck())
		{
			this.postSetUnavailableEvent(channelID, -1, -1, -1); // workmode and additional state unknown and unrequired
		}
	}

	@Override
	public void shutdown() 
	{
		this.postDisconnectSuccessEvent(channelID);
	}

	public void unregister(int reasonCode) 
	{
		this.setLoggedIn(false);
		this.postLogoutSuccessEvent(channelID);
	}
	
	@Override
	public String getChannelID() 
	{
		return(channelID);
	}
}

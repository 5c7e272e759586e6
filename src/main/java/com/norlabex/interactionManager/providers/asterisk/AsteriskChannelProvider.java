/*
 * Connects the interaction manager's telephony channel to Asterisk through the shared
 * AsteriskGateway. initialise must run before register, because register hands the agent's
 * username and extension to the gateway stored there. The gateway calls back handleLoginSuccess or
 * handleLoginFailure, and these are forwarded to the controller as TELEPHONY login events.
 */
package com.norlabex.interactionManager.providers.asterisk;

import com.norlabex.interactionManager.InteractionInterface;
import com.norlabex.interactionManager.init.AbstractTelephonyChannelProvider;
import com.norlabex.interactionManager.init.LoginParameters;

import java.util.List;

/**
 * Telephony channel provider that uses the AsteriskGateway to talk to Asterisk.
 */
public class AsteriskChannelProvider extends AbstractTelephonyChannelProvider implements IAsteriskChannelProvider {

	private static final long serialVersionUID = 4227878499136844303L;
	
	/**
	 * Set only by initialise, so a register call made before it reaches registerAgent on null and
	 * throws a NullPointerException.
	 */
	private AsteriskGateway gateway;

    public AsteriskChannelProvider()
    {
        super();
    }

    public void initialise(List initialiseProperties) 
    {
        // The first call builds the singleton: it reads the connection properties and logs in to
        // Asterisk. IllegalArgumentException for missing or bad properties, and
        // IllegalStateException for a failed connection or login, propagate out of this method.
        gateway = AsteriskGateway.getInstance();
    }

    public void shutdown() 
    {
        
    }

    public void register(LoginParameters loginParams) 
    {
        // The agent's place is its extension; "2001@agents" also sets the context "agents" on the
        // login action. The outcome arrives later through handleLoginSuccess or handleLoginFailure.
        String extension = getPlaceToLogInto(loginParams);
        // A null or empty place is reported through the same failure callback the gateway uses,
        // without contacting Asterisk.
        if (extension == null || extension.length() == 0)
        {
            handleLoginFailure("No extension to log into");
            return;
        }
        // Queues an AgentCallbackLogin action and maps the extension to this provider, so
        // NewChannel and Link events whose caller id equals the extension reach handleIncomingCall
        // and handleCallEstablished. Success comes when Asterisk sends the login event for this
        // username. Failure comes if the action cannot be delivered.
        gateway.registerAgent(loginParams.getUsername(), extension, this);
    }

    public void unregister(int reason) 
    {
        
    }

    public void connect(InteractionInterface theInteraction) 
    {
        
    }

    public void accept(InteractionInterface theInteraction) 
    {
        
    }

    public void hold(InteractionInterface theInteraction) 
    {
        
    }

    public void retrieve(InteractionInterface theInteraction) 
    {
        
    }

    public void release(InteractionInterface theInteraction) 
    {
        
    }

    public void markWorkDone(InteractionInterface theInteraction) 
    {
        
    }

    public void handleIncomingCall()
    {
        
    }

    public void handleCallEstablished()
    {
        
    }

    public void handleHangup()
    {
        
    }
    
    public void handleLoginSuccess()
    {
        controller.postLoginSuccessEvent("TELEPHONY");
    }

    public void handleLoginFailure(String reason)
    {
        // Reached both from register and from the gateway's delivery-failure handler, and the
        // reason is passed on unchanged.
        controller.postLoginFailureEvent("TELEPHONY", reason);
    }

    public void setAvailable(int reason, int additionalInt8, int flags)
    {
        
    }

    public void consultConferenceExecute(InteractionInterface theInteraction)
    {
        
    }

    public void consultConferenceStart(InteractionInterface theInteraction)
    {
        
    }

    public void consultTransferExecute(InteractionInterface theInteraction)
    {
        
    }

    public void consultTransferStart(InteractionInterface theInteraction)
    {
        
    }

    public void singleStepConference(InteractionInterface theInteraction)
    {
        
    }

    public void singleStepTransfer(InteractionInterface theInteraction)
    {
        
    }

    public void releaseConsult(InteractionInterface theInteraction)
    {
        
    }

    public boolean isAvailable()
    {
        // Returns true whatever the agent's state is.
        return true;
    }

    public void execute(InteractionInterface theInteraction, String theName, List args)
    {
        
    }

    public void execute(String theName, List args)
    {
        
    }

    public void setUnavailable(int flags, int additionalInt8, int reason)
    {
        
    }

    public void setUnavailable(String reason, int additionalInt8, int flags)
    {
        
    }

    public void alternate(InteractionInterface theInteraction)
    {
        
    }

    public Object getProperty(InteractionInterface theInteraction, List key)
    {
        return null;
    }

    public void setUserData(InteractionInterface theInteraction, List theList)
    {
        
    }

    public List getUserData(InteractionInterface theInteraction, String key)
    {
        return null;
    }
}

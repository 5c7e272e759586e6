/*
 * Drives the mux connection as a state machine: each call takes the state just executed and
 * returns the next one to run, or null once nothing follows. The mode chosen at construction
 * decides between creating a remote session first and connecting to an existing one. Between calls
 * the factory keeps the remote session id and the mux channel, taking them from the finished
 * CreateRemoteSession and ConnectToJMS states. The disconnect states read both values, so
 * disconnecting relies on a connect sequence having already set the channel.
 */
package com.norlabex.pk.ecmas.extensions.mux.command;

import com.norlabex.common.j2ee.comms.mux.IMuxChannel;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.comms.sessionPopper.ISessionPopperCaller;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;

/**
 * <p>Creates mux command states.
 */
public class MuxConnectionCommandStateFactory implements IMuxConnectionCommandStateFactory {

    private int mode;
    private GtEvaluator evaluator;
    private IMuxChannel channel;
    /**
     * Set from CreateRemoteSession in create-and-connect mode or through setRemoteSessionID.
     * Connect-only mode needs it set before its first call.
     */
    private String remoteSessionID;
    
    public MuxConnectionCommandStateFactory(GtEvaluator evaluator, int mode) {
        this.evaluator = evaluator;
        // Only the two mode constants are accepted, and any other value fails here with
        // IllegalArgumentException.
        if (mode == MODE_CONNECT_ONLY || mode == MODE_CREATE_AND_CONNECT) {
            this.mode = mode;
        } else {
            throw new IllegalArgumentException("Invalid factory mode [" + mode + "] specified");
        }
    }
    
    public IMuxConnectionCommandState getNextConnectState(LocalSessionData localSessionData, IMuxConnectionCommandState currentState) {
        IMuxConnectionCommandState next = null;
        switch(mode) {
        case MODE_CONNECT_ONLY:
            next = getNextConnectOnlyState(localSessionData, currentState);
            break;            
        case MODE_CREATE_AND_CONNECT:
            next = getNextCreateAndConnectState(localSessionData, currentState);
            break;
        default:
            ShipsLog.out.asError("Invalid mode [" + mode + "] for connection state machine");
            break;
        }
        
        return next;
    }
    
    public IMuxConnectionCommandState getNextDisconnectState(IMuxConnectionCommandState currentState) {
        IMuxConnectionCommandState state = null;
        // The disconnect order is unsubscribe, then cleanup. After CleanupChannelState, or for any
        // other state, null is returned.
        if (currentState == null) {
            state = new UnsubscribeCommandState(evaluator, channel, remoteSessionID);
        } else if (currentState instanceof UnsubscribeCommandState) {
            state = new CleanupChannelState(evaluator, channel, remoteSessionID);
        }    
        return state;
    }
    
    private IMuxConnectionCommandState getNextCreateAndConnectState(LocalSessionData localSessionData, IMuxConnectionCommandState currentState) {
        IMuxConnectionCommandState state = null;
        // The create-and-connect order is CreateRemoteSession, ConnectToJMS,
        // InitialiseCommandState, SubscribeCommandState and PublishEventToTopic, then null.
        if (currentState == null) {
            state = createRemoteSessionCommandState(localSessionData);
        } else if (currentState instanceof CreateRemoteSession) {
            // The id must be captured here, because each later state in this mode and both
            // disconnect states use this session id.
            remoteSessionID = currentState.getSessionID();
            ISessionPopperCaller popper = currentState.getSessionPopper();
            state = createConnectToJMSCommandState(remoteSessionID, localSessionData, popper);
        } else if (currentState instanceof ConnectToJMS) {
            // The channel is read only after ConnectToJMS has executed, since it is null before
            // then.
            setChannel((ConnectToJMS) currentState );
            ISessionPopperCaller popper = currentState.getSessionPopper();
            state = createInitialiseCommandState(popper, remoteSessionID, localSessionData.getLocale());
        } else if (currentState instanceof InitialiseCommandState) {
            state = createSubscribeCommandState(remoteSessionID, channel);
        } else if (currentState instanceof SubscribeCommandState) {
            state = createPublishToEventTopicCommandState(remoteSessionID);
        }    
        return state;
    }
    
    /**
     * Returns the next connect state for a MODE_CONNECT_ONLY
     * groups connection
     */
    private IMuxConnectionCommandState getNextConnectOnlyState(LocalSessionData localSessionData, IMuxConnectionCommandState currentState) {
        IMuxConnectionCommandState state = null;
        // The connect-only order is ConnectToJMS, InitialiseRemoteSessionConnectionCommand and
        // SubscribeCommandState, then null. No popper takes part, so null is passed for it.
        if (null == currentState) {
            state = createConnectToJMSCommandState(remoteSessionID, localSessionData, null);
        } else if (currentState instanceof ConnectToJMS) {
            setChannel((ConnectToJMS) currentState );
            state = createInitialiseRemoteSessionConnectionCommand(channel);
        } else if (currentState instanceof InitialiseRemoteSessionConnectionCommand) {
            state = createSubscribeCommandState(remoteSessionID, channel);
        }
        return state;
    }
    
    private void setChannel(ConnectToJMS connection) {
        channel =connection.getChannel();
    }
    
    private IMuxConnectionCommandState createInitialiseCommandState(ISessionPopperCaller caller,  String sessionID, String locale) {
        return new InitialiseCommandState(caller, sessionID, locale);
    }
    private IMuxConnectionCommandState createConnectToJMSCommandState(String sessionID, LocalSessionData localSessionData, ISessionPopperCaller popper) {
        return new ConnectToJMS(sessionID, localSessionData, evaluator, popper);
    }
    
    private IMuxConnectionCommandState createRemoteSessionCommandState(LocalSessionData localSessionData) {
        return new CreateRemoteSession(localSessionData);
    }
    
    private IMuxConnectionCommandState createPublishToEventTopicCommandState(String sessionID) {
        return new PublishEventToTopic(evaluator, sessionID);
    }
    
    private IMuxConnectionCommandState createInitialiseRemoteSessionConnectionCommand(IMuxChannel channel) {
        return new InitialiseRemoteSessionConnectionCommand(channel);
    }

    private IMuxConnectionCommandState createSubscribeCommandState(String sessionID, IMuxChannel channel) {
        return new SubscribeCommandState(sessionID, evaluator, channel);
    }

	/**
	 * Supplies the id in connect-only mode, where no CreateRemoteSession step provides one. It
	 * also replaces the id that any state built afterwards, including the disconnect states, will
	 * receive.
	 */
	public void setRemoteSessionID(String sessionID) {
		this.remoteSessionID = sessionID;
	}
}

/*
 * Connects a telephony switch, reached through a service-object request handler, to the shared
 * channel-provider base class. Switch events arrive through the handle* methods, which log them
 * and pass them to base-class state handlers such as ringing, established and released. Agent
 * actions (logon, ready, alternate calls, set and get user data, ping) go out through
 * requestHandler. Each request that does not throw is recorded in the request queue, so its reply
 * event can later be matched and removed with checkRemoveExpectedRequest. On a broker failure the
 * code builds a reason string and posts a failure event, and for several actions it also takes the
 * channel out of service.
 */
package com.norlabex.interactionManager.providers.zeacom;

import com.norlabex.api.so.GtRequestException;
import com.norlabex.interactionManager.InteractionInterface;
import com.norlabex.interactionManager.TelephonyInteraction;
import com.norlabex.interactionManager.common.serviceObject.IServiceObjectEventHandler;
import com.norlabex.interactionManager.common.serviceObject.ServiceObjectChannelProvider;
import com.norlabex.interactionManager.init.ConfiguratorStore;
import com.norlabex.interactionManager.init.LoginParameters;
import com.norlabex.interactionManager.providers.configurator.IChannelProviderConfigurator;

import java.util.ArrayList;
import java.util.List;

public class ZeacomChannelProvider extends ServiceObjectChannelProvider {
	
	private static final long serialVersionUID = -5349602033626205058L;
	/**
	 * Extended-event ID posted with both the PASS and the FAIL result of a ping, so one listener
	 * receives either outcome.
	 */
	private static final int PING_REQUEST = 0;
	/**
	 * parseData strips this key's length plus one separator character from the front of the
	 * returned data, so the key followed by one character and "abc" gives "abc".
	 */
	static final String DUMMY_KEY = "DummyKey";
	/**
	 * convertToString enforces this limit, so 48 characters pass and 49 throw.
	 */
	public static final int ZEACOM_DATA_MAX_CHARACTERS = 48;
	public static final String USER_DATA_CHARACTER_LIMIT_EXCEEDED = "The user data limit of "+ ZEACOM_DATA_MAX_CHARACTERS+" characters has been exceeded";
	
	public void handleRingingEvent( String cli, String dnis, String callID ) {
		addInfoLogMessage( "Got ringing event - cli, dnis, callID: " + cli + ", " + dnis + ", " + callID );
		ringing( cli, dnis, callID );
	}
	
	public void handleEstablishedEvent( String callID ) {
		addInfoLogMessage( "Got Established event with call ID: " + callID );
		
		// The oldest queued outbound request decides whether this call was placed by the agent. If
		// none is pending, the call is treated as not outbound.
		RequestType outboundRequest = requestQueue.getOldestRequestType( OUTBOUND_CALL_TYPES );
		boolean makingOutboundCall = !outboundRequest.equals( RequestType.None );
		
		established( callID, outboundRequest, makingOutboundCall );
	}
	
	public void handleParticipantChangedEvent( String cli, String dnis, String oldCallID, String newCallID ) {
		// Rekeys the tracked interaction from the old call ID to the new one. The cli and dnis
		// values are only received here and are not passed on.
		callIdChanged( oldCallID, newCallID, null, null );
		
		addInfoLogMessage( "Got participant changed event, callID: " + newCallID );
	}
	
	public void alternate( InteractionInterface iif ) {
		try {
			// setAlternating and the queued request only happen after alternateCalls returns, so a
			// thrown exception leaves both unchanged.
			requestHandler.alternateCalls();
			setAlternating( true );
			storeAndLogRequest( "Request to alternate calls requested.", RequestType.AlternateCalls );
		}
		catch ( GtRequestException e ) {
			String reason = constructBrokerCommsErrorMessage( e );
			logGtRequestException( e );
			postInteractionAlternateFailureEvent( getChannelID(), reason);
			outOfService( reason );
		}
	}
	
	public void handleNetworkReachedEvent( String callID ) {
		networkReached( callID );
	}
	
	public void handleReleasedEvent( String callID ) {
		addInfoLogMessage( "Got Released event with call ID: " + callID );
		released( callID );
	}
	
	public void handleDiallingEvent( String callID ) {
		TelephonyInteraction interaction = getInteraction( callID, true );
		// Idle state is read before ensureDialling runs, so it reflects the state the call was in
		// before dialling.
		boolean inIdleState = isInIdleState( callID );
		ensureDialling( callID, true, interaction, inIdleState );
	}
	
	protected String lookupReasonCode( int reasonCode ) {
		IChannelProviderConfigurator configurator = ConfiguratorStore.getConfigConfigurator();
		String reasonCodeString = configurator.getReasonCode( reasonCode );
		
		// A blank configured entry is treated like a missing one, so reason code 12 with no
		// configured text returns "12".
		if ( ( reasonCodeString != null ) && ( !reasonCodeString.equals( "" ) ) ) {
			return reasonCodeString;
		}
		
		// got nothing from config, so supply just the int... may be meaningful to someone at least
		return "" + reasonCode;
	}
	
	@Override
	public void setUserData( InteractionInterface iif, List nameValuePairList ) {
		String callID = getCallIDFromInteraction( iif );
		
		// Without a call ID, a set-data failure is posted and no request is sent.
		if ( gotEmptyCallID( callID, "No call ID found on interaction!", true ) ) {
			postInteractionSetDataFailureEvent(getChannelID(), "No call ID found on interaction!");
			return;
		}
		
		try {
			// An over-length value throws here and is handled like a broker failure. A set-data
			// failure is posted, but unlike the other actions the channel stays in service.
			String userData = convertToString( nameValuePairList );
			requestHandler.setUserData( userData, callID );
			storeAndLogRequest( "Setting user data for call with ID: " + callID + " with data: " + nameValuePairList, RequestType.SetUserData );
		}
		catch ( GtRequestException e ) {
			String reason = constructBrokerCommsErrorMessage( e );
			logGtRequestException( e );
			postInteractionSetDataFailureEvent(getChannelID(), reason);
		}
	}
	
	@Override
	public List getUserData(InteractionInterface iif, String key) {
		String callID = getCallIDFromInteraction( iif );
		List result = new ArrayList<Object>();
		// With no call ID, the empty list is returned and no request is made.
		if ( gotEmptyCallID( callID, "getUserData(): No call ID found on interaction!", true ) ) {
            return result;
        }
		try {
			// If this throws, result stays the empty list and the channel goes out of service.
			result = getData( null, callID );
		}
		catch( GtRequestException e ) {
            logGtRequestException( e );
            outOfService( constructBrokerCommsErrorMessage( e ) );
        }
		return result;
	}
	
	protected List parseData( List result ) {
		List returnList = new ArrayList();
		if ( result.size() > 0 ) {
			String tmpString = ( String )result.get( 0 );
			// Only the first entry is read, and it must be at least DUMMY_KEY.length() + 1
			// characters long. A value that holds only the key and separator yields nothing.
			tmpString = tmpString.substring( DUMMY_KEY.length() + 1, tmpString.length() );
			if ( tmpString != null && !tmpString.equals( "" ) ) {
				returnList.add( tmpString );
			}
		}
		return returnList;
	}
	
	/**
	 * Reply to a get-user-data request. The raw value is stored as a one-element list, and the
	 * pending GetUserData request is cleared, with a warning if none was queued.
	 */
	public void handleGetUserDataEvent( String value ) {
		List<String> data = new ArrayList<String>();
        data.add( value );
		dataStore.storeUserData(data);
		checkRemoveExpectedRequest( RequestType.GetUserData, "Warning: Unexpected GetUserData Event!" );
	}
	
	protected String convertToString( List nameValuePairList ) throws GtRequestException {
		String result = "";
		
		// Only the first element is used. A null or empty list gives "", which passes the length
		// check.
		if ( nameValuePairList != null && nameValuePairList.size() > 0 ) {
			result += nameValuePairList.get( 0 );
		}
		
		if ( result.length() > ZEACOM_DATA_MAX_CHARACTERS ) {
			throw new GtRequestException( USER_DATA_CHARACTER_LIMIT_EXCEEDED );
		}
		
		return result;
	}
	
	public void register( LoginParameters loginParams ) {
		try {
			String username = loginParams.getTelephonyUsername();
			
			// Telephony-specific credentials fall back to the general login ones when they are
			// null or empty. The password follows the same rule.
			if ( username == null || username.equals( "" ) ) {
			    username = loginParams.getUsername();
			}
			
			String password = loginParams.getTelephonyPassword();
			
			if ( password == null || password.equals( "" ) ) {
			    password = loginParams.getPassword();
			}
			
			String place = loginParams.getAdditionalParameter( "TELEPHONY_PLACE" );
			
			// do the desktop config check but don't care about the result
			if ( checkDesktopConfig( loginParams ) ) { }
			
			// The place is stored before the logon request, so it stays set even if agentLogon
			// throws.
			setTelephonyPlace( place );
			
			requestHandler.agentLogon( username, password, place );
			
			addRequestToQueue( RequestType.AgentLogon );
		}
		catch ( GtRequestException e ) {
			String reason = constructBrokerCommsErrorMessage( e );
			postLoginFailureEvent( getChannelID(), reason );
			outOfService( reason );
		}
	}
	
	/**
	 * Ignores the method name and parameters and always sends agent-ready. The request is queued
	 * as UserEvent, so the reply is cleared by handleUserEvent.
	 */
	public void execute( InteractionInterface iif, String methodName, List methodParameters ) {
		try {
			requestHandler.agentReady();
			addRequestToQueue( RequestType.UserEvent );
		}
		catch ( GtRequestException e ) {
			String reason = constructBrokerCommsErrorMessage( e );
			logGtRequestException( e );
			postSetAvailableFailureEvent( getChannelID(), reason );
			outOfService( reason);
		}
	}
	
	/**
	 * Ping request. FAIL is posted at once if sending fails, while PASS is posted only when
	 * handleUserEvent receives the reply. A failure here does not take the channel out of service.
	 */
	public void execute( String methodName, List methodParameters ) {
		try {
			requestHandler.sendUserEvent();
			addRequestToQueue( RequestType.UserEvent );
		} catch (GtRequestException e) {
			logGtRequestException( e );
			
			List list = new ArrayList();
			list.add( "FAIL" );
			
			postExtendedEvent(getChannelID(), PING_REQUEST ,list);
		}
	}
	
	public void handleUserEvent() {
		List list = new ArrayList();
		list.add( "PASS" );
		postExtendedEvent( getChannelID(), PING_REQUEST ,list);
		// An empty warning text means an unmatched reply is not reported.
		checkRemoveExpectedRequest( RequestType.UserEvent, "" );
	}
	
	protected IServiceObjectEventHandler createEventHandler() {
		return new ZeacomServiceObjectEventHandler();
	}
	
	public boolean hasCapability(int capability)
    {
        // Capability codes 1001 to 1005 and 1008 return true, and every other code returns false.
        switch (capability)
        {
        case 1001:
        case 1002:
		case 1003:
        case 1004:
		case 1005:
        case 1008:
            return true;
        default:
            return false;
        }
    }
	
}

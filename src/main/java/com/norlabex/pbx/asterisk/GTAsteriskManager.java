package com.norlabex.pbx.asterisk;

import com.norlabex.common.comms.IPBXController;
import com.norlabex.common.routing.GTPhone;
import com.norlabex.common.routing.GTPhoneCall;
import com.norlabex.common.util.logging.ShipsLog;

import java.util.HashMap;
import java.util.Map;

import net.sf.asterisk.manager.Channel;
import net.sf.asterisk.manager.DefaultAsteriskManager;
import net.sf.asterisk.manager.event.DialEvent;
import net.sf.asterisk.manager.event.HangupEvent;
import net.sf.asterisk.manager.event.LinkEvent;
import net.sf.asterisk.manager.event.ManagerEvent;
import net.sf.asterisk.manager.event.NewChannelEvent;
import net.sf.asterisk.manager.event.OriginateFailureEvent;
import net.sf.asterisk.manager.event.ParkedCallEvent;
import net.sf.asterisk.manager.event.ParkedCallGiveUpEvent;
import net.sf.asterisk.manager.event.RenameEvent;
import net.sf.asterisk.manager.event.UnlinkEvent;
import net.sf.asterisk.manager.event.UnparkedCallEvent;

/**
 * Extension to the base DefaultAsteriskManager that overrides the
 * default constructor and handleEvent method.  It also adds the 
 * ability to handle some new events like "ParkedCall".
 *
 */
public class GTAsteriskManager extends DefaultAsteriskManager {

	
	/**
	 * Reference to the PBX controller
	 */
	private IPBXController pbxController;
	
	/**
	 * Tag found in the channel names of zombie channels.
	 */
	public final static String ZOMBIE = "<ZOMBIE>";
	
	/**
	 * Tag found in the channel names of masqueraded channels.
	 */
	public final static String MASQ = "<MASQ>";
	
	/**
	 * Maps a dialed destination channel name to its source channel name.
	 */
	private Map callSourceMap;
	
	/**
	 * State of the single phone this manager reports for; every handler filters events through it.
	 */
	private AsteriskPhoneState phone;
	
	/**
	 * Create the "Asterisk Manager" without a controller or phone state.
	 */
	public GTAsteriskManager() {
		
	}
	
	/**
	 * Create the "Asterisk Manager" for the given controller and phone state.
	 * @param controller
	 * @param _phone
	 */
	public GTAsteriskManager(IPBXController controller, AsteriskPhoneState _phone) {
		// Call the super's empty constructor.
		super();
		
		// The no-argument constructor leaves these three fields null, so only this constructor
		// yields a manager whose handlers can run.
		pbxController = controller;
		callSourceMap = new HashMap();
		phone = _phone;
	}
	
	
	/**
	 * Override the handleEvent method of the base DefaultAsteriskManager
	 * 
	 * @param event
	 */
	@Override
	public void handleEvent(ManagerEvent event) {
		// Only these five event types are handled here; every other event goes to the base class
		// unchanged.
		if (event instanceof DialEvent) {
			handleDialEvent((DialEvent)event);
		} else if (event instanceof ParkedCallEvent) {
			handleParkedCallEvent((ParkedCallEvent)event);
		} else if(event instanceof UnparkedCallEvent) {
			handleUnparkedCallEvent((UnparkedCallEvent)event);
		} else if(event instanceof ParkedCallGiveUpEvent) {
			handleParkedCallGiveUpEvent((ParkedCallGiveUpEvent)event);
		} else if(event instanceof OriginateFailureEvent) {
			handleOriginateFailureEvent((OriginateFailureEvent)event);
		} else {
			super.handleEvent(event);
		}
	}

	/**
	 * Handles a DialEvent by adding the destination and src channel name
	 * to our map.  We will need this to be able to determine the caller ID
	 * when we get a NewChannel event for the destination of the dialEvent. 
	 * @param event
	 */
	private void handleDialEvent(DialEvent event) {
		String destChannel = event.getDestination();
		String srcChannel = event.getSrc();
		
		// Locks the map itself, so code that iterates the map from getCallSourceMap should hold
		// the same lock.
		synchronized (callSourceMap) {
			// A later dial to the same destination name replaces the earlier source. The entry
			// stays until a hangup on that destination channel removes it.
			callSourceMap.put(destChannel, srcChannel);
		}
	}
	
	
	/**
	 * Returns the field itself, so changes made through it affect handleNewChannelEvent lookups.
	 */
	public Map getCallSourceMap() {
		return this.callSourceMap;
	}

	/**
	 * Override the handleHangupEvent method of the base DefaultAsteriskManager
	 * and remove our entry in the dial map (if exists).
	 * 
	 * @param event
	 */
	@Override
	protected void handleHangupEvent(HangupEvent event) {
		// Always call the super's version so the Asterisk channel can be notified.
		super.handleHangupEvent(event);
		
		// Remove the entry in the Map
		String channelName = event.getChannel();
		// Runs after the base handler. A hangup on a channel that was never a dial destination
		// removes nothing.
		synchronized (callSourceMap) {
			callSourceMap.remove(channelName);
		}
		
	}
	
	/**
	 * When the call is parked using the "ParkedCall" event.
	 */
	protected void handleParkedCallEvent(ParkedCallEvent event) {
		ShipsLog.pbx.asDebug("GTAsteriskManager.handleParkedCallEvent - Channel [" + event.getChannel() + "], CallerID [" + event.getCallerId() + "], Extension [" + event.getExten() + "]");
		
		// Mark this call as held
		if (phone.isHoldingCall(event.getChannel())) {
			// The parking extension is recorded only for the call this phone already counts as
			// held. The Held event below is posted either way.
			phone.setHeldCall(event.getChannel(), event.getExten());
		}
		
		GTPhoneCall call = new GTPhoneCall(event.getChannel());
		GTPhone heldPhone = new GTPhone(GTPhone.getTypeName(),event.getCallerId());
		GTPhone holdingPhone = phone.getMyPhone();
		pbxController.postHeldEvent(call, heldPhone, holdingPhone);
		
		ShipsLog.pbx.asDebug("GTAsteriskManager.handleParkedCallEvent - posting Held event, call [" + call.ID + "], heldPhone [" + heldPhone.uri + "], holdingPhone [" + holdingPhone.uri + "]");
	}
	
	/**
	 * Handles NewChannel event, this is when the extension phone starts ringing.  
	 * Now we have to determine if the event is for our phone.  If it is, 
	 * post a ServiceInitiated event with the source of the call.
	 */
	@Override
	protected void handleNewChannelEvent(NewChannelEvent event) {
		// The base handler runs first so the library records the new channel before the lookups
		// below.
		super.handleNewChannelEvent(event);
		ShipsLog.pbx.asDebug("GTAsteriskManager.handleNewChannelEvent - Channel [" + event.getChannel() + "], CallerID [" + event.getCallerId() + "]");

		// Check the CallerID to see if this is the event I'm interested in or not
   		if (phone.isMyPhone(event.getCallerId())) {
   			// Look up the source of the call from the dial map
   			
   			String destChannelName = event.getChannel();
   			// Returns the source that handleDialEvent stored under this destination channel name,
   			// so it finds one only if the Dial event came first.
   			String sourceChannelName = (String)callSourceMap.get(destChannelName);
   			
   			Channel sourceChannel = sourceChannelName == null ? null : getChannelByName(sourceChannelName);
   			if (sourceChannel == null) {
   				return;
   			}
   			
   			// The call ID is the caller's channel, not our ringing channel; handleLinkEvent
   			// likewise uses the other party's channel as the call ID.
   			GTPhoneCall call = new GTPhoneCall(sourceChannelName);
   			GTPhone originatingPhone = new GTPhone(GTPhone.getTypeName(),sourceChannel.getCallerId());
   			GTPhone destinationPhone = new GTPhone(GTPhone.getTypeName(), event.getCallerId());
   			pbxController.postServiceInitiatedEvent(call, originatingPhone, destinationPhone);
   			
   			ShipsLog.pbx.asDebug("GTAsteriskManager.handleNewChannelEvent - posting ServiceInitiated event, call [" + call.ID + "], originatingPhone [" + originatingPhone.uri + "], destinationPhone [" + destinationPhone.uri + "]");
   			
   		}
	}
	
	/**
	 * Handles LinkEvent
	 * 1) Brige two channels together 
	 * 	-> Ignore the call if this event is not intended for this user
	 * 	-> Post to the event queue using pbxController
	 * 
	 */
	@Override
	protected void handleLinkEvent(LinkEvent event) {
		super.handleLinkEvent(event);
		ShipsLog.pbx.asDebug("GTAsteriskManager.handleLinkEvent - Channel1 [" + event.getChannel1() + "], Channel2 [" + event.getChannel2() + "], CallerID1 [" + event.getCallerId1() + "], CallerID2 [" + event.getCallerId2() + "]");

		// Determine if this is a LINK event for our phone...
		
		String channel1 = event.getChannel1();
		String channel2 = event.getChannel2();
		
		GTPhone originatingPhone = new GTPhone(GTPhone.getTypeName(),event.getCallerId1());
		GTPhone answeringPhone = new GTPhone(GTPhone.getTypeName(),event.getCallerId2());
		
		GTPhoneCall call;
		
		// If this is an outgoing call from our phone...
   		if (phone.isMyPhone(event.getCallerId1())) {
   			phone.setCurrentCall(channel2);
   			// Kept so handleRenameEvent can recognise our channel after a transfer.
   			phone.setMyCurrentChannelID(channel1);
   			
			call = new GTPhoneCall(channel2);
   			pbxController.postEstablishedEvent(call, originatingPhone, answeringPhone);
   			
   			ShipsLog.pbx.asDebug("GTAsteriskManager.handleLinkEvent - posting Established event, call [" + call.ID + "], originatingPhone [" + originatingPhone.uri + "], answeringPhone [" + answeringPhone.uri + "]");
   		}
   		// If this is an answered call to our phone...
   		else if (phone.isMyPhone(event.getCallerId2())) {	
   			phone.setCurrentCall(channel1);
   			phone.setMyCurrentChannelID(channel2);
   			
			call = new GTPhoneCall(channel1);
   			pbxController.postEstablishedEvent(call, originatingPhone, answeringPhone);
   			
   			ShipsLog.pbx.asDebug("GTAsteriskManager.handleLinkEvent - posting Established event, call [" + call.ID + "], originatingPhone [" + originatingPhone.uri + "], answeringPhone [" + answeringPhone.uri + "]");
   	   	}
   		
	}
	        
	/*
	 * Handles Unlink Event
	 */           
	@Override
	protected void handleUnlinkEvent(UnlinkEvent event) {
		super.handleUnlinkEvent(event);
		ShipsLog.pbx.asDebug("GTAsteriskManager.handleUnlinkEvent - Channel1 [" + event.getChannel1() + "], Channel2 [" + event.getChannel2() + "], CallerID1 [" + event.getCallerId1() + "], CallerID2 [" + event.getCallerId2() + "]");

		// Unlinks on channel names tagged as zombie post nothing. Both names must be non-null for
		// the indexOf checks.
		String channel1 = event.getChannel1();
		String channel2 = event.getChannel2();
		
		// Ignore unlinks involving zombie channels
		if (channel1.indexOf(ZOMBIE) < 0 && channel2.indexOf(ZOMBIE) < 0) {
			// An unlink of the call this phone is holding is not a call cleared event.
			if (phone.isMyPhone(event.getCallerId1()) && !phone.isHoldingCall(channel2)) {
				// Nothing is posted when our phone is on neither side, or when the other side is
				// the call this phone is holding.
				GTPhoneCall call = new GTPhoneCall(channel2);
				GTPhone clearedPhone = new GTPhone(GTPhone.getTypeName(),event.getCallerId2());
				pbxController.postCallClearedEvent(call, clearedPhone);
				ShipsLog.pbx.asDebug("GTAsteriskManager.handleUnlinkEvent - posting CallCleared event, call [" + call.ID + "], clearedPhone [" + clearedPhone.uri + "]");
			} else if (phone.isMyPhone(event.getCallerId2()) && !phone.isHoldingCall(channel1)) {
				GTPhoneCall call = new GTPhoneCall(channel1);
				GTPhone clearedPhone = new GTPhone(GTPhone.getTypeName(),event.getCallerId1());
				pbxController.postCallClearedEvent(call, clearedPhone);
				ShipsLog.pbx.asDebug("GTAsteriskManager.handleUnlinkEvent - posting CallCleared event, call [" + call.ID + "], clearedPhone [" + clearedPhone.uri + "]");
			}
	   		
		}
		
	}// end method
	
	/**
	 * This event is sent when the call is retrieved from the parking lot.
	 * @param event
	 */
	protected void handleUnparkedCallEvent(UnparkedCallEvent event) {
		ShipsLog.pbx.asDebug("GTAsteriskManager.handleUnparkedCallEvent - Channel [" + event.getChannel() + "], CallerID [" + event.getCallerId() + "], Extension [" + event.getExten() + "]");
		
		String channelName = event.getChannel();
		
		if (phone.isHoldingCall(channelName)) {
			// The phone state holds one held call at a time, so retrieving it clears the held slot
			// before this channel becomes the current call.
			phone.setHeldCall(null, null);
			phone.setCurrentCall(channelName);
			GTPhoneCall call = new GTPhoneCall(channelName);
			GTPhone retrievedPhone = new GTPhone(GTPhone.getTypeName(),event.getCallerId());
			GTPhone retrievingPhone = phone.getMyPhone();
			
			// A retrieved call that was marked as the transfer call is reported as cleared rather
			// than retrieved, and the transfer mark is reset.
			if (phone.isTransferCallID(channelName)) {
				phone.setTransferCall(null, null);
				pbxController.postCallClearedEvent(call, retrievedPhone);
			} else {
				pbxController.postRetrievedEvent(call, retrievedPhone, retrievingPhone);
			}
			
			ShipsLog.pbx.asDebug("GTAsteriskManager.handleUnparkedCallEvent - posting Retrieved event, call [" + call.ID + "], retrievedPhone [" + retrievedPhone.uri + "], retrievingPhone [" + retrievingPhone.uri + "]");
		}
	}
	
	
	/**
	 * This event is sent if the parked call is hungup the caller without retrieving the call.
	 * @param event
	 */
	protected void handleParkedCallGiveUpEvent (ParkedCallGiveUpEvent event) {
		
		ShipsLog.pbx.asDebug("GTAsteriskManager.handleParkedCallGiveUpEvent - Channel [" + event.getChannel() + "], CallerID [" + event.getCallerId() + "], Extension [" + event.getExten() + "]");
		
		String channelName = event.getChannel();
		
		if (phone.isHoldingCall(channelName)) {
			// Only a give-up on the call this phone is holding posts CallCleared; give-ups on
			// other channels are ignored.
			phone.setHeldCall(null, null);
			
			GTPhoneCall call = new GTPhoneCall(channelName);
			GTPhone clearedPhone = new GTPhone(GTPhone.getTypeName(),event.getCallerId());
			pbxController.postCallClearedEvent(call, clearedPhone);
			ShipsLog.pbx.asDebug("GTAsteriskManager.handleUnparkedCallEvent - posting CallCleared event, call [" + call.ID + "], clearedPhone [" + clearedPhone.uri + "]");
		}
	}
	

	/**
	 * This event is sent if cannot originate a call to the destination.  
	 * @param event
	 */
	protected void handleOriginateFailureEvent (OriginateFailureEvent event) {
		ShipsLog.pbx.asDebug("GTAsteriskManager.handleOriginateFailureEvent - Channel [" + event.getChannel() + "] , extension [" + event.getExten() + "]");
		
		// Determine if this is a OriginateFailure event for our phone...
		String channel = event.getChannel();
		
		// Matches when our phone's URI appears anywhere in the channel name. The event's extension
		// becomes the far phone.
		if (channel.indexOf(phone.getMyPhone().uri) > -1) {
			GTPhoneCall call = new GTPhoneCall(channel);
			GTPhone failedPhone = phone.getMyPhone();
			GTPhone answeredPhone = new GTPhone(GTPhone.getTypeName(),event.getExten());
			pbxController.postFailedEvent(call, failedPhone, answeredPhone);
			
			ShipsLog.pbx.asDebug("GTAsteriskManager.handleOriginateFailureEvent - posting Failed event, call [" + call.ID + "], failedPhone [" + failedPhone.uri + "], answeredPhone [" + answeredPhone.uri + "]");
		}
	}
	
	
	/**
	 * This event is sent when two or more bridged calls are transfered.
	 */
	@Override
	protected void handleRenameEvent (RenameEvent event) {
		super.handleRenameEvent(event);
		ShipsLog.pbx.asDebug("GTAsteriskManager.handleRenameEvent - Old Name [" + event.getOldname() + "] , new name [" + event.getNewname() + "]");
		
		// When our channel is renamed, take the channel linked to it as the current call.
		if (phone.getMyCurrentChannelID().equals(event.getNewname())) {

			 // Runs after the base class has applied the rename. Our stored channel may now be
			 // bridged to a different party, so the current call is re-read from the channel
			 // linked to it.
			 Channel myChannel = this.getChannelByName(phone.getMyCurrentChannelID());
			 
			// If no channel is found under that name, the current call is left unchanged.
			if (myChannel != null) {
				Channel callIDChannel = myChannel.getLinkedChannel();
				if (callIDChannel != null) {
				String newCallID = callIDChannel.getName();	
				phone.setCurrentCall(newCallID);		
	
				ShipsLog.pbx.asDebug("GTAsteriskManager.handleRenameEvent - setting current callID [" + newCallID + "]");
				}
			}

		}
	}
	
	
	/**
	 * Override protected method addChannel so that we can get notified whenever a
	 * channel has been added internally by the library.
	 * @param channel
	 */
	@Override
	protected void addChannel(Channel channel) {
		// Delegates unchanged; this gives one place to act on channels the library adds.
		super.addChannel(channel);
	}

}// end class

/*
 * Connects a calling thread to a SIP service. Requests go out through sipService, and most then
 * block on messageWaiter until a SIPListener callback posts the matching reason code, for example
 * register waits for REGISTER_OK. Incoming invites, refers, byes, invite results and registration
 * updates are forwarded by the listener to routerController, which turns them into events. State
 * shared between the caller and the listener callbacks includes routerSIPAddress, registered,
 * regParams and queueLength. register must come before calls that send to the router address, and
 * clear sets the collaborators to null, so it must be the last call on an instance.
 */
package com.norlabex.j2ee.comms;

import com.norlabex.SIP.ISIPListener;
import com.norlabex.SIP.ISIPService;
import com.norlabex.SIP.jain.JAINSIPServiceProvider;
import com.norlabex.common.comms.IRouterInterface;
import com.norlabex.common.comms.InviteCancelledException;
import com.norlabex.common.comms.RegistrationException;
import com.norlabex.common.comms.RegistrationParameters;
import com.norlabex.common.comms.RegistrationTimeoutException;
import com.norlabex.common.comms.RouterException;
import com.norlabex.common.routing.GTPayloadWrapper;
import com.norlabex.common.sip.ISIPEvent;
import com.norlabex.common.sip.PresenceEvent;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.extensions.routing.GTRouterInvite;
import com.norlabex.systemProperties.SystemProperties;

import java.rmi.RemoteException;
import java.util.List;

import javax.rmi.PortableRemoteObject;
import javax.sip.ClientTransaction;
import javax.sip.SipException;
import javax.sip.address.SipURI;

/**
 * Routes all events via the SIP stack.
 * 
 */
public class SIPRouterInterface extends PortableRemoteObject implements IRouterInterface {

    static final long serialVersionUID = 1840164200284816127L;

    /**
     * Property key for the fallback router address, used when the registration parameters give
     * none.
     */
    public static final String ROUTER_NAME = "routing.router.sipaddress";

    /**
     * Property key for the wait limit in milliseconds. The constructor reads it once, and each
     * blocking call then uses it.
     */
    private static final String SIP_TIMEOUT = "routing.sip.siptimeout";
    /**
     * Property key for the lease duration. It is read again on every register call and passed to
     * sipService.register.
     */
    private static final String REGISTRATION_LEASE_DURATION = "routing.sip.registrationLeaseDuration";

    /**
     * Added to the unregister timeout before it is passed to the SIP service. For example, 5000
     * becomes 65000.
     */
    private static final long ONE_MINUTE_MS = 60 * 1000;

    /**
     * Receives the events raised by the SIP callbacks. clear sets it to null.
     */
    protected IRouterController routerController;
    
                /**
                 * Shared by the thread that blocks in waitForMessage and by the SIP callbacks that
                 * call notifyOnMessage.
                 */
                SIPMessageWaiter messageWaiter  = new SIPMessageWaiter();

    private ISIPService sipService;

    /**
     * Volatile, so isRegistered on another thread sees the latest value written by register or
     * unregister.
     */
    private volatile boolean registered = false;
    
    /**
     * Holds the placeholder until register sets a router address. It is reset on unregister and
     * when router registration fails.
     */
    private String routerSIPAddress = "NOT_REGISTERED_ADDRESS";
    /**
     * Written by the listener's onMessage before it notifies the waiter, and returned by
     * getQueueLength once the wait succeeds.
     */
    int queueLength;
    
    
    /**
     * Non-null from a successful register until unregister starts. unregister uses it to tell
     * whether there is anything to undo.
     */
    private RegistrationParameters regParams;

    private long sipTimeout;
    

    /**
     * Constructor, creates the SIP router interface.
     * 
     * @param routerController
     *            The controller, to which public methods are passed on to.
     * @throws RemoteException 
     */
    public SIPRouterInterface(IRouterController routerController) throws RemoteException {
        this.routerController = routerController;
        // Obtained through an overridable factory method, so a subclass can supply a different
        // service.
        sipService = createSIPService();
        this.sipTimeout = SystemProperties.getValueAsLong(SIP_TIMEOUT);
    }
    
    protected ISIPService createSIPService() {
        return JAINSIPServiceProvider.getInstance();
    }

    protected MultiClientConnectionHandler createConnectionHandler() {
        return new MultiClientConnectionHandler(sipService);
    }

    @Override
    public String getRouterAddress() 
    {
        return routerSIPAddress;
    }
    
    @Override
    public synchronized void register(RegistrationParameters registrationParams) throws 
    RegistrationException, RouterException {

        int leaseDuration = SystemProperties.getValueAsInt(REGISTRATION_LEASE_DURATION);
        // Binds the listener to this user and to the current controller. Its callbacks are what
        // end the waits below.
        ISIPListener sipListener = new SIPListener(registrationParams.getUserID(), routerController);
        
        try 
        {
            sipService.register(sipListener, leaseDuration);
        }
        catch (SipException se) 
        {
            throw new RegistrationException(se);
        }

        // Blocks for up to sipTimeout until onSuccessfulRegister posts REGISTER_OK. Without that
        // post, register fails with a timeout.
        if (!messageWaiter.waitForMessage(sipTimeout, SIPMessageWaiter.REASON_REGISTER_OK)) 
        {
            ShipsLog.out.asError("Kernel thread failed to get router register OK");
            throw new RegistrationTimeoutException(sipTimeout);
        }

        // Both fields are set before the router step, so a RouterException from registerWithRouter
        // still leaves the session registered, and unregister will undo it.
        registered = true;
	    regParams = registrationParams;
        
        // Agents also announce their skills and media end points to the router and wait for its
        // OK. Other users only record the router address.
        if (registrationParams.isAgent()) 
        {
            registerWithRouter(registrationParams, sipTimeout);
        }
        else
        {
            setRouterSIPAddress(registrationParams);
        }
    }

	private void setRouterSIPAddress(RegistrationParameters registrationParams) {
		
		// A null address in the parameters falls back to the routing.router.sipaddress system
		// property.
		routerSIPAddress = registrationParams.getRouterAddress();
        
	    if(routerSIPAddress == null)
	    {
	    	routerSIPAddress = SystemProperties.getValue(ROUTER_NAME);
	    }
		ShipsLog.out.asInfo("SIP router address set to [" + routerSIPAddress + "]");
	}

    public boolean isRegistered() {
        return registered;
    }
    
    protected void setRegistered(boolean b) {
        registered = b;
    }
    
    @Override
    public synchronized void unregister() throws RegistrationException {
        unregister(sipTimeout);
    }
    
    protected synchronized void unregister(long timeout) throws RegistrationException {
	// Returns quietly if never registered or already unregistered, so a second call, such as from
	// clear, is harmless.
	if (regParams == null) {
	    ShipsLog.out.asDebug("Attempt to unregister non registered session");
	    return;
	}

	String userID = regParams.getUserID();
	ShipsLog.out.asInfo("Unregistering user [" + userID + "]");

	// Cleared before any step that can fail, so even if a later step throws, this session counts
	// as unregistered and a repeat call returns early.
	regParams = null;
	
	/*
	 * First, notify on presence that we are UNREGISTERED
	 */
	try {
        // Tells presence subscribers UNREGISTERED and waits for NOTIFY_OK. A failure is logged and
        // unregistering continues, and the address is reset only if the notify succeeded.
        notify(userID, new PresenceEvent("UNREGISTERED"));
        routerSIPAddress = "NOT_REGISTERED_ADDRESS";
    } catch (RemoteException e1) {
        ShipsLog.out.asError(e1);
    } catch (RouterException e1) {
        ShipsLog.out.asError(e1);
    }
 
//	 *then* set registered to false
	registered = false; 
	
	try {
	    // Gives the SIP service one minute more than the local wait.
	    sipService.unregister(userID, timeout + ONE_MINUTE_MS);
	}
	catch (SipException se) {
	    throw new RegistrationException(se);
	}
	
	//Just wait for a reasonable period of time
	if (!messageWaiter.waitForMessage(timeout, SIPMessageWaiter.REASON_UNREGISTER_OK)) {
	    // registered is already false here, so a timeout is reported even though local state has
	    // been cleared.
	    ShipsLog.out.asError("Kernel thread failed to get router unregister OK");
            throw new RegistrationTimeoutException(timeout);
	}
    }
    
    @Override
    public void clear() {
        try {
            unregister();
        } catch (RegistrationException e) {
            ShipsLog.out.asError("Unregister failed");
        }
        
        // Set to null after unregistering, so any later call that uses these fields throws
        // NullPointerException.
        routerController = null;
        messageWaiter = null;
		sipService = null;
    }
    
    @Override
    public void accept(String userID, String inviteID) throws InviteCancelledException, RouterException, RemoteException 
    {
        // Uses the configured sipTimeout as the limit for the ACK wait.
        accept(userID, inviteID, sipTimeout);
    }

    
    protected void accept(String userID, String inviteID, long timeout) throws InviteCancelledException, RouterException {
        try {
            sipService.accept(userID, inviteID); 
        }
        catch (SipException se) {
            throw new RouterException(se);
        }
        
		// If no ACK arrives within the timeout, the invite is treated as cancelled by the remote
		// side and reported as InviteCancelledException.
		if (!messageWaiter.waitForMessage(timeout, SIPMessageWaiter.REASON_ACK)) {
		    ShipsLog.out.asError("Kernel thread failed to get ACK for OK");
		    throw new InviteCancelledException("The invite with ID [" + inviteID + "] was cancelled");
		}
    }
    
    @Override
    public void transfer(String userID, String payload) throws RouterException {
        try 
        {
            // Does not wait. The OK arrives later through onSuccessfulInvite and becomes an
            // InviteSucceededEvent.
            sipService.invite(userID, payload, routerSIPAddress);
        } 
        catch (SipException e) 
        {
            throw new RouterException(e);
        }
    }
    
    @Override
    public void sendRefer(String username, String dialogID, String referToSipAddress) throws RouterException, RemoteException {
        try 
        {
            // Sends the REFER without waiting for any reply.
            sipService.refer(username, dialogID, referToSipAddress);
        } 
        catch (SipException e) 
        {
            throw new RouterException(e);
        }
    }
    
    @Override
    public void sendBye(String inviteID, String killingSipUserName)
    {
        sipService.sendBye(inviteID, killingSipUserName);
    }
    
    @Override
    public void notify(String userID, ISIPEvent event) throws RouterException, RemoteException {
        // Sends to the current router address with the configured timeout.
        notify(userID, routerSIPAddress, event, sipTimeout);
    }
    
    protected void notify(String userID, String sipAddress, ISIPEvent event, long timeout) throws RouterException {
        try {
            sipService.notify(userID, sipAddress, event);
        } catch (SipException e) {
            throw new RouterException(e);
        }
        
        // Blocks until onSuccessfulNotify posts NOTIFY_OK.
        if (!messageWaiter.waitForMessage(timeout, SIPMessageWaiter.REASON_NOTIFY_OK)) {
            ShipsLog.out.asError("Kernel failed to get OK from a notify");
            throw new RouterException("did not receive a OK from subscriber:" + sipAddress + "to event");
		}
    }
    
    protected void registerWithRouter(RegistrationParameters registrationParams, long timeout) throws RouterException {
        String payloadString;
        try {
        	// Sets the address first so the message goes to it, and so the failure paths below can
        	// reset it.
        	setRouterSIPAddress(registrationParams);
        	
            List mediaEndPoints = registrationParams.getMediaEndPoints();
            List skills = registrationParams.getSkills();

            // Uses a null method and the real timeout, unlike the queue-length request, which
            // passes "GET_QUEUE_LENGTH" and 0.
            GTPayloadWrapper payloadWrapper = new GTPayloadWrapper(skills, mediaEndPoints, null, timeout);
            payloadString = payloadWrapper.getPayloadString();
            sipService.sendMessage(registrationParams.getUserID(), routerSIPAddress, payloadString); 
        } catch (SipException e) {
			
            // Resets to the placeholder, so getRouterAddress no longer reports a router this agent
            // failed to reach.
            routerSIPAddress = "NOT_REGISTERED_ADDRESS";
            throw new RouterException(e.getMessage());
        }
		
        if (!messageWaiter.waitForMessage(timeout, SIPMessageWaiter.REASON_MESSAGE_OK)) {
//        		before timing out, set the router to not registered
        		ShipsLog.out.asError("Kernel did not receive OK from registering with GTRouter");
		    routerSIPAddress = "NOT_REGISTERED_ADDRESS";
		    throw new RouterException("did not receive an OK to the message sent to router in the timeout period");
		}
    }
    
    @Override
    public String getAddress()
    {
        // Returns the placeholder when no user is registered. Otherwise it returns the address the
        // SIP service holds for the registered user.
        String address = "NOT_REGISTERED_ADDRESS";
        if(regParams != null)
        {
            //get the address of the logged in user from jainSIP address map
            String user = regParams.getUserID();
            address = sipService.getSIPAddress(user);
        }
        return address;
    }
    
    @Override
    public void update(String userID, String userToUpdate)throws RouterException
    {
        try
        {
            // The receiving listener's onMessage matches this exact text and raises an
            // UpdateRegistrationEvent.
            sipService.sendMessageToUser(userID, userToUpdate, "UPDATE_REGISTRATION");
        }
        catch(SipException e)
        {
            throw new RouterException(e.getMessage());
        }
    }
    
    @Override
    public int getQueueLength(String userID, List mediaEndPoints, List skills) throws RouterException
    {
        //getQueueLengthPayloadWrapper
        String method = "GET_QUEUE_LENGTH";
        // Builds a request payload with a zero timeout. The reply comes back as a "QUEUE_LENGTH=n"
        // message.
        GTPayloadWrapper wrapper = new GTPayloadWrapper(skills, mediaEndPoints, method, 0L);
        //getPayloadString
        //sendMessage using invoking User ID and Router user ID
        try
        {
            sipService.sendMessage(userID, routerSIPAddress, wrapper.getPayloadString());
        }
        catch(SipException e)
        {
            throw new RouterException(e.getMessage());
        }
        //wait for result
        if(messageWaiter.waitForMessage(sipTimeout, SIPMessageWaiter.REASON_QUEUE_LENGTH_MESSAGE_RECVD))
        {
            // Returns the value that onMessage stored before posting QUEUE_LENGTH_MESSAGE_RECVD.
            return queueLength;
        }
        throw new RouterException("Did not receive queue length message within given timeout");
    }
    // Test functions for set up
    public void setTestRouterSIPAddress(String routerSIPAddress) {
		// Sets the router address directly, skipping registration.
		this.routerSIPAddress = routerSIPAddress;
	}

    public void onConnection(String from, String to)
    {
        ShipsLog.out.asDebug("Received connection from [" +from + "] to [" + to + "]");
    }
    //--------------------------------------------------------------------------
    // SIPListener inner class
    //--------------------------------------------------------------------------

    protected class SIPListener implements ISIPListener {

	/**
	 * User name this listener was created for at register time.
	 */
	private final String sipUserName;
	/**
	 * Captured when register runs, so clear setting the outer field to null does not affect this
	 * listener.
	 */
	private final IRouterController routController;

	public SIPListener(String sipUserName, IRouterController routerController) {
	    this.sipUserName = sipUserName;
	    this.routController = routerController;
	}

	public String getUserName() {
	    return sipUserName;
	}
	
	
	/**
	 * Posting REGISTER_OK wakes the register call blocked in waitForMessage.
	 */
	public void onSuccessfulRegister() {
	    ShipsLog.out.asDebug("Succesful register event received");

	    messageWaiter.notifyOnMessage(SIPMessageWaiter.REASON_REGISTER_OK);
	}

	public void onSuccessfulUnregister() {
		messageWaiter.notifyOnMessage(SIPMessageWaiter.REASON_UNREGISTER_OK);
	}

	public void onInvite(String inviteID, String remoteSessionID, String payload) {
	    ShipsLog.out.asDebug("Invite received from [" + remoteSessionID + "] ID [" + inviteID + "] payload [" + payload + "]");
	    // Wraps the raw payload and records the sender's URI, then forwards the invite as an
	    // InviteEvent.
	    GTRouterInvite invite = new GTRouterInvite(inviteID, payload);
	    invite.setFromURI(remoteSessionID);
	    routController.postInviteEvent(inviteID, invite);
	}

	public void onSuccessfulAccept(String inviteID) {
	    ShipsLog.out.asDebug("ACK received for invite ID [" + inviteID + "]");
	    // Wakes accept, which waits for this ACK.
	    messageWaiter.notifyOnMessage(SIPMessageWaiter.REASON_ACK);
	}

	public void onSuccessfulInvite(String inviteID) {
	    ShipsLog.out.asDebug("OK received for invite ID [" + inviteID + "]");
	    // Does not wake a waiter, because transfer does not wait. The success is forwarded as an
	    // event instead.
	    routController.postInviteSucceededEvent(inviteID);
	}

	public void onSuccessfulSubscribe(SipURI subscribee) {
	    ShipsLog.out.asDebug("OK received for subscibe - subscribed to [" + subscribee + "]");
	}

	public void onSuccessfulNotify(SipURI notified) {
	    ShipsLog.out.asDebug("OK received for notify - notified [" + notified + "]");
	    messageWaiter.notifyOnMessage(SIPMessageWaiter.REASON_NOTIFY_OK);
	}

	public void onSubscribe(SipURI subscriberURI, String event) {
	    ShipsLog.out.asInfo("Received subscribe for uri:" +subscriberURI.toString()+ " Event:"+ event);
	    
	}
	public void onSuccesfulMessage(SipURI recipient) {
	    ShipsLog.out.asDebug("OK received for message - recipient [" + recipient + "]");
	    // Wakes registerWithRouter, which waits for MESSAGE_OK.
	    messageWaiter.notifyOnMessage(SIPMessageWaiter.REASON_MESSAGE_OK);
	}

	public void onNotify(SipURI uri, String eventType, String value) {
	    ShipsLog.out.asDebug("Received notify - from[" + uri + "] eventType [" + eventType + "] value [" + value + "]");
	    	    

	}

	public void onMessage(SipURI uri, String message) {
	    ShipsLog.out.asDebug("Received message from [" + uri + "] message [" + message + "]");
	    // The exact text "UPDATE_REGISTRATION", as sent by update, becomes an
	    // UpdateRegistrationEvent.
	    if("UPDATE_REGISTRATION".equals(message))
	    {
	       routController.postUpdateRegistrationEvent();
	    }
	    else if(message != null && message.startsWith("QUEUE_LENGTH"))
	    {
	        //extract the queue length
	        String[] parts = message.split("=");
	        // Takes the text after the first '='. For example, "QUEUE_LENGTH=3" gives parts[1] =
	        // "3" and queueLength 3. Text with no '=' or a non-numeric value throws out of this
	        // callback.
	        queueLength = Integer.parseInt(parts[1]);
	        //notify the message waiter that it has received a queue length message.
	        messageWaiter.notifyOnMessage(SIPMessageWaiter.REASON_QUEUE_LENGTH_MESSAGE_RECVD);
	    }
	}
	public void onReferAccept(ClientTransaction clientTransaction) {
	    //Do Nothing
	}
	public void onRefer(String referredSipAddress) {
	    // Forwarded as a ReferredEvent carrying the address.
	    routController.postReferEvent(referredSipAddress);
	}
	
	public void onBye(String inviteID)
	{
	    // Forwarded as a ByeEvent carrying the invite ID.
	    routController.postByeEvent(inviteID);
	}

	public void onNotFound() {
	    ShipsLog.out.asError("SIP: Not Found exception - check router is running");
	    // Posts NOT_FOUND. No call in this class waits for this reason.
	    messageWaiter.notifyOnMessage(SIPMessageWaiter.REASON_NOT_FOUND);
	}

	public void onInviteError(int errorCode) {
	    ShipsLog.out.asError("SIP: InviteError received");
	    // Forwarded as an InviteErrorEvent with the numeric code.
	    routController.postInviteErrorEvent(errorCode);
	}
    }
    
}

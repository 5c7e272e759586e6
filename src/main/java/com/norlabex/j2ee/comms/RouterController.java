/*
 * Turns router notifications (invite, refer, bye, invite success, invite error, registration
 * update) into named PostBuiltInEventEvent objects and hands each one to the universal controller.
 * Each post method calls a create method for the event, and that calls a data method that builds a
 * map of script values: ESString, ESNumber, or a FESIWrapper around the invite. The universal
 * controller given at construction is the only per-instance state. The static evaluator is shared
 * by every instance and is used only to wrap invites.
 */
package com.norlabex.j2ee.comms;

import FESI.Data.ESNumber;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.comms.IUniversalController;
import com.norlabex.common.comms.event.IEvent;
import com.norlabex.j2ee.components.ejb.GTProcessEngine;
import com.norlabex.pk.ecmas.common.FESIWrapper;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.routing.GTRouterInvite;

import java.util.HashMap;
import java.util.Map;

/**
 * Router event distributor and postman.
 */
public class RouterController extends Controller implements IRouterController {

    private static final long serialVersionUID = -45036177940851327L;
    
    /**
     * Built once when the class loads and reused for every invite wrapper, so wrapping an invite
     * does not create a new evaluator.
     */
    private static final Evaluator DUMMY_EVALUATOR = new GtEvaluator(false);
    /**
     * Receives every event this class posts. It is fixed at construction and returned by
     * getUniversalController.
     */
    private final IUniversalController universalController;

    
    /**
     * Constructor, creates the event controller.
     * 
     * @param universalController
     *            The controller that router events are handed to.
     * @param processEngineEJB
     *            The process engine passed to the base controller.
     */
    public RouterController(IUniversalController universalController, GTProcessEngine processEngineEJB) {
        super(processEngineEJB);
        this.universalController = universalController;
    }

    

    @Override
    public void postInviteEvent(String inviteID, GTRouterInvite invite) {
        // The event data holds only the wrapped invite, under the key "invite".
        IEvent inviteEvent = createInviteEvent(invite);
        universalController.handleRouterEvent(inviteEvent);        
    }
    
    @Override
    public void postReferEvent(String referredSipAddress) {
        IEvent referredEvent = createReferredEvent(referredSipAddress);        
        universalController.handleRouterEvent(referredEvent);
    }
    
    private IEvent createInviteEvent(GTRouterInvite invite) {
        Map eventData = createInviteEventData(invite);
        // Scripts receive this as "InviteEvent", and the event carries this controller as its
        // source.
        return new PostBuiltInEventEvent("InviteEvent", eventData, this);
    }

    protected IEvent createReferredEvent(String referredSipAddress) {
        Map eventData = createReferredData(referredSipAddress);
        return new PostBuiltInEventEvent("ReferredEvent", eventData, this);
    }

    /**
     * Builds a one-entry map with the key "referredSipAddress", holding the address as an ESString
     * so scripts can read it as a string.
     */
    protected Map createReferredData(String referredSipAddress) {
        ESString referedData = new ESString(referredSipAddress);
        Map eventData = new HashMap();
        eventData.put("referredSipAddress", referedData);
        return eventData; 
    }
    
    private Map createInviteEventData(GTRouterInvite invite) {
        // Wraps the Java invite as a script value so event handlers can reach its members through
        // the shared evaluator.
        ESValue fesiInvite = new FESIWrapper(invite, DUMMY_EVALUATOR);
        Map eventData = new HashMap();
        eventData.put("invite", fesiInvite);
        return eventData;
    }
    
    /**
     * @see IRouterController#getUniversalController()
     */
    @Override
    public IUniversalController getUniversalController() {
        return universalController;
    }
    
    @Override
    public void postByeEvent(String inviteID) {
        IEvent byeEvent = createByeEvent(inviteID);
        universalController.handleRouterEvent(byeEvent);
    }
    
    IEvent createByeEvent(String inviteID) 
    {
        Map eventData = createByeEventData(inviteID);
        return new PostBuiltInEventEvent("ByeEvent", eventData, this);
    }
    
    /**
     * Builds a one-entry map with the key "inviteID". The invite-succeeded data has the same
     * shape, and only the event name tells the two apart.
     */
    public Map createByeEventData(String inviteID)
    {
        ESString invite = new ESString(inviteID);
        Map eventData = new HashMap();
        eventData.put("inviteID", invite);
        return eventData;
    }

    @Override
    public void postInviteSucceededEvent(String inviteID) 
    {
        IEvent inviteSucceededEvent =  createInviteSucceededEvent(inviteID);
        universalController.handleRouterEvent(inviteSucceededEvent);        
    }
    
    IEvent createInviteSucceededEvent(String inviteID)
    {
        Map eventData = createInviteSuceededEventData(inviteID);
        return new PostBuiltInEventEvent("InviteSucceededEvent", eventData, this);
    }
    
    /**
     * Has the same content as createByeEventData, but the result is posted under
     * "InviteSucceededEvent".
     */
    public Map createInviteSuceededEventData(String inviteID)
    {
        Map eventData = new HashMap();
        ESString invite = new ESString(inviteID);
        eventData.put("inviteID", invite);
        return eventData;
    }

    @Override
    public void postInviteErrorEvent(int errorCode)
    {
        IEvent event = createInviteErrorEvent(errorCode);
        universalController.handleRouterEvent(event);
    }
    
    IEvent createInviteErrorEvent(int errorCode)
    {
        Map eventData = createInviteErrorEventData(errorCode);
        return new PostBuiltInEventEvent("InviteErrorEvent", eventData, this);        
    }
    
    public Map createInviteErrorEventData(int errorCode)
    {
        Map eventData = new HashMap();
        // Converts the int error code to a script number, so for example 5 reaches handlers as the
        // numeric value 5 under "errorCode".
        ESNumber errorCodeNumber = ESNumber.valueOf(errorCode);
        eventData.put("errorCode", errorCodeNumber);
        return eventData;
    }
    
    @Override
    public void postUpdateRegistrationEvent()
    {
        // Uses an empty map, because this event carries no data beyond its name.
        IEvent event = new PostBuiltInEventEvent("UpdateRegistrationEvent", new HashMap(), this);
        universalController.handleRouterEvent(event);
    }
}

/*
 * Gives scripts access to the router interface held by the evaluator's kernel session, fetched
 * afresh on each call rather than cached. register records the user ID in the instance and then
 * sends registration parameters. accept, getQueueLength, update, transfer, sendRefer, sendBye and
 * setStatus all pass that stored ID, so register or setUserID must run first, otherwise null is
 * sent. Script lists arrive as wrapped values and are unwrapped by convertFromESValue before they
 * reach the router. Every caught failure goes through handleException, which logs it and throws a
 * script exception named after the kind of failure, so the normal return paths are reached only on
 * success.
 */
package com.norlabex.pk.ecmas.extensions.routing;

import FESI.Data.ESValue;

import com.norlabex.common.comms.IRouterInterface;
import com.norlabex.common.comms.InviteCancelledException;
import com.norlabex.common.comms.RegistrationException;
import com.norlabex.common.comms.RegistrationParameters;
import com.norlabex.common.comms.RouterException;
import com.norlabex.common.routing.GTPayloadWrapper;
import com.norlabex.common.sip.ISIPEvent;
import com.norlabex.common.sip.PresenceEvent;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.FESIWrapper;
import com.norlabex.pk.ecmas.common.GTXException;
import com.norlabex.pk.ecmas.common.IGtEvaluatorClient;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class GTRouter {

    public static final String AVAILABLE = "AVAILABLE";
    public static final String UNAVAILABLE = "UNAVAILABLE";

    /**
     * Allowed values for setStatus. AVAILABLE and UNAVAILABLE are compile-time constants, so they
     * are already usable when getStates runs during class initialisation.
     */
    private static final Set STATES = getStates();

    private static final String ROUTER_EXCEPTION_NAME = "RouterException";
    private static final String REGISTRATION_EXCEPTION_NAME = "RegistrationException";
    private static final String INVITE_CANCELLED_EXCEPTION_NAME = "InviteCancelledException";

    private static final String TYPE_NAME = com.norlabex.common.bpd.base.GTRouter.getESClassname();

    private GtEvaluator evaluator;
    /**
     * User the router acts for; null until register or setUserID sets it, and shared by every
     * later call on this instance.
     */
    private String userID;

    public GTRouter(final GtEvaluator evaluator) {
        this.evaluator = evaluator;
    }

    public static String getTypeName() {
        return TYPE_NAME;
    }

    public static ESValue makeFESIGTRouter(final GtEvaluator evaluator) {
        return new FESIWrapper(new GTRouter(evaluator),
                evaluator);
    }

    /********************************************************
     * State update methods
     ********************************************************/

    /**
     * Registration command issued from a business process.
     * @param routerAddress the address to register to
     * @param asAgent true if the user is to be an agent
     * @param wrappedMediaEndPoints list of wrapped media end points
     * @param wrappedSkills list of wrapped skills
     * @param userID a String representation of the user id
     */
    public void register(final String routerAddress,
            final boolean asAgent, final List wrappedMediaEndPoints, final List wrappedSkills, final String userID) {

        IRouterInterface routerInterface = getRouterInterface();

        List mediaEndPoints = convertFromESValue(wrappedMediaEndPoints);
        List skills = convertFromESValue(wrappedSkills);

        // Stored before the router call, so the ID is kept even if registration then fails, and
        // later calls use it.
        this.userID = userID;

        RegistrationParameters registrationParams = new RegistrationParameters(routerAddress, userID,
                asAgent, mediaEndPoints, skills);

        try {

            // RemoteException and RegistrationException both become a RegistrationException for
            // the script, while a RouterException becomes a RouterException; all carry the text
            // "An error occurred during registration".
            routerInterface.register(registrationParams);

        } catch (RemoteException remoteError) {

            handleException(remoteError, "registration", REGISTRATION_EXCEPTION_NAME);

        } catch (com.norlabex.common.comms.RegistrationException re) {

            handleException(re, "registration", REGISTRATION_EXCEPTION_NAME);

        } catch (com.norlabex.common.comms.RouterException routeE) {

            handleException(routeE, "registration", ROUTER_EXCEPTION_NAME);

        }

    }

    /**
     * Registration command issued from a business process, without a router address.
     * @param asAgent true if the user is to be an agent
     * @param wrappedMediaEndPoints list of wrapped media end points
     * @param wrappedSkills list of wrapped skills
     * @param userID a String representation of the user id
     */
    public void register(final boolean asAgent,
            final List wrappedMediaEndPoints, final List wrappedSkills,
            final String userID) {

        // Delegates with a null router address, so storing the user ID and mapping errors work the
        // same as in the full form.
        register(null, asAgent, wrappedMediaEndPoints, wrappedSkills, userID);

    }

    /**
     * Unwraps each script value to its Java object, keeping list order. A null list gives an empty
     * list, and an element that is not an ESValue fails with ClassCastException.
     */
    protected static List convertFromESValue(final List esValues) {

        List unwrappedJavaObjects = new ArrayList();

        if (esValues != null) {

            Iterator iter = esValues.iterator();

            while (iter.hasNext()) {

                ESValue wrapper = (ESValue)iter.next();

                unwrappedJavaObjects.add(wrapper.toJavaObject());

            }

        }

        return unwrappedJavaObjects;

    }

    /**
     * UnRegistration command issued from a business process.
     */
    public void unregister() {

        IRouterInterface routerInterface = getRouterInterface();

        try {

            routerInterface.unregister();

        } catch (RemoteException remoteException) {

            handleException(remoteException, "unregister", REGISTRATION_EXCEPTION_NAME);

        } catch (com.norlabex.common.comms.RegistrationException registrationException) {

            handleException(registrationException, "unregister", REGISTRATION_EXCEPTION_NAME);

        }

    }

    /**
     * Sends the stored user ID together with the user to update. Only RouterException is
     * converted, while RemoteException propagates to the caller as declared.
     */
    public void update(final String userToUpdate) throws RemoteException {

        IRouterInterface routerInterface = getRouterInterface();

        try {

            routerInterface.update(userID, userToUpdate);

        } catch (RouterException routeE) {

            handleException(routeE, "update", ROUTER_EXCEPTION_NAME);

        }

    }

    /**
     * Method to accept a particular invite on behalf of the registered user.
     * @return String the sipURI of the calling party
     */
    public String accept(final GTRouterInvite invite) {

        IRouterInterface routerInterface = getRouterInterface();

        try {

            // The invite's incoming ID tells the router which invite to accept. A cancelled invite
            // maps to InviteCancelledException, and other failures map to RouterException.
            routerInterface.accept(getUserID(), invite.getIncomingInviteID());

        } catch (RemoteException remoteException) {

            handleException(remoteException, "accept", ROUTER_EXCEPTION_NAME);

        } catch (com.norlabex.common.comms.InviteCancelledException ice) {

            handleException(ice, "accept", INVITE_CANCELLED_EXCEPTION_NAME);

        } catch (RouterException routerException) {

            handleException(routerException, "accept", ROUTER_EXCEPTION_NAME);

        }

        // Reached only when accept succeeded, since every handler throws. The value is whatever
        // the invite holds, which is "URI NOT SET" unless setFromURI was called.
        return invite.getFromURI();

    }

    public int getQueueLength(final List wrappedMediaEndPoints, final List wrappedSkills) {

        // The zero start value is only overwritten by the router's answer; it is never returned
        // after a failure because the handlers throw.
        int queueLength = 0;

        List mediaEndPoints = convertFromESValue(wrappedMediaEndPoints);
        List skills = convertFromESValue(wrappedSkills);

        IRouterInterface routerInterface = getRouterInterface();

        try {

            queueLength = routerInterface.getQueueLength(getUserID(), mediaEndPoints, skills);

        } catch (com.norlabex.common.comms.RouterException routerException) {

            handleException(routerException, "getQueueLength", ROUTER_EXCEPTION_NAME);

        } catch (RemoteException remoteException) {

            handleException(remoteException, "getQueueLength", ROUTER_EXCEPTION_NAME);

        }

        return queueLength;

    }

    /*************************************************
     * Private and helper methods
     *************************************************/

    private void handleException(final Exception e, final String method, final String gtExceptionToThrow) {

        ShipsLog.out.asTrace(e);

        // The method label goes into the message, so a failed accept, for example, yields "An
        // error occurred during accept"; the exception is thrown, never returned.
        GTXException exception = ExceptionService.createException(gtExceptionToThrow, "An error occurred during " + method, evaluator, e);
        throw exception;

    }

    private IRouterInterface getRouterInterface() {

        IGtEvaluatorClient kernelSession = getKernelSession();

        return kernelSession.getRouterInterface();

    }

    private IGtEvaluatorClient getKernelSession() {
        return evaluator.getKernelSession();
    }

    private String getUserID() {
        return userID;
    }

    /**
     * Sets the id of the user this router acts for.
     * @param userID the user id
     */
    protected void setUserID(final String userID) {
        this.userID = userID;
    }

    /*********************************************
     * Call control methods
     *********************************************/

    public void transfer(final GTRouterInvite invite, final long timeout) {
        IRouterInterface routerInterface = getRouterInterface();
        // The payload carries the invite's skills and media end points as plain Java objects, null
        // in the third slot, and the timeout; the wrapper turns it into a string before it is
        // sent.
        GTPayloadWrapper wrapper = new GTPayloadWrapper(invite.getSkillsAsJavaObjects(), invite.getMediaEndPointsAsJavaObjects(), null, timeout);
        String payload = wrapper.getPayloadString();
        try {
            routerInterface.transfer(getUserID(), payload);
        } catch (RemoteException e) {
            handleException(e, "invite", ROUTER_EXCEPTION_NAME);
        } catch (RouterException e) {
            handleException(e, "invite", ROUTER_EXCEPTION_NAME);
        }
    }

    public void sendRefer(final GTRouterInvite invite, final String referToSipAddress) {
        IRouterInterface routerInterface = getRouterInterface();
        try {
            // The refer names the invite by its incoming ID and gives the SIP address the call
            // should be referred to.
            routerInterface.sendRefer(getUserID(), invite.getIncomingInviteID(), referToSipAddress);
        } catch (RemoteException e) {
            handleException(e, "refer", ROUTER_EXCEPTION_NAME);
        } catch (RouterException e) {
            handleException(e, "refer", ROUTER_EXCEPTION_NAME);
        }
    }

    public void sendBye(final String inviteID) {
        IRouterInterface routerInterface = getRouterInterface();
        try {
            // Only RemoteException is caught. The invite ID is passed as given rather than taken
            // from an invite object.
            routerInterface.sendBye(inviteID, getUserID());
        } catch (RemoteException e) {
            handleException(e, "bye", ROUTER_EXCEPTION_NAME);
        }
    }

    public void setStatus(final String status) {
        // The check is case-sensitive: "available" or null is rejected with an
        // IllegalArgumentException script exception, and nothing is sent to the router.
        if (!STATES.contains(status)) {
            throw ExceptionService.createException("IllegalArgumentException",
                    "Invalid status of '" + status + "' supplied", evaluator, null);
        }
        IRouterInterface routerInterface = getRouterInterface();
        // The status reaches the router as a presence event sent under the stored user ID.
        ISIPEvent event = new PresenceEvent(status);
        try {
            routerInterface.notify(getUserID(), event);
        } catch (RemoteException e) {
            handleException(e, "notify", ROUTER_EXCEPTION_NAME);
        } catch (com.norlabex.common.comms.RouterException e) {
            handleException(e, "notify", ROUTER_EXCEPTION_NAME);
        }
    }

    public String getRouterAddress() {
        String address = "NOT_REGISTERED_ADDRESS";
        try {
            // The interface is looked up on each call, so the address comes from whichever
            // interface the session holds at that moment.
            address = getRouterInterface().getRouterAddress();
        } catch (RemoteException e) {
            handleException(e, "getRouterAddress", ROUTER_EXCEPTION_NAME);
        }
        return address;
    }

    public String getAddress() {

        String address = "NOT_REGISTERED_ADDRESS";
        try {
            address = getRouterInterface().getAddress();
        } catch (RemoteException e) {
            handleException(e, "getAddress", ROUTER_EXCEPTION_NAME);
        }
        return address;

    }

    /**
     * Builds the set once for the STATES constant; a HashSet of strings gives equals-based,
     * case-sensitive membership.
     */
    private static Set getStates() {
        Set states = new HashSet();
        states.add(AVAILABLE);
        states.add(UNAVAILABLE);
        return states;
    }

}

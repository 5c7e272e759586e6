package com.norlabex.interactionManager.providers.genesys;

import com.genesyslab.ail.AilFactory;
import com.genesyslab.ail.Dn;
import com.genesyslab.ail.Interaction;
import com.genesyslab.ail.InteractionVoice;
import com.genesyslab.ail.MediaType;
import com.genesyslab.ail.Place;
import com.genesyslab.ail.ServiceStatus;
import com.genesyslab.ail.event.DnEvent;
import com.genesyslab.ail.event.InteractionEvent;
import com.genesyslab.ail.event.PlaceEvent;
import com.genesyslab.ail.event.PlaceListener;
import com.genesyslab.ail.event.ServiceListener;
import com.genesyslab.ail.exception.RequestFailedException;
import com.genesyslab.ail.exception.ServiceException;
import com.genesyslab.ail.exception.TelephonyErrorException;
import com.genesyslab.ail.exception.TelephonyServiceException;
import com.norlabex.interactionManager.IChannelProviderController;
import com.norlabex.interactionManager.InteractionInterface;
import com.norlabex.interactionManager.NameValuePair;
import com.norlabex.interactionManager.TelephonyData;
import com.norlabex.interactionManager.TelephonyInteraction;
import com.norlabex.interactionManager.common.BlockingOperation;
import com.norlabex.interactionManager.common.ChannelProperties;
import com.norlabex.interactionManager.common.agent.IAgentStateFSM;
import com.norlabex.interactionManager.init.AbstractTelephonyChannelProvider;
import com.norlabex.interactionManager.init.ConfiguratorStore;
import com.norlabex.interactionManager.init.LoginParameters;
import com.norlabex.interactionManager.providers.configurator.IChannelProviderConfigurator;
import com.norlabex.interactionManager.providers.genesys.operation.AbstractLoginOperation;
import com.norlabex.interactionManager.providers.genesys.operation.BaseInitialiseOperation;
import com.norlabex.interactionManager.providers.genesys.operation.CleanListenersOperation;
import com.norlabex.interactionManager.providers.genesys.operation.ShutdownOperation;
import com.norlabex.interactionManager.providers.util.OperationThreadRunner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The provider is its own event sink: addServiceListener registers it for telephony service
 * status, and register passes it to LoginOperation as the PlaceListener, so Genesys callbacks
 * arrive in handleDnEvent, handleInteractionEvent and serviceStatusChanged on this instance.
 */
public class GTGenesysChannelProvider extends AbstractTelephonyChannelProvider implements PlaceListener, ServiceListener
{
    private static final long serialVersionUID = -512276776774841795L;

    //error messages
    public static final String WRONG_INTERACTION = "Cannot accept interaction - it is not the current interaction.";
    /**
     * Used by getErrorMessage when an exception carries no message, and by SetUserDataOperation
     * for every attach failure whatever the exception says.
     */
    public static final String REQUEST_FAILURE = "Error completing request due to error with Genesys";
    /**
     * Posted by LoginOperation.checkForExistingLogin when a DN that refuses login already has an
     * agent whose login ids include the username being logged in.
     */
    public static final String ALREADY_LOGGED_IN = "Agent already logged in.  Please log the agent out on Genesys to allow the agent to login again.";

    /**
     * Guards every use of the place held by connectionManager; the same object is handed to the
     * connection manager and to the login, shutdown and clean-listener operations so they all
     * contend on one monitor. It must stay declared above connectionManager: instance fields
     * initialise in textual order, so moving it below would pass null to the manager's
     * constructor.
     */
    protected final Object placeLock = new Object();
    // this object provides a lock when creating new Genesys interactions and storing them
    protected Object newGenInteractionLock = new Object();

    // interactionWrapperMap gives us a means to associate the generated GT interaction with
    // the Genesys one.  We base the key on the interaction id - assumption that each interaction
    // provided by Genesys will have a unique one.
    protected volatile Map interactionWrapperMap = new HashMap();

    // we need to remember when an alternate has been requested, as we are not notified of a
    // 'complete alternate succeeded/failed' event.  We only know success/failed of the RequestAlternateCall.
    // This variable is set to true when an alternate is requested, and set to false when the subsequent
    // retrieved event is received signalling that the current call is now the other one.
    volatile boolean alternateRequested;

    volatile InteractionVoice interactionToBeHeld = null;
    volatile InteractionVoice interactionToBeRetrieved = null;

    // the threadingOn variable allows the use of threads to be turned on and off.
    private boolean threadingOn = true;

    /**
     * Written only by setIsAvailable after each DN event; it is true exactly when the last DN
     * event carried status code 51.
     */
    private boolean isAvailable;

    /**
     * Maps call IDs to GT Interaction objects
     */
    private final HashMap mapCallId2GTInteraction = new HashMap();
    /**
     * Holds the place, queue name, work mode and login work mode; the accessor methods near the
     * end of the class read and write these here rather than keeping copies in the provider.
     */
    GTGenesysConnectionManager connectionManager = new GTGenesysConnectionManager(getPlaceLock());

    public GTGenesysChannelProvider()
    {
        // ensure the AilFactoryLoader is initialised
        AilFactoryLoader.getInstance();
    }

    /**
     * Takes effect only at the next performOperation call, which copies this value into the runner
     * before running the operation.
     */
    public void setThreadingOn(boolean isOn)
    {
        threadingOn = isOn;
    }

    /**
     * Returns null before login and after a logout status event, which calls setPlace(null);
     * callers test for null while holding placeLock before using the place.
     */
    protected Place getPlace()
    {
        return connectionManager.getPlace();
    }

    protected Object getPlaceLock()
    {
        return placeLock;
    }

    /**
     * Subscribes to telephony service status only; changes arrive in serviceStatusChanged and are
     * then filtered again by type.
     */
    protected void addServiceListener()
    {
        getEventWorker().addServiceListener(this, ServiceStatus.Type.TELEPHONY);
    }

    /**
     * Protected so a subclass can supply a different event worker; the base returns the shared
     * singleton, also used directly by LoginOperation.addPlaceListener.
     */
    protected IGenesysEventWorker getEventWorker()
    {
        return GenesysEventWorker.getSingleton();
    }

    /**
     * The raw property list is wrapped together with this provider's channel id, and the
     * initialise operation receives the connection manager, this provider and the controller so it
     * can populate connection state and report results through events.
     */
    public void initialise(List initialiseProperties)
    {
        ChannelProperties channelProperties = new ChannelProperties(initialiseProperties, getChannelID());
        performOperation(new BaseInitialiseOperation(channelProperties, connectionManager, this, controller, ServiceStatus.Type.TELEPHONY));
    }

    public void initialiseLogFile(String systemPropertiesKey, Map parameters, String identifierSuffix)
    {
        super.initialiseLogFile(systemPropertiesKey, parameters, identifierSuffix);
    }

    /**
     * Shutdown receives placeLock and the server state machine, so it serialises with in-flight
     * place calls the same way the request operations do.
     */
    public void shutdown()
    {
        performOperation(new ShutdownOperation(this, this, connectionManager, serverFSM, placeLock));
    }

    /**
     * Runs the clean-up directly on the calling thread instead of going through performOperation,
     * so the threadingOn setting does not apply here.
     */
    protected void concreteCleanUpHook()
    {
        CleanListenersOperation cleanListenersOperation = new CleanListenersOperation(this, this, connectionManager, placeLock);
        cleanListenersOperation.performOperation();
    }

    /**
     * The outcome is not returned; success or failure reaches the controller as events, either
     * from LoginOperation itself or from checkForFailures with operation code 0.
     */
    public void register(LoginParameters loginParams)
    {
        performOperation(new LoginOperation(loginParams, connectionManager, placeLock, controller, getAgentStateFSM(), this));
    }

    /**
     * OperationThreadRunner.threadingOn is static, so it is overwritten with this provider's flag
     * immediately before each run; whichever provider called last decides the setting the runner
     * sees.
     */
    protected void performOperation(BlockingOperation operation)
    {
        OperationThreadRunner.threadingOn = threadingOn;
        OperationThreadRunner.performOperation(operation);
    }

    /**
     * Returns the live map, not a copy, so callers must synchronise on the returned object as
     * ConnectOperation does.
     */
    protected Map getmapCallId2GTInteraction()
    {
        return mapCallId2GTInteraction;
    }

    /**
     * Taken under placeLock so removing listeners cannot interleave with a login, logout or
     * availability call on the place.
     */
    protected void unregisterListener()
    {
        synchronized (placeLock)
        {
            connectionManager.removeListeners(this);
        }
    }

    /**
     * Inspects the per-DN result map returned by place login, logout, ready or notReady; the
     * operation code selects which failure event postFailureEvent raises.
     */
    protected void checkForFailures(Map failureInfo, int operation)
    {
        // The operations below leave their result map null when there is no place, so a null map
        // is reported with the fixed not-logged-in text and ends the check.
        if(failureInfo == null)
        {
            postFailureEvent(operation, "Cannot log out as not logged in.");
            return;
        }
        String failureReason = "";
        // An empty map posts a failure but does not return; the loop below then finds nothing,
        // failureReason stays empty, and no second event is raised.
        if (failureInfo.values().isEmpty())
        {
            postFailureEvent(operation, "No DNs were available for login.");
        }
        // Values are cast to RequestFailedException and null values are skipped; when several are
        // non-null each overwrites the last, so the reason comes from the last one iterated. For
        // example, values {null, e1, e2} report only e2's message.
        Iterator iter = failureInfo.values().iterator();
        while (iter.hasNext())
        {
            RequestFailedException rfe = (RequestFailedException) iter.next();
            if (rfe != null)
            {
                failureReason = getErrorMessage(rfe);
            }
        }
        // A map whose values are all null leaves the reason empty, so nothing is logged or posted
        // and the request counts as having succeeded.
        if (failureReason.length() > 0)
        {
            addErrorLogMessage(failureReason);
            postFailureEvent(operation, failureReason);
        }
    }

    public String getRequestFailedExceptionString(RequestFailedException rfe)
    {
        return "RequestFailedException : [ " + rfe.getMessage() + " ] ";
    }

    private String getServiceExceptionString(ServiceException rfe)
    {
        return "ServiceException : [ " + rfe.getMessage() + " ] ";
    }

    private String getTelephonyServiceExceptionString(TelephonyServiceException rfe)
    {
        return "TelephonyServiceException : [ " + rfe.getMessage() + " ] ";
    }

    /**
     * Builds the text from the error type, the numeric T-Server error code and the T-Server error
     * text, which getErrorMessage then passes on to failure events.
     */
    private String getTelephonyErrorExceptionString(TelephonyErrorException rfe)
    {
        return "TelephonyErrorException : [ Type " + rfe.getType().toString() + " , T-Server Error Code "
                                + String.valueOf(rfe.getTServerErrorCode()) + "T-ServerError: " + rfe.getTServerError() + " ]";
    }

    /**
     * Callers in this class pass 0 from the login path, 1 from logout, 2 from setAvailable and 3
     * from setUnavailable; any other value posts nothing.
     */
    protected void postFailureEvent(int operation, String failureReason)
    {
        switch (operation)
        {
            // A failed login also detaches this provider's listeners, so no events arrive for a
            // place it never logged into.
            case 0:
                postLoginFailureEvent("TELEPHONY", failureReason);
                unregisterListener();
                break;
            case 1:
                postLogoutFailureEvent("TELEPHONY", failureReason);
                break;
            case 2:
                postSetAvailableFailureEvent("TELEPHONY", failureReason);
                break;
            case 3:
                postSetUnavailableFailureEvent("TELEPHONY", failureReason);
                break;
        }

    }

    /**
     * The reason code is used only to build logout extensions through getLogoutExtensions; it is
     * not sent to the place in any other form.
     */
    private class LogoutOperation implements BlockingOperation
    {
        private int reasonCode;

        public LogoutOperation(int reasonCode)
        {
            this.reasonCode = reasonCode;
        }

        public void performOperation()
        {
            Map returnMap = null;
            synchronized (placeLock)
            {
                if (getPlace() != null)
                {
                    // The first two arguments are passed as null, and the extensions come from the
                    // overridable hook, which returns null unless a subclass overrides it.
                    returnMap = getPlace().logout(null, null, getLogoutExtensions(getPlace(), reasonCode));
                }
            }
            // Runs after placeLock is released; a missing place leaves returnMap null, which
            // checkForFailures reports as a logout failure.
            checkForFailures(returnMap, 1);
        }
    }

    ;

    /**
     * This method should be overriden to allow customisation of the extensions used during a Logout operation.
     * It returns null by default.
     *
     * @param place
     * @param reasonCode
     */
    protected Map getLogoutExtensions(Place place, int reasonCode)
    {
        return null;
    }

    public void unregister(int reasonCode)
    {
        performOperation(new LogoutOperation(reasonCode));
    }

    /**
     * Places an outbound call to the DNIS stored in the GT interaction's TelephonyData and links
     * the new Genesys interaction back to it.
     */
    private class ConnectOperation implements BlockingOperation
    {
        private final InteractionInterface interaction;

        public ConnectOperation(InteractionInterface interaction)
        {
            this.interaction = interaction;
        }

        public void performOperation()
        {
            InteractionVoice newInteraction;

            //call details are attached to the TelephonyData object held in the interaction data object.
            TelephonyData telData = (TelephonyData) interaction.getConnectionData();

            try
            {
                synchronized (placeLock)
                {
                    // The place is checked and the interaction created while holding placeLock;
                    // makeCall runs after the lock is released, so dialing does not block other
                    // place operations.
                    if (getPlace() == null)
                    {
                        postInteractionFailureEvent("TELEPHONY", "Cannot connect as not logged in.");
                        return;
                    }
                    newInteraction = (InteractionVoice) getPlace().createInteraction(MediaType.VOICE, null, null);
                }
                newInteraction.makeCall(telData.getDNIS(), null, InteractionVoice.MakeCallType.REGULAR, null, null, null);

            }
            catch (RequestFailedException e)
            {
                postInteractionFailureEvent("TELEPHONY", getErrorMessage(e));
                return;
            }

            // Reached only after makeCall succeeded, because the exception path returns early, so
            // a failed dial leaves no mapping. No wrapper is stored here; that happens when the
            // dialing event reaches handleInteractionDelivered.
            synchronized (getmapCallId2GTInteraction())
            {
                getmapCallId2GTInteraction().put(newInteraction.getId(), interaction);
            }
            // Writing the Genesys id into TelephonyData is what later lets
            // getWrapper(InteractionInterface) find this call, since that lookup keys on the
            // telephony system call id.
            telData.setTelephonySystemCallID(newInteraction.getId());
        }
    }

    ;

    public void connect(InteractionInterface interaction)
    {
        performOperation(new ConnectOperation(interaction));
    }

    /**
     * Answers a ringing call; the wrapper must already exist, which for inbound calls means
     * handleRinging has stored it.
     */
    private class AcceptOperation implements BlockingOperation
    {
        private final InteractionInterface interaction;

        public AcceptOperation(InteractionInterface gtInteraction)
        {
            interaction = gtInteraction;
        }


        public void performOperation()
        {
            InteractionVoice genInteraction = getGenInteraction(interaction);
            // getGenInteraction performs one wrapper lookup; a missing wrapper means the call is
            // not tracked, for example it has already gone idle.
            if (genInteraction == null)
            {
                postInteractionAcceptFailureEvent("TELEPHONY", WRONG_INTERACTION);
                return;
            }

            // A second lookup is made; if an idle event removed the wrapper between the two, the
            // failure is posted with an empty reason.
            InteractionWrapper wrapper = getWrapper(interaction);
            if(wrapper != null)
            {
                try
                {
                    // answerCall runs under the wrapper's lock, the same lock handleCallIdle
                    // holds, so answering and idle processing for one call cannot interleave.
                    synchronized (wrapper.getInteractionWrapperLock()){
                        genInteraction.answerCall(null, null);
                    }

                }
                catch (RequestFailedException e)
                {
                    postInteractionAcceptFailureEvent("TELEPHONY", getErrorMessage(e));
                }
            }
            else{
                postInteractionAcceptFailureEvent("TELEPHONY", "");
            }
        }
    }

    ;

    public void accept(InteractionInterface gtInteraction)
    {
        performOperation(new AcceptOperation(gtInteraction));
    }

    /**
     * Returns null both when no wrapper is stored and when the wrapper exists but the lookup is
     * skipped, so callers treat null as "not this provider's call".
     */
    protected InteractionVoice getGenInteraction(InteractionInterface gtInteraction)
    {
        InteractionWrapper wrapper = getWrapper(gtInteraction);
        return (wrapper == null) ? null : wrapper.getGenInteraction();
    }

    /**
     * Puts the call on hold; the wrapper's held flag is not set here but by handleCallHeld when
     * the held event arrives.
     */
    private class HoldOperation implements BlockingOperation
    {
        private final InteractionInterface gtInteraction;

        public HoldOperation(InteractionInterface gtInteraction)
        {
            this.gtInteraction = gtInteraction;
        }

        public void performOperation()
        {
            InteractionWrapper wrapper = getWrapper(gtInteraction);
            if(wrapper != null)
            {
                try
                {
                    InteractionVoice genInteraction = wrapper.getGenInteraction();
                    synchronized (wrapper.getInteractionWrapperLock()){
                        genInteraction.holdCall(null, null);
                    }
                }
                catch (RequestFailedException e)
                {
                    postInteractionHoldFailureEvent("TELEPHONY", getErrorMessage(e));
                }
            }
            else{
                postInteractionHoldFailureEvent("TELEPHONY", WRONG_INTERACTION);
            }
        }
    }

    ;

    public void hold(InteractionInterface gtInteraction)
    {
        performOperation(new HoldOperation(gtInteraction));
    }

    /**
     * The key is the telephony system call id in the GT interaction's connection data, which must
     * be a TelephonyData or the cast fails; null comes back before a ringing or dialing event
     * stored the wrapper, or after idle removed it.
     */
    protected InteractionWrapper getWrapper(InteractionInterface gtInteraction)
    {
        Object wrapper;
        synchronized (interactionWrapperMap){
            wrapper = interactionWrapperMap.get(((TelephonyData) gtInteraction.getConnectionData()).getTelephonySystemCallID());
        }
        return (wrapper == null) ? null : (InteractionWrapper) wrapper;
    }

    /**
     * Keys directly on the Genesys interaction id, used by AlternateOperation for a held call
     * found on the place.
     */
    protected InteractionWrapper getWrapper(Interaction genInteraction)
    {
        Object wrapper;
        synchronized (interactionWrapperMap){
            wrapper = interactionWrapperMap.get(genInteraction.getId());
        }
        return (wrapper == null) ? null : (InteractionWrapper) wrapper;
    }

    /**
     * Retrieves a held call; the held flag and any pending alternate are settled later in
     * handleRetrieved when the event arrives.
     */
    private class RetrieveOperation implements BlockingOperation
    {
        private final InteractionInterface gtInteraction;

        public RetrieveOperation(InteractionInterface gtInteraction)
        {
            this.gtInteraction = gtInteraction;
        }

        public void performOperation()
        {
            InteractionWrapper wrapper = getWrapper(gtInteraction);
            if(wrapper != null)
            {
                try
                {
                    InteractionVoice genInteraction = wrapper.getGenInteraction();
                    synchronized (wrapper.getInteractionWrapperLock()){
                        genInteraction.retrieveCall(null, null);
                    }
                }
                catch (RequestFailedException e)
                {
                    postInteractionRetrieveFailureEvent("TELEPHONY", getErrorMessage(e));
                }
            }
            else{
                postInteractionRetrieveFailureEvent("TELEPHONY", WRONG_INTERACTION);
            }
        }
    }

    ;

    public void retrieve(InteractionInterface gtInteraction)
    {
        performOperation(new RetrieveOperation(gtInteraction));
    }

    /**
     * Releases the call; the map entries stay until the idle event removes them in handleCallIdle.
     */
    private class ReleaseOperation implements BlockingOperation
    {
        private final InteractionInterface gtInteraction;

        public ReleaseOperation(InteractionInterface gtInteraction)
        {
            this.gtInteraction = gtInteraction;
        }

        public void performOperation()
        {
            InteractionWrapper wrapper = getWrapper(gtInteraction);
            if(wrapper != null)
            {
                try
                {
                   InteractionVoice genInteraction = wrapper.getGenInteraction();
                   synchronized (wrapper.getInteractionWrapperLock()){
                       genInteraction.releaseCall(null, null);
                   }
                   // Cleared only when releaseCall returned without throwing; on failure the flag
                   // keeps its previous value.
                   wrapper.setHasBeenHeld(false);
                }
                catch (RequestFailedException e)
                {
                    postInteractionReleaseFailureEvent("TELEPHONY", getErrorMessage(e));
                }
            }
            else{
                postInteractionReleaseFailureEvent("TELEPHONY", WRONG_INTERACTION);
            }
        }
    }

    ;

    public void release(InteractionInterface gtInteraction)
    {
        performOperation(new ReleaseOperation(gtInteraction));
    }

    /**
     * Not supported: markDone is called on the Genesys interaction when the call has finished.
     */
    public void markWorkDone(InteractionInterface gtInteraction)
    {
        // Genesys markDone is instead called from handleInteractionFinished when a released or
        // abandoned idle event arrives for a call with no transfer under way.
        getLog().asInfo("markWorkDone is not supported: markDone is called on Genesys API after release");
    }


    /**
     * Any status other than 51 yields false; for example, a DN event with status 52 makes
     * isAvailable return false until a later event carries 51.
     */
    private void setIsAvailable(DnEvent event)
    {
        isAvailable = event.getStatus().toInt() == 51;
    }

    public boolean isAvailable()
    {
        return isAvailable;
    }

    /**
     * Transfers in one step to the interaction's transfer URL, using the configured switch_name
     * property as the location.
     */
    private class SingleStepTransferOperation implements BlockingOperation
    {
        private final InteractionInterface interaction;

        public SingleStepTransferOperation(InteractionInterface interaction)
        {
            this.interaction = interaction;
        }

        public void performOperation()
        {
            InteractionWrapper wrapper = getWrapper(interaction);
            if(wrapper == null){
                postInteractionTransferFailureEvent("TELEPHONY", WRONG_INTERACTION);
                return;
            }
            try
            {
                InteractionVoice genInteraction = wrapper.getGenInteraction();
                synchronized (wrapper.getInteractionWrapperLock()){
                    genInteraction.singleStepTransfer(interaction.getTransferURL(), getConfigurationProperty("switch_name"), "", new HashMap(), new HashMap(), null);
                }
                // Marked only after the request succeeds; when the call later goes idle as
                // released or abandoned, handleCallIdle reports transferred instead of calling
                // markDone and finished.
                wrapper.setBegunTransfer();
            }
            catch (RequestFailedException e)
            {
                postInteractionTransferFailureEvent("TELEPHONY", getErrorMessage(e));
            }
        }
    }

    /**
     * Starts the consultation leg of a transfer; the begun-transfer flag is not set here, only
     * when ConsultTransferExecuteOperation completes it.
     */
    private class ConsultTransferStartOperation implements BlockingOperation
    {
        private final InteractionInterface interaction;

        public ConsultTransferStartOperation(InteractionInterface interaction)
        {
            this.interaction = interaction;
        }

        public void performOperation()
        {
            InteractionWrapper wrapper = getWrapper(interaction);
            if(wrapper == null){
                postInteractionConsultFailureEvent("TELEPHONY", WRONG_INTERACTION);
                return;
            }
            try
            {
                InteractionVoice genInteraction = wrapper.getGenInteraction();
                synchronized (wrapper.getInteractionWrapperLock()){
                    genInteraction.initiateTransfer(interaction.getTransferURL(), getConfigurationProperty("switch_name"), "", new HashMap(), new HashMap(), null);
                }
            }
            catch (RequestFailedException e)
            {
                postInteractionConsultFailureEvent("TELEPHONY", getErrorMessage(e));
            }
        }

    }

    /**
     * Completes a consultation transfer on the interaction given, which must be the one whose
     * wrapper holds the transfer; success marks the wrapper as transferring in the same way as a
     * single-step transfer.
     */
    private class ConsultTransferExecuteOperation implements BlockingOperation
    {
        private final InteractionInterface interaction;

        public ConsultTransferExecuteOperation(InteractionInterface interaction)
        {
            this.interaction = interaction;
        }

        public void performOperation()
        {
            InteractionWrapper wrapper = getWrapper(interaction);
            if(wrapper == null){
                postInteractionTransferFailureEvent("TELEPHONY",WRONG_INTERACTION);
                return;
            }
            InteractionVoice genInteraction = wrapper.getGenInteraction();
            try
            {
                synchronized (wrapper.getInteractionWrapperLock()){
                    genInteraction.completeTransfer(new HashMap(), null);
                }
                wrapper.setBegunTransfer();
            }
            catch (RequestFailedException e)
            {
                postInteractionTransferFailureEvent("TELEPHONY", getErrorMessage(e));
            }
        }
    }

    /**
     * Conferences in one step to the interaction's conference URL; it passes null where the
     * consultation variant passes the configured switch_name.
     */
    private class SingleStepConferenceOperation implements BlockingOperation
    {
        private final InteractionInterface interaction;

        public SingleStepConferenceOperation(InteractionInterface interaction)
        {
            this.interaction = interaction;
        }

        public void performOperation()
        {
            InteractionWrapper wrapper = getWrapper(interaction);
            if(wrapper == null){
                postInteractionConferenceFailureEvent("TELEPHONY", WRONG_INTERACTION);
                return;
            }
            try
            {
                InteractionVoice genInteraction = wrapper.getGenInteraction();
                synchronized (wrapper.getInteractionWrapperLock()){
                     genInteraction.singleStepConference(interaction.getConferenceURL(), null, new HashMap(), new HashMap(), null);
                }
            }
            catch (RequestFailedException e)
            {
                postInteractionConferenceFailureEvent("TELEPHONY", getErrorMessage(e));
            }
        }
    }

    /**
     * Starts the consultation leg of a conference using the conference URL and the configured
     * switch_name; completion is a separate request.
     */
    private class ConsultConferenceStartOperation implements BlockingOperation
    {
        private final InteractionInterface interaction;

        public ConsultConferenceStartOperation(InteractionInterface interaction)
        {
            this.interaction = interaction;
        }

        public void performOperation()
        {
            InteractionWrapper wrapper = getWrapper(interaction);
            if(wrapper == null){
                postInteractionConsultFailureEvent("TELEPHONY",WRONG_INTERACTION);
                return;
            }
            try
            {
                InteractionVoice genInteraction = wrapper.getGenInteraction();
                synchronized (wrapper.getInteractionWrapperLock()){
                    genInteraction.initiateConference(interaction.getConferenceURL(), getConfigurationProperty("switch_name"), new HashMap(), new HashMap(), null);
                }

            }
            catch (RequestFailedException e)
            {
                postInteractionConsultFailureEvent("TELEPHONY", getErrorMessage(e));
            }
        }
    }

    /**
     * Completes a consultation conference; the conferenced notification comes later from
     * handleTalking when a party-added event arrives.
     */
    private class ConsultConferenceExecuteOperation implements BlockingOperation
    {
        private final InteractionInterface interaction;

        public ConsultConferenceExecuteOperation(InteractionInterface interaction)
        {
            this.interaction = interaction;
        }

        public void performOperation()
        {
            InteractionWrapper wrapper = getWrapper(interaction);
            if(wrapper == null){
                postInteractionConferenceFailureEvent("TELEPHONY",WRONG_INTERACTION);
                return;
            }
            try
            {
                InteractionVoice genInteraction = wrapper.getGenInteraction();
                synchronized (wrapper.getInteractionWrapperLock()){
                    genInteraction.completeConference(new HashMap(), null);
                }

            }
            catch (RequestFailedException e)
            {
                postInteractionConferenceFailureEvent("TELEPHONY", getErrorMessage(e));
            }
        }
    }

    /**
     * Each of these public methods only wraps its interaction in the matching operation; results
     * and failures arrive as controller events rather than return values.
     */
    public void singleStepTransfer(InteractionInterface interaction)
    {
        performOperation(new SingleStepTransferOperation(interaction));
    }

    public void consultTransferStart(InteractionInterface interaction)
    {
        performOperation(new ConsultTransferStartOperation(interaction));
    }

    public void consultTransferExecute(InteractionInterface interaction)
    {
        performOperation(new ConsultTransferExecuteOperation(interaction));
    }

    public void singleStepConference(InteractionInterface interaction)
    {
        performOperation(new SingleStepConferenceOperation(interaction));
    }

    public void consultConferenceStart(InteractionInterface interaction)
    {
        performOperation(new ConsultConferenceStartOperation(interaction));
    }

    public void consultConferenceExecute(InteractionInterface interaction)
    {
        performOperation(new ConsultConferenceExecuteOperation(interaction));
    }

    /*
     * Although the consultTransferExecute and consultConferenceExecute methods, which are part of the generic implementation,
     * can be used to end a consultation call, we will treat it as a simple release in this channel provider.
     */
    public void releaseConsult(InteractionInterface interaction)
    {
        // Because ReleaseOperation looks up the wrapper by call id, the interaction passed here
        // must be the consultation call itself, not the original call.
        performOperation(new ReleaseOperation(interaction));
    }

    /**
     * Both execute overloads ignore their arguments and do nothing.
     */
    public void execute(InteractionInterface interaction, String methodName, List methodParameters)
    {
    }

    public void execute(String methodName, List methodParameters)
    {
    }


    /**
     * Handled directly on the event thread instead of through performOperation, and isAvailable is
     * updated only afterwards, so anything run from the ready or notReady notifications still sees
     * the previous value.
     */
    public void handleDnEvent(DnEvent event)
    {
        new HandleDnEventOperation(event).performOperation();
        setIsAvailable(event);
    }


    public void deleted()
    {
    }

    public void contactChanged(InteractionEvent event)
    {
    }


    /**
     * Filtering to voice interactions here is what lets every handler below cast
     * event.getInteraction() to InteractionVoice.
     */
    public void handleInteractionEvent(InteractionEvent event)
    {
        if (!(event.getInteraction() instanceof InteractionVoice))
        {
            return;
        }

        new HandleInteractionEventOperation(event).performOperation();
    }

    /**
     * Runs entirely under the wrapper's lock; only RELEASED and ABANDONED reasons mark the call
     * ended and report it, while any other idle reason just drops the map entries. For example, a
     * single-step transfer followed by a RELEASED idle event reports transferred, not finished.
     */
    protected void handleCallIdle(InteractionEvent event)
    {
        InteractionWrapper wrapper = getWrapper(event);
        InteractionVoice interaction = (InteractionVoice) event.getInteraction();
        if(wrapper != null){
            synchronized (wrapper.getInteractionWrapperLock()){
                if (event.getEventReason() == InteractionEvent.EventReason.RELEASED ||
                    event.getEventReason() == InteractionEvent.EventReason.ABANDONED)
                {
                    wrapper.setInteractionEnded(true);
                    if(wrapper.hasTransferBegun()){
                        transferred(interaction.getId());
                    } else {
                        handleInteractionFinished(event);
                    }
                }
                 // Removal happens inside the lock and for every idle reason, so any request
                 // waiting on this wrapper's lock then finds no wrapper on its next lookup.
                 removeInteractionFromMaps(event);
            }
        }
    }

    /**
     * Reached from checkEventReason for reason code 57, and reported as a rejection of the call.
     */
    protected void handleDestinationBusy(String interactionId)
    {
        rejected(interactionId, "Attempted to call a DN in a busy state");
    }

    /**
     * A markDone failure posts an interaction failure but does not stop finished from being
     * reported for the same id.
     */
    protected void handleInteractionFinished(InteractionEvent event)
    {
        InteractionVoice interaction = (InteractionVoice) event.getInteraction();
        try
        {
            getLog().asInfo("Interaction Finished, calling markDone on Genesys API (interaction ID " + interaction.getId() + ")");
            interaction.markDone();
        }
        catch (RequestFailedException e)
        {
            postInteractionFailureEvent("TELEPHONY", "Failure to call markDone on Genesys interaction API.");
        }
        finished(interaction.getId());
    }

    /**
     * Used at login for calls the switch reports with status 1 or 2; the two locks are taken one
     * after the other, never nested.
     */
    private void removeInteractionFromMaps(String interactionId)
    {
        synchronized (mapCallId2GTInteraction)
        {
            mapCallId2GTInteraction.remove(interactionId);
        }
        synchronized (interactionWrapperMap)
        {
            interactionWrapperMap.remove(interactionId);
        }
    }

    /**
     * Clears both maps for the event's interaction, taking each map's own lock in turn.
     */
    private void removeInteractionFromMaps(InteractionEvent event)
    {
        InteractionVoice interaction = (InteractionVoice) event.getInteraction();
        synchronized (mapCallId2GTInteraction)
        {
            mapCallId2GTInteraction.remove(interaction.getId());
        }
        removeInteractionWrapper(event);
    }

    private void removeInteractionWrapper(InteractionEvent event)
    {
        synchronized (interactionWrapperMap)
        {
            interactionWrapperMap.remove(event.getInteraction().getId());
        }
    }

    /**
     * The key is built with String.valueOf, the same form storeInteraction uses, so stored and
     * looked-up keys match.
     */
    private InteractionWrapper getWrapper(InteractionEvent event)
    {
        Object wrapper;
        synchronized (interactionWrapperMap){
            wrapper = interactionWrapperMap.get(String.valueOf(((InteractionVoice) event.getInteraction()).getId()));
        }
        return (wrapper == null) ? null : (InteractionWrapper) wrapper;
    }

    /**
     * Looks up and, if absent, creates and stores the GT interaction under one lock, so two
     * callers for the same id get the same object.
     */
    protected TelephonyInteraction getGTInteractionForCallId(InteractionVoice interaction)
    {
        TelephonyInteraction gtInteraction = null;
        synchronized (mapCallId2GTInteraction)
        {
            gtInteraction = (TelephonyInteraction) mapCallId2GTInteraction.get(interaction.getId());
            if (gtInteraction == null)
            {
                gtInteraction = createGTInteraction(interaction);
                mapCallId2GTInteraction.put(interaction.getId(), gtInteraction);
            }
        }

        return gtInteraction;
    }

    /**
     * Builds a GT interaction from the Genesys call: direction from isIncoming, ANI and DNIS from
     * the call, the Genesys id as telephony system call id and the T-Server call id as the UCID
     * string.
     */
    protected TelephonyInteraction createGTInteraction(InteractionVoice interaction)
    {
        TelephonyInteraction gtInteraction = null;
        gtInteraction = new TelephonyInteraction(this);

        boolean isIncoming = false;

        // A null isIncoming counts as incoming; the short-circuit means the Boolean is unboxed
        // only when it is non-null, so null cannot throw here.
        if (interaction.isIncoming() == null || interaction.isIncoming())
        {
            isIncoming = true;
        }
        else
        {
            isIncoming = false;
        }

        TelephonyData data = new TelephonyData(isIncoming ? "INBOUND_TELEPHONE" : "OUTBOUND_TELEPHONE", interaction.getANI(), interaction.getDNIS(), null);
        data.setTelephonySystemCallID(interaction.getId());
        data.setUCID(String.valueOf(interaction.getTCallId()));

        gtInteraction.setConnectionData(data);
        return gtInteraction;
    }

    /**
     * Reached for interaction status 56; the wrapper is stored before the ringing notification, so
     * an accept request triggered by that notification can already find it.
     */
    protected void handleRinging(InteractionEvent event)
    {
        InteractionVoice interaction = (InteractionVoice) event.getInteraction();

        synchronized (newGenInteractionLock)
        {
            storeInteraction(interaction);
        }

        TelephonyInteraction gtInteraction = getInteractionWithOptionalUpdate(interaction.getANI(), interaction.getDNIS(), false, null, String.valueOf(interaction.getTCallId()), interaction.getId());
        ringing(interaction.getId(), gtInteraction);
    }

    /**
     * HashMap.put replaces any wrapper already stored under this id with a new one built from the
     * interaction.
     */
    protected void storeInteraction(InteractionVoice interaction)
    {
        InteractionWrapper interactionWrapper = new InteractionWrapper(interaction);
        String key = String.valueOf(interaction.getId());
        synchronized (interactionWrapperMap)
        {
            interactionWrapperMap.put(key, interactionWrapper);
        }
    }

    /**
     * The reason code is turned into a description by getReasonCode and both are handed to the
     * operation; additionalState plays no part.
     */
    public void setAvailable(int reasonCode, int workMode, int additionalState)
    {
        performOperation(new SetAvailableOperation(reasonCode, getReasonCode(reasonCode), workMode));
    }

    public void setUnavailable(int reasonCode, int workMode, int additionalState)
    {
        performOperation(new SetUnavailableOperation(reasonCode, getReasonCode(reasonCode), workMode));
    }

    public void setUnavailable(String reason, int workMode, int additionalState)
    {
    }

    public void dnAdded(String dnName)
    {
    }

    public void dnRemoved(String dn)
    {
    }

    public void handlePlaceEvent(PlaceEvent placeEvent)
    {
    }

    public void idModified(String modifiedId)
    {
    }

    /**
     * Switches between an active call and a held one; with a null interaction it searches the
     * place for a held call, otherwise it checks whether the given call is held.
     */
    private class AlternateOperation implements BlockingOperation
    {
        private final InteractionInterface interaction;

        public AlternateOperation(InteractionInterface interaction)
        {
            this.interaction = interaction;
        }

        public void performOperation()
        {
        	InteractionVoice heldInteraction = null;
        	InteractionWrapper wrapper = null;
            if (interaction == null)
            {
                if (getPlace() != null)
                {
                    Collection activeInteractions = getPlace().getInteractions();
                    if (activeInteractions != null)
                    {
                        // Fewer than two interactions on the place fails straight away, before any
                        // search for a held call.
                        if (activeInteractions.size() < 2)
                        {
                            postInteractionAlternateFailureEvent("TELEPHONY", "Cannot alternate - need to have more than one interaction with one in the held state");
                            return;
                        }

                        // find interaction in held state
                        Iterator iter = activeInteractions.iterator();
                        while (iter.hasNext())
                        {
                            Interaction activeInteraction = (Interaction) iter.next();

                            if (activeInteraction instanceof InteractionVoice)
                            {
                            	InteractionVoice voiceInteraction = (InteractionVoice) activeInteraction;
                                // Both HELD and DIALING_HELD qualify in this search, and the first
                                // match in iteration order is used.
                                if (voiceInteraction.getStatus() == Interaction.Status.HELD || voiceInteraction.getStatus() == Interaction.Status.DIALING_HELD)
                                {
                                    heldInteraction = voiceInteraction;
                                    // A held call this provider never stored gets a null wrapper;
                                    // the request is then sent without any wrapper lock.
                                    wrapper = getWrapper(heldInteraction);
                                	break;
                                }
                            }
                        }
                     }
                }
            }
            else
            {
            	wrapper = getWrapper(interaction);
            	if(wrapper != null)
            	{
            		InteractionVoice genInteraction = wrapper.getGenInteraction();
            		// check if it is held
            		if (genInteraction.getStatus() == Interaction.Status.HELD)
                    {
                		heldInteraction = genInteraction;
                    }
            	}
            	else{
            		postInteractionAlternateFailureEvent("TELEPHONY", WRONG_INTERACTION);
                    return;
            	}
            }

            // Reached when no held call was found, when the given call is not held, or when the
            // place or its interaction list is null.
            if (heldInteraction == null)
            {
            	postInteractionAlternateFailureEvent("TELEPHONY", "Cannot alternate - need to have more than one interaction with one in the held state");
                return;
            }

            try
            {
                // Set before the request so a retrieved event arriving while alternateCall runs is
                // already seen as an alternate; success is reported later by
                // processAlternateIfNecessary, and the flag is cleared again if the request
                // throws.
                alternateRequested = true;

                if(wrapper!= null){
                	synchronized (wrapper.getInteractionWrapperLock())
                	{
                		heldInteraction.alternateCall(new HashMap(),null);
                	}

                }else{
                	heldInteraction.alternateCall(new HashMap(),null);
                }

            }
            catch (RequestFailedException e)
            {
                alternateRequested = false;
                postInteractionAlternateFailureEvent("TELEPHONY", getErrorMessage(e));
            }
        }
    }

    ;

    public void alternate(InteractionInterface gtInteraction)
    {
        performOperation(new AlternateOperation(gtInteraction));
    }

    /**
     * Wraps each logged event between marker lines so it stands out in the debug log.
     */
    protected void logEvent(String event)
    {
        addDebugLogMessage("***");
        addDebugLogMessage(event);
        addDebugLogMessage("***");
    }


    /**
     * Unlike DN and interaction events, service status changes are queued through
     * performOperation.
     */
    public void serviceStatusChanged(ServiceStatus.Type serviceType, String serviceName, ServiceStatus.Status serviceStatus)
    {
        performOperation(new ServiceStatusChangedOperation(serviceType, serviceName, serviceStatus));
    }

    /**
     * ON marks the server up; OFF while getServerCurrentState returns 0 also posts a connect
     * failure before marking the server down; any other status is only logged.
     */
    protected void handleTelephonyServiceEvent(String serviceName, ServiceStatus.Status serviceStatus)
    {
        String logMessage = "Telephony Service Event: ServiceName [" + serviceName + "] , ServiceStatus [" + serviceStatus + "]";

        addInfoLogMessage(logMessage);
        if (serviceStatus == ServiceStatus.Status.ON)
        {
            serverIsUp();
        }
        else if (serviceStatus == ServiceStatus.Status.OFF)
        {
            if (getServerCurrentState() == 0)
            {
                postConnectFailureEvent("TELEPHONY", "Could not connect to Genesys Agent Interaction Layer, service is down");
            }
            serverIsDown();
        }
    }


    /**
     * Acts on three DN event reasons, STATUS_CHANGED, INFO_CHANGED and LOGGED_IN; every other
     * reason is only logged.
     */
    private class HandleDnEventOperation implements BlockingOperation
    {
        private final DnEvent event;

        public HandleDnEventOperation(DnEvent event)
        {
            this.event = event;
        }


        public void performOperation()
        {
            logEvent(event.toString());
            DnEvent.EventReason eventReason = event.getEventReason();

            if (eventReason == DnEvent.EventReason.STATUS_CHANGED)
            {
                handleStatusChangedEvent();
            }
            else if (eventReason == DnEvent.EventReason.INFO_CHANGED)
            {
                handleDnInfoChangedEvent();
            }
            else if (eventReason == DnEvent.EventReason.LOGGED_IN)
            {
                handleLoggedInEvent();
            }
        }


        private void handleStatusChangedEvent()
        {
            // Status codes are handled in pairs: 50 or 54 run the logout sequence, 51 or 55 report
            // ready, 52 or 56 report not ready, and any other code is ignored. Ready passes -1 as
            // its reason code.
            switch (event.getStatus().toInt())
            {
                case 50:
                case 54:
                    // Clearing the place last means later operations see no place and post
                    // not-logged-in failures instead of calling Genesys.
                    setLoggedIn(false);
                    loggedOut();
                    unregisterListener();
                    setPlace(null);
                    break;
                case 51:
                case 55:
                    ready(-1, getEventWorkModeAsInt());
                    break;
                case 52:
                case 56:
                    notReady(-1, getEventWorkModeAsInt(), getEventReasonCodeAsInt());
                    break;
            }
        }

        /**
         * Returns -1 when the reasons map is null or has no REASONCODE entry. A REASONCODE entry
         * must have text that parses as an int, or parseInt throws.
         */
        private int getEventReasonCodeAsInt()
        {
            int reasonCodeAsInt = -1;
            Map map = event.getTEventReasons();
            if (map != null && map.get("REASONCODE") != null)
            {
                String reasonCodeAsString = map.get("REASONCODE").toString();
                reasonCodeAsInt = Integer.parseInt(reasonCodeAsString);
            }
            return reasonCodeAsInt;
        }

        /**
         * Returns -1 when the event has no workmode, the same sentinel the ready and notReady
         * notifications receive for a missing reason code.
         */
        private int getEventWorkModeAsInt()
        {
            Dn.Workmode workMode = event.getWorkmode();
            if (workMode != null)
            {
                return workMode.toInt();
            }
            return -1;
        }


        /**
         * Unlike status changes, info changes act only on codes 51 and 52; codes 55 and 56 are
         * ignored here.
         */
        private void handleDnInfoChangedEvent()
        {
            switch (event.getStatus().toInt())
            {
                case 51:
                    ready(-1, getEventWorkModeAsInt());
                    break;
                case 52:
                    notReady(-1, getEventWorkModeAsInt(), getEventReasonCodeAsInt());
                    break;
            }
        }


        private void handleLoggedInEvent()
        {
            setLoggedIn(true);
            loggedIn();
        }


    }

    /**
     * Checks the event reason first and the status second, so one event can trigger handlers in
     * both switches.
     */
    private class HandleInteractionEventOperation implements BlockingOperation
    {
        private final InteractionEvent event;

        public HandleInteractionEventOperation(InteractionEvent event)
        {
            this.event = event;
        }

        public void performOperation()
        {
            InteractionVoice interaction = (InteractionVoice) event.getInteraction();
            int callId = interaction.getTCallId();
            logEvent(event.toString() + " CallId: " + callId);

            checkEventReason(event);
            checkEventStatus(event);
        }


        private void checkEventReason(InteractionEvent event)
        {
            if (event.getEventReason() != null)
            {
                // Reason 57 reports a busy destination, reason 64 goes to handleNetworkReached,
                // and reason 3 acts only when the extensions map has a non-null "Attached Data
                // Changed" entry; a null reason skips this switch.
                switch (event.getEventReason().toInt())
                {
                    case 57:
                        handleDestinationBusy(event.getInteraction().getId());
                        break;

                    case 3:
                        if (event.getExtensions().get("Attached Data Changed") != null)
                        {
                            handleInteractionInfoChangedEvent((InteractionVoice) event.getInteraction());
                        }
                        break;
                   case 64:
                        handleNetworkReached(event);
                        break;
                }
            }
        }

        private void checkEventStatus(InteractionEvent event)
        {
            // Status 56 and 54 are handled without the relevance check because handleRinging, and
            // handleDialing for a DIALING reason, are where wrappers get stored; statuses 55, 57,
            // 58 and 2 need an existing wrapper, so events for calls never stored are ignored.
            switch (event.getStatus().toInt())
            {
                case 56:
                    handleRinging(event);
                    break;

                case 54:
                    handleDialing(event);
                    break;

                case 55:
                    if (isEventRelevant(event))
                    {
                        handleTalking(event);
                    }
                    break;

                case 57:
                case 58:
                    if (isEventRelevant(event))
                    {
                        handleCallHeld(event);
                    }
                    break;

                case 2:
                    if (isEventRelevant(event))
                    {
                        handleCallIdle(event);
                    }
                    break;
            }
        }
    }

    /**
     * A call counts as relevant only while its wrapper is stored, between ringing or dialing and
     * idle.
     */
    protected boolean isEventRelevant(InteractionEvent event)
    {
        return (getWrapper(event) != null);
    }

    /**
     * Notifies only when the CLI or DNIS differs from what the GT interaction already holds; a
     * null stored value always counts as changed. For example, stored CLI A and DNIS B with an
     * event carrying A and C updates the DNIS to C and notifies.
     */
    public void handleNetworkReached(InteractionEvent event)
    {
        InteractionVoice genInteraction = (InteractionVoice) event.getInteraction();
        String cli = genInteraction.getANI();
        String dnis = genInteraction.getDNIS();

        TelephonyInteraction gtInteraction = getInteractionWithOptionalUpdate(cli, dnis, true, null, String.valueOf(genInteraction.getTCallId()), genInteraction.getId());
        TelephonyData telData = (TelephonyData)gtInteraction.getConnectionData();

        // nothing to report if CLI and DNIS are unchanged
        if( telData.getCLI() != null && telData.getCLI().equals(cli) && telData.getDNIS() != null && telData.getDNIS().equals(dnis))
        {
        	return;
        }

        telData.setCLI(cli);
        telData.setDNIS(dnis);
        networkReached(event.getInteraction().getId(), gtInteraction);
    }

    /**
     * A DIALING reason opens a newly delivered outbound call and a RETRIEVED reason is treated as
     * a retrieve; other reasons at this status do nothing.
     */
    protected void handleDialing(InteractionEvent event)
    {
        if (event.getEventReason() == InteractionEvent.EventReason.DIALING)
        {
            handleInteractionDelivered((InteractionVoice) event.getInteraction());
        }
        else if (event.getEventReason() == InteractionEvent.EventReason.RETRIEVED)
        {
            handleRetrieved(event);
        }
    }

    protected void handleTalking(InteractionEvent event)
    {
        // Reason 55 means accepted and 56 means retrieved; with reason 3 a conference is reported
        // only when a "Party Added" extension is present.
        int eventReason = event.getEventReason().toInt();
        switch (eventReason)
        {
            case 55:
                handleInteractionAccepted((InteractionVoice) event.getInteraction());
                break;

            case 56:
                handleRetrieved(event);
                break;
            case 3: //Reason.PARTY_ADDED
                if(event.getExtensions().get("Party Added") != null){
                    InteractionWrapper wrapper = getWrapper(event);
                    // The wrapper is present here because checkEventStatus checked relevance; any
                    // non-null owner value, true or false, triggers the conferenced notification.
                    if(wrapper.getGenInteraction().isConferenceOwner() != null){
                        conferenced(event.getInteraction().getId());
                    }
                }
                break;
        }
    }

    protected void handleInteractionAccepted(InteractionVoice interaction)
    {
        // Passes null as the third argument to getInteractionWithOptionalUpdate, where the other
        // event paths pass true or false.
        TelephonyInteraction gtInteraction = getInteractionWithOptionalUpdate(interaction.getANI(), interaction.getDNIS(),
                null, null, String.valueOf(interaction.getTCallId()), interaction.getId());
        // the interaction will contain the DNIS of the extension passed to Genesys.
        // We still want to store the actual DNIS value passed by Genesys - this is often just
        // the DNIS of the agent dialled when non-enqueued calls are performed (e.g. single-step transfer)
        ((TelephonyData) gtInteraction.getConnectionData()).setDNIS(interaction.getDNIS());
        established(interaction.getId(), gtInteraction);
    }

    /**
     * Stores the wrapper first so later requests can find the call, then links a consultation call
     * to its initial interaction by id, then reports line opened before dialling.
     */
    protected void handleInteractionDelivered(InteractionVoice interaction)
    {
        synchronized (newGenInteractionLock)
        {
            storeInteraction(interaction);
        }

        String callID = interaction.getId();

        TelephonyInteraction gtInteraction = getInteractionWithOptionalUpdate(interaction.getANI(),
                interaction.getDNIS(), true, null, String.valueOf(interaction.getTCallId()), callID);

        InteractionVoice initialInteraction = interaction.getInitialInteraction();

        if (initialInteraction != null)
        {
            associateConsultationCall(initialInteraction.getId(), callID);
        }

        lineOpened(callID, gtInteraction);
        dialling(callID, gtInteraction);
    }

    /**
     * Clears the held flag before anything else, then reads conference ownership from the wrapper.
     */
    private void handleRetrieved(InteractionEvent event)
    {
    	Boolean isOnConference = null;
        setInteractionHeldStatus(event, false);
        InteractionWrapper wrapper = getWrapper(event);

        isOnConference = wrapper.getGenInteraction().isConferenceOwner();

        InteractionVoice interaction = (InteractionVoice) event.getInteraction();
        TelephonyInteraction gtInteraction = getInteractionWithOptionalUpdate(interaction.getANI(), interaction.getDNIS(),
                false, null, String.valueOf(interaction.getTCallId()), interaction.getId());


        retrieved(interaction.getId(), gtInteraction);
        // A pending alternate is completed only when isConferenceOwner returns null, so retrieving
        // a conference leg leaves alternateRequested set.
        if(isOnConference == null){
        	processAlternateIfNecessary(event);
        }
    }

    /**
     * Posts the alternate success at most once per request, then clears the flag;
     * getGTInteractionForCallId creates and stores a GT interaction if none is mapped yet.
     */
    private void processAlternateIfNecessary(InteractionEvent event)
    {
        if (alternateRequested)
        {
            InteractionVoice interaction = (InteractionVoice) event.getInteraction();

            TelephonyInteraction gtInteraction = getGTInteractionForCallId(interaction);
            postInteractionAlternateSuccessEvent("TELEPHONY", gtInteraction);
            alternateRequested = false;
        }
    }

    /**
     * Reached for statuses 57 and 58; the held flag is set for any reason, but only HELD and
     * ESTABLISHED reasons raise a notification.
     */
    protected void handleCallHeld(InteractionEvent event)
    {
        InteractionVoice interaction = (InteractionVoice) event.getInteraction();
        setInteractionHeldStatus(event, true);
        TelephonyInteraction gtInteraction = getInteractionWithOptionalUpdate(interaction.getANI(), interaction.getDNIS(),
                false, null, String.valueOf(interaction.getTCallId()), interaction.getId());
        if (event.getEventReason() == InteractionEvent.EventReason.HELD)
        {
            held(interaction.getId(), gtInteraction);
        }
        else if (event.getEventReason() == InteractionEvent.EventReason.ESTABLISHED)
        {
            established(interaction.getId(), gtInteraction);
        }
    }

    /**
     * Silently does nothing when the call has no wrapper.
     */
    private void setInteractionHeldStatus(InteractionEvent event, boolean isHeld)
    {
        InteractionWrapper interactionWrapper = getWrapper(event);
        if (interactionWrapper != null)
        {
            interactionWrapper.setHasBeenHeld(isHeld);
        }
    }

    protected void handleInteractionInfoChangedEvent(InteractionVoice interactionVoice)
    {
        // The GT interaction is looked up by Genesys id through the inherited getInteraction, and
        // the success event reports the attached data change to the desktop side.
        TelephonyInteraction interaction = getInteraction(interactionVoice.getId());
        postInteractionSetDataSuccessEvent("TELEPHONY", interaction);
    }

    /**
     * Reads from the config configurator held by ConfiguratorStore; the transfer and conference
     * operations use it for the "switch_name" property.
     */
    protected String getConfigurationProperty(String propertyName)
    {
        return ConfiguratorStore.getConfigConfigurator().getProperty(propertyName);
    }


    private class ServiceStatusChangedOperation implements BlockingOperation
    {
        private final ServiceStatus.Type serviceType;
        private final String serviceName;
        private final ServiceStatus.Status serviceStatus;


        public ServiceStatusChangedOperation(ServiceStatus.Type serviceType, String serviceName, ServiceStatus.Status serviceStatus)
        {
            this.serviceType = serviceType;
            this.serviceName = serviceName;
            this.serviceStatus = serviceStatus;
        }


        /**
         * Only telephony service changes are acted on; the listener is registered for that type,
         * and this check filters again.
         */
        public void performOperation()
        {
            if (serviceType == ServiceStatus.Type.TELEPHONY)
            {
                handleTelephonyServiceEvent(serviceName, serviceStatus);
            }
        }
    }

    /**
     * Supplies the telephony-specific hooks for the inherited login operation; loginParams,
     * connectionDetails, controller and placeListener come from the superclass.
     */
    private class LoginOperation extends AbstractLoginOperation
    {
        public LoginOperation(LoginParameters loginParams,
                              GTGenesysConnectionManager connectionDetails,
                              Object placeLock,
                              IChannelProviderController controller,
                              IAgentStateFSM agentStateFSM,
                              PlaceListener placeListener)
        {
            super(loginParams, connectionDetails, placeLock, controller, agentStateFSM, placeListener);
        }

        protected String getUsername()
        {
            return loginParams.getTelephonyUsername();
        }

        protected String getPassword()
        {
            return loginParams.getTelephonyPassword();
        }

        /**
         * Returns true when there is no DN collection, or when a DN that refuses login has an
         * agent whose login ids include the username; that case posts ALREADY_LOGGED_IN and stops
         * the loop.
         */
        protected boolean checkForExistingLogin(AilFactory ailFactory, String agentUsername, String placeName)
        {
            Collection placeDNs = getDNs(agentUsername);
            boolean agentFoundInDN = false;
            if (placeDNs != null)
            {
                Iterator dnsMapIterator = placeDNs.iterator();
                while (dnsMapIterator.hasNext() && (!agentFoundInDN))
                {
                    Dn nextDN = (Dn) dnsMapIterator.next();
                    if (nextDN != null)
                    {
                        if ((!nextDN.isPossible(Dn.Action.LOGIN)) && (nextDN.getAgent() != null))
                        {
                            if (nextDN.getAgent().getLoginIds().contains(agentUsername))
                            {
                                logFailureReason(nextDN);
                                GTGenesysChannelProvider.this.unregisterListener();
                                controller.postLoginFailureEvent("TELEPHONY", ALREADY_LOGGED_IN);
                                agentFoundInDN = true;
                            }
                        }
                        else
                        {
                            // This branch runs for a DN that allows login or has no agent; only
                            // the no-agent case posts the busy failure, and since the flag is not
                            // set the loop continues and may post again for later DNs.
                            if (!nextDN.isPossible(Dn.Action.LOGIN))
                            {
                                logFailureReason(nextDN);
                                GTGenesysChannelProvider.this.unregisterListener();
                                controller.postLoginFailureEvent("TELEPHONY", "Selected Dn is in a busy state.");
                            }
                        }
                    }
                }
            }
            else
            {
                agentFoundInDN = true;
            }
            return agentFoundInDN;
        }

        /**
         * Logs the DN's numeric status and then each value of its last reason-code map, skipping
         * the values when the map or its values are null.
         */
        private void logFailureReason(Dn dn)
        {
            int status = dn.getStatus().toInt();
            GTGenesysChannelProvider.this.getLog().asError("DN failure - status [" + status + "]");
            Map reasons = dn.getLastReasonCode();
            if (reasons != null)
            {
                Collection values = reasons.values();
                if (values != null)
                {
                    Iterator valuesItr = values.iterator();

                    while (valuesItr.hasNext())
                    {
                        GTGenesysChannelProvider.this.getLog().asError("Last reason [" + valuesItr.next() + "]");
                    }
                }
            }
        }

        /**
         * When no telephony username was supplied, the username comes from desktop property
         * LOGINID_ plus the login username, falling back to that login username. Queue and work
         * mode come from the TELEPHONY_QUEUE and TELEPHONY_WORKMODE parameters, then from QUEUE_
         * and WORKMODE_ desktop properties. For example, user agent1 with no LOGINID_agent1 logs
         * in as agent1.
         */
        protected String handleNoUsername(String agentUsername)
        {
            String username = agentUsername;
            if (!loginParams.telephonyUsernameSupplied())
            {
                IChannelProviderConfigurator desktopConfigurator = ConfiguratorStore.getDesktopConfigurator();
                username = checkUserName(desktopConfigurator);
                connectionDetails.setQueueName(loginParams.getAdditionalParameter("TELEPHONY_QUEUE"));
                connectionDetails.setWorkMode(loginParams.getAdditionalParameter("TELEPHONY_WORKMODE"));
                if (queueNameEmpty())
                {
                    connectionDetails.setQueueName(desktopConfigurator.getProperty("QUEUE_" + loginParams.getUsername()));
                }
                if (workModeEmpty())
                {
                    connectionDetails.setWorkMode(desktopConfigurator.getProperty("WORKMODE_" + loginParams.getUsername()));
                }
            }

            return username;

        }

        /**
         * The password is dropped to null whenever the username was taken from configuration
         * instead of supplied.
         */
        protected String handleNoUsernamePassword(String agentPassword)
        {
            return (!loginParams.telephonyUsernameSupplied()) ? null : agentPassword;
        }

        /**
         * Treats "-1" the same as null or empty, so a work mode parameter of -1 is replaced from
         * desktop configuration.
         */
        private boolean workModeEmpty()
        {
            return (connectionDetails.getWorkMode() == null) ||
                   (connectionDetails.getWorkMode().length() == 0) ||
                   (connectionDetails.getWorkMode().equals("-1"));
        }

        private boolean queueNameEmpty()
        {
            return (connectionDetails.getQueueName() == null) ||
                   (connectionDetails.getQueueName().length() == 0);
        }

        private String checkUserName(IChannelProviderConfigurator desktopConfigurator)
        {
            String agentUsername = desktopConfigurator.getProperty("LOGINID_" + loginParams.getUsername());
            if ((agentUsername == null) || (agentUsername.length() == 0))
            {
                agentUsername = loginParams.getUsername();
            }
            return agentUsername;
        }

        /**
         * Posts a login failure and returns null when there is no place; a null result from getDns
         * also reaches the caller as null.
         */
        private Collection getDNs(String agentUsername)
        {
            Collection placeDNs = null;
            synchronized (placeLock)
            {
                if (connectionDetails.getPlace() == null)
                {
                    controller.postLoginFailureEvent("TELEPHONY",
                                                     new StringBuilder()
                                                             .append("Cannot log user ")
                                                             .append(agentUsername)
                                                             .append(".  as no place is associated with them. Please ")
                                                             .append("check the configuration of your Genesys channel provider.")
                                                             .toString());
                }
                else
                {
                    placeDNs = connectionDetails.getPlace().getDns();
                }
            }
            return placeDNs;
        }

        private void addPlaceListener()
        {
            synchronized (placeLock)
            {
                //attach listener to place.
                IGenesysEventWorker eventWorker = GenesysEventWorker.getSingleton();
                connectionDetails.getPlace().addPlaceListener(eventWorker);
                eventWorker.addPlaceListener(placeListener, connectionDetails.getPlace());
            }
        }

        /**
         * Under placeLock it logs in with the provider's queue name and login work mode,
         * reconciles calls already on the switch, and only then checks the login result with
         * operation code 0.
         */
        protected void handleExistingInteractions(String agentUsername, String agentPassword)
        {
            synchronized (placeLock)
            {
                Map loginReturn = connectionDetails.getPlace().login(agentUsername, agentPassword,
                                                                     GTGenesysChannelProvider.this.getQueueName(), connectionDetails.getLoginWorkmode(),
                                                                     null, null);
                GTGenesysChannelProvider.this.checkForExistingInteractionOnSwitch(GTGenesysChannelProvider.this.getPlace().getInteractions());
                GTGenesysChannelProvider.this.checkForFailures(loginReturn, 0);
            }
        }
    }

    /**
     * This method should be overriden to allow customisation of the extensions used during a Login operation.
     *
     * @param loginId
     * @param place
     * @param queue
     */
    protected Map getLoginExtensions(String loginId, String place, String queue)
    {
        return null;
    }

    /**
     * Every entry is cast to InteractionVoice. Calls with status 1 or 2 are removed from both
     * maps; any other call gets a wrapper and a call-in-progress notification, each under
     * newGenInteractionLock. An empty collection does nothing.
     */
    void checkForExistingInteractionOnSwitch(Collection interactions)
    {
        InteractionVoice interaction = null;
        if (interactions.size() > 0)
        {
            Iterator it = interactions.iterator();
            while (it.hasNext())
            {
                interaction = (InteractionVoice) it.next();

                synchronized (newGenInteractionLock)
                {
                    Interaction.Status status = interaction.getStatus();
                    if ((status.toInt() == 2) || (status.toInt() == 1))
                    {
                        removeInteractionFromMaps(interaction.getId());
                    }
                    else
                    {
                        TelephonyInteraction gtInteraction = getInteractionWithOptionalUpdate(interaction.getANI(), interaction.getDNIS(),
                                false, null, String.valueOf(interaction.getTCallId()), interaction.getId());
                        storeInteraction(interaction);
                        callInProgress(interaction.getId(), gtInteraction);
                    }
                }
            }

        }
    }

    /**
     * Reasons are sent only when a description exists; a work mode of -1 means the login work mode
     * is used, while any other value is converted with Dn.Workmode.getWorkmode, for example 3
     * becomes getWorkmode(3).
     */
    private class SetAvailableOperation implements BlockingOperation
    {
        private int availabilityWorkMode = -1;
        private int reasonCode = -1;
        private String reasonDesc = null;

        public SetAvailableOperation(int reasonCode, String reasonDesc, int workMode)
        {
            this.reasonCode = reasonCode;
            this.reasonDesc = reasonDesc;
            availabilityWorkMode = workMode;

        }


        public void performOperation()
        {
            addDebugLogMessage("** SetAvailableOperation called");
            Map returnMap = null;
            Map reasons = null;
            if (reasonDesc != null)
            {
                reasons = new HashMap();
                reasons.put("REASON", reasonDesc);
                addDebugLogMessage("REASON set as: " + reasonDesc);
            }
            Map extensions = getReadyExtensions(reasonCode, reasonDesc, availabilityWorkMode);

            addDebugLogMessage("workMode is set as: " + (availabilityWorkMode == -1 ? getLoginWorkmode() : Dn.Workmode.getWorkmode(availabilityWorkMode)));

            synchronized (placeLock)
            {
                if (getPlace() != null)
                {
                    returnMap = getPlace().ready(null, availabilityWorkMode != -1 ? Dn.Workmode.getWorkmode(availabilityWorkMode) : getLoginWorkmode(), reasons, extensions);
                }
            }
            // A missing place leaves returnMap null, which checkForFailures reports as a
            // set-available failure under code 2.
            checkForFailures(returnMap, 2);
        }
    }

    ;

    /**
     * This method is an optional extension point which can be used to customise the extensions parameters used
     * when the setAvailable event is sent.
     *
     * @param reasonCode Reason code as supplied by the application through the setAvailable method call.
     * @param reasonDesc Reason description as supplied by the application through the setAvailable method call.
     * @param workMode   Workmode as supplied by the application through the setAvailable method call.
     */

    protected Map getReadyExtensions(int reasonCode, String reasonDesc, int workMode)
    {

        return null;
    }

    /**
     * The constructor overwrites the field defaults, so a null description argument ends up as a
     * null REASON value rather than the default text.
     */
    private class SetUnavailableOperation implements BlockingOperation
    {
        private int availabilityWorkMode = -1;
        private int reasonCode = -1;
        private String reasonDesc = "REASON_DESC_NOT_SET";

        public SetUnavailableOperation(int reasonCode, String reasonDesc, int workMode)
        {
            this.reasonCode = reasonCode;
            this.reasonDesc = reasonDesc;
            availabilityWorkMode = workMode;

        }


        public void performOperation()
        {
            addDebugLogMessage("** SetUnavailableOperation called");
            Map returnMap = null;
            // Unlike SetAvailableOperation, reasons are always sent with both REASON and a boxed
            // REASONCODE, and the work mode goes through getWorkmode with no substitution for -1.
            Map reasons = new HashMap();
            reasons.put("REASON", reasonDesc);
            addDebugLogMessage("REASON set as: " + reasonDesc);
            reasons.put("REASONCODE", reasonCode);
            addDebugLogMessage("REASON CODE set as: " + reasonCode);
            Map extensions = getNotReadyExtensions(reasonCode, reasonDesc, availabilityWorkMode);

            addDebugLogMessage("workMode set as: " + availabilityWorkMode);
            synchronized (placeLock)
            {
                if (getPlace() != null)
                {
                    returnMap = getPlace().notReady(null, Dn.Workmode.getWorkmode(availabilityWorkMode), reasons, extensions);
                }
            }
            // Operation code 3 makes any failure surface as a set-unavailable failure event.
            checkForFailures(returnMap, 3);
        }

    }

    ;

    /**
     * This method is an optional extension point which can be used to customise the extensions parameters used
     * when the setUnavailable event is sent.
     *
     * @param reasonCode Reason code as supplied by the application through the setUnavailable method call.
     * @param reasonDesc Reason description as supplied by the application through the setUnavailable method call.
     * @param workMode   Workmode as supplied by the application through the setUnavailable method call.
     */
    protected Map getNotReadyExtensions(int reasonCode, String reasonDesc, int workMode)
    {
        // The default puts the reason code, boxed as an Integer, under "ReasonCode"; subclasses
        // can override to send other extensions.
        addDebugLogMessage("** getNotReadyExtensions called");
        Map extensions = new HashMap();
        extensions.put("ReasonCode", reasonCode);
        addDebugLogMessage("ReasonCode set as: " + reasonCode);
        return extensions;
    }


    /**
     * Attaches the given name-value strings to the call under the wrapper's lock; any request
     * failure is reported with the fixed REQUEST_FAILURE text.
     */
    private class SetUserDataOperation implements BlockingOperation
    {
        private final InteractionInterface interaction;
        private final List nameValuePair;

        public SetUserDataOperation(InteractionInterface interaction, List nameValuePair)
        {
            this.interaction = interaction;
            this.nameValuePair = nameValuePair;
        }

        public void performOperation()
        {
            InteractionWrapper wrapper = getWrapper(interaction);
            if(wrapper != null)
            {
                try
                {
                    synchronized (wrapper.getInteractionWrapperLock()){
                        attachCallData(wrapper.getGenInteraction(), nameValuePair);
                    }
                }
                catch (RequestFailedException e)
                {
                    postInteractionSetDataFailureEvent("TELEPHONY", REQUEST_FAILURE);
                }
            }
            else{
                postInteractionSetDataFailureEvent("TELEPHONY", WRONG_INTERACTION);
            }

        }
    }

    ;

    /**
     * Runs on the caller's thread, not through performOperation. It returns null for an untracked
     * call; a null key returns all attached data, otherwise only that key. Each entry is
     * "key=value", so key acct holding Integer 42 gives ["acct=42"].
     */
    public List getUserData(InteractionInterface interaction, String key)
    {
        InteractionWrapper wrapper = getWrapper(interaction);

        if (wrapper == null)
        {
            return null;
        }

        InteractionVoice interactionVoice = wrapper.getGenInteraction();
        List userData = null;
        if (key != null)
        {
            userData = getAttachedValue(interactionVoice, key);
        }
        else
        {
            userData = getAttachedMap(interactionVoice);
        }
        return userData;
    }

    /**
     * Returns single attached data from a Genesys interaction.
     *
     * @param interactionVoice
     * @param key
     */
    protected List getAttachedValue(InteractionVoice interactionVoice, String key)
    {
        // Returns null when the key is absent or its value is not one of the accepted types,
        // rather than an empty list.
        List userData = null;
        Object attachedDataValue = interactionVoice.getAttachedDataEx(key);
        if (attachedDataValue != null && isPrimitiveType(attachedDataValue))
        {
            userData = new ArrayList();
            userData.add(key + "=" + attachedDataValue.toString());
        }
        return userData;
    }

    /**
     * Returns all attached data from a Genesys interaction.
     *
     * @param interactionVoice
     */
    protected List getAttachedMap(InteractionVoice interactionVoice)
    {
        // Null or empty attached data returns null, but data whose values are all of unaccepted
        // types returns an empty list.
        List userData = null;
        final Map<String, Object> attachedData = interactionVoice.getAttachedData();
        if (attachedData != null && attachedData.size() > 0)
        {
            userData = new ArrayList();
            Iterator<Map.Entry<String, Object>> keysIt = attachedData.entrySet().iterator();
            while (keysIt.hasNext())
            {
                Map.Entry<String, Object> next = keysIt.next();
                Object currentValue = next.getValue();
                if (isPrimitiveType(currentValue))
                {
                    userData.add(next.getKey() + "=" + currentValue.toString());
                }
            }

        }
        return userData;
    }

    /**
     * Checks whether an object is of type String, Integer, Character, Float or Double.
     *
     * @param value
     */
    private boolean isPrimitiveType(Object value)
    {
        // Long, Short, Byte, Boolean and nested maps or lists fail this test, so such values are
        // left out of getUserData results.
        return (value instanceof String || value instanceof Integer || value instanceof Character
                || value instanceof Float || value instanceof Double);
    }

    public void setUserData(InteractionInterface interaction, List nameValuePair)
    {
        performOperation(new SetUserDataOperation(interaction, nameValuePair));
    }

    protected void attachCallData(InteractionVoice interaction, List nameValuePairList)
            throws RequestFailedException
    {
        // Each list entry must be a String, parsed with the inherited nvpPrefix; a repeated name
        // keeps its last value, and a null or empty list still sends an empty map to
        // setAttachedData.
        Map attachedData = new HashMap();
        if (nameValuePairList != null)
        {
            Iterator iter = nameValuePairList.iterator();
            while (iter.hasNext())
            {
                String nameValuePair = (String) iter.next();
                NameValuePair nvp = new NameValuePair(nameValuePair, nvpPrefix);
                attachedData.put(nvp.getName(), nvp.getValue());
            }
        }
        interaction.setAttachedData(attachedData);
    }

    protected String getErrorMessage(RequestFailedException rfe)
    {
        String failureReason = "";

        // A null message yields the fixed REQUEST_FAILURE text; otherwise the first matching
        // instanceof in this order chooses the formatter, ending with the general
        // RequestFailedException form.
        if (rfe.getMessage() == null)
        {
            failureReason = REQUEST_FAILURE;
            return REQUEST_FAILURE;
        }
        else if (rfe instanceof TelephonyErrorException)
        {
            failureReason = getTelephonyErrorExceptionString((TelephonyErrorException) rfe);
        }
        else if (rfe instanceof TelephonyServiceException)
        {
            failureReason = getTelephonyServiceExceptionString((TelephonyServiceException) rfe);
        }
        else if (rfe instanceof ServiceException)
        {
            failureReason = getServiceExceptionString((ServiceException) rfe);
        }
        else
        {
            failureReason = getRequestFailedExceptionString(rfe);
        }
        return failureReason;
    }

    public Object getProperty(InteractionInterface interaction, java.util.List parameters)
    {
        // Always returns null whatever interaction or parameters are passed.
        return null;
    }

    /**
     * These accessors keep no state in the provider; they read and write connectionManager, which
     * LoginOperation and the availability operations also use.
     */
    void setQueueName(String queueName)
    {
        connectionManager.setQueueName(queueName);
    }

    String getQueueName()
    {
        return connectionManager.getQueueName();
    }

    void setWorkMode(String workMode)
    {
        connectionManager.setWorkMode(workMode);
    }

    String getWorkMode()
    {
        return connectionManager.getWorkMode();
    }

    protected void setPlace(Place place)
    {
        // Set to null by the logout status handler, after which getPlace returns null and place
        // operations post failures.
        connectionManager.setPlace(place);
    }

    protected void setLoginWorkmode(Dn.Workmode loginWorkmode)
    {
        connectionManager.setLoginWorkmode(loginWorkmode);
    }

    /**
     * Used by SetAvailableOperation whenever the requested work mode is -1.
     */
    protected Dn.Workmode getLoginWorkmode()
    {
        return connectionManager.getLoginWorkmode();
    }

    public boolean hasCapability(int capability)
    {
    	// Returns true only for capability codes 1001 through 1008 inclusive; any other code, such
    	// as 1009, returns false.
    	switch(capability)
    	{
    		case 1001:
    		case 1002:
    		case 1003:
    		case 1004:
    		case 1005:
    		case 1006:
    		case 1007:
    		case 1008:
    			return true;
    	}

    	return false;
    }
}

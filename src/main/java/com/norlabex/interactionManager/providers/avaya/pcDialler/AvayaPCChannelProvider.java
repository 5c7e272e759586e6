/*
 * Connects agent-desktop requests to an outbound dialler and turns the dialler's replies into
 * channel events. Each command builds an operation object around the current connection and hands
 * it to performOperation. The outcome comes back through a matching handle...Success or
 * handle...Failure callback, which updates local state and posts the event through the base class.
 * Several fields are shared across this round trip: the call-id keys recorded when a consult
 * starts are read later when that start succeeds, and the callback date format is fetched on
 * demand before callbacks are set. The connection must be supplied through setConnection after
 * initialise, because every later operation reads it when the operation is built.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler;

import com.norlabex.interactionManager.ChannelProviderConnectFailureException;
import com.norlabex.interactionManager.InteractionInterface;
import com.norlabex.interactionManager.common.BlockingOperation;
import com.norlabex.interactionManager.common.ChannelProperties;
import com.norlabex.interactionManager.diallerInteraction.DiallerData;
import com.norlabex.interactionManager.diallerInteraction.DiallerInteraction;
import com.norlabex.interactionManager.init.AbstractDiallerChannelProvider;
import com.norlabex.interactionManager.init.IChannelProviderConnection;
import com.norlabex.interactionManager.init.LoginParameters;
import com.norlabex.interactionManager.init.Parameters;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.AvayaPCDataField;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.jobSetup.ListDataFields;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.jobSetup.SetDataField;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.working.ReadField;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.working.UpdateField;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.AOROperation;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.AcceptOperation;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.ActivateOperation;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.AlternateOperation;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.AttachToJobOperation;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.ConnectHeadsetOperation;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.ConnectOperation;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.ConsultConferenceToJobSupvExecuteOperation;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.ConsultConferenceToJobSupvStartOperation;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.ConsultTransferToJobSupvExecuteOperation;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.ConsultTransferToJobSupvStartOperation;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.DetachFromJobOperation;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.DisconnectHeadsetOperation;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.DoNotCallOperation;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.HoldOperation;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.InitialiseOperation;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.ListAvailableJobsOperation;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.ListCallbackFmtOperation;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.ListDataFieldsOperation;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.MarkWorkDoneOperation;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.ReadFieldOperation;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.RegisterOperation;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.ReleaseConsultOperation;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.ReleaseOperation;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.SetAvailableOperation;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.SetCallbackOperation;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.SetDataFieldOperation;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.SetNotifyKeyFieldOperation;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.SetUnavailableOperation;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.ShutdownOperation;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.SingleStepConferenceOperation;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.SingleStepConferenceOperationToJob;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.SingleStepTransferOperation;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.SingleStepTransferToJobOperation;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.UnholdOperation;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.UnregisterOperation;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.UpdateCallFieldOperation;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AvayaPCChannelProvider extends AbstractDiallerChannelProvider implements IAvayaPCChannelProvider {
    /**
     * Failure reasons posted with the transfer failure event when the customer or the trunk drops
     * the call during a transfer.
     */
    private static final String TRUNK_HUNG_UP_CALL = "Trunk has hung up the call.";
    private static final String CUSTOMER_HUNG_UP_CALL = "Customer has hung up the call.";

	private static final long serialVersionUID = -8618949322801108951L;

	/**
	 * API version string passed with every register request.
	 */
	private static final String API_VERSION = "PCAPI_5.0.0.0.4";

	/**
	 * Stays null until setConnection is called, and is set back to null by cleanupState. Each
	 * operation reads it when it is constructed.
	 */
	private IChannelProviderConnection connection;

    /**
     * Held only for getEventHandler; nothing in this class calls it.
     */
    private AvayaPCEventHandler eventHandler;

    private ChannelProperties channelProperties;

    /**
     * Supplies the operations for consult transfer and conference. It must be set before any
     * consultTransfer or consultConference call, or the factory lookup there dereferences null.
     */
    private ConsultTransferOperationFactory consultTransferOperationFactory;

    /**
     * Tracks the blend state between inbound and outbound work. setAvailable does nothing while it
     * reports a swing to inbound.
     */
    private BlendManager blendManager = new BlendManager();

    /**
     * Key of the active interaction, taken from the interaction's toString() on connect or on a
     * new call. Accept success, auto release, managed-call failure and transfer hangup logs all
     * use it.
     */
    private String currentCallId;
    /**
     * Call ids recorded when a consult starts. The matching start-success handler reads them to
     * put that call on hold, and each new start overwrites the previous value.
     */
    private String transferredCallId;
    private String conferencedCallId;

    /**
     * Returned by isAvailableOnDialler. Shutdown, going offline, job end and job link clear it; it
     * is set true only through setAvailWork.
     */
    private boolean availWork = false;
    /**
     * Set true by activate success. disconnectHeadset sends its request only while this is true.
     */
    private boolean headsetConnected = false;

    private String agentHeadsetId;

    /**
     * Null until the callback format listing fills it in; both setCallback overloads test for null
     * to decide whether to request the listing. The time format starts from the literal default
     * below and can be replaced by setTimeFormat.
     */
    private String dateFormat;
    private String timeFormat = "kkmm";
    
    /**
     * Stored and returned as set; no check on its range is made here.
     */
    private int phoneNumberIndexRange;
    private String campaignCodeFieldName = "";

    /**
     * Shared sequence for both consult prefixes. The first transfer consult is named XFER-0, and a
     * conference consult after it takes CONF-1.
     */
    private long idCounter = 0;

    @Override
    public void initialise(List initialiseProperties) throws ChannelProviderConnectFailureException {
        // The properties are bound to the fixed channel id DIALLER. The initialise operation gets
        // a null connection because none exists before initialisation.
        channelProperties = new ChannelProperties(initialiseProperties, getChannelID());
        performOperation(new InitialiseOperation(this, null, channelProperties));
    }

    @Override
    public void shutdown() {
        performOperation(new ShutdownOperation(this, getConnection()));
    }

    @Override
    public void register(LoginParameters loginParams) {
        performOperation(new RegisterOperation(this, getConnection(), loginParams, getAgentHeadsetId(), API_VERSION));
    }

    @Override
    public void unregister(int reasonCode) {
        // The reason code is not forwarded; the unregister request carries only the connection.
        performOperation(new UnregisterOperation(this, getConnection()));
    }

    @Override
    public void activate(List activateParameters) {
        // Wraps the raw activation list so the operation can read it as parameters.
        Parameters parameters = new Parameters(activateParameters);
        performOperation(new ActivateOperation(this, getConnection(), parameters));
    }

    @Override
    public void attachToJob(String jobName) {
        performOperation(new AttachToJobOperation(this, getConnection(), jobName));
    }

    @Override
    public void detachFromJob() {
        performOperation(new DetachFromJobOperation(this, getConnection()));
    }

    @Override
    public void setAvailable(int reasonCode,int workMode,int additionalState) {

        // While the blend manager is swinging to inbound, the request is dropped with no event.
        // The reason code is never forwarded; only work mode and additional state go to the
        // operation.
        if (blendManager.isSwingingInbound()) {
			return;
		}

        performOperation(new SetAvailableOperation(this, getConnection(),workMode,additionalState));
    }

    @Override
    public void setUnavailable(int reasonCode,int workMode,int additionalState) {
        // Skips the request when the agent is neither marked available on the dialler nor ready in
        // the agent state machine, since there is no available state to leave.
        if (!isAvailableOnDialler() && !isAvailable()) {
			return;
		}
        performOperation(new SetUnavailableOperation(this, getConnection(), reasonCode, workMode, additionalState));
    }

    @Override
    public void setUnavailable(String reason,int workMode,int additionalState) {
    }

    @Override
    public void accept(InteractionInterface interaction) {
    	
    }

    @Override
    public void release(InteractionInterface interaction) {
        // Uses RELEASELINE as the default release reason.
        release(interaction,"RELEASELINE");
    }

    @Override
    public void release(InteractionInterface interaction, String reason) {
        // The call id comes from the interaction's dialler data, so the interaction must be a
        // DiallerInteraction whose telephony call id was set on connect or arrival.
        performOperation(new ReleaseOperation(this, getConnection(), getCallId(interaction), reason));
    }

    @Override
    public void markWorkDone(InteractionInterface interaction) {
        // Posts a failure at once without contacting the dialler. Only the overload that takes a
        // reason sends a request.
        this.postMarkWorkDoneFailureEvent(this.getChannelID(),"markWorkDone() not supported, call markWorkDone(reason) instead.");
    }

    @Override
    public void markWorkDone(InteractionInterface interaction, String reason) {
        performOperation(new MarkWorkDoneOperation(this, getConnection(), interaction, reason));
    }

    @Override
    public void connect(InteractionInterface interaction) {
    	
        // Passes the whole interaction. handleConnectSuccess later assigns its call id and
        // registers it.
        performOperation(new ConnectOperation(this, getConnection(), interaction));
    }

    @Override
    public void hold(InteractionInterface interaction) {
        performOperation(new HoldOperation(this, getConnection(), getCallId(interaction)));
    }

    @Override
    public void retrieve(InteractionInterface interaction) {
        performOperation(new UnholdOperation(this, getConnection(), getCallId(interaction)));
    }

    @Override
    public void singleStepTransfer(InteractionInterface interaction) {
    	
        performOperation(new SingleStepTransferOperation(this, getConnection(), interaction));
    }

	@Override
	public void singleStepTransferToJob(InteractionInterface interaction, String jobName) {
        performOperation(new SingleStepTransferToJobOperation(this, getConnection(), interaction,jobName));
	}

    @Override
    public void singleStepConference(InteractionInterface interaction) {
    	
        performOperation(new SingleStepConferenceOperation(this, getConnection(), interaction));
    }

	@Override
	public void singleStepConferenceToJob(InteractionInterface interaction, String jobName) {
        performOperation(new SingleStepConferenceOperationToJob(this, getConnection(), interaction,jobName));
	}

    @Override
    public void consultTransferStart(InteractionInterface interaction) {

    	// Records the original call before the request goes out so handleTransferStartSuccess can
    	// hold it when the consult line opens.
    	transferredCallId = getCallId(interaction);
    	ConsultTransferOperationFactory factory = getConsultTransferFactory();
        BlockingOperation operation = factory.getConsultTransferStartOperation(interaction);
        performOperation(operation);
    }

    @Override
    public void consultTransferExecute(InteractionInterface interaction) {
    	ConsultTransferOperationFactory factory = getConsultTransferFactory();
        // Execute uses the same factory, so it relies on the consult set up by the matching start
        // call.
        BlockingOperation operation = factory.getConsultTransferExecuteOperatioin(interaction);
        performOperation(operation);
    }

    @Override
    public void consultConferenceStart(InteractionInterface interaction) {
    	// Records the call to be held later, for handleConferenceStartSuccess to use.
    	conferencedCallId = getCallId(interaction);
    	ConsultTransferOperationFactory factory = getConsultTransferFactory();
        BlockingOperation operation = factory.getConsultConferenceStartOperation(interaction);
        performOperation(operation);
    }

    @Override
    public void consultConferenceExecute(InteractionInterface interaction) {
    	ConsultTransferOperationFactory factory = getConsultTransferFactory();
        BlockingOperation operation = factory.getConsultConferenceExecuteOperation(interaction);
        performOperation(operation);
    }

    @Override
    public void consultTransferToJobStart(InteractionInterface interaction, String jobName) {
    	// The to-job consult variants build their operations directly, not through the factory,
    	// and record no original call id.
    	this.performOperation(new ConsultTransferToJobSupvStartOperation(this, getConnection(), interaction,jobName));
    }

    @Override
    public void consultTransferToJobExecute(InteractionInterface interaction) {
    	this.performOperation(new ConsultTransferToJobSupvExecuteOperation(this, getConnection(), interaction));
    }

    @Override
    public void consultConferenceToJobStart(InteractionInterface interaction, String jobName) {
    	this.performOperation(new ConsultConferenceToJobSupvStartOperation(this, getConnection(), interaction,jobName));
    }

    @Override
    public void consultConferenceToJobExecute(InteractionInterface interaction) {
    	this.performOperation(new ConsultConferenceToJobSupvExecuteOperation(this, getConnection(), interaction));
    }

    @Override
    public boolean isAvailableOnDialler() {
        return availWork;
    }

    @Override
    public boolean isHeadsetConnected() {
    	return headsetConnected;
    }

    @Override
    public void releaseConsult(InteractionInterface interaction) {
        performOperation(new ReleaseConsultOperation(this, getConnection(), interaction));
    }

    @Override
    public void alternate(InteractionInterface interaction) {
        performOperation(new AlternateOperation(this, getConnection(), interaction));
    }

    @Override
    public void doNotCall(InteractionInterface interaction) {
        performOperation(new DoNotCallOperation(this, getConnection(), getCallId(interaction)));
    }

    @Override
    public void setCallback(InteractionInterface interaction, Date callbackDate, String customerName, String phoneNumber) {
        // A null date format means the format list has not arrived yet, so a listing request is
        // issued ahead of the callback request.
        if (this.dateFormat == null) {
			this.performOperation(new ListCallbackFmtOperation(this,  getConnection()));
		}
        performOperation(new SetCallbackOperation(this, getConnection(), interaction, callbackDate, customerName, phoneNumber));
    }

    @Override
    public void listAvailableJobs() {
        performOperation(new ListAvailableJobsOperation(this, getConnection()));
    }

	@Override
	public void connectHeadset() {
		performOperation(new ConnectHeadsetOperation(this, getConnection()));
	}

	@Override
	public void disconnectHeadset() {
		// Without a connected headset the call returns quietly and sends nothing.
		if(isHeadsetConnected()) {
			performOperation(new DisconnectHeadsetOperation(this, getConnection()));
		}
	}

	@Override
	public void listCallFields(Boolean isInbound) {
		performOperation(new ListDataFieldsOperation(this, getConnection(), isInbound));
	}

	@Override
	public void readField(String fieldName, Boolean isInbound) {
		performOperation(new ReadFieldOperation(this, getConnection(), isInbound, fieldName));
	}

	@Override
	public void prepareForCallback(List callbackParameters) {
        Parameters parameters = new Parameters(callbackParameters);
        // Wraps the callback parameters and sends them in an AOROperation; the result arrives at
        // handlePrepareForCallbackSuccess or handlePrepareForCallbackFailure.
        performOperation(new AOROperation(this, getConnection(), parameters));
	}

	@Override
    public void handleInitialiseSuccess() {
        serverIsUp();
    }

    @Override
    public void handleInitialiseFailure(String failureReason) {
        addErrorLogMessage(failureReason);
        postConnectFailureEvent(getChannelID(),failureReason);
    }

	@Override
    public void handleShutdownSuccess() {
	    cleanupState();
        serverIsDown();
    }

	/**
	 * Resets local session state: closes and drops the connection, clears dialler availability and
	 * the logged-in flag. Shutdown success and shutdown failure both call it, so the local state
	 * is reset whatever the dialler answered.
	 */
	private void cleanupState() {
		if (connection != null) {
			connection.close();
		}
		connection = null;
		setAvailWork(false);
		if(isLoggedIn())
			setLoggedIn(false);
	}

    @Override
    public void handleShutdownFailure(String failureReason) {
    	cleanupState();
    	addErrorLogMessage(failureReason);
    }

    @Override
    public void handleRegisterSuccess() {
        loggedIn();
        // A successful login is followed straight away by a job listing, whose result is posted
        // through handleListAvailableJobsSuccess.
        performOperation(new ListAvailableJobsOperation(this, getConnection()));
    }

    @Override
    public void handleRegisterFailure(String failureReason) {
        addErrorLogMessage(failureReason);
        postLoginFailureEvent(getChannelID(), failureReason);
    }

    @Override
    public void handleUnregisterSuccess() {
        setLoggedIn(false);
        loggedOut();
    }

    @Override
    public void handleUnregisterFailure(String failureReason) {
        addErrorLogMessage(failureReason);
        postLogoutFailureEvent(getChannelID(), failureReason);
    }

    @Override
    public void handleActivateSuccess() {
        // Activation is treated as connecting the agent headset, which is what allows
        // disconnectHeadset to send a request later.
        headsetConnected = true;
        postActivateSuccessEvent(getChannelID());
    }

    @Override
    public void handleActivateFailure(String failureReason) {
        addErrorLogMessage(failureReason);
        postActivateFailureEvent(getChannelID(), failureReason);
    }

    @Override
    public void handleAttachJobSuccess(String jobName) {
    	// Attaching to a job triggers a fresh callback format listing so dateFormat is known
    	// before setCallback is used, and marks the agent logged in.
    	this.performOperation(new ListCallbackFmtOperation(this,  getConnection()));
        setLoggedIn(true);
        postAttachJobSuccessEvent(getChannelID(), jobName);
    }

    @Override
    public void handleAttachJobFailure(String failureReason) {
        addErrorLogMessage(failureReason);
        postAttachJobFailureEvent(getChannelID(), failureReason);
    }

    @Override
    public void handleDetachJobSuccess() {
        postDetachJobSuccessEvent(getChannelID());
    }

	@Override
	public void handleIicbOnline() {
		// Going online moves the agent to available with -1 for all three arguments, unless the
		// blend manager marks this as the initial outbound event. setAvailable itself may still
		// drop the request while swinging to inbound.
		blendManager.online();

		// Go available unless this is the initial outbound event
		if(!blendManager.isInitialOutboundEvent()) {
			setAvailable(-1, -1, -1);
		}
	}

	@Override
	public void handleIicbOffline() {
		// Availability is cleared before the blend manager records the offline state.
		setAvailWork(false);
		blendManager.offline();
	}

	@Override
	public void handlePendingOutbound() {
		blendManager.pendingOutbound();
	}

	@Override
	public void handlePendingInbound() {
		blendManager.pendingInbound();
	}

	@Override
	public void handleIicbAbort() {
		blendManager.abort();
	}

	@Override
    public void handleDetachJobFailure(String failureReason) {
        addErrorLogMessage(failureReason);
        postDetachJobFailureEvent(getChannelID(), failureReason);
    }

    @Override
    public void handleSetAvailableSuccess(int additionalState,int workMode) {
        ready(additionalState,workMode);
    }

    @Override
    public void handleSetAvailableFailure(String failureReason) {
        addErrorLogMessage(failureReason);
        postSetAvailableFailureEvent(getChannelID(), failureReason);
    }

    @Override
    public void handleSetUnavailableSuccess(int additionalState,int workMode,int reasonCode) {
        notReady(additionalState,workMode,reasonCode);
    }

    @Override
    public void handleSetUnavailableFailure(String failureReason) {
        addErrorLogMessage(failureReason);
        postSetUnavailableFailureEvent(getChannelID(), failureReason);
    }

    @Override
    public void handleHoldSuccess(String callId) {
        // The interaction is looked up by the id the dialler reported, so it must have been
        // registered under that key.
        held(callId,getInteraction(callId));
    }

    @Override
    public void handleHoldFailure(String failureReason) {
        addErrorLogMessage(failureReason);
        postInteractionHoldFailureEvent(getChannelID(), failureReason);
    }

    @Override
    public void handleUnholdSuccess(String callId) {
        retrieved(callId, getInteraction(callId));
    }

    @Override
    public void handleUnholdFailure(String failureReason) {
        addErrorLogMessage(failureReason);
        postInteractionReleaseFailureEvent(getChannelID(), failureReason);
    }

    @Override
    public void handleConnectSuccess(String callId,InteractionInterface interaction) {
    	// The stored key is the interaction's toString(). It is written into the dialler data as
    	// the telephony call id, which is what getCallId returns for later hold, release and
    	// do-not-call requests.
    	DiallerInteraction diallerInteraction = (DiallerInteraction) interaction;
        currentCallId = interaction.toString();
        diallerInteraction.getDiallerData().setTelephonySystemCallID(currentCallId);
        addInteraction(currentCallId,diallerInteraction);

        // Fires lineOpened, dialling and established in that order, so a dialler connect moves the
        // interaction through each call state in a single step.
        lineOpened(currentCallId,(DiallerInteraction) interaction);
        dialling(currentCallId,(DiallerInteraction) interaction);
        established(currentCallId,(DiallerInteraction) interaction);
    }

    @Override
    public void handleConnectFailure(String failureReason) {
        addErrorLogMessage(failureReason);
        postInteractionFailureEvent(getChannelID(), failureReason);
    }

    @Override
    public void handleAcceptSuccess(DiallerInteraction interaction) {
        // Reports under currentCallId, the key of the most recently connected or arrived
        // interaction.
        established(currentCallId, interaction);
    }

    @Override
    public void handleAcceptFailure(String failureReason) {
        addErrorLogMessage(failureReason);
        postInteractionAcceptFailureEvent(getChannelID(), failureReason);
    }

    @Override
    public void handleReleaseSuccess(String callId) {
        // If no interaction is stored for the reported id, nothing is posted. Otherwise the finish
        // uses the call id kept in its dialler data.
        DiallerInteraction interaction = getInteraction(callId);
        if(interaction != null) {
            DiallerData diallerData = interaction.getDiallerData();
            finished(diallerData.getTelephonySystemCallID());
        }
    }

    @Override
    public void handleReleaseFailure(String failureReason) {
        addErrorLogMessage(failureReason);
        postInteractionFailureEvent(getChannelID(), failureReason);
    }

    @Override
    public void handleMarkWorkDoneSuccess(InteractionInterface interaction) {
        postMarkWorkDoneSuccessEvent(getChannelID(), interaction);
    }

    @Override
    public void handleMarkWorkDoneFailure(String failureReason) {
        addErrorLogMessage(failureReason);
        postMarkWorkDoneFailureEvent(getChannelID(), failureReason);
    }

    @Override
    public void handleTransferStartSuccess() {
        // Builds the local consult call from transferredCallId, which consultTransferStart must
        // have set.
        makeTransferConsult();
    }

    @Override
    public void handleTransferStartFailure(String failureReason) {
        addErrorLogMessage(failureReason);
        postInteractionTransferFailureEvent(getChannelID(), failureReason);
    }

    @Override
    public void handleConferenceStartSuccess() {
        makeConferenceConsult();
    }

    @Override
    public void handleConferenceStartFailure(String failureReason) {
        addErrorLogMessage(failureReason);
        postInteractionConferenceFailureEvent(getChannelID(), failureReason);
    }

    @Override
    public void handleTransferSuccess(String callId) {
        transferred(callId);
    }

    @Override
    public void handleTransferFailure(String failureReason) {
        addErrorLogMessage(failureReason);
        postInteractionTransferFailureEvent(getChannelID(), failureReason);
    }

    @Override
    public void handleConsultSuccess(String callId) {
        // A consult success is reported as a transfer of the given call.
        transferred(callId);
    }

    @Override
    public void handleConsultFailure(String failureReason) {
        addErrorLogMessage(failureReason);
        postInteractionConsultFailureEvent(getChannelID(), failureReason);
    }

    @Override
    public void handleConferenceSuccess(String callId) {
        conferenced(callId);
    }

    @Override
    public void handleConferenceFailure(String failureReason) {
        addErrorLogMessage(failureReason);
        postInteractionConferenceFailureEvent(getChannelID(), failureReason);
    }

    @Override
    public void handleAORNotify(String callbackData) {
        postCallbackPendingEvent(getChannelID(), callbackData);
    }

    @Override
    public void handleAutoReleaseLine() {
        // Auto release ends whichever call currentCallId names.
        finished(currentCallId);
    }

    @Override
    public void handleNewInteraction(DiallerInteraction diallerInteraction) {
        // Keyed the same way as handleConnectSuccess. The dialler data may be null, so the
        // telephony call id is written only when data exists; ringing is then followed directly by
        // established.
        currentCallId = diallerInteraction.toString();
        addInteraction(currentCallId,diallerInteraction);
        DiallerData diallerData = diallerInteraction.getDiallerData();
        if(diallerData != null) {
            diallerData.setTelephonySystemCallID(currentCallId);
        }
        ringing(currentCallId,diallerInteraction);
        established(currentCallId, diallerInteraction);
    }

    @Override
    public void handleUpdateToInteraction(DiallerInteraction diallerInteraction) {
        postInteractionSetDataSuccessEvent(getChannelID(), diallerInteraction);
    }

    @Override
    public void handleDoNotCallSuccess(String callId) {
        postDoNotCallSuccessEvent(getChannelID(), getInteraction(callId));
    }

    @Override
    public void handleDoNotCallFailure(String failureReason, String callId) {
        postDoNotCallFailureEvent(getChannelID(), getInteraction(callId), failureReason);
    }

    @Override
    public void handleSetCallbackSuccess(InteractionInterface interaction) {
        postRegisterCallbackSuccessEvent(getChannelID(), interaction);
    }

    @Override
    public void handleSetCallbackFailure(String failureReason, InteractionInterface interaction) {
        postRegisterCallbackFailureEvent(getChannelID(), interaction, failureReason);
    }

    @Override
    public void handleListAvailableJobsSuccess(List availableJobs) {
        postListAvailableJobsSuccessEvent(getChannelID(), availableJobs);
    }

    @Override
    public void handleListAvailableJobsFailure(String failureReason) {
        addErrorLogMessage(failureReason);
        postListAvailableJobsFailureEvent(getChannelID(), failureReason);
    }

	@Override
	public void handleConnectionFailed() {
		addErrorLogMessage("Connection to the Dialler has failed.");
		serverIsDown();
	}

	@Override
	public void handlePrepareForCallbackSuccess() {
		postPrepareForCallbackSuccessEvent(getChannelID());
	}

	@Override
	public void handlePrepareForCallbackFailure(String failureReason) {
        addErrorLogMessage(failureReason);
        postPrepareForCallbackFailureEvent(getChannelID(),failureReason);
	}

	@Override
	public void handleManCallAnswered() {
		addTraceLogMessage("AGTManCallAnswered received");
	}

	@Override
	public void handleUnitEnd() {
		addTraceLogMessage("AGTUnitEnd received");
	}

	@Override
	public void handleManagedCallArrived() {
		addTraceLogMessage("AGTManagedCall arrived");
		postNoLongerPendingContactEvent(getChannelID());
	}

	@Override
	public void handleManagedCallNotAnswered() {
        addTraceLogMessage("Managed Call not answered");
        // Takes the interaction under currentCallId, marks it failed, then finishes it under its
        // stored telephony call id. An interaction must be in progress, or the dereference fails.
        DiallerInteraction interaction = getInteractionInProgess();
        interaction.setCallFailed(true);
        addTraceLogMessage("Now ending Managed Call that hasn't been answered");
        DiallerData diallerData = interaction.getDiallerData();
        finished(diallerData.getTelephonySystemCallID());
	}

	@Override
	public void handleXferCustHangup() {
        addTraceLogMessage("Customer hung up call with Id: " + currentCallId + " during transfer");
        // The log names currentCallId, while the event carries only the fixed reason text.
        postInteractionTransferFailureEvent(getChannelID(), CUSTOMER_HUNG_UP_CALL);
	}

	@Override
	public void handleXferTrunkHangup() {
        addTraceLogMessage("Trunk hung up call with Id: " + currentCallId + " during transfer");
        postInteractionTransferFailureEvent(getChannelID(), TRUNK_HUNG_UP_CALL);
	}

	@Override
	public void handleEventErrorMessage(String messageString, String failureReason) {
		addErrorLogMessage("Error event receieved [Original message: " + messageString + "] With cause: " + failureReason);
	}

	@Override
    public boolean isAvailable() {
        // Readiness comes from the base class agent state machine, unlike isAvailableOnDialler,
        // which reads the local flag.
        return getAgentStateFSM().isReady();
    }

    @Override
    public boolean isChannelProviderValid(boolean displayError) {
        return false;
    }

    @Override
    public List getUserData(InteractionInterface interaction, String key) {
        DiallerInteraction diallerInteraction = (DiallerInteraction)interaction;
        // With a key whose value exists, returns a one-element list holding only the value. A null
        // key or a missing value falls through and returns every stored pair as
        // name-separator-value strings.
        if (key != null) {
            // Additional values are cast to String, so a non-string value stored under the key
            // would fail here.
            String value = (String) diallerInteraction.getAdditionalValue(key);
            List<String> list = new ArrayList<String>();
            if (value != null) {
                list.add(value);
                return list;
            }
        }
        return mapToNameValuePairList(diallerInteraction.getAdditionalValues());
    }

    @Override
    public Object getProperty(InteractionInterface interaction, List parameters) {
       return null;
    }

    @Override
    public void setUserData(final InteractionInterface interaction, List nameValuePairList) {
    	 // A null interaction is ignored. Otherwise the pairs are first stored on the interaction,
    	 // then parsed again from the same list and sent to the dialler.
    	 if (interaction != null) {
         	Map<String, String> nvpMap = nameValuePairListToMap(nameValuePairList);
         	((DiallerInteraction)interaction).putAdditionalValues(nvpMap);
         	// The inbound flag comes from the connection data, which must be DiallerData, and
         	// tells the operation which field list to update.
         	Boolean isInbound = ((DiallerData)interaction.getConnectionData()).isInboundCall();
             performOperation(new UpdateCallFieldOperation(this, getConnection(), nameValuePairListToMap(nameValuePairList), isInbound) {

                    @Override
                    protected void onFinished() {

                        checkForFailureAndReportSuccess(interaction);
                    }

                    private void checkForFailureAndReportSuccess(InteractionInterface interaction) {
                        if (hasFailed()) {
                            // A failure carries only the literal reason Failed, not the
                            // operation's own cause.
                            AvayaPCChannelProvider.this.postInteractionSetDataFailureEvent(AvayaPCChannelProvider.this.getChannelID(), "Failed");
                        } else {
                            AvayaPCChannelProvider.this.postInteractionSetDataSuccessEvent(AvayaPCChannelProvider.this.getChannelID(), interaction);
                        }
                    }
                });

         }
    }

    private void makeTransferConsult() {
        // The consult call gets a fresh XFER-prefixed id and the recorded original is the one put
        // on hold.
        makeConsult(transferredCallId,generateTransferCallId());
    }

    private void makeConferenceConsult() {
        makeConsult(conferencedCallId, generateConferenceCallId());
    }

    private String generateTransferCallId() {
        return generateCallId("XFER");
    }

    private String generateConferenceCallId() {
        return generateCallId("CONF");
    }

    /**
     * Joins prefix, hyphen and counter, e.g. CONF with counter 3 gives CONF-3.
     */
    private String generateCallId(String prefix) {
        return prefix + "-" + getNextId();
    }

    private long getNextId() {
        // Post-increment returns the current value, then advances it, so the first id uses 0.
        return idCounter++;
    }

    private void makeConsult(String originalCallId, String newCallId) {
    	
        // Fetches or creates the consult interaction under the new id with empty name fields and
        // registers it under that id.
        DiallerInteraction diallerInteraction = getOrMakeInteraction("","",true,newCallId);
        addInteraction(newCallId,diallerInteraction);
   
        // The original call is fetched with null fields and reported as held before the consult
        // line opens.
        DiallerInteraction diallerInteractionOnHold = getOrMakeInteraction(null,null,true,originalCallId);
        held(originalCallId,diallerInteractionOnHold);
        
        lineOpened(newCallId,diallerInteraction);
        // The association is made after the consult line opens and before dialling and established
        // are reported for it.
        associateConsultationCall(originalCallId, newCallId);
        
        dialling(newCallId,diallerInteraction);
        established(newCallId, diallerInteraction);
    }

	@Override
	public String getChannelID() {
		// Fixed channel id attached to every event this provider posts.
		return "DIALLER";
	}

	@Override
	protected String getSystemPropertiesMapName() {
		return null;
	}


	@Override
	public void setConnection(IChannelProviderConnection connection) {
		this.connection = connection;
	}
	/**
	 * Read when each operation is constructed, so an operation built before setConnection or after
	 * cleanupState carries null.
	 */
	public IChannelProviderConnection getConnection() {
		return connection;
	}

	@Override
	public void setAgentHeadsetId(String agentHeadsetId) {
		this.agentHeadsetId = agentHeadsetId;
	}
	public String getAgentHeadsetId() {
		return agentHeadsetId;
	}

	@Override
	public String getDateFormat() {
		return dateFormat;
	}

    @Override
	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}

	@Override
	public String getTimeFormat() {
		return timeFormat;
	}
	
    @Override
	public void setTimeFormat(String timeFormat) {
		this.timeFormat = timeFormat;
	}

	public AvayaPCEventHandler getEventHandler() {
		return eventHandler;
	}

	@Override
	public void setEventHandler(AvayaPCEventHandler eventHandler) {
		this.eventHandler = eventHandler;
	}

	public ConsultTransferOperationFactory getConsultTransferFactory() {
		return consultTransferOperationFactory;
	}

    @Override
	public void setTransferConsultFactory(ConsultTransferOperationFactory transferConsultFactory) {
		this.consultTransferOperationFactory = transferConsultFactory;
	}

    @Override
	public DiallerInteraction getInteractionInProgess() {
		// Looks up the interaction stored under currentCallId.
		return getInteraction(currentCallId);
	}

	/**
	 * Splits each entry with String.split, which treats the separator as a regular expression, and
	 * keeps only the first two pieces. With a separator of ":", "a:b:c" gives a to b, while "a:"
	 * and "a" are both dropped because split removes trailing empty pieces. A later duplicate name
	 * overwrites an earlier one.
	 */
	private Map<String, String> nameValuePairListToMap(List<String> nameValuePairList) {
        Map<String, String> nameValuePairMap = new HashMap<String, String>();
        String nvpSeparator = getNameValuePairSeparator();
        for (int i = 0; i < nameValuePairList.size(); i++) {
            String currentNVP = nameValuePairList.get(i);
            String[] nameValuePairSplit = currentNVP.split(nvpSeparator);

            if (nameValuePairSplit.length > 1) {
                nameValuePairMap.put(nameValuePairSplit[0], nameValuePairSplit[1]);
            }
        }
        return nameValuePairMap;
    }

    /**
     * Inverse of the parse above. Output order follows the map's iteration order.
     */
    private List mapToNameValuePairList(Map<String, String> map) {
        List<String> nvpList = new ArrayList<String>();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            nvpList.add(entry.getKey() + getNameValuePairSeparator() + entry.getValue());
        }
        return nvpList;
    }
    
	private String getCallId(InteractionInterface interaction) {
		// Casts without a check, so only DiallerInteraction instances are accepted.
		DiallerData diallerData = ((DiallerInteraction)interaction).getDiallerData();
		return diallerData.getTelephonySystemCallID();
	}
	
	@Override
    public void handleJobTransLink(String jobName) {
        	// A job link clears availability, forces not-ready with zero values and posts campaign
        	// ended with the linked job name. handleJobEnd does the same with a null job name.
        	setAvailWork(false);
            notReady(0, 0, 0);
        	postCampaignEndedEvent(getChannelID(), jobName);
    }

	@Override	
    public void handleJobTransRequest(String jobName) {
    	// Only posts the swing event; availability and agent state are left untouched.
    	postCampaignSwingEvent(this.getChannelID(), jobName);
    }
	
	@Override
    public void handleJobEnd() {
        	setAvailWork(false);
            notReady(0, 0, 0);
        	postCampaignEndedEvent(getChannelID(), null);
    }

	@Override
	public void handleHeadsetConnBroken(String failureReason) {
		postHeadsetConnBrokenEvent(getChannelID(), failureReason);
	}
	
	@Override
	public void postHeadsetConnBrokenEvent(String channelID, String failureReason) {
		// Forwards directly to the base class controller, bypassing any posting logic in the
		// parent.
		controller.postHeadsetConnBrokenEvent(channelID, failureReason);
	}

	@Override
	public void handleListDataFieldsSuccess(ListDataFields message) {
    	// Only the field names are passed on; the other properties of each field are dropped.
    	List<String> dataFields = new ArrayList<String>();
    	for(AvayaPCDataField dataField : message.getDataFieldList()) {
    		dataFields.add(dataField.getFieldName());
    	}
		postListCallFieldsSuccessEvent(getChannelID(), dataFields);
	}

	@Override
	public void handleListDataFieldsFailure(String failureReason) {
		addErrorLogMessage(failureReason);
		postListCallFieldsFailureEvent(getChannelID(), failureReason);
	}

	@Override
	public void setCallField(String key, String value, Boolean isInbound) {
		// Single-field form. setCallFields below sends several fields in one operation.
		performOperation(new UpdateCallFieldOperation(this, getConnection(), key, value, isInbound));
	}
	public void setCallFields(Map<String, String> values, Boolean isInbound) {
		performOperation(new UpdateCallFieldOperation(this, getConnection(), values, isInbound));
	}

	@Override
	public void handleUpdateFieldFailure(String failureReason, String fieldName) {
		addErrorLogMessage(failureReason);
		postSetCallFieldFailure(getChannelID(), failureReason, fieldName);
	}

	@Override
	public void handleUpdateFieldSuccess(UpdateField message) {
		postSetCallFieldSuccess(getChannelID(), message.getFieldName());
	}

	/**
	 * The first field included is sent as the notify key field and every later one as an ordinary
	 * data field. Nothing in this class sets the flag back to true.
	 */
	private boolean isFirst = true;
	@Override
	public void includeInRecord(String fieldName, Boolean isInbound) {
		if(isFirst) {
			performOperation(new SetNotifyKeyFieldOperation(this, getConnection(), fieldName, isInbound));
			isFirst = false;
		} else {
			performOperation(new SetDataFieldOperation(this, getConnection(), fieldName, isInbound));
		}
	}

	@Override
	public void handleSetDataFieldSuccess(SetDataField message) {
		postSetDataFieldSuccessEvent(getChannelID(), message.getFieldName(), message.getListType());
	}

	@Override
	public void handleSetDataFieldFailure(String failureReason, String fieldName) {
		postSetDataFieldFailureEvent(getChannelID(), failureReason, fieldName);
	}

	@Override
    public boolean hasCapability(int capability) {
        // Returns true only for the seven listed codes. Any other value, e.g. 1003, falls through
        // to false.
        switch (capability) {
            case 1001:
            case 1002:
            case 1004:
            case 1005:
            case 1006:
            case 1007:
            case 1008:
                return true;
        }
        return false;
    }

	@Override
	public void setAvailWork(boolean availWork) {
		this.availWork = availWork;
	}

	@Override
	public void setHeadsetConnected(boolean headsetConnected) {
		this.headsetConnected = headsetConnected;
	}

	@Override
	public void handleReadFieldFailure(String failureReason) {
		
	}

	@Override
	public void handleReadFieldSuccess(ReadField message) {
		
	}

	@Override
	public void setCallback( DiallerInteraction diallerInteraction, Date callbackDate, String deltaTime, String customerName,
			String phoneNumber) {
        // When the date format is still unknown, this requests it and posts a failure telling the
        // caller to try again. The request below is built in either case.
        if (this.dateFormat == null) {
			this.performOperation(new ListCallbackFmtOperation(this,  getConnection()));
            this.postRegisterCallbackFailureEvent(getChannelID(), diallerInteraction, "Please try again.");
		}
       performOperation(new SetCallbackOperation(this, getConnection(), diallerInteraction, callbackDate, deltaTime, customerName, phoneNumber));
	}

	@Override
	public boolean commence() {
		return super.commence();
	}
	
	@Override
	public boolean commence(InteractionInterface interaction, boolean manuallyMakeCall) {
		// Calls that are not dialled manually need no request and return true. A manual call sends
		// an accept, which is reported through handleAcceptSuccess.
		if(!manuallyMakeCall) {
			return true;
		}
		else {
			performOperation(new AcceptOperation(this, getConnection(), interaction));
			return true;
		}
	}

	@Override
	public void rejectCall(InteractionInterface interaction) {
		// Rejection only finishes the interaction locally under its stored call id; no request
		// goes to the dialler.
		DiallerInteraction diallerInteraction = (DiallerInteraction) interaction;
        DiallerData diallerData = diallerInteraction.getDiallerData();
        finished(diallerData.getTelephonySystemCallID());
	}

	@Override
	protected void concreteCleanUpHook() {
		// Unregister is issued while the connection is still open, because its operation captures
		// the connection before close runs.
		if (connection != null) {
            unregister(0);
			connection.close();
		}
	}

	@Override
	public void setPhoneNumberIndexMaxAllowed(int numberOfPhoneNumbers) {
		this.phoneNumberIndexRange = numberOfPhoneNumbers;
	}

	@Override
	public int getPhoneNumberIndexMaxAllowed() {
		return phoneNumberIndexRange;
	}
    /**
     * Sets the name of the field that holds the campaign name.
     *
     * @param campaignCodeFieldName name of the field representing the name of the job.
     */
    @Override
	public void setCampaignCodeFieldName(String campaignCodeFieldName) {
        this.campaignCodeFieldName = campaignCodeFieldName;
    }

    /**
     * Returns the name of the field that holds the campaign name.
     *
     * @return the name of the field representing the name of the job.
     */
    @Override
	public String getCampaignCodeFieldName() {
        return campaignCodeFieldName;
    }
    
    @Override
    public String getChannelID(String workType) {
    	// The work-type form returns null rather than the fixed DIALLER id.
    	return null;
    }
    


}

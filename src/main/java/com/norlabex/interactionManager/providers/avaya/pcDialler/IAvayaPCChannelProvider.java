/*
 * Defines the contract between the dialler's operations and a dialler channel provider. Most
 * methods are handle callbacks, and many come in Success and Failure pairs, one pair per request
 * such as initialise, register, attach job or transfer. Every Failure method takes a message
 * string as its first argument. The handle methods without a partner cover single notices such as
 * handleAORNotify or handleIicbAbort. The remaining setters and getters hold settings and agent
 * state, such as the headset, availability, date and time formats, and the consult factory.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler;

import com.norlabex.interactionManager.DiallerChannelProvider;
import com.norlabex.interactionManager.IDiallerChannelProviderInterface;
import com.norlabex.interactionManager.InteractionInterface;
import com.norlabex.interactionManager.diallerInteraction.DiallerInteraction;
import com.norlabex.interactionManager.init.IChannelProviderConnection;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.jobSetup.ListDataFields;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.jobSetup.SetDataField;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.working.ReadField;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.working.UpdateField;

import java.util.List;

public interface IAvayaPCChannelProvider extends DiallerChannelProvider 
{
	public void handleInitialiseSuccess();
	
	public void handleInitialiseFailure(String message);
	
	public void handleShutdownSuccess();
	
	public void handleShutdownFailure(String message);
	
	public void handleRegisterSuccess();
	
	public void handleRegisterFailure(String message);
	
	public void handleUnregisterSuccess();
	
	public void handleUnregisterFailure(String message);
	
	public void handleActivateSuccess();
	
	public void handleActivateFailure(String message);
	
	public void handleAttachJobSuccess(String jobName);
	
	public void handleAttachJobFailure(String message);
	
	public void handleDetachJobSuccess();
	
	public void handleDetachJobFailure(String message);
	
	/**
	 * This Success callback carries int values instead of a message, and the unavailable variant
	 * below takes a third int.
	 */
	public void handleSetAvailableSuccess(int textDelay, int waitTillCallFinished);
	
	public void handleSetAvailableFailure(String message);
	
	public void handleSetUnavailableSuccess(int textDelay, int waitTillCallFinished, int workitemCallsAllowed);
	
	public void handleSetUnavailableFailure(String message);
	
	public void handleHoldSuccess(String message);
	
	public void handleHoldFailure(String message);
	
	public void handleUnholdSuccess(String message);
	
	public void handleUnholdFailure(String message);
	
	/**
	 * Receives the result message together with the interaction passed as oldInteraction, so the
	 * handler can act on the interaction the request was made for.
	 */
	public void handleConnectSuccess(String message, InteractionInterface oldInteraction);
	
	public void handleConnectFailure(String message);
	
	public void handleAcceptSuccess(DiallerInteraction newInteraction);
	
	public void handleAcceptFailure(String message);
	
	public void handleReleaseSuccess(String message);
	
	public void handleReleaseFailure(String message);
	
	public void handleMarkWorkDoneSuccess(InteractionInterface interaction);
	
	public void handleMarkWorkDoneFailure(String message);
	
	public void handleTransferStartSuccess();
	
	public void handleTransferStartFailure(String message);
	
	public void handleConferenceStartSuccess();
	
	public void handleConferenceStartFailure(String message);	
	
	public void handleTransferSuccess(String message);
	
	public void handleTransferFailure(String message);	
	
	public void handleConsultSuccess(String message);
	
	public void handleConsultFailure(String message);
	
	public void handleConferenceSuccess(String message);
	
	public void handleConferenceFailure(String message);
	
	public void handleAORNotify(String message);	
	
	public void handleAutoReleaseLine();	
	
	public void handleNewInteraction(DiallerInteraction notification); 
	
	public void handleUpdateToInteraction(DiallerInteraction notification);
	
	public void handleDoNotCallSuccess(String message);
	
	/**
	 * Like handleSetCallbackFailure, handleUpdateFieldFailure and handleSetDataFieldFailure, this
	 * Failure method takes a second argument after the message.
	 */
	public void handleDoNotCallFailure(String message, String data);
	
	public void handleSetCallbackSuccess(InteractionInterface oldInteractionData);
	
	public void handleSetCallbackFailure(String message, InteractionInterface oldInteractionData);	
	
	/**
	 * Takes a raw List, so the compiler does not check the element type, and callers and
	 * implementers must agree on it.
	 */
	public void handleListAvailableJobsSuccess(List jobNames);
	
	public void handleListAvailableJobsFailure(String message);
	
	public void handleConnectionFailed();
	
	public void handlePrepareForCallbackSuccess();
	
	public void handlePrepareForCallbackFailure(String message);	
	
	public void handleManCallAnswered();	
	
	public void handleUnitEnd();	
	
	public void handleXferCustHangup();
	
	public void handleXferTrunkHangup();
	
	public void handleEventErrorMessage(String responseCode, String message);
	
	public void handleJobTransLink(String message);	
	
	public void handleJobTransRequest(String message);	
	
	public void handleJobEnd();	
	
	public void handleHeadsetConnBroken(String message);	
	
	/**
	 * The field callbacks receive the command message objects themselves (ListDataFields,
	 * UpdateField, SetDataField, ReadField) rather than values taken out of them.
	 */
	public void handleListDataFieldsSuccess(ListDataFields listDataFields);
	
	public void handleListDataFieldsFailure(String message);
	
	public void handleUpdateFieldFailure(String message, String fieldValueIndex);
	
	public void handleUpdateFieldSuccess(UpdateField phoneNumber);	
	
	public void handleSetDataFieldSuccess(SetDataField dataMessage);
	
	public void handleSetDataFieldFailure(String message, String fieldIndex);	
    
    public void handleReadFieldSuccess(ReadField readFieldMessage);
    
    public void handleReadFieldFailure(String message);
    
    public void handleManagedCallArrived();
    
    public void handleManagedCallNotAnswered();
    
    public void handleIicbOnline();
    
    public void handleIicbOffline();
    
    public void handlePendingInbound();
    
    public void handlePendingOutbound();
    
    public void handleIicbAbort();
	
	public IDiallerChannelProviderInterface getDiallerChannelProviderInterface();
	
	public void setEventHandler(AvayaPCEventHandler eventHandler);
	
	/* Global settings */
	/**
	 * Indicates the headset id that the Avaya system will use.
	 * @param headsetId The id of the headset
	 */
	public void setAgentHeadsetId(String headsetId);
		
	public void setDateFormat(String dateFormat);
	
	public void setTimeFormat(String timeFormat);
	
	public void setConnection(IChannelProviderConnection connection);
	
	/**
	 * The provider receives a ConsultTransferOperationFactory here instead of building one, so the
	 * transfer type is fixed by whoever builds the factory.
	 */
	public void setTransferConsultFactory(ConsultTransferOperationFactory transferConsultFactory);
	
	public void setCampaignCodeFieldName(String fieldName);
	
	public String getCampaignCodeFieldName();
	
	public boolean isAvailableOnDialler();
	
	public boolean isHeadsetConnected();
	
	public void setAvailWork(boolean availWork);
	
	public void setHeadsetConnected(boolean headsetConnected);
	
	public String getDateFormat();
	
	public String getTimeFormat();
	
	@Override
	public void addDebugLogMessage(String message);
	
	@Override
	public void addErrorLogMessage(String message);
	
	public void addTraceLogMessage(String message);
	
	public DiallerInteraction getInteractionInProgess();

    public void setPhoneNumberIndexMaxAllowed(int phoneNumberIndexMax);
    
    public int getPhoneNumberIndexMaxAllowed();
}

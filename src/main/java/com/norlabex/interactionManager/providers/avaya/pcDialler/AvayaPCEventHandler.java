/*
 * Turns parsed inbound dialler events into calls on the channel provider; each handle method is
 * the visitor entry for one message type and returns true after acting. Some events arrive in
 * parts. For these, the data part's fields are held in a field until the complete part arrives,
 * then forwarded and cleared. Call notifications build a new DiallerInteraction from the first
 * part of a sequence. Later data parts add their fields to the interaction in progress.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler;

import com.norlabex.interactionManager.IDiallerChannelProviderInterface;
import com.norlabex.interactionManager.diallerInteraction.DiallerData;
import com.norlabex.interactionManager.diallerInteraction.DiallerInteraction;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.IAvayaPCInboundMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.IAvayaPCMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.working.ManagedCall;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.events.AORNotify;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.events.AutoReleaseLine;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.events.CallNotify;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.events.HeadsetConnBroken;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.events.IicbAbort;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.events.IicbFeNotify;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.events.IicbOffline;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.events.IicbOnline;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.events.JobEnd;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.events.JobTransLink;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.events.JobTransRequest;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.events.ManCallAnswered;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.events.PreviewRecord;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.events.ReceiveMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.events.SystemError;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.events.UnitEnd;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.events.XferCustHangup;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.events.XferTrunkHangup;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.BaseAvayaPCVisitor;

import java.util.Map;

public class AvayaPCEventHandler extends BaseAvayaPCVisitor {

	/**
	 * Holds "customerName,transferJobName" between an AORNotify data part and its complete part;
	 * null before the first data part and after each complete part.
	 */
	private String callbackData;
	/**
	 * Same pattern for JobTransLink: a complete part with no preceding data part forwards null.
	 */
	private String jobTransLinkJobName;
	private final IDiallerChannelProviderInterface diallerChannelProviderInterface;
	private final IAvayaPCChannelProvider channelProvider;
	
	public AvayaPCEventHandler(IAvayaPCChannelProvider channelProvider, IDiallerChannelProviderInterface diallerChannelProviderInterface) {
		this.channelProvider = channelProvider;
		this.diallerChannelProviderInterface = diallerChannelProviderInterface;
	}
	
	public boolean handle(AORNotify message) {
		if(message.isDataMessage()) {
			// E.g. customer "C1" and job "J1" give "C1,J1"; a second data part before the complete
			// one overwrites it.
			callbackData = (message.getCustomerName()+","+message.getTransferJobName());
		}
		else if (message.isCompleteMessage()) {
			channelProvider.handleAORNotify(callbackData);
			callbackData = null;
		}
		
		return true;
	}
	
	public boolean handle(AutoReleaseLine message) {
		channelProvider.handleAutoReleaseLine();
		
		return true;
	}
	
	public boolean handle(CallNotify message) {
		// A message that is none of complete, data or error is accepted but ignored.
		if(message.isCompleteMessage() || message.isDataMessage())
			handleNewOrUpdateInteraction(message);
		else if (message.isErrorMessage())
			handleErrorEventMessage(message);
		
		return true;
	}

	public boolean handle(HeadsetConnBroken message) {
		// The return value is translated to text through AvayaPCReturnCodes before the provider
		// sees it.
		String failureMessage = AvayaPCReturnCodes.getReturnCodeValue(message.getReturnValue());
		channelProvider.handleHeadsetConnBroken(failureMessage);
		
		return true;
	}
	
	public boolean handle(JobEnd message) {
		channelProvider.handleJobEnd();
		
		return true;
	}
	
	public boolean handle(JobTransLink message) {
		if (message.isDataMessage())
			jobTransLinkJobName = message.getJobName();
		else if (message.isCompleteMessage()) {
			channelProvider.handleJobTransLink(jobTransLinkJobName);
			jobTransLinkJobName = null;
		}
		
		return true;
	}
	
	public boolean handle(JobTransRequest message) {
		channelProvider.handleJobTransRequest(message.getJobName());

		return true;
	}
	
	public boolean handle(ManCallAnswered message) {
		// Only the complete part acts; other parts of this event are dropped.
		if (message.isCompleteMessage())
			channelProvider.handleManCallAnswered();
		
		return true;
	}
	
	public boolean handle(PreviewRecord message) {
		// Passing a PreviewRecord to handleNewOrUpdateInteraction(CallNotify) means it is a
		// CallNotify subtype, so preview records build and update interactions exactly like call
		// notifications.
		if(message.isCompleteMessage() || message.isDataMessage())
			handleNewOrUpdateInteraction(message);
		else if (message.isErrorMessage())
			handleErrorEventMessage(message);
		
		return true;
	}
	
	public boolean handle(ManagedCall message) {
		if (message.isDataMessage()) {
			// equals is called on the status, so a data part with a null status throws
			// NullPointerException; any status other than "(NOANSWER)" is ignored.
			String callStatus = message.getCallStatus();
			if (callStatus.equals("(NOANSWER)")) {
				channelProvider.addTraceLogMessage("Managed call wasn't answered - marking interaction as cancelled");
				channelProvider.handleManagedCallNotAnswered();
			}
		} else if (message.isPendingStatusMessage()) {
			channelProvider.handleManagedCallArrived();
		}
			
		return true;
	}
	
	public boolean handle(ReceiveMessage message) {
		if (message.isDataMessage()) {
			String receiveMessageData = message.getMessage();
			channelProvider.addTraceLogMessage("AGTReceiveMessage received with message: " + receiveMessageData);
		} else if (message.isErrorMessage()) {
			handleErrorEventMessage(message);
		}
		
		return true;
	}
	
	public boolean handle(SystemError message) {
		handleErrorEventMessage(message);
		
		return true;
	}
	
	public boolean handle(UnitEnd message) {
		channelProvider.handleUnitEnd();
		
		return true;
	}
	
	public boolean handle(XferCustHangup message) {
		channelProvider.handleXferCustHangup();
		
		return true;
	}
	
	public boolean handle(XferTrunkHangup message) {
		channelProvider.handleXferTrunkHangup();
		
		return true;
	}
	
	public boolean handle(IicbOnline message) {
		channelProvider.handleIicbOnline();
		
		return true;
	}
	
	public boolean handle(IicbOffline message) {
		channelProvider.handleIicbOffline();
		
		return true;
	}
	
	public boolean handle(IicbFeNotify message) {
		if(message.isDataMessage()) {
			// The constant is compared first, so a null return value matches neither code and is
			// ignored, as is any other code.
			if("S28972".equals(message.getReturnValue()))
				channelProvider.handlePendingInbound();
			else if ("S28971".equals(message.getReturnValue())) 
				channelProvider.handlePendingOutbound();
		}
		
		return true;
	}
	
	public boolean handle(IicbAbort message) {
		channelProvider.handleIicbAbort();
		
		return true;
	}
	
	private void handleErrorEventMessage(IAvayaPCInboundMessage message) {
		// The raw bytes are decoded with the platform default charset and sent with the return
		// code's text.
		String messageString = new String(message.getBytes());
		String failureReason = AvayaPCReturnCodes.getReturnCodeValue(message.getReturnValue());
		channelProvider.handleEventErrorMessage(messageString, failureReason);
	}
	
	public void onConnectionFailed() {
		channelProvider.handleConnectionFailed();
	}
	
	/**
	 * The initial-message check comes first, so a first part that also carries data only creates
	 * the interaction. A later data part updates whatever getInteractionInProgess() returns, which
	 * is dereferenced and so must exist. It sets the campaign code from the field named by
	 * getCampaignCodeFieldName(), or null if that field is absent. Complete parts that are not
	 * initial change nothing.
	 */
	private void handleNewOrUpdateInteraction(CallNotify message) {
		if(message.isInitialMessageInSequence()) {
			DiallerInteraction diallerInteraction = createInteraction(message);
			addUserData(diallerInteraction, message);
			channelProvider.handleNewInteraction(diallerInteraction);
		} else if(message.isDataMessage()) {
			DiallerInteraction diallerInteraction = channelProvider.getInteractionInProgess();
			Map dataFields = message.getDataFields();
			String campaignCode = (String) dataFields.get(channelProvider.getCampaignCodeFieldName());
			diallerInteraction.setCampaignCode(campaignCode);
			// All data fields, the campaign code field included, are also copied into the
			// interaction's additional values.
			diallerInteraction.putAdditionalValues(message.getDataFields());
			channelProvider.handleUpdateToInteraction(diallerInteraction);
		}
	}
	
	/**
	 * Stores the operator message, wait message and call type under fixed keys, plus the notify
	 * field under the name the message supplies.
	 */
	private void addUserData(DiallerInteraction diallerInteraction, CallNotify message) {
		diallerInteraction.putAdditionalValue("OP_MESSAGE", message.getOpMessage());
		diallerInteraction.putAdditionalValue("WAIT_MESSSAGE", message.getWaitMessage());
		diallerInteraction.putAdditionalValue("CALL_TYPE", message.getCallType());
		diallerInteraction.putAdditionalValue(message.getNotifyFieldName(), message.getNotifyFieldData());
	}
	
	private DiallerInteraction createInteraction(CallNotify message) {
		DiallerInteraction diallerInteraction = new DiallerInteraction(diallerChannelProviderInterface);
		
		String callType = message.getCallType();
		String dnis = message.getCustomerNumber();

		// INBOUND maps to INBOUND_DIALLER, OUTBOUND to OUTBOUND_DIALLER, and MANAGED to
		// PREVIEW_DIALLER with the interaction marked as a pending contact; null or any other type
		// sets no connection data.
		if(callType != null && callType.equals("INBOUND")) {
			diallerInteraction.setConnectionData(new DiallerData("INBOUND_DIALLER"));
		} else if (callType != null && callType.equals("OUTBOUND")) {
			diallerInteraction.setConnectionData(new DiallerData("OUTBOUND_DIALLER"));
		} else if (callType != null && callType.equals("MANAGED")) {
			diallerInteraction.setConnectionData(new DiallerData("PREVIEW_DIALLER"));
			diallerInteraction.setAsPendingContact(true);
		}

		// The customer number is stored as the DNIS only when present.
		if(dnis != null)
			diallerInteraction.getDiallerData().setDNIS(dnis);
		
		return diallerInteraction;
	}
	
	@Override
	public boolean shouldProcessMessage(IAvayaPCMessage message) {
		return true;
	}
	
}

/*
 * Reads length-prefixed binary messages from a UCCX connection's input stream on a dedicated
 * thread, turns each into a typed message object, and reports the outcome to the channel provider.
 * The run loop reads a four-byte length, then that many body bytes plus a four-byte type code, and
 * hands the whole frame to handleEvent. handleEvent switches on the type code, unpacks the
 * matching message class, writes it to the trace log and calls a per-message handler. The handlers
 * translate the message into acknowledgement codes, interaction events or call-list updates on the
 * provider. Confirmations (and begin-call events) also clear their pending request from the
 * connection by invoke ID.
 */
package com.norlabex.interactionManager.providers.cisco.express;

import com.norlabex.interactionManager.providers.cisco.express.messages.IUCCXRawMessage;
import com.norlabex.interactionManager.providers.cisco.express.messages.agentState.AgentStateEvent;
import com.norlabex.interactionManager.providers.cisco.express.messages.agentState.QueryAgentStateConf;
import com.norlabex.interactionManager.providers.cisco.express.messages.agentState.SetAgentStateConf;
import com.norlabex.interactionManager.providers.cisco.express.messages.agentState.SetAgentStateReq;
import com.norlabex.interactionManager.providers.cisco.express.messages.callControl.AnswerCallConf;
import com.norlabex.interactionManager.providers.cisco.express.messages.callControl.ControlFailureConf;
import com.norlabex.interactionManager.providers.cisco.express.messages.callControl.HoldCallConf;
import com.norlabex.interactionManager.providers.cisco.express.messages.callControl.MakeCallConf;
import com.norlabex.interactionManager.providers.cisco.express.messages.callControl.SetCallDataConf;
import com.norlabex.interactionManager.providers.cisco.express.messages.callEvents.BeginCallEvent;
import com.norlabex.interactionManager.providers.cisco.express.messages.callEvents.CallClearedEvent;
import com.norlabex.interactionManager.providers.cisco.express.messages.callEvents.CallConferencedEvent;
import com.norlabex.interactionManager.providers.cisco.express.messages.callEvents.CallConnectionClearedEvent;
import com.norlabex.interactionManager.providers.cisco.express.messages.callEvents.CallDataUpdateEvent;
import com.norlabex.interactionManager.providers.cisco.express.messages.callEvents.CallDeQueuedEvent;
import com.norlabex.interactionManager.providers.cisco.express.messages.callEvents.CallDeliveredEvent;
import com.norlabex.interactionManager.providers.cisco.express.messages.callEvents.CallDivertedEvent;
import com.norlabex.interactionManager.providers.cisco.express.messages.callEvents.CallEstablishedEvent;
import com.norlabex.interactionManager.providers.cisco.express.messages.callEvents.CallFailedEvent;
import com.norlabex.interactionManager.providers.cisco.express.messages.callEvents.CallHeldEvent;
import com.norlabex.interactionManager.providers.cisco.express.messages.callEvents.CallOriginatedEvent;
import com.norlabex.interactionManager.providers.cisco.express.messages.callEvents.CallQueuedEvent;
import com.norlabex.interactionManager.providers.cisco.express.messages.callEvents.CallRetrievedEvent;
import com.norlabex.interactionManager.providers.cisco.express.messages.callEvents.CallServiceInitiatedEvent;
import com.norlabex.interactionManager.providers.cisco.express.messages.callEvents.CallTransferredEvent;
import com.norlabex.interactionManager.providers.cisco.express.messages.callEvents.EndCallEvent;
import com.norlabex.interactionManager.providers.cisco.express.messages.session.CloseConf;
import com.norlabex.interactionManager.providers.cisco.express.messages.session.FailureConf;
import com.norlabex.interactionManager.providers.cisco.express.messages.session.HeartbeatConf;
import com.norlabex.interactionManager.providers.cisco.express.messages.session.OpenConf;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs as its own thread, so every handler below executes on this reader thread rather than on the
 * thread that sent the request.
 */
public class CiscoUCCXEventSink
    extends Thread
{
    /**
     * Raw socket stream taken from the connection once at construction; every frame is read from
     * it.
     */
    InputStream is = null;
   private UCCXConnection conn;
   /**
    * Volatile because destroy() sets it from another thread while run() polls it between frames.
    */
   private volatile boolean isAlive = true;
   /**
    * Size in bytes of the type code that precedes each message body; the length prefix does not
    * count it.
    */
   private static final int MESSAGE_TYPE_LENGTH = 4;
   private CiscoUCCXChannelProvider cp;
   /**
    * Set after the first FailureConf is acknowledged, so later failure confirmations are only
    * logged and removed, never acknowledged again; only this thread reads or writes it.
    */
   private boolean sentFailureConf = false;

   public CiscoUCCXEventSink(UCCXConnection conn)
   {
      setName("CiscoUCCXEventSink");
      this.conn = conn;
      // The stream and provider are cached here, so the connection must already have both when the
      // sink is built.
      this.is = conn.getInputStream();
      cp  = this.conn.getChannelProvider();

      // share the connection with the event factory
      EventFactory.setConnection(conn);
   }

   public void run()
   {
      // Thread.run only invokes a Runnable target, and this constructor passes none, so the call
      // has no effect on the loop.
      super.run();
      // The flag is checked only between frames; a thread blocked in readInt keeps waiting until
      // data arrives or the stream fails.
      while (isAlive)
      {
         // DataInputStream keeps no buffer of its own, so wrapping the same stream afresh each
         // pass loses no bytes between frames.
         DataInputStream dis = new DataInputStream(is);
         int bodyLength = -1;
         try
         {
            // readInt reads four bytes big-endian; for example 00 00 00 14 gives a body length of
            // 20.
            bodyLength = dis.readInt();
            // The upper bound keeps bodyLength + MESSAGE_TYPE_LENGTH from overflowing int; a bad
            // length ends the thread, because framing can no longer be trusted.
            if (bodyLength < 0 || bodyLength > Integer.MAX_VALUE - MESSAGE_TYPE_LENGTH)
            {
               cp.addErrorLogMessage("Invalid message length [" + bodyLength + "]");
               return;
            }

         }
         catch (IOException e)
         {
            // Any read failure, including a closed socket, logs the trace and returns, which ends
            // the thread for good.
            cp.addErrorLogMessage(getStackTrace(e));
            e.printStackTrace();
            return;
         }
         byte[] msgBytes;
         try
         {
         	 // With a body length of 20 this reads 24 bytes: the four-byte type code followed by
         	 // the body.
         	 msgBytes = readMessage(dis, bodyLength + MESSAGE_TYPE_LENGTH);
         }
         catch (EOFException e)
         {
            cp.addErrorLogMessage(getStackTrace(e));
            e.printStackTrace();
            return; // socket closed
         }
         catch (IOException e)
         {
            cp.addErrorLogMessage(getStackTrace(e));
            e.printStackTrace();
            return;
         }
         // Only BufferUnderflowException, typically from unpacking a truncated body, is caught
         // here; it is logged and the loop moves on to the next frame.
         try {
        	 // at this point, a full message has been read
             handleEvent(msgBytes);			// handle the message
         }
         catch (BufferUnderflowException e){
        	 cp.addErrorLogMessage(getStackTrace(e));
        	 e.printStackTrace();
         }
      }
   }

   /**
    * Provides a string representation of the specified exception's stack trace.
    * This should be used when writing stack traces to the log files to maintain
    * a consistent format.
    *
    * @param e
    *           The exception to convert.
    * @return The specified exception's stack trace as a string.
    */
   private static byte[] readMessage(DataInputStream dis, int length) throws IOException
   {
      // Reads exactly length bytes in 8 KB steps. Sizing the output buffer to min(length, 8192)
      // stops a large declared length from allocating its full size before any data arrives. For
      // length 20000 the loop reads 8192, 8192 and then 3616 bytes. readFully throws EOFException
      // if the stream ends part way through a message.
      byte[] chunk = new byte[8192];
      ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, chunk.length));
      int remaining = length;
      while (remaining > 0)
      {
         int n = Math.min(remaining, chunk.length);
         dis.readFully(chunk, 0, n);
         out.write(chunk, 0, n);
         remaining -= n;
      }
      return out.toByteArray();
   }

   /**
    * Renders an exception's full stack trace as a string, so it can go to the provider's error log
    * in the same form printStackTrace would print.
    */
   private String getStackTrace(Exception e)
   {
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw);
      e.printStackTrace(pw);
      return sw.toString();
   }

   public void handleEvent(byte[] msgBytes)
   {
      // messages are logged for debugging purposes
      int messageType = extractMessageType(msgBytes);
      IUCCXRawMessage msg = null;
      switch (messageType)
      {

         case 1:
            cp.addTraceLogMessage("**FAILURE_CONF**");
            msg = new FailureConf(msgBytes);
            msg.unpack();
            cp.addTraceLogMessage(msg.log());
            // The flag lets only the first FailureConf produce an acknowledgement, but every one
            // still has its pending request removed below.
            if (!sentFailureConf) {
                handleFailureConf((FailureConf) msg);
            }
            conn.removeRequest(msg.getInvokeID());
            break;
         case 4:
            cp.addTraceLogMessage("**OPEN_CONF**");
            msg = new OpenConf(msgBytes);
            msg.unpack();
            cp.addTraceLogMessage(msg.log());
            handleOpenConf((OpenConf) msg);
            conn.removeRequest(msg.getInvokeID());
            break;
         case 6:
             cp.addTraceLogMessage("**HEARTBEAT_CONF**");
             // Heartbeat confirmations go straight to the connection's heartbeat handling; they
             // are neither trace-logged in full nor removed from the request table here.
             HeartbeatConf heartbeat  =  new HeartbeatConf(msgBytes);
             heartbeat.unpack();
            conn.heartbeatConf(heartbeat);
            break;
         case 8:
        	cp.addTraceLogMessage("**CLOSE_CONF**");
            msg = new CloseConf(msgBytes);
            msg.unpack();
            cp.addTraceLogMessage(msg.log());
            handleCloseConf((CloseConf) msg);
            conn.removeRequest(msg.getInvokeID());
            break;
         case 9:
        	cp.addTraceLogMessage("**CALL_DELIVERED_EVENT**");
            msg = new CallDeliveredEvent(msgBytes);
            msg.unpack();
            cp.addTraceLogMessage(msg.log());
            handleCallDeliveredEvent((CallDeliveredEvent) msg);
            break;
         case 10:
        	cp.addTraceLogMessage("**CALL_ESTABLISHED_EVENT**");
            msg = new CallEstablishedEvent(msgBytes);
            msg.unpack();
            cp.addTraceLogMessage(msg.log());
            handleCallEstablishedEvent((CallEstablishedEvent) msg);
            break;
         case 11:
        	cp.addTraceLogMessage("**CALL_HELD_EVENT**");
            msg = new CallHeldEvent(msgBytes);
            msg.unpack();
            cp.addTraceLogMessage(msg.log());
            handleCallHeldEvent((CallHeldEvent) msg);
            break;
         case 12:
        	cp.addTraceLogMessage("**CALL_RETRIEVED_EVENT**");
            msg = new CallRetrievedEvent(msgBytes);
            msg.unpack();
            cp.addTraceLogMessage(msg.log());
            handleCallRetrievedEvent((CallRetrievedEvent) msg);
            break;
         case 13:
        	cp.addTraceLogMessage("**CALL_CLEARED_EVENT**");
            msg = new CallClearedEvent(msgBytes);
            msg.unpack();
            cp.addTraceLogMessage(msg.log());
            handleCallClearedEvent((CallClearedEvent) msg);
            break;
         case 14:
        	cp.addTraceLogMessage("**CALL_CONNECTION_CLEARED_EVENT**");
            msg = new CallConnectionClearedEvent(msgBytes);
            msg.unpack();
            cp.addTraceLogMessage(msg.log());
            handleCallConnectionClearedEvent((CallConnectionClearedEvent) msg);
            break;
         case 15:
            cp.addTraceLogMessage("**CALL_ORIGINATED_EVENT**");
            msg = new CallOriginatedEvent(msgBytes);
            msg.unpack();
            cp.addTraceLogMessage(msg.log());
            handleCallOriginatedEvent((CallOriginatedEvent) msg);
            break;
         case 16:
            cp.addTraceLogMessage("**CALL_FAILED_EVENT**");
            msg = new CallFailedEvent(msgBytes);
            msg.unpack();
            cp.addTraceLogMessage(msg.log());
            handleCallFailedEvent((CallFailedEvent) msg);
            break;
         case 17:
             cp.addTraceLogMessage("**CALL_CONFERENCED_EVENT**");
            msg = new CallConferencedEvent(msgBytes);
            msg.unpack();
            cp.addTraceLogMessage(msg.log());
             handleCallConferenceEvent((CallConferencedEvent) msg);
            break;
         case 18:
           cp.addTraceLogMessage("**CALL_TRANSFERRED_EVENT**");
            msg = new CallTransferredEvent(msgBytes);
            msg.unpack();
            cp.addTraceLogMessage(msg.log());
           handleCallTransferredEvent((CallTransferredEvent) msg);
            break;
         case 19:
           cp.addTraceLogMessage("**CALL_DIVERTED_EVENT**");
            msg = new CallDivertedEvent(msgBytes);
            msg.unpack();
            cp.addTraceLogMessage(msg.log());
           handleCallDivertedEvent((CallDivertedEvent) msg);
            break;
         case 20:
           cp.addTraceLogMessage("**CALL_SERVICE_INITIATED_EVENT**");
            msg= new CallServiceInitiatedEvent(msgBytes);
            msg.unpack();
            cp.addTraceLogMessage(msg.log());
            handleCallServiceInitiatedEvent((CallServiceInitiatedEvent)msg);
            break;
         case 21:
           cp.addTraceLogMessage("**CALL_QUEUED_EVENT**");
            msg = new CallQueuedEvent(msgBytes);
            msg.unpack();
            cp.addTraceLogMessage(msg.log());
           handleCallQueuedEvent((CallQueuedEvent) msg);
            break;
         case 23:
            cp.addTraceLogMessage("**BEGIN_CALL_EVENT**");
               msg = new BeginCallEvent(msgBytes);
               msg.unpack();
               cp.addTraceLogMessage(msg.log());
               handleBeginCallEvent((BeginCallEvent)msg);
               // Unlike the other call events, a begin-call event also clears a pending request by
               // its invoke ID.
               conn.removeRequest(msg.getInvokeID());
               break;
         case 24:
            cp.addTraceLogMessage("**END_CALL_EVENT**");
            msg = new EndCallEvent(msgBytes);
            msg.unpack();
            cp.addTraceLogMessage(msg.log());
           handleEndCallEvent((EndCallEvent) msg);
            break;
         case 25:
           cp.addTraceLogMessage("**CALL_DATA_UPDATE_EVENT**");
            msg = new CallDataUpdateEvent(msgBytes);
            msg.unpack();
            cp.addTraceLogMessage(msg.log());
           handleCallDataUpdateEvent((CallDataUpdateEvent) msg);
            break;
         // Set-call-data, answer-call and agent-state messages have no handler; they are only
         // logged, and the two confirmations also release their request.
         case 27:
        	 cp.addTraceLogMessage("**SET_CALL_DATA_CONF**");
             msg = new SetCallDataConf(msgBytes);
             msg.unpack();
             cp.addTraceLogMessage(msg.log());
             conn.removeRequest(msg.getInvokeID());
             break;
         case 30:
        	 cp.addTraceLogMessage("**AGENT_STATE_EVENT**");
            msg = new AgentStateEvent(msgBytes);
            msg.unpack();
            cp.addTraceLogMessage(msg.log());
            break;
        
         
         case 35:
        	cp.addTraceLogMessage("**CONTROL_FAILURE_CONF**");
            msg = new ControlFailureConf(msgBytes);
            msg.unpack();
            cp.addTraceLogMessage(msg.log());
            // The original request must be fetched before removeRequest on the next line, or the
            // handler would receive null and do nothing.
            handleControlFailureConf((ControlFailureConf)msg, conn.getRequest(msg.getInvokeID()));
            conn.removeRequest(msg.getInvokeID());
            break;
         case 37:
        	 cp.addTraceLogMessage("**QUERY_AGENT_STATE_CONF**");
            msg = new QueryAgentStateConf(msgBytes);
            msg.unpack();
            cp.addTraceLogMessage(msg.log());
            handleQueryAgentStateConf((QueryAgentStateConf)msg);
            conn.removeRequest(msg.getInvokeID());
            break;
         case 39:
        	 cp.addTraceLogMessage("**SET_AGENT_STATE_CONF**");
        	 msg = new SetAgentStateConf(msgBytes);
        	 msg.unpack();
        	 cp.addTraceLogMessage(msg.log());
        	 handleSetAgentStateConf((SetAgentStateConf)msg);
        	 conn.removeRequest(msg.getInvokeID());
        	 break;
         case 43:
        	 cp.addTraceLogMessage("**ANSWER_CALL_CONF**");
             msg = new AnswerCallConf(msgBytes);
             msg.unpack();
             cp.addTraceLogMessage(msg.log());
             conn.removeRequest(msg.getInvokeID());
             break;
         case 55:
        	 cp.addTraceLogMessage("**HOLD_CALL_CONF**");
        	 msg  = new HoldCallConf(msgBytes);
        	 msg.unpack();
        	 cp.addTraceLogMessage(msg.log());
        	 handleHoldCallConf((HoldCallConf)msg);
        	 conn.removeRequest(msg.getInvokeID());
        	 break;
         case 57:
        	 cp.addTraceLogMessage("**MAKE_CALL_CONF**");
        	 msg  = new MakeCallConf(msgBytes);
        	 msg.unpack();
        	 cp.addTraceLogMessage(msg.log());
        	 handleMakeCallConf((MakeCallConf)msg);
        	 conn.removeRequest(msg.getInvokeID());
        	 break;
         case 86:
        	 cp.addTraceLogMessage("**CALL_DEQUEUED_EVENT**");
        	 msg = new CallDeQueuedEvent(msgBytes);
        	 msg.unpack();
        	 cp.addTraceLogMessage(msg.log());
        	 handleCallDeQueuedEvent((CallDeQueuedEvent)msg);
        	 break;
         // Unlisted codes are only warned about; the frame has already been fully read, so the
         // stream stays aligned for the next message.
         default:
            cp.addWarningLogMessage("Unknown message type [" + messageType + "]");
            break;
      }
   }

	/**
	 * Maps the reported agent state to a provider acknowledgement code: 0, 1 and 3 each get their
	 * own code, 2 and 8 share one, and any other state sends nothing. States 2, 8 and 3 pass an
	 * empty text while 0 and 1 pass null.
	 */
	private void handleQueryAgentStateConf(QueryAgentStateConf msg) {
		int agentState  = msg.getAgentState();
		switch (agentState) {
			case 0:
				cp.sendAcknowledgement(4, null);
				break;
			case 1:
				cp.sendAcknowledgement(10, null);
				break;
			case 2:
			case 8:
				cp.sendAcknowledgement(16, "");
				break;
			case 3:
			    cp.sendAcknowledgement(17, "");
				break;
			default:
		
		}
		
	}
	private void handleHoldCallConf(HoldCallConf msg) {
		
	}

   /**
    * The call is added to the provider's list before the consultation check, so every begin-call
    * event registers its ID whether or not it is a consultation.
    */
   private void handleBeginCallEvent(BeginCallEvent beginCallEvent) {
	   long callID = beginCallEvent.getCallID();
       cp.addCallToList(""+callID);
	   if(isConsultationCall(beginCallEvent)){
			String cli = null;
			String dnis = null;
			Boolean isOutboundCall = null;
			String uniqueContactID = null;
		     // A consultation call is registered with only its ID and the final true flag; caller,
		     // dialled number, direction and contact ID are all passed as null.
		     cp.setAsConsultationCall(cli, dnis, String.valueOf(callID), isOutboundCall, uniqueContactID, true);
	   }
	}

	/**
	 * Only call type 12 counts as a consultation; every other type returns false.
	 */
	private boolean isConsultationCall(BeginCallEvent beginCallEvent) {
		int callType = beginCallEvent.getCallType();
	    if(callType==12)
	    	return true;
	    return false;
	}
	private void handleMakeCallConf(MakeCallConf makeCallConf) {
		cp.addInfoLogMessage("MAKE_CALL_REQ - confirmation processing completed");
	}
	/**
	 * The acknowledgement is sent before the connection shuts down, so the provider learns of the
	 * close while the connection is still up.
	 */
	private void handleCloseConf(CloseConf closeConf) {
	  
		cp.sendAcknowledgement(2, null);
		conn.shutdown();
	}

	/**
	 * Routes a control failure by the type of the request it answers. A null request, meaning the
	 * invoke ID was unknown or already removed, is ignored. Most request types map straight to an
	 * acknowledgement code carrying the server's error text; request types 40 and 56 may send
	 * fixed text instead.
	 */
	private void handleControlFailureConf(
			ControlFailureConf controlFailureConf,
			IUCCXRawMessage iuccxRawMessage) {
	     if(iuccxRawMessage != null)
		{
			String failureReason = controlFailureConf.getErrorText();
	        int failureCode = controlFailureConf.getFailureCode();
	        switch (iuccxRawMessage.getMessageTypeId()) {
		        case 38:
		        	// Type 38 is treated as a set-agent-state request, and the handling depends on
		        	// which state value that request asked for.
		        	SetAgentStateReq asReq = (SetAgentStateReq) iuccxRawMessage;
		        	switch (asReq.getAgentStateReady()) {
		        		case 0:
		        			// With failure code 259 and no retry already running, a relogin is
		        			// started; any other code, or a failure during a retry, is reported as
		        			// a login failure.
		        			if(failureCode == 259 && !cp.retryingLogin)
		        			     cp.agentReloginStart();
		        			else 
		        			     cp.postLoginFailureEvent(cp.getChannelID(), failureReason);
		        			break;
		        		case 1:
		        			// During a relogin retry a failure on this state still completes the
		        			// relogin; otherwise it is reported as a logout failure.
		        			if(cp.retryingLogin)
		        		         cp.agentReloginComplete();
		        			else
		        			     cp.postLogoutFailureEvent(cp.getChannelID(), failureReason);
		        			break;
		        		case 2:
		        			failureCode = controlFailureConf.getFailureCode();
		        			// Code 265 means the agent already had the requested state, as the
		        			// warning text says, so it is logged instead of being surfaced as a
		        			// failure.
		        			if (failureCode == 265)
		        			cp.addWarningLogMessage("CONTROL_FAILURE_CONF receieved - failure code 265. Attempted to make agent go unavailable from unavailable.");
		        			else
		        			cp.sendAcknowledgement(32, failureReason); // make unavailable failure
		        			break;
		        		case 3:
		        			failureCode = controlFailureConf.getFailureCode();
		        			if (failureCode == 265)
		        			cp.addWarningLogMessage("CONTROL_FAILURE_CONF receieved - failure code 265. Attempted to make agent go available from available.");
		        			else
		        			cp.sendAcknowledgement(31, failureReason); // make available failure
		        			break;
		        		default:
						}
		        	
		        	break;
		        case 40:
		        	// Failure code 22 swaps the server's text for a fixed explanation; both
		        	// branches use acknowledgement 28.
		        	if(failureCode == 22){
		        		cp.sendAcknowledgement(28, 
		        				"Cannot alternate as one of the calls is not in the correct state.");
		        	}
		        	else{
		        		cp.sendAcknowledgement(28, failureReason);
		        	}
		            break;
		        case 42:
		        	cp.sendAcknowledgement(30, failureReason);
		            break;
		        case 46:
		        	cp.sendAcknowledgement(26, failureReason);
		            break;
		        case 48:
		        	cp.sendAcknowledgement(24, failureReason);
		            break;
		        case 50:
		        	cp.sendAcknowledgement(29, failureReason);
		            break;
		        case 56:
		        	// Request type 56 always gets this fixed message; the server's failure text is
		        	// not passed on.
		        	cp.sendAcknowledgement(25,
		        			"An error occurred while trying to place a call. The number you are dialling may not be in service or may be busy.");
		        	break;
		        case 62:
		        	cp.sendAcknowledgement(33, failureReason);
		            break;
		        case 64:
		        	cp.sendAcknowledgement(20, failureReason);
		            break;
		        default:				
			}
		}
	}

	/**
	 * Sends the server's failure text once and then sets the flag that keeps handleEvent from
	 * calling this again.
	 */
	private void handleFailureConf(FailureConf failureConf) {
		cp.sendAcknowledgement(5, failureConf.getText());
		sentFailureConf = true;
	}

	/**
	 * Acknowledgement 8 with the call ID is shared with the cleared, diverted and
	 * connection-cleared handlers.
	 */
	private void handleEndCallEvent(EndCallEvent endCallEvent) {
		long callID = endCallEvent.getCallID();
		cp.sendAcknowledgement(8, null,
					String.valueOf(callID));
	}

	private void handleCallTransferredEvent(CallTransferredEvent callTransferredEvent) {
		long callID = callTransferredEvent.getPrimaryCallID();
		String secondaryCallID = String.valueOf(callTransferredEvent.getSecondaryCallID());
		String secondaryDeviceID = callTransferredEvent.getSecondaryDeviceID();
		// The ID is remapped only when the agent's own device holds the secondary call and is not
		// also the primary device; the secondary call ID is then replaced by the primary one,
		// which becomes the current interaction.
		if (secondaryDeviceID.equals(cp.getAgentInstrument()) && !secondaryDeviceID.equals(callTransferredEvent.getPrimaryDeviceID())) {
            cp.callIdHasChanged(String.valueOf(secondaryCallID), String.valueOf(callID));
            cp.setInteractionID(String.valueOf(callID));
         }
		// The transfer acknowledgement carries the secondary call ID, whereas the conference
		// handler reports the primary ID.
		cp.sendAcknowledgement(19, null,
				String.valueOf(secondaryCallID));
	}

	private void handleCallServiceInitiatedEvent(
			CallServiceInitiatedEvent callServiceInitiatedEvent) {
		long callID = callServiceInitiatedEvent.getCallID();
		String cli = null;
		String dnis = null;
		String connDeviceID = callServiceInitiatedEvent.getConnectionDeviceID();
		// Reports the new outbound call with code 39, a true outbound flag and the connection
		// device; caller and dialled number are null.
		cp.sendInteractionEvent(39,
				 cli,
			     dnis,
			     String.valueOf(callID),
			     Boolean.TRUE,
			     connDeviceID,
			     false ,null
			     );
		
	}

	private void handleCallRetrievedEvent(CallRetrievedEvent callRetrievedEvent) {
		long callID = callRetrievedEvent.getCallID();
		String retrievingDeviceID = callRetrievedEvent.getRetrievingDeviceID();
		// Only retrievals done from the agent's own instrument are acknowledged; a retrieve that
		// completes an alternate also sends the second acknowledgement.
		if (retrievingDeviceID.equals(cp.getAgentInstrument()) ) {
			cp.sendAcknowledgement(15, null, 
				                           String.valueOf(callID));
            if (cp.isAlternateInProgress()) {
                cp.sendAcknowledgement(27, null,
                   String.valueOf(callID));
            }
        }
		
	}

	private void handleCallQueuedEvent(CallQueuedEvent callQueuedEvent) {
		
	}

	private void handleCallOriginatedEvent(
			CallOriginatedEvent callOriginatedEvent) {
		long callID = callOriginatedEvent.getCallID();
		// Caller and dialled number come from the event's calling and called devices, and the call
		// is always flagged outbound.
		String cli = callOriginatedEvent.getCallingDeviceID();
		String dnis = callOriginatedEvent.getCalledDeviceID();
		Boolean isOutboundCall = Boolean.TRUE;
		String connDeviceID = callOriginatedEvent.getConnectionDeviceID();
		
		cp.sendInteractionEvent(6,
								 cli,
								 dnis,
								 String.valueOf(callID),
								 isOutboundCall,
								 connDeviceID,
								 false ,null
								 );
		
	}

	private void handleCallHeldEvent(CallHeldEvent callHeldEvent) {
		long callID = callHeldEvent.getCallID();
		String holdingDeviceID = callHeldEvent.getHoldingDeviceID();
		// Holds placed by other devices on the call are ignored.
		if (holdingDeviceID.equals(cp.getAgentInstrument()) ) {
            cp.sendAcknowledgement(14, null,
                   String.valueOf(callID));
        }
	}

	private void handleCallFailedEvent(CallFailedEvent callFailedEvent) {
		long callID = callFailedEvent.getCallID();
		cp.addInfoLogMessage("Call: " + callFailedEvent.getCallID() + " has failed");
		
		// Event cause 3 gets a busy message, cause 13 sends nothing, and every other cause gets a
		// generic message; both messages use acknowledgement 42.
		if (callFailedEvent.getEventCause() == 3) {
			cp.sendAcknowledgement(42,
		    "Call destination is currently busy - Please try again later.",
		    String.valueOf(callID));
		}
        else if (callFailedEvent.getEventCause() != 13) {
            cp.sendAcknowledgement(42,
        			    "Call failed - reason unknown.",
        			    String.valueOf(callID));
        }
    
	}

	private void handleCallEstablishedEvent(
			CallEstablishedEvent callEstablishedEvent) {
		long callID = callEstablishedEvent.getCallID();
		
		// Acknowledgement 7 carries only the call ID; no text is sent.
		cp.sendAcknowledgement(7, 
				null,
				String.valueOf(callID));
		
	}

	private void handleCallDivertedEvent(CallDivertedEvent callDivertedEvent) {
		long callID = callDivertedEvent.getCallID();
		// A diverted call is reported with the same code as a call that has ended.
		cp.sendAcknowledgement(8,
				null, String.valueOf(callID));
		
		
	}

	private void handleCallDeQueuedEvent(CallDeQueuedEvent callDeQueuedEvent) {
		cp.addInfoLogMessage("Call: " + callDeQueuedEvent.getCallID() + " has been removed from Queue");
		
	}

	/**
	 * Builds the call data sent with a delivered call. The call is marked outbound only when the
	 * caller is the agent's own instrument. Plain call variables are copied first, then each named
	 * variable is appended as "name=value", so a variable acct with value 42 becomes "acct=42".
	 * Either list may be null and is then skipped.
	 */
	private void handleCallDeliveredEvent(CallDeliveredEvent callDeliveredEvent) {
		long callID = callDeliveredEvent.getCallID();
		String cli = callDeliveredEvent.getCallingDeviceID();
		String dnis = callDeliveredEvent.getDnis();
		String connDeviceID = cp.getAgentInstrument();
		Boolean isOutboundCall = false;
		if (null != cli && cli.equals(cp.getAgentInstrument())) {
			isOutboundCall = true;
		}
		List callVars = callDeliveredEvent.getCallVariables();
		List eccVars = callDeliveredEvent.getNamedVariables();
		List callData = new ArrayList();
		if (callVars != null) {
			callData.addAll(callVars);
		}
		if (eccVars != null) {
			for(int i=0;i<eccVars.size();i++) {
				// Entries of the named-variable list are assumed to be UCCXNamedVar; any other
				// element type would throw ClassCastException here.
				UCCXNamedVar toAdd =(UCCXNamedVar) eccVars.get(i);
				callData.add(toAdd.getVariableName() + "=" + toAdd.getVariableValue());
			}
		}
		cp.sendInteractionEvent(6,
								 cli,
								 dnis,
								 String.valueOf(callID),
								 isOutboundCall,
								 connDeviceID,
								 false,
							     callData
			);
		
	}

	private void handleCallDataUpdateEvent(
			CallDataUpdateEvent callDataUpdateEvent) {
		// Both IDs come from String.valueOf on numeric IDs and so are never null; the
		// known-interaction check is what decides whether the update is applied.
		String oldCallID = String.valueOf(callDataUpdateEvent.getCallID());
        String newCallID = String.valueOf(callDataUpdateEvent.getNewCallID());
        if (oldCallID != null && !cp.isKnownInteraction(oldCallID)) {
            // old call ID was not null and not a known call ID
            cp.addDebugLogMessage("Ignored unknown old call ID: " + oldCallID);
            cp.addDebugLogMessage("Not adding new call ID: " + newCallID);
            return;
        }

        // Renames the call in the provider's lists, keeping conference membership with the call
        // under its new ID.
        if ((oldCallID != null) && (newCallID != null)) {

            cp.addDebugLogMessage("Removing old call ID: " + oldCallID);
            cp.removeCallFromList(oldCallID);
            if (cp.isConferenceCall(oldCallID)) {
                cp.removeConferenceCallFromList(oldCallID);
                cp.addConferenceCallToList(newCallID);
            }

            cp.addDebugLogMessage("Adding new call ID: " + newCallID);
            cp.addCallToList(newCallID);
        }

        if (newCallID != null) {
            // The provider is told about the change before user data is stored, and the data is
            // stored under the new ID.
            cp.sendAcknowledgement(36,
                    null, newCallID);
            cp.callIdHasChanged(oldCallID, newCallID);
        }
		List callData = callDataUpdateEvent.getCallVariables();
		List eccData = callDataUpdateEvent.getNamedVariables();
	
        cp.addToUserData(newCallID, callData, eccData);
		
	}

	private void handleCallConnectionClearedEvent(
			CallConnectionClearedEvent callConnectionClearedEvent) {
		long callID = callConnectionClearedEvent.getCallID();
		
		int eventCause = callConnectionClearedEvent.getEventCause();
		
		// Cause 28 only refreshes participants, and only for conference calls; every other cause
		// acknowledges the end of the call, but only when the agent's own instrument released the
		// connection.
		switch (eventCause) {
		  case 28:
			  if (cp.isConferenceCall(String.valueOf(callID))) {
                  cp.participantInfoChanged(null, null, String.valueOf(callID));
		      }
			  
           break;
		  default:
		      String releasingDevice = callConnectionClearedEvent.getReleasingDeviceID();
		      if (releasingDevice.equals(cp.getAgentInstrument())) {
		          cp.sendAcknowledgement(8, null,
		              String.valueOf(callID));
        }
		
			  break;
		}
		
	}

	private void handleCallConferenceEvent(CallConferencedEvent callConferencedEvent) {
		long callID = callConferencedEvent.getPrimaryCallID();
		String secondaryCallID = String.valueOf(callConferencedEvent.getSecondaryCallID());
		String secondaryDeviceID = callConferencedEvent.getSecondaryDeviceID();
		// When the agent's device held the secondary call, that call's ID is replaced by the
		// primary ID, which becomes the current interaction.
		if (secondaryDeviceID.equals(cp.getAgentInstrument()) ) {
            cp.callIdHasChanged(String.valueOf(secondaryCallID), String.valueOf(callID));
            cp.setInteractionID(String.valueOf(callID));
         }
		cp.sendAcknowledgement(23, null,
				 String.valueOf(callID));
		
		
	}

	private void handleCallClearedEvent(CallClearedEvent callClearedEvent) {
		long callID = callClearedEvent.getCallID();
		cp.sendAcknowledgement(8, null,
               String.valueOf(callID));
		
	}

	/**
	 * Session open is acknowledged with code 0 and no text.
	 */
	private void handleOpenConf(OpenConf openConf) {
		cp.sendAcknowledgement(0, null);
	}
	
	/**
	 * Chooses the acknowledgement from the state the provider last requested, not from the
	 * confirmation itself, so the provider must record that state before sending the request. For
	 * state 1 during a relogin retry the relogin is completed instead of acknowledged.
	 */
	private void handleSetAgentStateConf(SetAgentStateConf msg) {
		int lastRequestedState = cp.getLastRequestedState();
		switch (lastRequestedState) {
			case 0:
				cp.sendAcknowledgement(4, null);
				break;
			case 1:
				if (cp.retryingLogin)
					cp.agentReloginComplete();
				else
				    cp.sendAcknowledgement(10, null);
				break;
			case 2:
				cp.sendAcknowledgement(16, null);
				break;
			case 3:
				cp.sendAcknowledgement(17, null);
				break;
			default:
		
		}
	}
	
	/**
	 * Only clears the loop flag; it neither closes the stream nor interrupts a blocked read, so
	 * the thread stops after the frame currently being read.
	 */
	public void destroy()
	{
		isAlive = false;
	}
   
	/**
	 * ByteBuffer reads big-endian by default, matching readInt above; frames from readMessage
	 * always hold at least four bytes, so this read has enough data.
	 */
	private static int extractMessageType(byte[] msg) {
		ByteBuffer bb = ByteBuffer.wrap(msg);
		return bb.getInt();
	}

}

/*
 * Turns a raw message byte array into a typed message object by reading its leading type code and
 * picking the matching class, which then parses the same bytes itself. One shared connection, set
 * through setConnection, receives heartbeat confirmations as they are decoded, so setConnection
 * must run before any type 6 message arrives. Codes without a case yield null after a console
 * line, and callers must allow for that.
 */
package com.norlabex.interactionManager.providers.cisco.express;

import com.norlabex.interactionManager.providers.cisco.express.messages.IUCCXRawMessage;
import com.norlabex.interactionManager.providers.cisco.express.messages.agentState.SetAgentStateConf;
import com.norlabex.interactionManager.providers.cisco.express.messages.callControl.ControlFailureConf;
import com.norlabex.interactionManager.providers.cisco.express.messages.callControl.MakeCallConf;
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

import java.nio.ByteBuffer;

public class EventFactory {
	/**
	 * Static, so every decode in the process forwards heartbeat confirmations to the connection
	 * set last; it stays null until setConnection is called.
	 */
	private static UCCXConnection conn;
	
	/**
	 * Hands the whole array, type field included, to the chosen constructor. For example, the
	 * leading bytes 00 00 00 0D read as 13 and give a CallClearedEvent. An array shorter than four
	 * bytes fails in extractMessageType before any case is tried.
	 */
	public static IUCCXRawMessage getMessage(byte[] msgBytes) {
		int messageType = extractMessageType(msgBytes);
		
		switch (messageType) {
			case 1: return new FailureConf(msgBytes);
			case 4: return new OpenConf(msgBytes);
			// Heartbeat confirmations are the one case with a side effect: besides being returned,
			// each is passed to the connection so the heartbeat tracker can drop its outstanding
			// invoke ID.
			case 6: HeartbeatConf msg = new HeartbeatConf(msgBytes);
					conn.heartbeatConf(msg);
					return msg;
			case 8: return new CloseConf(msgBytes);
			case 9: return new CallDeliveredEvent(msgBytes);
			case 10: return new CallEstablishedEvent(msgBytes);
			case 11: return new CallHeldEvent(msgBytes);
			case 12: return new CallRetrievedEvent(msgBytes);
			case 13: return new CallClearedEvent(msgBytes);
			case 14: return  new CallConnectionClearedEvent(msgBytes);
			case 15: return new CallOriginatedEvent(msgBytes);
			case 16: return new CallFailedEvent(msgBytes);
			case 17: return new CallConferencedEvent(msgBytes);
			case 18: return new CallTransferredEvent(msgBytes);
			case 19: return new CallDivertedEvent(msgBytes);
			case 20: return new CallServiceInitiatedEvent(msgBytes);
			case 21: return new CallQueuedEvent(msgBytes);
			case 23: return new BeginCallEvent(msgBytes);
			case 24: return new EndCallEvent(msgBytes);
			case 25: return new CallDataUpdateEvent(msgBytes);
			case 35: return new ControlFailureConf(msgBytes);
			case 39: return new SetAgentStateConf(msgBytes);
			case 57: return new MakeCallConf(msgBytes);
			case 86: return new CallDeQueuedEvent(msgBytes);
			// Gaps in the numbering, such as 22, also land here, and nothing is logged through the
			// channel provider.
			default: System.out.println("UNKNOWN MESSAGE TYPE [" + messageType + "]");
					 return null;
		}
	}
	
	/**
	 * Reads the first four bytes as a big-endian int, the ByteBuffer default, without changing the
	 * caller's array; fewer than four bytes raise BufferUnderflowException.
	 */
	private static int extractMessageType(byte[] msg) {
		ByteBuffer bb = ByteBuffer.wrap(msg);
		return bb.getInt();
	}

	public static void setConnection(UCCXConnection conn) {
		EventFactory.conn = conn;
	}
}

/*
 * Builds a heartbeat request, message type 5, holding only a fresh invoke ID.
 */
package com.norlabex.interactionManager.providers.cisco.express.messages.session;

import com.norlabex.interactionManager.providers.cisco.express.messages.UCCXRawMessage;

import java.nio.BufferOverflowException;

// Message type 5

public class HeartbeatReq extends UCCXRawMessage {
	 
	 public HeartbeatReq() {
	  super(5);
	 }
	 
	 @Override
	 public boolean pack() throws BufferOverflowException {
	  super.pack();
	  setUInt(getNextId());
	 
	  compactMessage();
	 
	  // True unless the packed message was truncated.
	  return !isTruncated();
	 }
}

/*
 * Builds a close request carrying a status value: pack writes the base header, a fresh invoke ID
 * and the status, then compacts the buffer.
 */
package com.norlabex.interactionManager.providers.cisco.express.messages.session;

import com.norlabex.interactionManager.providers.cisco.express.messages.UCCXRawMessage;

import java.nio.BufferOverflowException;

/*
 * Message Type 7
 *  status Int
*/


public class CloseReq extends UCCXRawMessage {

 private int status;
	
 public CloseReq(int status) {
  super(7);
  this.status = status;
 }

 @Override
 public boolean pack() throws BufferOverflowException {
  super.pack();
  setUInt(getNextId());
  setUInt(status);
 
  compactMessage();
 
  // Returns false when the packed data was truncated.
  return !isTruncated();
 }
 
}

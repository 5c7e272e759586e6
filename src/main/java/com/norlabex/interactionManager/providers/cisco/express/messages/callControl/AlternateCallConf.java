/*
 * Holds the confirmation for an alternate-call request. The base class keeps the bytes and log()
 * returns a fixed label only.
 */
package com.norlabex.interactionManager.providers.cisco.express.messages.callControl;

import com.norlabex.interactionManager.providers.cisco.express.messages.UCCXRawMessage;

public class AlternateCallConf extends UCCXRawMessage {
  public AlternateCallConf(byte[] message) {
    super(message);
  }
  
  public String log() {
    return "**ALTERNATE_CALL_CONF**";
  }
}

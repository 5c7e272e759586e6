/*
 * Holds the confirmation for a clear-call request. The base class keeps the bytes and log()
 * returns a fixed label only.
 */
package com.norlabex.interactionManager.providers.cisco.express.messages.callControl;

import com.norlabex.interactionManager.providers.cisco.express.messages.UCCXRawMessage;

public class ClearCallConf extends UCCXRawMessage {
  public ClearCallConf(byte[] message) {
    super(message);
  }
  
  public String log() {
    return "**CLEAR_CALL_CONF**";
  }
}

/*
 * Holds the confirmation for a clear-connection request. The base class keeps the bytes and log()
 * returns a fixed label only.
 */
package com.norlabex.interactionManager.providers.cisco.express.messages.callControl;

import com.norlabex.interactionManager.providers.cisco.express.messages.UCCXRawMessage;

public class ClearConnectionConf extends UCCXRawMessage {
  public ClearConnectionConf(byte[] message) {
    super(message);
  }
  
  public String log() {
    return "**CLEAR_CONNECTION_CONF**";
  }
}

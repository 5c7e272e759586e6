/*
 * Wraps the reconnect-call confirmation bytes; no fields are decoded here, and log() returns a
 * fixed label.
 */
package com.norlabex.interactionManager.providers.cisco.express.messages.callControl;

import com.norlabex.interactionManager.providers.cisco.express.messages.UCCXRawMessage;

public class ReconnectCallConf extends UCCXRawMessage
{
  public ReconnectCallConf(byte[] message)
  {
    super(message);
  }

  @Override
  public String log()
  {
    return "**RECONNECT_CALL_CONF**";
  }
}

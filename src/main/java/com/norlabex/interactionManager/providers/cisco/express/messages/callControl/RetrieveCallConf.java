/*
 * Wraps the retrieve-call confirmation bytes; no fields are decoded here, and log() returns a
 * fixed label.
 */
package com.norlabex.interactionManager.providers.cisco.express.messages.callControl;

import com.norlabex.interactionManager.providers.cisco.express.messages.UCCXRawMessage;

public class RetrieveCallConf extends UCCXRawMessage
{
  public RetrieveCallConf(byte[] message)
  {
    super(message);
  }

  @Override
  public String log()
  {
    return "**RETRIEVE_CALL_CONF**";
  }
}

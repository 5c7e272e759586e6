/*
 * Wraps the set-call-data confirmation bytes; it reads no fields, and log() returns a fixed label
 * only.
 */
package com.norlabex.interactionManager.providers.cisco.express.messages.callControl;

import com.norlabex.interactionManager.providers.cisco.express.messages.UCCXRawMessage;

public class SetCallDataConf extends UCCXRawMessage
{
  public SetCallDataConf(byte[] message)
  {
    super(message);
  }

  @Override
  public String log()
  {
    return "**SET_CALL_DATA_CONF**";
  }
}

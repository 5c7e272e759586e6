/*
 * Wraps the hold-call confirmation bytes; it reads no fields of its own, and log() returns a fixed
 * label only.
 */
package com.norlabex.interactionManager.providers.cisco.express.messages.callControl;

import com.norlabex.interactionManager.providers.cisco.express.messages.UCCXRawMessage;

public class HoldCallConf extends UCCXRawMessage
{
  public HoldCallConf(byte[] message)
  {
    super(message);
  }

  @Override
  public String log()
  {
    return "**HOLD_CALL_CONF**";
  }
}

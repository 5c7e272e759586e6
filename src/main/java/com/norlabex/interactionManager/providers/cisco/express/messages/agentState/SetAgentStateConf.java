/*
 * Holds the confirmation that follows a set-agent-state request. The bytes go to the base class,
 * and log() returns only a fixed label with no decoded fields.
 */
package com.norlabex.interactionManager.providers.cisco.express.messages.agentState;

import com.norlabex.interactionManager.providers.cisco.express.messages.UCCXRawMessage;

public class SetAgentStateConf extends UCCXRawMessage {
  public SetAgentStateConf(byte[] message) {
    super(message);
  }
  
  public String log() {
    return "**SET_AGENT_STATE_CONF**";
  }
}

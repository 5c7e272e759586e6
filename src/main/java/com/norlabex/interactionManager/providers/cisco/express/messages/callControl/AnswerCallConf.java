/*
 * Holds the confirmation for an answer-call request. The base class keeps the bytes and log()
 * returns a fixed label only.
 */
package com.norlabex.interactionManager.providers.cisco.express.messages.callControl;

import com.norlabex.interactionManager.providers.cisco.express.messages.UCCXRawMessage;

public class AnswerCallConf extends UCCXRawMessage {
  public AnswerCallConf(byte[] message) {
    super(message);
  }
  
  public String log() {
    return "**ANSWER_CALL_CONF**";
  }
}

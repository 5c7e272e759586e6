/*
 * Decodes a control-failure confirmation into an invoke ID, a failure code, an error code and an
 * optional error text, which log() renders as labeled lines. Call unpack() before reading the
 * getters.
 */
package com.norlabex.interactionManager.providers.cisco.express.messages.callControl;

import com.norlabex.interactionManager.providers.cisco.express.messages.UCCXRawMessage;

public class ControlFailureConf extends UCCXRawMessage
{
  private int failureCode;
  private long uccxErrorCode;
  private String errorText;

  public ControlFailureConf(byte[] message)
  {
    super(message);
  }

  @Override
  public void unpack()
  {
    int fieldTypeID;
    // Discards the leading 32-bit value so that the next read yields the invoke ID.
    parseUInt();
    // The 32-bit value is narrowed to int, so values of 2^31 and above wrap negative; for example,
    // 4294967295 becomes -1.
    this.invokeID = ((int)parseUInt());
    this.failureCode = parseUShort();
    this.uccxErrorCode = parseUInt();
    fieldTypeID = parseUChar();
    // The error text is kept only when the next tag is 7; otherwise errorText stays null.
    if (fieldTypeID == 7)
      this.errorText = parseString();
  }

  public int getFailureCode()
  {
    return this.failureCode;
  }

  public long getUccxErrorCode()
  {
    return this.uccxErrorCode;
  }

  public String getErrorText()
  {
    return this.errorText;
  }

  @Override
  public String log()
  {
    String logMsg = "**CONTROL_FAILURE_CONF**";
    logMsg = logMsg + "\n";
    logMsg = logMsg + "FailureCode: ";
    logMsg = logMsg + this.failureCode;
    logMsg = logMsg + "\n";
    logMsg = logMsg + "UnifiedCCXErrorCode: ";
    logMsg = logMsg + this.uccxErrorCode;
    logMsg = logMsg + "\n";
    logMsg = logMsg + "Text: ";
    logMsg = logMsg + this.errorText;
    logMsg = logMsg + "\n";
    return logMsg;
  }
}

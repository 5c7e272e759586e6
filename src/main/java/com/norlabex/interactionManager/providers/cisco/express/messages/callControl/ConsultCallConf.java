/*
 * Decodes a consult-call confirmation from raw bytes into a new call ID, a device type and an
 * optional device ID, which log() then formats as labeled lines. unpack() must run before the
 * getters or log() give decoded values; until then they return 0, 0 and null.
 */
package com.norlabex.interactionManager.providers.cisco.express.messages.callControl;

import com.norlabex.interactionManager.providers.cisco.express.messages.UCCXRawMessage;

public class ConsultCallConf extends UCCXRawMessage
{
  private long newCallID;
  private int newConnectionDeviceType;
  private String newConnectionDeviceID;

  public ConsultCallConf(byte[] message)
  {
    super(message);
  }

  @Override
  public void unpack()
  {
    int fieldTypeID;
    // Reads and discards a leading 32-bit value so that the next parse call starts at the new call
    // ID.
    parseUInt();
    this.newCallID = parseUInt();
    this.newConnectionDeviceType = parseUShort();
    // Two 16-bit values are consumed without being kept.
    parseUShort();
    parseUShort();

    fieldTypeID = parseUChar();

    // The device ID is read only when the next tag is 47; with any other tag it stays null, and
    // log() prints it as "null".
    if (fieldTypeID == 47)
      this.newConnectionDeviceID = parseString();
  }

  public long getNewCallID()
  {
    return this.newCallID; }

  public int getNewConnectionDeviceType() {
    return this.newConnectionDeviceType;
  }

  public String getNewConnectionDeviceID() {
    return this.newConnectionDeviceID;
  }

  @Override
  public String log()
  {
    String logMsg = "**CONSULT_CALL_CONF**";
    logMsg = logMsg + '\n';
    logMsg = logMsg + "NewCallID: ";
    logMsg = logMsg + this.newCallID;
    logMsg = logMsg + '\n';
    logMsg = logMsg + "NewConnectionDeviceType: ";
    logMsg = logMsg + this.newConnectionDeviceType;
    logMsg = logMsg + '\n';
    logMsg = logMsg + "NewConnectionDeviceID: ";
    logMsg = logMsg + this.newConnectionDeviceID;
    logMsg = logMsg + '\n';
    return logMsg;
  }
}

/*
 * Decodes a transfer-call confirmation into a new call ID, a device type, a party count and an
 * optional device ID, which log() prints as labeled lines. unpack() must run before the getters
 * return decoded values.
 */
package com.norlabex.interactionManager.providers.cisco.express.messages.callControl;

import com.norlabex.interactionManager.providers.cisco.express.messages.UCCXRawMessage;

public class TransferCallConf extends UCCXRawMessage
{
  private long newCallID;
  private int newConnectionDeviceType;
  private String newConnectionDeviceID;
  private int numParties;

  public TransferCallConf(byte[] message)
  {
    super(message);
  }

  @Override
  public void unpack()
  {
    int fieldTypeID;
    // Discards the leading 32-bit value so that the next read is the new call ID.
    parseUInt();
    this.newCallID = parseUInt();
    this.newConnectionDeviceType = parseUShort();
    // Unlike the consult and make-call confirmations, the first 16-bit value after the device type
    // is kept as the party count, and the following two are skipped.
    this.numParties = parseUShort();
    parseUShort();
    parseUShort();
    fieldTypeID = parseUChar();
    // The device ID is read only when the tag is 47; otherwise it stays null and log() prints
    // "null".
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

  public int getNumParties() {
    return this.numParties;
  }

  @Override
  public String log()
  {
    String logMsg = "**TRANSFER_CALL_CONF**";
    logMsg = logMsg + '\n';
    logMsg = logMsg + "NewCallID: ";
    logMsg = logMsg + this.newCallID;
    logMsg = logMsg + '\n';
    logMsg = logMsg + "NewConnectionDeviceType: ";
    logMsg = logMsg + this.newConnectionDeviceType;
    logMsg = logMsg + '\n';
    logMsg = logMsg + "NumParties: ";
    logMsg = logMsg + this.numParties;
    logMsg = logMsg + '\n';
    logMsg = logMsg + "NewConnectionDeviceID: ";
    logMsg = logMsg + this.newConnectionDeviceID;
    logMsg = logMsg + '\n';
    return logMsg;
  }
}

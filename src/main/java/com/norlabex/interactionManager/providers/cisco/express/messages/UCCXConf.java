/*
 * Reads the type and invoke id from the front of a received message. Call unpack before the
 * getters; until then they return 0.
 */
package com.norlabex.interactionManager.providers.cisco.express.messages;

import java.nio.ByteBuffer;

public class UCCXConf {

    private byte[] msg = null;
    protected ByteBuffer bb = null;
    private int messageType;
    private int invokeID;

    public UCCXConf(byte[] msg) {

        this.msg = msg;
    }

    public void unpack() {

        bb = ByteBuffer.wrap(msg);

        // This reads bytes 0–3, then 4–7, in the big-endian order that wrap uses. A message
        // shorter than 8 bytes makes getInt throw BufferUnderflowException.
        messageType = bb.getInt();
        invokeID = bb.getInt();

    }

    public int getMessageType() {

        return messageType;
    }

    public int getInvokeID() {

        return invokeID;
    }
}

package com.norlabex.interactionManager.providers.cisco.express.messages;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class UCCXReq
{

    protected static final int IDLE_TIMEOUT = 60;
    protected static final int VERSION      = 0;  // CTI version


    private static int DEFAULT_LENGTH = 1024;
    private int bodyLength =  0; // holds length of the CTIMessage
    private ByteBuffer msg = null;
    private int invokeID;


    /**
     * Header layout: type at offset 0, length placeholder at 4, invoke ID at 8. bodyLength counts
     * these 12 bytes.
     */
    public UCCXReq(int msgType)
    {
       this.bodyLength = 0;
       msg = ByteBuffer.allocate(DEFAULT_LENGTH);
       addFixedInt(msgType); // message type
       addFixedInt(0); // allocate space for the length which is added at the end
       addFixedInt(this.invokeID = getNextId());

    }

    /**
     * Always returns 0, so every request carries invoke ID 0.
     */
    private int getNextId()
    {
        return 0;
    }

    protected void packMsg()
    {
        addBodyLengthToHeader();
    }

    public byte[] getMsg()
    {
        return Arrays.copyOf(msg.array(), msg.position());
    }

    protected void addBodyLengthToHeader()
    {
        // The absolute put leaves the write position unchanged, so it can run after the body has
        // been added.
        msg.putInt(4, bodyLength); // put it at position 4 in the buffer
    }

    public void addFloatingString(char fieldDataID, String s)
    {
        // write the fielid and length
        byte[] bytes = s.getBytes();
        char length = (char)bytes.length;
        msg.putChar(fieldDataID);
        msg.putChar(length);
        bodyLength += 4;
        if(length > 0) {
            msg.put(bytes);
            bodyLength += length;
        }

    }

    public void addFixedInt(int i)
    {
        msg.putInt(i);
        bodyLength += 4;
    }

    public int getInvokeID()
    {
        return invokeID;
    }
}

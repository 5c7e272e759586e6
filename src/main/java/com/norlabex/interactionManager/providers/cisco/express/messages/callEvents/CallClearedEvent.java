/*
 * Decodes a call-cleared message. After the raw header it steps past three fixed fields, then
 * reads the call ID, local connection state and event cause, with no tagged fields after them. log
 * prints the call ID and state, then the base EventCause line.
 */
package com.norlabex.interactionManager.providers.cisco.express.messages.callEvents;

public class CallClearedEvent
        extends BaseEvent {

    private long callID;
    private int localConnectionState;


    public CallClearedEvent(byte[] message) {
        super(message);
    }


    public void unpack() {
        super.unpack();
        // These three results are discarded; they are read only so that callID starts at the right
        // place.
        parseUInt();
        parseUShort();
        parseUShort();
        callID = parseUInt();
        localConnectionState = parseUShort();
        eventCause = parseUShort();
    }


    public long getCallID() {
        return callID;
    }


    public int getLocalConnectionState() {
        return localConnectionState;
    }


    public String log() {
        String logMsg = "**CALL_CLEARED_EVENT**";
        logMsg += '\n';
        logMsg += "CallID: ";
        logMsg += callID;
        logMsg += '\n';
        logMsg += "LocalConnectionState: ";
        logMsg += localConnectionState;
        logMsg += '\n';
        logMsg += super.log();
        return logMsg;
    }

}

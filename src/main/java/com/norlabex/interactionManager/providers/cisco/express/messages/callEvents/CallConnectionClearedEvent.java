/*
 * Decodes a connection-cleared message. Fixed fields give the connection and releasing device
 * types, the call ID, the local connection state and the event cause. A tagged tail may add the
 * connection and releasing device ID strings. log prints all of these and ends with the base
 * EventCause line.
 */
package com.norlabex.interactionManager.providers.cisco.express.messages.callEvents;

public class CallConnectionClearedEvent extends BaseEvent {

    private int connectionDeviceType;
    private long callID;
    private int releasingDeviceType;
    private int localConnectionState;
    private String connectionDeviceID;
    private String releasingDeviceID;

    public CallConnectionClearedEvent(byte[] message) {
        super(message);
    }


    /**
     * The leading unsigned int and unsigned short are read only to step past them. The remaining
     * reads must keep this order, because each continues where the last one stopped.
     */
    public void unpack() {
        super.unpack();
        parseUInt();
        parseUShort();
        connectionDeviceType = parseUShort();
        callID = parseUInt();
        releasingDeviceType = parseUShort();
        localConnectionState = parseUShort();
        eventCause = parseUShort();
        while (hasMore()) {
            // Tag 25 sets the connection device ID and tag 33 the releasing device ID. Each stays
            // null if its tag is absent, and a repeated tag keeps the last value read.
            int fieldDataId = parseUChar();

            switch (fieldDataId) {
                case 25: connectionDeviceID = parseString();
                    break;
                case 33: releasingDeviceID = parseString();
                    break;
            }
        }
    }


    public int getConnectionDeviceType() {
        return connectionDeviceType;
    }


    public long getCallID() {
        return callID;
    }


    public int getReleasingDeviceType() {
        return releasingDeviceType;
    }


    public int getLocalConnectionState() {
        return localConnectionState;
    }


    public String getConnectionDeviceID() {
        return connectionDeviceID;
    }


    public String getReleasingDeviceID() {
        return releasingDeviceID;
    }


    /**
     * Prints the fixed fields first, then both device IDs (null if absent), then EventCause.
     */
    public String log() {
        String logMsg = "**CALL_CONNECTION_CLEARED_EVENT**";
        logMsg += '\n';
        logMsg += "ConnectionDeviceType: ";
        logMsg += connectionDeviceType;
        logMsg += '\n';
        logMsg += "CallID: ";
        logMsg += callID;
        logMsg += '\n';
        logMsg += "ReleasingDeviceType: ";
        logMsg += releasingDeviceType;
        logMsg += '\n';
        logMsg += "LocalConnectionState: ";
        logMsg += localConnectionState;
        logMsg += '\n';
        logMsg += "ConnectionDeviceID: ";
        logMsg += connectionDeviceID;
        logMsg += '\n';
        logMsg += "ReleasingDeviceID: ";
        logMsg += releasingDeviceID;
        logMsg += '\n';
        logMsg += super.log();
        return logMsg;
    }
}

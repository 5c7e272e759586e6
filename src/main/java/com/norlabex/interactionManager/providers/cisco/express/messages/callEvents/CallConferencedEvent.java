/*
 * Decodes a conference message. A fixed block gives the device types, call IDs, party count,
 * connection state and event cause. A tagged tail then gives the device ID strings plus the
 * connected party's call ID and device type. A field whose tag does not appear in a message stays
 * null or 0. log prints every field and ends with the base EventCause line.
 */
package com.norlabex.interactionManager.providers.cisco.express.messages.callEvents;

public class CallConferencedEvent extends BaseEvent {

    private String primaryDeviceID;
    private long primaryCallID;
    private int numParties;
    private int secondaryDeviceType;
    private long secondaryCallID;
    private int controllerDeviceType;
    private int addedPartyDeviceType;
    private int localConnectionState;
    private String secondaryDeviceID;
    private String controllerDeviceID;
    private String addedPartyDeviceID;
    /**
     * Set only when tag 39 appears, and otherwise left at 0; connectedPartyDeviceType behaves the
     * same way with tag 40.
     */
    private long connectedPartyCallID;
    private int connectedPartyDeviceType;
    private String connectedPartyDeviceID;
    private int primaryDeviceType;

    public CallConferencedEvent(byte[] message) {
        super(message);
    }


    /**
     * The order of reads must match the message. The first unsigned int and unsigned short are
     * skipped, then primaryDeviceType and primaryCallID are read.
     */
    public void unpack() {
        super.unpack();
        parseUInt();
        parseUShort();
        primaryDeviceType = parseUShort();
        primaryCallID = parseUInt();
        // These five reads (two shorts, two ints and a short) are discarded. Removing any of them
        // would shift numParties and every field read after it.
        parseUShort();
        parseUShort();
        parseUInt();
        parseUInt();
        parseUShort();
        numParties = parseUShort();
        secondaryDeviceType = parseUShort();
        secondaryCallID = parseUInt();
        controllerDeviceType = parseUShort();
        addedPartyDeviceType = parseUShort();
        localConnectionState = parseUShort();
        // Stored in the inherited field, so BaseEvent's getEventCause and log report it.
        eventCause = parseUShort();
        while (hasMore()) {
            // Tags 35 to 38 and 41 carry device ID strings, while tags 39 and 40 carry a number.
            int fieldDataId = parseUChar();

            switch (fieldDataId) {
                case 35: primaryDeviceID = parseString();
                    break;
                case 36: secondaryDeviceID = parseString();
                    break;
                case 37: controllerDeviceID = parseString();
                    break;
                case 38: addedPartyDeviceID = parseString();
                    break;
                case 41: connectedPartyDeviceID = parseString();
                    break;
                // For tags 39 and 40, one extra byte comes before the number and is read and
                // dropped. Without that read, the call ID or device type would start one byte
                // early.
                case 39: parseUChar();
                    connectedPartyCallID = parseUInt();
                    break;
                case 40: parseUChar();
                    connectedPartyDeviceType = parseUShort();
                    break;
            }
        }
    }


    public String getPrimaryDeviceID() {
        return primaryDeviceID;
    }


    public long getPrimaryCallID() {
        return primaryCallID;
    }


    public int getNumParties() {
        return numParties;
    }


    public int getSecondaryDeviceType() {
        return secondaryDeviceType;
    }


    public long getSecondaryCallID() {
        return secondaryCallID;
    }


    public int getControllerDeviceType() {
        return controllerDeviceType;
    }


    public int getAddedPartyDeviceType() {
        return addedPartyDeviceType;
    }


    public int getLocalConnectionState() {
        return localConnectionState;
    }


    public String getSecondaryDeviceID() {
        return secondaryDeviceID;
    }


    public String getConnectedPartyDeviceID() {
        return connectedPartyDeviceID;
    }


    public String getControllerDeviceID() {
        return controllerDeviceID;
    }


    public String getAddedPartyDeviceID() {
        return addedPartyDeviceID;
    }


    public long getConnectedPartyCallID() {
        return connectedPartyCallID;
    }


    public int getConnectedPartyDeviceType() {
        return connectedPartyDeviceType;
    }


    public int getPrimaryDeviceType() {
        return primaryDeviceType;
    }


    /**
     * Prints the fixed fields first, then the device IDs and connected-party values, then
     * EventCause from BaseEvent.log.
     */
    public String log() {
        String logMsg = "**CALL_CONFERENCED_EVENT**";
        logMsg += '\n';
        logMsg += "PrimaryDeviceType: ";
        logMsg += primaryDeviceType;
        logMsg += '\n';
        logMsg += "PrimaryCallID: ";
        logMsg += primaryCallID;
        logMsg += '\n';
        logMsg += "NumParties";

        logMsg += numParties;
        logMsg += '\n';
        logMsg += "SecondaryDeviceType: ";
        logMsg += secondaryDeviceType;
        logMsg += '\n';
        logMsg += "SecondaryCallID: ";
        logMsg += secondaryCallID;
        logMsg += '\n';
        logMsg += "ControllerDeviceType: ";
        logMsg += controllerDeviceType;
        logMsg += '\n';
        logMsg += "AddedPartyDeviceType: ";
        logMsg += addedPartyDeviceType;
        logMsg += '\n';
        logMsg += "LocalConnectionState: ";
        logMsg += localConnectionState;
        logMsg += '\n';
        logMsg += "PrimaryDeviceID: ";
        logMsg += primaryDeviceID;
        logMsg += '\n';
        logMsg += "SecondaryDeviceID: ";
        logMsg += secondaryDeviceID;
        logMsg += '\n';
        logMsg += "ControllerDeviceID: ";
        logMsg += controllerDeviceID;
        logMsg += '\n';
        logMsg += "AddedPartyDeviceID: ";
        logMsg += addedPartyDeviceID;
        logMsg += '\n';
        logMsg += "ConnectedPartyCallID";
        logMsg += connectedPartyCallID;
        logMsg += '\n';
        logMsg += "ConnectedPartyDeviceType: ";
        logMsg += connectedPartyDeviceType;
        logMsg += '\n';
        logMsg += "ConnectedPartyDeviceID: ";
        logMsg += connectedPartyDeviceID;
        logMsg += '\n';
        logMsg += super.log();
        return logMsg;
    }
}

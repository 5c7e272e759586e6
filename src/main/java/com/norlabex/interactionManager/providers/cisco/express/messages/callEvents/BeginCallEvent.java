/*
 * Decodes a begin-call message. After the raw header it reads a fixed block of counts, call type,
 * device type, call ID and disposition. It then loops over tagged fields until hasMore reports
 * none left. Tags it knows set string fields, and every other tag goes to checkForCallData, which
 * fills the inherited call-data lists. log prints these fields followed by the inherited
 * EventCause and call-variable text.
 */
package com.norlabex.interactionManager.providers.cisco.express.messages.callEvents;

public class BeginCallEvent
        extends BaseCallDataEvent {

    private int numCTIclients;
    private int callType;
    private int connectionDeviceType;
    private long callID;
    private int calledPartyDisposition;
    /**
     * Null until tag 25 appears; if the tag appears twice, the later value replaces the earlier
     * one. The same holds for each tagged string field below.
     */
    private String connectionDeviceID;
    private String newConnectionDeviceID;
    private String ani;
    private String userToUserInfo;
    private String dnis;
    private String dialedNumber;
    private String callerEnteredDigits;

    public BeginCallEvent(byte[] message) {
        super(message);
    }


    /**
     * The reads must keep this order, because each parse call picks up after the previous one. The
     * leading unsigned int and unsigned short are read only to step past them, and dropping either
     * would shift numCTIclients and every later field.
     */
    public void unpack() {
        super.unpack();
        parseUInt();
        parseUShort();
        numCTIclients = parseUShort();
        // These two counts are stored in inherited fields so that getNumNamedVariables and
        // getNumNamedArrays report the header values.
        numNamedVariables = parseUShort();
        numNamedArrays = parseUShort();
        callType = parseUShort();
        connectionDeviceType = parseUShort();
        callID = parseUInt();
        calledPartyDisposition = parseUShort();
        // -1 is only a starting value; the first tag replaces it before use.
        int fieldDataId = -1;
        while (hasMore()) {
            // Each tagged field is a one-byte tag followed by its value, and the parse method
            // chosen in the switch decides how that value is read.
            fieldDataId = parseUChar();

            switch (fieldDataId) {
                case 25: connectionDeviceID = parseString();
                    break;
                case 8: ani = parseString();
                    break;
                // Unlike the other tags, tag 9 is read with parseUnspec instead of parseString.
                case 9: userToUserInfo = parseUnspec();
                    break;
                case 10: dnis = parseString();
                    break;
                case 11: dialedNumber = parseString();
                    break;
                case 12: callerEnteredDigits = parseString();
                    break;
                case 47: newConnectionDeviceID = parseString();
                    break;
                 // Tags such as 13 to 22, 82 and 83 reach checkForCallData, so tag 14 followed by
                 // xyz adds "CallVariable2=xyz" to the call variables.
                 default:
                    checkForCallData(fieldDataId);

            }
        }

    }


    public int getNumCTIclients() {
        return numCTIclients;
    }


    public int getCallType() {
        return callType;
    }


    public int getConnectionDeviceType() {
        return connectionDeviceType;
    }


    public long getCallID() {
        return callID;
    }


    public int getCalledPartyDisposition(){return calledPartyDisposition;}


    /**
     * The only setter here; it replaces the device ID that unpack parsed.
     */
    public void setConnectionDeviceID(String connectionDeviceID) {
        this.connectionDeviceID = connectionDeviceID;
    }


    public String getConnectionDeviceID() {
        return connectionDeviceID;
    }

    public String getNewConnectionDeviceID(){return newConnectionDeviceID;}

    public String getAni() {
        return ani;
    }


    public String getUserToUserInfo() {
        return userToUserInfo;
    }


    public String getDnis() {
        return dnis;
    }


    public String getDialedNumber() {
        return dialedNumber;
    }


    public String getCallerEnteredDigits() {
        return callerEnteredDigits;
    }

    /**
     * The header line and the fixed and tagged fields come first, and the text from
     * BaseCallDataEvent.log (EventCause, then Call Data) comes last.
     */
    public String log(){
        String logMessage = "**BEGIN_CALL_EVENT**";
        logMessage += '\n';
        logMessage += "NumCTIClients: ";
        logMessage += numCTIclients;
        logMessage += '\n';
        logMessage += "NumNamedVariables: ";
        logMessage += numNamedVariables;
        logMessage += '\n';
        logMessage += "NumNamedArrays: ";
        logMessage += numNamedArrays;
        logMessage += '\n';
        logMessage += "CallType: ";
        logMessage += callType;
        logMessage += '\n';
        logMessage += "ConnectionDeviceType: ";
        logMessage += connectionDeviceType;
        logMessage += '\n';
        logMessage += "CallID: ";
        logMessage += callID;
        logMessage += '\n';
        logMessage += "CalledPartyDisposition: ";
        logMessage += calledPartyDisposition;
        logMessage += '\n';
        logMessage += "ConnectionDeviceId: ";
        logMessage += connectionDeviceID;
        logMessage += '\n';
        logMessage += "ANI: ";
        logMessage += ani;
        logMessage += '\n';
        logMessage += "UserToUserInfo: ";
        logMessage += userToUserInfo;
        logMessage += '\n';
        logMessage += "DNIS: ";
        logMessage += dnis;
        logMessage += '\n';
        logMessage += "DialledNumber: ";
        logMessage += dialedNumber;
        logMessage += '\n';
        logMessage += "CallerEnteredDigits: ";
        logMessage += callerEnteredDigits;
        logMessage += '\n';
        logMessage += super.log();
        return logMessage;
    }

}

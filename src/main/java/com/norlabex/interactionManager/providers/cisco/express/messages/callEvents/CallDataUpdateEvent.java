/*
 * Decodes a call-data update. It reads a fixed block that holds both the current and the new
 * connection device type and call ID, along with counts, call type, disposition and campaign. It
 * then walks tagged fields until hasMore reports none left. Tags it knows set strings here, and
 * others go to checkForCallData, which adds call variables and named variables to the inherited
 * lists. log prints every field and then the inherited EventCause and Call Data text.
 */
package com.norlabex.interactionManager.providers.cisco.express.messages.callEvents;

public class CallDataUpdateEvent extends BaseCallDataEvent {

    private int numCTIClients;
    private int callType;
    private int connectionDeviceType;
    private long callID;
    private int newConnectionDeviceType;
    private long newCallID;
    private int calledPartyDisposition;
    private long campaignID;
    private String connectionDeviceID;
    private String newConnectionDeviceID;
    private String ani;
    private String callerEnteredDigits;
    private String callWrapupData;
    private String customerPhoneNumber;
    private String customerAccountNumber;


    public CallDataUpdateEvent(byte[] message) {
        super(message);
    }


    /**
     * Up to callID, the layout matches BeginCallEvent's unpack: a skipped unsigned int and
     * unsigned short, then the counts, call type, device type and call ID. Here, however, the new
     * device type and new call ID sit between callID and the disposition, and campaignID and one
     * more unsigned int follow it. The reads must keep this order.
     */
    public void unpack() {
        super.unpack();
        parseUInt();
        parseUShort();
        numCTIClients = parseUShort();
        // The named-variable and named-array counts go into inherited fields, so
        // getNumNamedVariables reports the header count, not how many tag-82 entries were parsed.
        numNamedVariables = parseUShort();
        numNamedArrays = parseUShort();
        callType = parseUShort();
        connectionDeviceType = parseUShort();
        callID = parseUInt();
        newConnectionDeviceType = parseUShort();
        newCallID = parseUInt();
        calledPartyDisposition = parseUShort();
        campaignID = parseUInt();
        // Discarded; it is read only so that the tag loop starts after it.
        parseUInt();
        // -1 is only a starting value; the first tag overwrites it before use.
        int fieldDataId = -1;
        while(hasMore()) {
            fieldDataId = parseUChar();

            // Tags 25, 47, 8 and 12 are read as strings, as in BeginCallEvent, while tags 46, 95
            // and 96 are handled only by this event. A repeated tag keeps its last value, and a
            // tag that never appears leaves its field null.
            switch (fieldDataId) {
                case 25: connectionDeviceID = parseString();
                    break;
                case 47: newConnectionDeviceID = parseString();
                    break;
                case 8: ani = parseString();
                    break;
                case 12: callerEnteredDigits = parseString();
                    break;
                case 46: callWrapupData = parseString();
                    break;
                case 95: customerPhoneNumber = parseString();
                    break;
                case 96: customerAccountNumber = parseString();
                    break;
                // Every tag not listed goes to checkForCallData. For example, tag 15 followed by
                // abc adds "CallVariable3=abc", and tag 82 adds a parsed named variable.
                default:
                    checkForCallData(fieldDataId);

            }
        }
    }


    public int getNumCTIClients() {
        return numCTIClients;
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


    public int getNewConnectionDeviceType() {
        return newConnectionDeviceType;
    }


    public long getNewCallID() {
        return newCallID;
    }


    public int getCalledPartyDisposition() {
        return calledPartyDisposition;
    }


    public long getCampaignID() {
        return campaignID;
    }


    public String getConnectionDeviceID() {
        return connectionDeviceID;
    }


    public String getNewConnectionDeviceID() {
        return newConnectionDeviceID;
    }


    public String getAni() {
        return ani;
    }


    public String getCallerEnteredDigits() {
        return callerEnteredDigits;
    }


    public String getCallWrapupData() {
        return callWrapupData;
    }


    public String getCustomerPhoneNumber() {
        return customerPhoneNumber;
    }


    public String getCustomerAccountNumber() {
        return customerAccountNumber;
    }


    /**
     * Prints the header line, then the fixed fields in read order, then the tagged strings, then
     * BaseCallDataEvent.log's EventCause line and one line per call variable.
     */
    public String log() {
        String logMsg = "**CALL_DATA_UPDATE_EVENT**";
        logMsg += '\n';
        logMsg += "NumCTIClients: ";
        logMsg += numCTIClients;
        logMsg += '\n';
        logMsg += "NumNamedVariables: ";
        logMsg += numNamedVariables;
        logMsg += '\n';
        logMsg += "NumNamedArrays: ";
        logMsg += numNamedArrays;
        logMsg += '\n';
        logMsg += "CallType: ";
        logMsg += callType;
        logMsg += '\n';
        logMsg += "ConnectionDeviceType: ";
        logMsg += connectionDeviceType;
        logMsg += '\n';
        logMsg += "CallID: ";
        logMsg += callID;
        logMsg += '\n';
        logMsg += "NewConnectionDeviceType: ";
        logMsg += newConnectionDeviceType;
        logMsg += '\n';
        logMsg += "NewCallID: ";
        logMsg += newCallID;
        logMsg += '\n';
        logMsg += "CalledPartyDisposition";
        logMsg += calledPartyDisposition;
        logMsg += '\n';
        logMsg += "CampaignID: ";
        logMsg += campaignID;
        logMsg += '\n';
        logMsg += "ConnectionDeviceID: ";
        logMsg += connectionDeviceID;
        logMsg += '\n';
        logMsg += "NewConnectionDeviceID: ";
        logMsg += newConnectionDeviceID;
        logMsg += '\n';
        logMsg += "ANI: ";
        logMsg += ani;
        logMsg += '\n';
        logMsg += "CallerEnteredDigits: ";
        logMsg += callerEnteredDigits;
        logMsg += '\n';
        logMsg += "CallWrapUpData: ";
        logMsg += callWrapupData;
        logMsg += '\n';
        logMsg += "CustomerPhoneNumber: ";
        logMsg += customerPhoneNumber;
        logMsg += '\n';
        logMsg += "CustomerAccountNumber: ";
        logMsg += customerAccountNumber;
        logMsg += '\n';
        logMsg += super.log();
        return logMsg;
    }

}

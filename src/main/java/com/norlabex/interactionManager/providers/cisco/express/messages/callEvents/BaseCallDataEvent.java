/*
 * Decodes the call data that several call events carry. A subclass's unpack reads its own tagged
 * fields and passes each tag it does not handle to checkForCallData. That method reads the value
 * and appends it to one of the lists here. The named-variable and named-array counts come from the
 * subclass's fixed header, not from these lists. log prints the call variables after the base
 * event text.
 */
package com.norlabex.interactionManager.providers.cisco.express.messages.callEvents;

import java.util.ArrayList;
import java.util.List;

public class BaseCallDataEvent extends BaseEvent {

    private List namedArray = new ArrayList();
    private List namedVariables = new ArrayList();
    private List callVariables = new ArrayList();
    /**
     * Set by a subclass's unpack from its header, so it can differ from the size of
     * namedVariables, which grows by one per tag 82.
     */
    protected int numNamedVariables;
    protected int numNamedArrays;

    public BaseCallDataEvent(byte[] message) {
        super(message);
    }


    /**
     * Tags 13 to 22 map in order to CallVariable1 to CallVariable10, so tag 13 followed by the
     * string abc adds "CallVariable1=abc". Each occurrence appends, so a repeated tag gives
     * repeated entries. A tag not listed reads nothing more here.
     */
    public void checkForCallData(int fieldDataId) {
        switch (fieldDataId) {
            case 82: namedVariables.add(parseNamedVar());
                break;
            case 83: namedArray.add(parseNamedArray());
                break;
            case 13: callVariables.add("CallVariable1=" + parseString());
                break;
            case 14: callVariables.add("CallVariable2=" + parseString());
                break;
            case 15: callVariables.add("CallVariable3=" + parseString());
                break;
            case 16: callVariables.add("CallVariable4=" + parseString());
                break;
            case 17: callVariables.add("CallVariable5=" + parseString());
                break;
            case 18: callVariables.add("CallVariable6=" + parseString());
                break;
            case 19: callVariables.add("CallVariable7=" + parseString());
                break;
            case 20: callVariables.add("CallVariable8=" + parseString());
                break;
            case 21: callVariables.add("CallVariable9=" + parseString());
                break;
            case 22: callVariables.add("CallVariable10=" + parseString());
                break;
        }
    }


    public final int getNumNamedVariables() {
        return numNamedVariables;
    }


    public final int getNumNamedArrays() {
        return numNamedArrays;
    }


    /**
     * Returns the list field itself, so entries a caller adds or removes also show up in log.
     */
    public List getCallVariables() {
        return callVariables;
    }


    public List getNamedVariables() {
        return namedVariables;
    }


    /**
     * Prints the base text, then a "Call Data:" line, then one line per call variable in arrival
     * order.
     */
    public String log() {
        StringBuilder logMsg = new StringBuilder();
        logMsg.append(super.log()).append("\nCall Data: \n");
        for (int i = 0; i < callVariables.size(); i++) {
            logMsg.append(callVariables.get(i)).append('\n');
        }
        return logMsg.toString();
    }
}

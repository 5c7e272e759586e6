package com.norlabex.interactionManager.providers.avaya.pcDialler.messages.events;

import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.AbstractAvayaPCMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.IAvayaPCVisitor;

import java.util.HashMap;
import java.util.Map;

/**
 * Decodes a call notification event whose data fields come in two forms. If the second field is a
 * call type token, the message is the first in a sequence and carries an operator and wait
 * message, the call type, and a notify field. Otherwise each field is a name,value pair collected
 * into a map. unmarshal reads the raw fields into tempDataFieldValues, and isFirstMessage inspects
 * that map and sets the initial flag. The subclass PreviewRecord reuses this flow by overriding
 * isFirstMessage.
 */
public class CallNotify extends AbstractAvayaPCMessage {	
	/**
	 * This is a regular expression for String.split, so the asterisk is escaped to match a literal
	 * '*'.
	 */
	private static final String WAIT_MSG_SEPARATOR = "\\*";
	private static final String KEY_VALUE_PAIR_SEPARATOR = ",";
	
	public static final String INBOUND_CALL_TOKEN = "INBOUND";
	public static final String OUTBOUND_CALL_TOKEN = "OUTBOUND";	
	
	private String opMessage;
	private String waitMessage;
	private String callType;	
	private String notifyFieldName;
	private String notifyFieldData;
	/**
	 * Filled only for messages that are not first in a sequence; for first messages it stays null.
	 */
	private Map<String, String> dataMessageFields;
	
	protected Map<Integer, String> tempDataFieldValues; //Not for general consumption. Only included for deriving extending classes
	/**
	 * Set as a side effect of isFirstMessage, so it reads false until unmarshal has processed a
	 * data message.
	 */
	private boolean isInitialCallNotify = false;
	
	public CallNotify(byte[] rawMessage) {
		super(rawMessage);
	}
	
	public void unmarshal() {		
		super.unmarshal();		
		// isDataMessage and isFirstMessage must run in this order, because isFirstMessage reads
		// tempDataFieldValues, which parseDataFields fills just before.
		if (isDataMessage()) {									
			tempDataFieldValues = parseDataFields();
			if (isFirstMessage()) {					
				// In a first message, index 0 holds operator*wait text, index 1 the call type, and
				// index 2 a name,value notify field.
				parseOpAndWaitMessage(tempDataFieldValues.get(0));
				callType = tempDataFieldValues.get(1);									
				parseNotifyFieldData(tempDataFieldValues.get(2));
			}			
			else {				
				createDataMessageFieldsMap(tempDataFieldValues);										
			}
		}
	}
	
	public String getOpMessage() {
		return this.opMessage;
	}
	
	public String getWaitMessage() {
		return this.waitMessage;
	}	
	
	/**
	 * Possible values are {@value #INBOUND_CALL_TOKEN} and {@value #OUTBOUND_CALL_TOKEN},
	 * or {@value PreviewRecord#PREVIEW_CALL_TOKEN} for preview records.
	 */
	public String getCallType() {
		return this.callType;
	}
	
	public String getNotifyFieldName() {
		return this.notifyFieldName;
	}
	
	public String getNotifyFieldData() {
		return this.notifyFieldData;
	}
	
	/**
	 * @return Map of the data fields in this message. The names of the data fields are the keys in the map.
	 */
	public Map<String, String> getDataFields() {
		return dataMessageFields;
	}
	
	public boolean isInitialMessageInSequence() {
		return this.isInitialCallNotify;
	}
	
	/**
	 * Reads every segment after the first two; for example, 5 segments give 3 entries keyed 0, 1
	 * and 2, and fewer than 3 segments give an empty map.
	 */
	private Map<Integer, String> parseDataFields() {
		Map<Integer, String> dataFieldValues = new HashMap<Integer, String>();
		int dataFieldsLeftToParse = getNumSegments() - 2; //two segments are not counted as data fields
		for(int i = 0; i < dataFieldsLeftToParse; i ++) {
			dataFieldValues.put(i, getNextSegmentFieldValue());
		}
		return dataFieldValues;
	}
	
	/**
	 * For example, "BALANCE,120" maps BALANCE to 120, and "FLAG" or "FLAG," maps FLAG to an empty
	 * string, because split without a limit drops trailing empty parts. A field with more than one
	 * comma matches neither case and is left out.
	 */
	private void createDataMessageFieldsMap(Map<Integer, String> dataFieldValues) {		
		dataMessageFields = new HashMap<String, String>();
		for(int i = 0; i < dataFieldValues.size(); i ++) {			
			String currentField = dataFieldValues.get(i);			
			String[] currentFieldSplit = currentField.split(KEY_VALUE_PAIR_SEPARATOR);
			if (currentFieldSplit.length == 1) { //token with no associated value
				dataMessageFields.put(currentFieldSplit[0], "");
			}
			else if (currentFieldSplit.length == 2) {
				dataMessageFields.put(currentFieldSplit[0], currentFieldSplit[1]);
			}
		}		
	}
	
	private void parseOpAndWaitMessage(String fieldData) {
		// For example, "Please hold*Wait 30s" gives an operator message of "Please hold" and a
		// wait message of "Wait 30s"; without a '*', the wait message stays null.
		String[] splitFieldData = fieldData.split(WAIT_MSG_SEPARATOR);
		opMessage = splitFieldData[0]; //first field is always the operator message
		if (splitFieldData.length > 1) { //may or may not contain a wait message
			waitMessage = splitFieldData[1];
		}
	}
	
	private void parseNotifyFieldData(String notifyField) {
		if (notifyField != null && notifyField.length() > 0) {
			// The limit of -1 keeps trailing empty parts, so "NAME," gives a name of NAME and data
			// of "", while "NAME" leaves the data null.
			String[] splitNotifyField = notifyField.split(KEY_VALUE_PAIR_SEPARATOR, -1);
			notifyFieldName = splitNotifyField[0];
			if (splitNotifyField.length > 1) { //may or may not contain a value
				notifyFieldData = splitNotifyField[1];
			}
		}
	}
	
	/**
	 * Protected so a subclass can recognise its own first-message token; it must run after
	 * tempDataFieldValues has been filled.
	 */
	protected boolean isFirstMessage() {
		String callType = tempDataFieldValues.get(1);
		if (callType != null) {
			isInitialCallNotify = callType.equals(INBOUND_CALL_TOKEN) || callType.equals(OUTBOUND_CALL_TOKEN);
			return isInitialCallNotify;
		}
		else return false;
	}		
	
	@Override
	public boolean accept(IAvayaPCVisitor operation) {
		return operation.handle(this);
	}
	
	/**
	 * Takes the operator message text before any '|' and returns the trimmed part after its first
	 * '-'. For example, "Acct - 4471|extra" gives "4471". It returns null when there is no
	 * operator message or no '-'.
	 */
	public String getCustomerNumber() {
		String opMsg = getOpMessage();
		if (opMsg != null) {
			String fieldInfo = opMsg;
			if (opMsg.contains("|")) {
				fieldInfo = opMsg.split("\\|")[0];
			}
			if (fieldInfo.contains("-")) {
				String number = fieldInfo.split("-")[1];
				return number.trim();
			}
		}
		return null;
	}

}

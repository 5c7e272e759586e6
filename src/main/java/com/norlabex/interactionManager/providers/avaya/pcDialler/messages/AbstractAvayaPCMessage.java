/*
 * Builds and parses dialler messages in one ByteBuffer: a fixed-width header of keyword, type,
 * client, process id, invoke id and segment count (20+1+20+6+4+4 = 55 bytes), then segments that
 * each start with byte 0x1E, ended by 0x03 or 0x17. Outbound use is constructor with keyword, then
 * marshal, addSegmentFieldValue per value, then finaliseMarshalling, after which getBytes returns
 * exactly the written bytes. Inbound use is the byte[] constructor, then unmarshal, then further
 * getNextSegmentFieldValue calls, all sharing the buffer's position as one read cursor. The return
 * value read by unmarshal drives the is...Message checks, and subclasses parse comma-separated
 * records with the protected create...Obj helpers.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.messages;

import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.IAvayaPCOperation;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Objects;

public abstract class AbstractAvayaPCMessage implements IAvayaPCInboundMessage,
		IAvayaPCOutboundMessage {

	private static final String SEGMENT_SEPERATOR = Character.toString((char) 0x001E);
	private static final String INCOMPLETE_MESSAGE_TERMINATOR = Character
			.toString((char) 0x0017);
	private static final String COMPLETE_MESSAGE_TERMINATOR = Character
			.toString((char) 0x0003);
	private static final String DATA_FIELD_SEPARATOR = ",";
	/**
	 * Header values are right-padded with this byte to their width; String.trim removes it again
	 * when the header is read back.
	 */
	private static final byte HEADER_PADDING_CHARACTER = (byte) 0x20;
	private static final int HEADER_KEYWORD_SIZE = 20;
	private static final int HEADER_TYPE_SIZE = 1;
	private static final int HEADER_CLIENT_SIZE = 20;
	private static final int HEADER_PROCESS_ID_SIZE = 6;
	private static final int HEADER_INVOKE_ID_SIZE = 4;
	private static final int HEADER_SEGMENTS_SIZE = 4;
	private static final String DEFAULT_CLIENT_VALUE = "Client";
	/**
	 * Inbound messages keep these defaults for client and process id, because unmarshalHeader
	 * reads those two header fields only to skip them.
	 */
	private static final String DEFAULT_PROCESS_ID_VALUE = "0";
	private static final String DEFAULT_INVOKE_ID_VALUE = "0";
		
	private String keyword;
	private String type;
	private String client = DEFAULT_CLIENT_VALUE;
	private String invokeId = DEFAULT_INVOKE_ID_VALUE;
	private String processId = DEFAULT_PROCESS_ID_VALUE;
	private int numSegments;
	private String returnValue;
	/**
	 * Single cursor for both directions: puts during marshalling and gets during parsing each
	 * advance its position, so calls must follow the order described for each direction.
	 */
	protected ByteBuffer message;
	
	@Override
	public boolean equals(Object other) {
		if (!(other instanceof AbstractAvayaPCMessage))
			return false;
		AbstractAvayaPCMessage otherMessage = (AbstractAvayaPCMessage) other;
		if (!keyword.equals(otherMessage.keyword))
			return false;	
		if (!type.equals(otherMessage.type))
			return false;
		if (numSegments != otherMessage.numSegments)
			return false;
		if (!client.equals(otherMessage.client))
			return false;
		if (!processId.equals(otherMessage.processId))
			return false;
		return true;		
	}

	@Override
	public int hashCode() {
		// uses the same fields as equals
		return Objects.hash(keyword, type, numSegments, client, processId);
	}

	public AbstractAvayaPCMessage(String keyword, String type, int numSegments) {
		this.keyword = keyword;
		this.type = type;
		this.numSegments = numSegments;
		// Sized from IAvayaPCOutboundMessage.MAX_MESSAGE_SIZE (1024); writing past that makes put
		// throw BufferOverflowException.
		this.message = ByteBuffer.allocate(IAvayaPCOutboundMessage.MAX_MESSAGE_SIZE);
	}
	
	public AbstractAvayaPCMessage(byte[] rawMessage) {
		this.message = ByteBuffer.allocate(rawMessage.length);
		this.message.put(rawMessage);
		// put leaves the position at the end, so it is reset here; without this the first header
		// read would underflow at once.
		this.message.position(0);
	}
	
	public byte[] getBytes() {
		// Before finaliseMarshalling this is the whole 1024-byte backing array, unwritten zero
		// bytes included.
		return this.message.array();
	}

	@Override
	public void marshal() {
		addHeaderField(keyword, HEADER_KEYWORD_SIZE);
		addHeaderField(type, HEADER_TYPE_SIZE);
		addHeaderField(client, HEADER_CLIENT_SIZE);
		addHeaderField(processId, HEADER_PROCESS_ID_SIZE);
		addHeaderField(invokeId, HEADER_INVOKE_ID_SIZE);
		addHeaderField(String.valueOf(numSegments), HEADER_SEGMENTS_SIZE);
	}
	
	@Override
	public void unmarshal() {
		unmarshalHeader();
		// the return value is the third segment field
		getNextSegmentFieldValue();
		getNextSegmentFieldValue();
		setReturnValue(getNextSegmentFieldValue());
	}
	
	@Override
	public void addSegmentFieldValue(String fieldValue) {
		// A null value writes no separator either, so numSegments set by the caller must count
		// only the non-null values.
		if (fieldValue != null) {
			this.message.put(getSegmentSeperator().getBytes());
			this.message.put(fieldValue.getBytes());
		}
	}
	
	/**
	 * Call last: the terminator is appended and the buffer is replaced by one exactly as long as
	 * what was written, whose position equals its capacity, so any later put overflows.
	 */
	public void finaliseMarshalling() {
		this.message.put(getCompleteTerminator().getBytes());
		compactMessage();
	}
	
	@Override
	public String getNextSegmentFieldValue() {
		// Returns null once the cursor is at the end, so callers can loop until null.
		if (!this.message.hasRemaining())
			return null;
		// Zero-filled and sized to everything left, so it can hold the longest possible value;
		// trim drops the unused zero bytes and any padding afterwards.
		byte[] segmentFieldValue = new byte[this.message.remaining()];
		try {
			int i = 0;
			byte currentByte = this.message.get();
			// The delimiter that ends the loop has already been consumed, so the next call starts
			// at the following value; e.g. remaining bytes "AB" 0x1E "C" return "AB" and then "C".
			while (!isSegmentOrTerminationToken(currentByte)) {			
				segmentFieldValue[i] = currentByte;
				currentByte = this.message.get();
				i++;
			}
		}
		catch (BufferUnderflowException e) {}
		return new String(segmentFieldValue).trim(); 
	}
	
	@Override
	public void setReturnValue(String returnValue) {
		this.returnValue = returnValue;
	}
	
	@Override
	public String getReturnValue() {
		return returnValue;
	}
	
	@Override
	public String getInvokeId() {
		return invokeId;
	}

	@Override
	public void setInvokeId(String invokeId) {
		this.invokeId = invokeId;
	}
	
	@Override
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	@Override
	public String getKeyword() {
		return this.keyword;
	}

	@Override
	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String getType() {
		return this.type;
	}
	
	@Override
	public void setNumSegments(int numSegments) {
		this.numSegments = numSegments;
	}

	@Override
	public int getNumSegments() {
		return this.numSegments;
	}
	
	@Override
	public boolean isDataMessage() {
		// Needs unmarshal first, since a null return value throws NullPointerException; e.g.
		// "M00001" is a data message whose first letter "M" is neither the error nor the status
		// mask.
		return getReturnValue().equals(AvayaPCConstants.MSG_CODE_DATA);
	}

	@Override
	public boolean isErrorMessage() {
		String firstCharacter = getReturnValueFirstChar();
		return firstCharacter.equals(AvayaPCConstants.MSG_CODE_ERROR_MASK);
	}
	
	@Override
	public boolean isStatusMessage() {
		String firstCharacter = getReturnValueFirstChar();
		// "S28833" passes this check and isPendingStatusMessage both.
		return firstCharacter.equals(AvayaPCConstants.MSG_CODE_STATUS_MASK);
	}
	
	@Override
	public boolean isPendingStatusMessage() {
		return getReturnValue().equals(AvayaPCConstants.MSG_CODE_PENDING);
	}
	
	@Override
	public boolean isCompleteMessage() {
		return getReturnValue().equals(AvayaPCConstants.MSG_CODE_COMPLETE);
	}
	
	private void compactMessage() {
		// Copies the first position bytes into a buffer of exactly that size so getBytes returns
		// no trailing zeros.
		ByteBuffer byteBuffer = ByteBuffer.allocate(this.message.position());
		byteBuffer.put(this.message.array(), 0, this.message.position());
		this.message = byteBuffer;
	}
	
	private void addHeaderField(String fieldValue, int fieldSize) {
		// There is no truncation: a value longer than fieldSize makes the padding size negative
		// and createPaddingBytes throws NegativeArraySizeException.
		byte[] fieldBytes = fieldValue.getBytes();
		this.message.put(fieldBytes);
		padHeaderField(fieldSize - fieldBytes.length);
	}
	
	private void padHeaderField(int paddingSize) {
		this.message.put(createPaddingBytes(paddingSize));
	}
	
	private byte[] createPaddingBytes(int paddingSize) {
		byte[] paddingBytes = new byte[paddingSize];
		for (int i = 0; i < paddingSize; i++)
			paddingBytes[i] = HEADER_PADDING_CHARACTER;
		return paddingBytes;
	}
	
	protected void unmarshalHeader() {
		// Reads the fields in the same order and widths marshal writes them; a segment count that
		// is blank or not numeric makes parseInt throw NumberFormatException.
		this.keyword = getHeaderFieldValue(HEADER_KEYWORD_SIZE);
		this.type = getHeaderFieldValue(HEADER_TYPE_SIZE);
		getHeaderFieldValue(HEADER_CLIENT_SIZE);
		getHeaderFieldValue(HEADER_PROCESS_ID_SIZE);
		invokeId = getHeaderFieldValue(HEADER_INVOKE_ID_SIZE);
		this.numSegments = Integer.parseInt(getHeaderFieldValue(HEADER_SEGMENTS_SIZE));
	}
	
	private String getHeaderFieldValue(int fieldSize) {
		byte[] tempValue = new byte[fieldSize];
		// Throws BufferUnderflowException when fewer than fieldSize bytes remain.
		this.message.get(tempValue, 0, fieldSize);	
		return new String(tempValue).trim();
	}
	
	private boolean isSegmentOrTerminationToken(byte currentByte) {
		return isSegmentToken(currentByte) || isTerminationToken(currentByte);
	}

	private boolean isSegmentToken(byte currentByte) {
		char tokenByte = (char) currentByte;
		return Character.toString(tokenByte).equals(getSegmentSeperator());
	}
	
	private boolean isTerminationToken(byte currentByte) {
		char tokenByte = (char) currentByte;
		return Character.toString(tokenByte).equals(getCompleteTerminator()) ||
				Character.toString(tokenByte).equals(getIncompleteTerminator());
	}
	
	private String getReturnValueFirstChar() {
		// An empty return value makes substring throw StringIndexOutOfBoundsException.
		return getReturnValue().substring(0, 1);
	}
	
	protected AvayaPCDataField createDataFieldObj(String rawDataField, Boolean reverserLengthType) {
		int fieldLength;
		String fieldType;
		// With the flag false "NAME,20,C,Smith" gives length 20 and type "C"; with it true the
		// record is expected as "NAME,C,20,Smith"; split drops trailing empty strings, so an empty
		// value such as "NAME,20,C," leaves no index 3 and throws ArrayIndexOutOfBoundsException.
		String[] dataFieldValues = rawDataField.split(getDataFieldSeparator());
		String fieldName = dataFieldValues[0];
		if (reverserLengthType) {
			fieldLength = Integer.parseInt(dataFieldValues[2]);
			fieldType = dataFieldValues[1];
		}
		else {
			fieldLength = Integer.parseInt(dataFieldValues[1]);
			fieldType = dataFieldValues[2];
		}
		String fieldValue = dataFieldValues[3];
		return new AvayaPCDataField(fieldName, fieldType, fieldLength, fieldValue);
	}
	
	protected AvayaPCJobField createJobFieldObj(String jobField) {
		// E.g. "O,job1,A" gives job type "O", name "job1" and status "A"; fewer than three parts
		// throws ArrayIndexOutOfBoundsException.
		String[] jobFieldValues = jobField.split(getDataFieldSeparator());
		String jobType = jobFieldValues[0];
		String jobName = jobFieldValues[1];
		String status = jobFieldValues[2];
		return new AvayaPCJobField(jobType, jobName, status);
	}
	
	protected AvayaPCKeyField createKeyFieldObj(String keyField) {
		String[] keyFieldValues = keyField.split(getDataFieldSeparator());
		// The first part must be an integer, otherwise NumberFormatException.
		int completionCode = Integer.parseInt(keyFieldValues[0]);
		String keyDescriptor = keyFieldValues[1];
		String scriptLabels = keyFieldValues[2];
		return new AvayaPCKeyField(completionCode, keyDescriptor, scriptLabels); 
	}
	
	public static String getSegmentSeperator() {
		return SEGMENT_SEPERATOR;
	}

	public static String getIncompleteTerminator() {
		return INCOMPLETE_MESSAGE_TERMINATOR;
	}
	
	public static String getCompleteTerminator() {
		return COMPLETE_MESSAGE_TERMINATOR;
	}
	
	public static String getDataFieldSeparator() {
		return DATA_FIELD_SEPARATOR;
	}
	
	public static String extractMessageName(byte[] rawMessage) {
		// Reads the keyword straight from raw bytes without building a message; input shorter than
		// 20 bytes makes arraycopy throw IndexOutOfBoundsException.
		byte[] tempValue = new byte[HEADER_KEYWORD_SIZE];
		System.arraycopy(rawMessage, 0, tempValue, 0, HEADER_KEYWORD_SIZE);
		return new String(tempValue).trim();
	}
	
	public static String createErrorMessage(AbstractAvayaPCMessage message, String errorText) {
		return "ERROR Received from Telephony Server: ["+message.getKeyword()+"] "+errorText;
	}	
	
	@Override
	public String toString() {
		return this.getClass().getName() + ": " + getReturnValue();
	}

	public boolean accept(IAvayaPCOperation operation) {
		// Hands this message to the operation and returns whatever its handle method decides.
		return operation.handle(this);
	}

	public String getClient() {
		return client;
	}

	public void setClient(String client) {
		this.client = client;
	}

	public String getProcessId() {
		return processId;
	}

	public void setProcessId(String processId) {
		this.processId = processId;
	}

}

/*
 * Operations for reading a received message: decode it, step through its segments, and classify it
 * by its return value.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.messages;

public interface IAvayaPCInboundMessage extends IAvayaPCMessage {
	public static final String MODE = "INBOUND";
	/**
	 * The byte[] constructor sizes the buffer to the received array, not to this value.
	 */
	public static final int MAX_MESSAGE_SIZE = 2048;
	/**
	 * Equals the sum of the header widths in AbstractAvayaPCMessage: 20+1+20+6+4+4.
	 */
	public static final int MAX_HEADER_SIZE = 55;
	
	public byte[] getBytes();
	public void unmarshal();
	public String getNextSegmentFieldValue();
	public void setReturnValue(String returnValue);
	public String getReturnValue();
	public boolean isDataMessage();
	public boolean isErrorMessage();
	public boolean isStatusMessage();
	public boolean isCompleteMessage();
	public boolean isPendingStatusMessage();
	public String getInvokeId();
}

/*
 * Operations for building a message to send: header values, marshalling and appending segment
 * values.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.messages;

public interface IAvayaPCOutboundMessage extends IAvayaPCMessage {	
	public static final String MODE = "OUTBOUND";
	/**
	 * AbstractAvayaPCMessage allocates its outbound buffer with this size, so header, segments and
	 * terminator together must fit in 1024 bytes.
	 */
	public static final int MAX_MESSAGE_SIZE = 1024;
	/**
	 * Same 55-byte total as the inbound header, since marshal and unmarshalHeader use one layout.
	 */
	public static final int MAX_HEADER_SIZE = 55;
	
	public byte[] getBytes();
	public void marshal();
	public void addSegmentFieldValue(String fieldValue);
	public void setKeyword(String keyword);
	public String getKeyword();
	public void setType(String type);
	public String getType();
	public void setNumSegments(int numSegments);
	public int getNumSegments();
	public void setInvokeId(String invokeId);
	public String getInvokeId();
}

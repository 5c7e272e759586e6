/*
 * Holds one delivered broker message as plain fields. The session's reader fills a new instance
 * from each MESSAGE frame, and getNextMessage copies it into the caller's own instance with fill.
 * The caller can therefore reuse one object for every read.
 */
package com.norlabex.api.broker;

import java.io.Serializable;

/**
 * A message the broker delivered to a session: a request or a one-way
 * message (an event) from another session. {@link IGtBrokerSession#getNextMessage}
 * fills it.
 */
public class GtBrokerMessage implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * A reply to this message must carry requestID back, addressed to the object fromOid.
	 */
	private int requestID;
	private int fromOid;
	private String fromClassName;
	private String toClassName;
	private String operationName;
	private int operationID;
	private boolean ascii;
	private boolean oneway;
	/**
	 * Starts empty, and setData turns null into an empty array, so getData never returns null.
	 */
	private byte[] data = new byte[0];

	/**
	 * Copies every value of another message into this one.
	 */
	public void fill(GtBrokerMessage other)
	{
		requestID = other.requestID;
		fromOid = other.fromOid;
		fromClassName = other.fromClassName;
		toClassName = other.toClassName;
		operationName = other.operationName;
		operationID = other.operationID;
		ascii = other.ascii;
		oneway = other.oneway;
		// The array is shared, not copied: changing its bytes through either message shows in
		// both.
		data = other.data;
	}

	public int getRequestID() { return requestID; }
	public void setRequestID(int requestID) { this.requestID = requestID; }
	public int getFromOid() { return fromOid; }
	public void setFromOid(int fromOid) { this.fromOid = fromOid; }
	public String getFromClassName() { return fromClassName; }
	public void setFromClassName(String fromClassName) { this.fromClassName = fromClassName; }
	public String getToClassName() { return toClassName; }
	public void setToClassName(String toClassName) { this.toClassName = toClassName; }
	public String getOperationName() { return operationName; }
	public void setOperationName(String operationName) { this.operationName = operationName; }
	public int getOperationID() { return operationID; }
	public void setOperationID(int operationID) { this.operationID = operationID; }
	public boolean isAscii() { return ascii; }
	public void setAscii(boolean ascii) { this.ascii = ascii; }
	public boolean isOneway() { return oneway; }
	public void setOneway(boolean oneway) { this.oneway = oneway; }
	public byte[] getData() { return data; }
	public void setData(byte[] data) { this.data = (data == null) ? new byte[0] : data; }
}

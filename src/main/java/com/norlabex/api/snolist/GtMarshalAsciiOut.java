package com.norlabex.api.snolist;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;

/**
 * An ASCII marshalling buffer: every value is written as text in a field
 * of a fixed width. Numbers are right aligned and padded with spaces,
 * strings and characters left aligned, booleans are "1" or "0".
 */
public class GtMarshalAsciiOut implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final StringBuilder text = new StringBuilder();

	/** The ID of the operation the buffer is sent to; travels beside the text */
	private int operationID = -1;

	public int getOperationID()
	{
		return operationID;
	}

	public void setOperationID(int operationID)
	{
		this.operationID = operationID;
	}

	public void writeInt(int value, int length) throws GtMarshalException
	{
		writeField(Integer.toString(value), length, true);
	}

	public void writeBoolean(boolean value, int length) throws GtMarshalException
	{
		writeField(value ? "1" : "0", length, true);
	}

	public void writeChar(char value, int length) throws GtMarshalException
	{
		writeField(String.valueOf(value), length, false);
	}

	public void writeFloat(float value, int length) throws GtMarshalException
	{
		writeField(Float.toString(value), length, true);
	}

	public void writeDouble(double value, int length) throws GtMarshalException
	{
		writeField(Double.toString(value), length, true);
	}

	/**
	 * Writes a string, truncated or padded to the field length.
	 */
	public void writeString(String value, int length) throws GtMarshalException
	{
		String s = (value == null) ? "" : value;
		writeField(s.length() > length ? s.substring(0, length) : s, length, false);
	}

	private void writeField(String value, int length, boolean number) throws GtMarshalException
	{
		if (length < 0)
		{
			throw new GtMarshalException("Invalid field length " + length);
		}
		if (value.length() > length)
		{
			throw new GtMarshalException("Value '" + value + "' does not fit in a field of length " + length);
		}
		StringBuilder pad = new StringBuilder();
		for (int i = value.length(); i < length; i++)
		{
			pad.append(' ');
		}
		text.append(number ? pad + value : value + pad);
	}

	/**
	 * @return the text written so far as bytes
	 */
	public byte[] buffer()
	{
		return text.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	@Override
	public String toString()
	{
		return text.toString();
	}
}

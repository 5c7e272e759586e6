package com.norlabex.api.snolist;

import com.norlabex.api.common.xdr.GtXDRException;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;

/**
 * A binary marshalling buffer that values are read from in the XDR form
 * {@link GtMarshalOutBuffer} writes.
 */
public class GtMarshalInBuffer implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final byte[] data;
	private int position = 0;

	public GtMarshalInBuffer(byte[] data)
	{
		this.data = (data == null) ? new byte[0] : data;
	}

	/**
	 * Reverses {@link GtMarshalOutBuffer#escapeNulls()}.
	 *
	 * @param escaped the escaped bytes
	 * @return a buffer over the original bytes
	 * @throws GtMarshalException if the bytes are not a valid escaped form
	 */
	public static GtMarshalInBuffer unescapeNulls(byte[] escaped) throws GtMarshalException
	{
		if (escaped == null)
		{
			throw new GtMarshalException("No data to unescape");
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream(escaped.length);
		for (int i = 0; i < escaped.length; i++)
		{
			byte b = escaped[i];
			if (b == 1)
			{
				if (i + 1 >= escaped.length || (escaped[i + 1] != 1 && escaped[i + 1] != 2))
				{
					throw new GtMarshalException("Invalid escape sequence at byte " + i);
				}
				out.write(escaped[++i] - 1);
			}
			else
			{
				out.write(b);
			}
		}
		return new GtMarshalInBuffer(out.toByteArray());
	}

	public int readInt() throws GtXDRException
	{
		if (position + 4 > data.length)
		{
			throw new GtXDRException("End of buffer reading an integer at byte " + position);
		}
		int value = ((data[position] & 0xFF) << 24) | ((data[position + 1] & 0xFF) << 16)
			| ((data[position + 2] & 0xFF) << 8) | (data[position + 3] & 0xFF);
		position += 4;
		return value;
	}

	public boolean readBoolean() throws GtXDRException
	{
		return readInt() != 0;
	}

	public char readChar() throws GtXDRException
	{
		return (char) readInt();
	}

	public float readFloat() throws GtXDRException
	{
		return Float.intBitsToFloat(readInt());
	}

	public double readDouble() throws GtXDRException
	{
		long high = readInt() & 0xFFFFFFFFL;
		long low = readInt() & 0xFFFFFFFFL;
		return Double.longBitsToDouble((high << 32) | low);
	}

	/**
	 * Reads a string; length -1 gives null.
	 */
	public String readString() throws GtXDRException
	{
		int length = readInt();
		if (length == -1)
		{
			return null;
		}
		int padded = length + (4 - length % 4) % 4;
		if (length < 0 || position + padded > data.length)
		{
			throw new GtXDRException("Invalid string length " + length + " at byte " + (position - 4));
		}
		String value = new String(data, position, length, StandardCharsets.UTF_8);
		position += padded;
		return value;
	}

	/**
	 * @return the bytes this buffer reads
	 */
	public byte[] buffer()
	{
		return data;
	}
}

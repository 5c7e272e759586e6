/*
 * Reads a text buffer as consecutive fixed width fields, each read moving one shared cursor
 * forward, so fields must be read in the order and widths they were written. Bytes are decoded as
 * ISO-8859-1, and null input reads as empty text.
 */
package com.norlabex.api.snolist;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;

/**
 * Reads the fixed width text fields that {@link GtMarshalAsciiOut} writes.
 */
public class GtMarshalAsciiIn implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String text;
	private int position = 0;

	public GtMarshalAsciiIn(byte[] data)
	{
		// ISO-8859-1 maps each byte to one character, so field widths in characters equal byte
		// counts.
		this.text = (data == null) ? "" : new String(data, StandardCharsets.ISO_8859_1);
	}

	public GtMarshalAsciiIn(String text)
	{
		this.text = (text == null) ? "" : text;
	}

	private String readField(int length) throws GtMarshalException
	{
		// A field running past the end throws without moving the cursor; at position 8, length 4
		// over 10 characters fails.
		if (length < 0 || position + length > text.length())
		{
			throw new GtMarshalException("Cannot read a field of length " + length + " at position " + position);
		}
		String value = text.substring(position, position + length);
		position += length;
		return value;
	}

	public int readInt(int length) throws GtMarshalException
	{
		// Trimming strips the left padding numbers carry, so "   42" gives 42.
		String field = readField(length).trim();
		try
		{
			return Integer.parseInt(field);
		}
		catch (NumberFormatException e)
		{
			throw new GtMarshalException("Not an integer: '" + field + "'", e);
		}
	}

	public boolean readBoolean(int length) throws GtMarshalException
	{
		String field = readField(length).trim();
		// Any other text, including a blank field, reads as false.
		return field.equals("1") || field.equalsIgnoreCase("true") || field.equalsIgnoreCase("T");
	}

	public char readChar(int length) throws GtMarshalException
	{
		// Not trimmed, so a width 4 field "a   " gives 'a'.
		String field = readField(length);
		if (field.length() == 0)
		{
			throw new GtMarshalException("Cannot read a character from an empty field");
		}
		return field.charAt(0);
	}

	public float readFloat(int length) throws GtMarshalException
	{
		return (float) readDouble(length);
	}

	public double readDouble(int length) throws GtMarshalException
	{
		String field = readField(length).trim();
		try
		{
			return Double.parseDouble(field);
		}
		catch (NumberFormatException e)
		{
			throw new GtMarshalException("Not a number: '" + field + "'", e);
		}
	}

	/**
	 * Reads a string field; the padding is kept, callers trim it.
	 */
	public String readString(int length) throws GtMarshalException
	{
		return readField(length);
	}
}

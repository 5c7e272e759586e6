package com.norlabex.common.cobol;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.StandardCharsets;
import java.nio.charset.UnsupportedCharsetException;

/**
 * An input stream of mixed text, read in a character encoding, and binary
 * data.
 */
public class MixedInputStream extends FilterInputStream
{
	private final Charset charset;

	/**
	 * @param encoding the text's encoding; null or "" for ISO-8859-1
	 */
	public MixedInputStream(InputStream in, String encoding) throws UnsupportedEncodingException
	{
		super(in);
		this.charset = charset(encoding);
	}

	static Charset charset(String encoding) throws UnsupportedEncodingException
	{
		if (encoding == null || encoding.length() == 0)
		{
			return StandardCharsets.ISO_8859_1;
		}
		try
		{
			return Charset.forName(encoding);
		}
		catch (IllegalCharsetNameException e)
		{
			throw new UnsupportedEncodingException(encoding);
		}
		catch (UnsupportedCharsetException e)
		{
			throw new UnsupportedEncodingException(encoding);
		}
	}

	/**
	 * Reads exactly length bytes.
	 */
	public byte[] readBytes(int length) throws IOException
	{
		byte[] bytes = new byte[length];
		int done = 0;
		while (done < length)
		{
			int n = in.read(bytes, done, length - done);
			if (n < 0)
			{
				throw new EOFException("Copybook data ends " + (length - done) + " bytes early");
			}
			done += n;
		}
		return bytes;
	}

	/**
	 * Reads text held in length bytes.
	 */
	public String readString(int length) throws IOException
	{
		return new String(readBytes(length), charset);
	}

	public Charset getCharset()
	{
		return charset;
	}
}

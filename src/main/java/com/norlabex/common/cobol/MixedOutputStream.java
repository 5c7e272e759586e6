package com.norlabex.common.cobol;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;

/**
 * An output stream of mixed text, written in a character encoding, and
 * binary data.
 */
public class MixedOutputStream extends FilterOutputStream
{
	private final Charset charset;

	/**
	 * @param encoding the text's encoding; null or "" for ISO-8859-1
	 */
	public MixedOutputStream(OutputStream out, String encoding) throws UnsupportedEncodingException
	{
		super(out);
		this.charset = MixedInputStream.charset(encoding);
	}

	public void writeString(String text) throws IOException
	{
		out.write(text.getBytes(charset));
	}

	public void writeBytes(byte[] bytes) throws IOException
	{
		out.write(bytes);
	}

	public Charset getCharset()
	{
		return charset;
	}
}

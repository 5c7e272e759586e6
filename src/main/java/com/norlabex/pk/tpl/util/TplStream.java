/*
 * Line-oriented text stream opened for either reading or writing, fixed by the constructor used.
 * Calling the other direction throws IllegalStateException. The newLine flag makes readLine append
 * the platform line separator to each line and makes writeLine end each string with a newline.
 * close closes whichever side is open and marks the stream closed.
 */
package com.norlabex.pk.tpl.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

public class TplStream
{
	public static final int ERROR = -1; 
	public static final int EOF = 0;
	public static final int SUCCESS = 1;
	
	private BufferedReader m_reader = null;
	private BufferedWriter m_writer = null;
	private boolean m_newLine;
	private boolean closed = false;
	
	public TplStream(Reader reader, boolean newLine)
	{
		m_reader = new BufferedReader(reader);
		m_newLine = newLine;
	}
	
	public TplStream(Writer writer, boolean newLine)
	{
		m_writer = new BufferedWriter(writer); 
		m_newLine = newLine;
	}
	
	public boolean getNewLine() {return m_newLine;}
	
	public String readLine() throws IOException
	{
		if (m_reader == null)
		{
			throw new IllegalStateException("Cannot read from stream opened in write mode");
		}
		String line = m_reader.readLine();
		// A null line signals end of input and is returned without a separator.
		if (line != null && m_newLine)
		{
			line = line + System.getProperty("line.separator");
		}
		return line;
	}
	
	public void writeLine(String string) throws IOException
	{
		if (m_writer == null) 
		{
			throw new IllegalStateException("Cannot write to stream opened in read mode");
		}
		m_writer.write(string, 0, string.length());
		if (m_newLine)
		{
			m_writer.newLine();
		}
		// The writer is flushed on every call, so each line reaches the underlying writer at once.
		m_writer.flush();
	}
	
	public void close() throws IOException
	{
		if (m_reader != null)
		{
			m_reader.close();
		}
		if (m_writer != null)
		{
			m_writer.close();
		}
		closed = true;
	}

	public boolean isClosed()
	{
		return closed;
	}
}

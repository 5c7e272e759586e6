/*
 * Reads messages from the input stream on its own thread until the processor reports a failed
 * read. Shutdown then happens in two steps: the request handler is terminated first, and then the
 * processor.
 */
package com.norlabex.win.v6;

import java.io.InputStream;

public class V6SocketReaderThread extends Thread
{

	private IMessageProcessor	m_processor;
	private InputStream				m_inputStream;
	private IThreadedMessageHandler	m_handler;

	public V6SocketReaderThread(IMessageProcessor in_processor, InputStream in_stream, IThreadedMessageHandler in_handler)
	{
		super("V6SocketReaderThread");

		m_processor = in_processor;
		m_inputStream = in_stream;
		m_handler = in_handler;
	}

	public void run()
	{
		mainLoop();
		m_processor.terminateProcessor();
	}

	/**	Main execution loop...
	*/
	protected void mainLoop()
	{
		while( m_processor.readAndProcessMessage(m_inputStream,m_handler) )
			;

		m_handler.terminate();

	} // mainLoop()

} // class V6SocketReaderThread

package com.norlabex.win.v6;

import com.norlabex.common.kdi.ObjectQueue;

/**
 * Handles incoming requests one at a time, in arrival order, on its own thread. This keeps the
 * reader free to deliver responses that a handler may be waiting for.
 */
public class V6SocketRequestProcessingThread extends Thread implements IThreadedMessageHandler
{

	private final V6ToV7CallsHandler	m_handler;
	private final ObjectQueue			m_queue = new ObjectQueue(true);

	public V6SocketRequestProcessingThread(IV6ToV7Methods in_methods,IMessageWriter in_writer)
	{
		super("V6SocketRequestProcessingThread");
		m_handler = new V6ToV7CallsHandler(in_methods,in_writer);
	}

	/**	Used to pass each message as it arrives to the processing thead so that this
	*	can handle them in turn.
	*
	*	This is called by the thread reading messages from the socket.
	*/
	public void handleMessage(Message in_message)
	{
		queueMessage(in_message);
	} // handleMessage(Message)


	private void queueMessage(Message in_message)
	{
		m_queue.put(in_message);
	} // queueMessage(Message)

	/**	Main execution loop...
	*/
	public void run()
	{
		Message message;
		// The loop ends on a null or a TerminationMessage, and the termination message itself is
		// never handled.
		do
		{
			message = getMessage();
			if ( isValidMessage(message) )
				m_handler.handleMessage( message );

		}while( isValidMessage(message) );

	} // run()


	private Message getMessage()
	{
		return (Message) m_queue.get();
	} // getMessage()


	static class TerminationMessage extends Message
	{
	}


	private boolean isValidMessage(Message in_message)
	{
		return ( in_message != null ) && !(in_message instanceof TerminationMessage);
	} // isValidMessage( Message)


    /**	Writes the termination message to the queue causeing the thread handler to exit.
    */
	public void terminate()
	{
		// Ends run() once this message is taken from the queue.
		m_queue.put( new TerminationMessage() );
	}


} // class V6SocketRequestProcessingThread

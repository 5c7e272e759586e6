package com.norlabex.interactionManager.init;

import com.norlabex.interactionManager.ChannelProvider;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import javax.net.SocketFactory;

public abstract class AbstractChannelProviderConnection implements IChannelProviderConnection {

	private static final long serialVersionUID = 3687345594142891261L;
	private ChannelProvider channelProvider;
	private SocketFactory socketFactory;
	private Socket socket;
	private List<IChannelProviderEventListener> eventListenerList = new ArrayList<IChannelProviderEventListener>();
	private InputStream rawInStream;
	private OutputStream rawOutStream;
	private String host;
	private int port;

	public AbstractChannelProviderConnection(SocketFactory socketFactory, ChannelProvider channelProvider, String host,
			String port) {
		this.socketFactory = socketFactory;
		this.channelProvider = channelProvider;
		this.host = host;

		try {
			// A null or non-numeric port leaves port at 0, and initialize then connects with that
			// value.
			this.port = Integer.parseInt(port);
		} catch (NumberFormatException e) {
			// Ignore exc - port set to 0
		}
	}

	public void initialize() {
		channelProvider.addInfoLogMessage("Initialising connection to host [" + host + "] on port [" + port + "]");

		try {
			// Failures here are only logged. The socket and streams stay null, and isConnected
			// then reports false.
			socket = socketFactory.createSocket(host, port);

			rawInStream = socket.getInputStream();
			rawOutStream = socket.getOutputStream();
		} catch (UnknownHostException e) {
			channelProvider.addErrorLogMessage("Unknown host exception [" + e.getMessage() + "]");
		} catch (IOException e) {
			channelProvider.addErrorLogMessage("IOException [" + e.getMessage() + "]");
		}
	}

	/**
	 * This method will marshal the message and then send the message
	 * via the output stream.
	 * @param message The message to be sent.
	 */
	public void sendMessage(IChannelMessage message) {
		// Prepare the message byte array
		message.marshal();

		// Send the message
		sendMsg(message.getBytes());
	}

	/**
	 * Synchronized so the bytes of two messages sent from different threads cannot interleave on
	 * the stream.
	 */
	public synchronized void sendMsg(byte[] msg) {
		// new String(msg) decodes with the platform default charset, for logging only.
		channelProvider.addDebugLogMessage("Client >> " + new String(msg));
		try {
			rawOutStream.write(msg);
		} catch (Exception e) {
			channelProvider
					.addErrorLogMessage("Error sending message [" + new String(msg) + "] [" + e.getMessage() + "]");
		}
	}

	public void close() {
		// Listeners are dropped first so that nothing is notified while the connection closes.
		// Each close below is tried even if an earlier one fails; one never opened is skipped.
		unregisterAllEventListeners();

		boolean failedToClose = false;
		// Close input stream
		try {
			if (rawInStream != null) {
				rawInStream.close();
			}
		} catch (IOException e) {
			failedToClose = true;

			channelProvider.addErrorLogMessage("Error closing the input stream [" + e.getMessage() + "]");
		}

		// Close output stream
		try {
			if (rawOutStream != null) {
				rawOutStream.close();
			}
		} catch (IOException e) {
			failedToClose = true;

			channelProvider.addErrorLogMessage("Error closing the output stream [" + e.getMessage() + "]");
		}

		// Close socket
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			failedToClose = true;

			channelProvider.addErrorLogMessage("Error closing the socket [" + e.getMessage() + "]");
		}

		// Called once, however many of the three closes failed.
		if (failedToClose) {
			handleShutdownFailure("Error closing the connection to the dialler server");
		}
	}

	public abstract void handleShutdownFailure(String reason);

	public boolean isConnected() {
		if (socket != null) {
			// Socket.isConnected stays true after the socket is closed, so this reports whether a
			// connection was ever made, not whether it is still open.
			return socket.isConnected();
		} else {
			return false;
		}
	}

	public void setHost(String newHost) {
		this.host = newHost;
	}

	public String getHost() {
		return this.host;
	}

	public void setPort(int newPort) {
		this.port = newPort;
	}

	public int getPort() {
		return this.port;
	}

	/**
	 * @return the input stream used to read data from the connection
	 */
	public InputStream getInputStream() {
		return rawInStream;
	}

	/**
	 * @return the channel provider that this connection is associated with
	 */
	public ChannelProvider getChannelProvider() {
		return channelProvider;
	}

	/**
	 * @return the list of event listeners receiving message events from this connection
	 */
	public List<IChannelProviderEventListener> getRegisteredEventListeners() {
		// Returns the live list, not a copy, so changes made through it alter the registrations.
		return eventListenerList;
	}

	/**
	 * Registers the specified event listener so it will receive message events from this connection.
	 *
	 * @param eventListener The event listener to add
	 */
	public void registerEventListener(IChannelProviderEventListener eventListener) {
		// Duplicates are not checked. A listener registered twice is called twice, and one
		// unregister removes only the first entry.
		eventListenerList.add(eventListener);
	}

	/**
	 * Unregisters the specified event listener so it will no longer receive
	 * message events from this connection.
	 *
	 * @param eventListener The event listener to remove
	 */
	public void unregisterEventListener(IChannelProviderEventListener eventListener) {
		eventListenerList.remove(eventListener);
	}

	/**
	 * Unregisters all event listeners for message events from this connection.
	 */
	public void unregisterAllEventListeners() {
		eventListenerList.clear();
	}

	/**
	 * Notifies listeners of a new ChannelMessage object being retrieved.
	 *
	 * @param message
	 *            The <CODE>ChannelMessage</CODE> object that has arrived
	 */
	public synchronized void notifyListenersOfNewMessage(IChannelMessage message) {
		// Clone the provider list so we can run our op over it without running into concurrent mod exceptions
		List clonedEventListers = cloneList(eventListenerList);
		IChannelProviderEventListener eventListener;

		// Listeners are tried in registration order. Dispatch stops at the first listener that
		// accepts the message and returns true from onMessageReceived, so earlier listeners take
		// priority.
		for (int i = 0; i < clonedEventListers.size(); i++) {
			eventListener = (IChannelProviderEventListener) clonedEventListers.get(i);
			if (eventListener.shouldProcessMessage(message) && eventListener.onMessageReceived(message)) {
				// The message was processed by this listener
				break;
			}
		}
	}

	/**
	 * Notifies listeners of a failure to connect to the server
	 */
	public synchronized void notifyListenersOfConnectionFailed() {
		// Clone the provider list so we can run our op over it without running into concurrent mod exceptions
		List clonedEventListers = cloneList(eventListenerList);
		IChannelProviderEventListener eventListener;

		for (int i = 0; i < clonedEventListers.size(); i++) {
			eventListener = (IChannelProviderEventListener) clonedEventListers.get(i);
			// Unlike message dispatch, every listener is notified and none can stop the loop.
			eventListener.onConnectionFailed();
		}
	}

	/**
	 * Takes a clone of the supplied list and returns the clone
	 * @param eventListenerList The list to clone
	 * @return A clone of the supplied list
	 */
	private List<IChannelProviderEventListener> cloneList(List<IChannelProviderEventListener> eventListenerList) {
		// Shallow copy holding the same listener objects. Only the list itself is independent.
		List clonedList = new ArrayList();

		for (int i = 0; i < eventListenerList.size(); i++) {
			clonedList.add(eventListenerList.get(i));
		}

		return clonedList;
	}
}

/*
 * Reads the adapter's byte stream one byte at a time on its own thread and splits it into messages
 * at the complete terminator. Each message, trimmed to its length, goes to the inbound message
 * factory and then to the connection's listeners. End of stream or a read error reports connection
 * failure to the listeners and closes the connection.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler;

import com.norlabex.interactionManager.init.AbstractChannelProvider;
import com.norlabex.interactionManager.init.AbstractChannelProviderEventSink;
import com.norlabex.interactionManager.init.IChannelProviderConnection;
import com.norlabex.interactionManager.providers.avaya.pcDialler.exceptions.MalformedMessageException;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.AbstractAvayaPCMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.IAvayaPCMessage;

import java.io.IOException;
import java.io.InputStream;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class AvayaPCEventSink extends AbstractChannelProviderEventSink {
	
	public AvayaPCEventSink(IChannelProviderConnection cpConnection,	AbstractChannelProvider channelProvider, InputStream inputStream) {
		super(cpConnection, channelProvider, inputStream);
	}

	public void run() {
		// A message builds up in a 2048-byte buffer. A longer one overflows, is logged in
		// truncated form and dropped with the rest of it up to its terminator, and reading
		// resumes with a fresh buffer.
		ByteBuffer rawMessage = setEmptyRawMessage();
		// True after an overflow until the oversized message's terminator is read; bytes seen
		// meanwhile, that terminator included, are dropped.
		boolean discarding = false;
		
		while (isAlive()) {
			byte next = 0;
			try {
				int nextValue = readNextByte();
				
				if (nextValue == -1) {
					handleSocketClosure("Socket closed unexpectedly, notifying registered listeners");
					continue;
				}
				
				// Narrowed only after the -1 check, since data byte 255 also becomes -1 as a byte.
				next = (byte) nextValue;
				if (discarding) {
					discarding = !isCompleteTerminator(byteToAsciiString(next));
					continue;
				}
				rawMessage.put(next);
				
				if (isCompleteTerminator(byteToAsciiString(next))) {
					
					rawMessage = compactMessage(rawMessage);
					
					getChannelProvider().addDebugLogMessage("Server << " + new String(rawMessage.array()));

					notifyListeners(rawMessage);
					
					rawMessage = setEmptyRawMessage();
				}
			} catch (IOException e) {
				handleSocketClosure(e.getMessage());
			} catch (BufferOverflowException e) {
				getChannelProvider().addErrorLogMessage("Buffer Overflow Occurred: Limit of "+ rawMessage.capacity() + " exceeded.");
				getChannelProvider().addErrorLogMessage("Buffer truncated at [" + new String(rawMessage.array()) + "...]");
				rawMessage = setEmptyRawMessage();
				// The byte that overflowed is lost. If it was the terminator, the message is
				// already over and nothing is discarded. E.g. with 2048 bytes buffered, a 2049th
				// byte that is not the terminator starts discarding.
				discarding = !isCompleteTerminator(byteToAsciiString(next));
			}
		}
	}
	
	private ByteBuffer compactMessage(ByteBuffer rawMessage) {
		// Copies exactly position() bytes, e.g. a 37-byte message gives a 37-byte array, so
		// array() carries none of the unused tail.
		ByteBuffer compactMessage = ByteBuffer.allocate(rawMessage.position());
		compactMessage.put(rawMessage.array(), 0, rawMessage.position());
		return compactMessage;
	}

	private void notifyListeners(ByteBuffer rawMessage) {
		try {
			IAvayaPCMessage message = AvayaPCInboundMessageFactory.createMessage(rawMessage.array());
			getConnection().notifyListenersOfNewMessage(message);
		} catch (MalformedMessageException e) {
			// A malformed message is only printed and dropped; reading continues with the next
			// one.
			e.printStackTrace();
		}
	}

	private String byteToAsciiString(byte rawByte) {
		return Character.toString((char)rawByte);
	}
	
	private int readNextByte() throws IOException, BufferOverflowException {
		return getInputStream().read();
	}
	
	private boolean isCompleteTerminator(String nextByte) {
		return nextByte.equals(AbstractAvayaPCMessage.getCompleteTerminator());
	}
	
	private ByteBuffer setEmptyRawMessage() {
		return ByteBuffer.allocate(2048);
	}
	
	/**
	 * On an AvayaPCConnection, closing the connection also calls shutDown on this sink.
	 */
	private void handleSocketClosure(String errorMessage) {
		getChannelProvider().addErrorLogMessage("IOException [" + errorMessage + "]");
		getConnection().notifyListenersOfConnectionFailed();
		getConnection().close();
	}

}

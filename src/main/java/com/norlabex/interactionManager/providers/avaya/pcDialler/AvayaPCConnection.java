/*
 * Socket connection to the Avaya PC dialler adapter. Outbound messages are written as raw bytes.
 * Once initialize() has connected, an AvayaPCEventSink reads the input stream on its own thread.
 * close() shuts the sink down along with the socket.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler;

import com.norlabex.interactionManager.init.AbstractChannelProviderConnection;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.IAvayaPCOutboundMessage;

import javax.net.SocketFactory;

public class AvayaPCConnection extends AbstractChannelProviderConnection {
	
	private static final long serialVersionUID = -554355579149809499L;
	private AvayaPCEventSink eventSink;
	private Thread eventThread;
	
	public AvayaPCConnection(SocketFactory socketFactory, IAvayaPCChannelProvider channelProvider, String adapterHost, String adapterPort) {
		super(socketFactory, channelProvider, adapterHost, adapterPort);
	}

	public void sendMsg(IAvayaPCOutboundMessage message) {
		super.sendMsg(message.getBytes());
	}
	
	public void initialize() {
		super.initialize();

		// No sink or thread is created when the connection fails, so getEventSink() then returns
		// null.
		if(isConnected()) {
			eventSink = new AvayaPCEventSink(this, getChannelProvider(), getInputStream());
			startEventSinkThread();
		}
	}
	
	public AvayaPCEventSink getEventSink() {
		return this.eventSink;
	}
	
	public void close() {
		super.close();
		if(eventSink != null) {
			eventSink.shutDown();
		}
	}
	
	/**
	 * The constructor accepts any IAvayaPCChannelProvider, but this cast requires the concrete
	 * AvayaPCChannelProvider.
	 */
	public AvayaPCChannelProvider getChannelProvider() {
		return (AvayaPCChannelProvider) super.getChannelProvider();
	}
	
	public void handleShutdownFailure(String errorMessage) {
		getChannelProvider().handleShutdownFailure(errorMessage);
	}
	
	private void startEventSinkThread() {
		eventThread = new Thread(eventSink);
		eventThread.start();
		
	}	

}

/*
 * Builds batch URLs with the https scheme and the same acceptor path as StatefulURLCreator. The
 * constructor sets the inherited fields directly.
 */
package com.norlabex.services.batchStarter;

public class SecureURLCreator extends URLCreator {

	private static final String HTTPS_PROTOCOL = "https://";

	public SecureURLCreator(String host, String port, String initialProcess) {
		this.host = host;
		this.port = port;
		this.initialProcess = initialProcess;
	}
	
	@Override
	protected String getProtocol() {		
		return HTTPS_PROTOCOL;
	}
	
	@Override
	protected String getAcceptorPath() {		
		return GT_CONNECT_BATCH_STATEFUL_ACCEPTOR;
	}
	
}

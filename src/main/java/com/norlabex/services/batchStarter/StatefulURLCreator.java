/*
 * Builds batch URLs with the http scheme and the /GTConnect/BatchAcceptor path. BatchStarter.main
 * also uses this creator.
 */
package com.norlabex.services.batchStarter;

public class StatefulURLCreator extends URLCreator {
	
	public StatefulURLCreator(String host, String port, String initialProcess) {
		this.host = host;
		this.port = port;
		this.initialProcess = initialProcess;
	}
	
	@Override
	protected String getProtocol() {		
		return HTTP_PROTOCOL;
	}
	
	@Override
	protected String getAcceptorPath() {		
		return GT_CONNECT_BATCH_STATEFUL_ACCEPTOR;
	}
	
}

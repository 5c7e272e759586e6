/*
 * Builds batch URLs with the http scheme and the /GTConnect/StatelessBatchAcceptor path, which
 * only this subclass uses. The constructor fills the inherited host, port and initial process.
 */
package com.norlabex.services.batchStarter;

public class StatelessURLCreator extends URLCreator {
	
	private static final String GT_CONNECT_BATCH_STATELESS_ACCEPTOR = "/GTConnect/StatelessBatchAcceptor";	

	public StatelessURLCreator(String host, String port, String initialProcess) {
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
		return GT_CONNECT_BATCH_STATELESS_ACCEPTOR;
	}
	
}

package com.norlabex.common.util.sslServerSocket;

import java.net.ServerSocket;

/**
 * Makes the SSL server sockets of the Windows client acceptor.
 */
public interface ISSLServerSocket {

	/** @return the socket bound to the port, or null when it cannot be bound. */
	ServerSocket createSSLServerSocket(int port, int backlog);

	/** @return a socket bound to the first port of the list that can be bound, or null. */
	ServerSocket createSSLServerSocket(int[] ports, int backlog);
}

/*
 * Opens SSL server sockets with the JVM's default SSLServerSocketFactory; a port that can't be
 * bound is logged as a warning on the general log and gives null.
 */
package com.norlabex.common.util.sslServerSocket;

import com.norlabex.common.util.logging.ShipsLog;
import java.io.IOException;
import java.net.ServerSocket;
import javax.net.ssl.SSLServerSocketFactory;

/**
 * SSL server sockets from the default JSSE provider of the JVM.
 */
public class SunSSLImpl implements ISSLServerSocket {

	public ServerSocket createSSLServerSocket(int port, int backlog) {
		try {
			return SSLServerSocketFactory.getDefault().createServerSocket(port, backlog);
		} catch (IOException e) {
			ShipsLog.out.asWarning("Cannot bind SSL port " + port + ": " + e.getMessage());
			return null;
		}
	}

	public ServerSocket createSSLServerSocket(int[] ports, int backlog) {
		// Ports are tried in list order and the first bound socket is returned; a null or empty
		// list gives null.
		for (int i = 0; ports != null && i < ports.length; i++) {
			ServerSocket socket = createSSLServerSocket(ports[i], backlog);
			if (socket != null) {
				return socket;
			}
		}
		return null;
	}
}

/*
 * Immutable, serializable host and port pair whose toString gives "host:port", e.g. host
 * "localhost" and port 8080 give "localhost:8080".
 */
package com.norlabex.common.util;

import java.io.Serializable;

/**
 * A host name and port.
 */
public class HostPort implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String host;

	private final int portNumber;

	public HostPort(String host, int portNumber) {
		this.host = host;
		this.portNumber = portNumber;
	}

	public String getHost() {
		return host;
	}

	public int getPortNumber() {
		return portNumber;
	}

	public String toString() {
		return host + ":" + portNumber;
	}
}

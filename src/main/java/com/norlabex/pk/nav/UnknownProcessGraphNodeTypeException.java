package com.norlabex.pk.nav;

/**
 * Thrown when a process graph node of an unknown type is encountered.
 */
public class UnknownProcessGraphNodeTypeException extends Exception {
	/**
	 * A fixed serialVersionUID keeps the serialized form compatible across recompiles.
	 */
	private static final long serialVersionUID = -4828435782372024768L;
}

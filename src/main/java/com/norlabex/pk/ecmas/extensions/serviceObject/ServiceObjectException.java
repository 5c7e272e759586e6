/*
 * Checked exception for service object failures, optionally carrying a reason and an underlying
 * cause.
 */
package com.norlabex.pk.ecmas.extensions.serviceObject;

public class ServiceObjectException extends Exception {
	private static final long serialVersionUID = 6780617389995167983L;
	
	public ServiceObjectException() {
		super();
	}
	
	public ServiceObjectException(String reason) {
		super(reason);
	}
	
	public ServiceObjectException(String reason, Throwable cause) {
		super(reason, cause);
	}

}

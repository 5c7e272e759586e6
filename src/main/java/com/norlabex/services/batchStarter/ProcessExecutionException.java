/*
 * Checked exception with only the default constructor and a serial version id.
 */
package com.norlabex.services.batchStarter;

public class ProcessExecutionException extends Exception {

	private static final long serialVersionUID = 7195603794507953119L;

}

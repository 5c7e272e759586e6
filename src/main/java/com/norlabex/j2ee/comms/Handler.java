/*
 * Abstract serializable base declaring request and release operations, each with a no-argument
 * form and a key/value form.
 */
package com.norlabex.j2ee.comms;

import java.io.Serializable;

public abstract class Handler implements Serializable {

	private static final long serialVersionUID = -3851928310913535351L;

	public abstract String request();

	public abstract String request(String key, String value);

	public abstract boolean release();

	public abstract boolean release(String key, String value);
}

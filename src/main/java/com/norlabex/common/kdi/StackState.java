/*
 * Describes one stack frame with three strings (type, function name and URL) that are fixed at
 * construction and are Serializable.
 */
package com.norlabex.common.kdi;

import java.io.Serializable;

/**
 * One frame of a session's script stack as the debugger shows it.
 */
public class StackState implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String type;

	private final String functionName;

	private final String url;

	public StackState(String type, String functionName, String url) {
		this.type = type;
		this.functionName = functionName;
		this.url = url;
	}

	public String getType() {
		return type;
	}

	public String getFunctionName() {
		return functionName;
	}

	public String getUrl() {
		return url;
	}

	public String toString() {
		// For example, type "function", name "init" and url "a.js" print as "function init
		// (a.js)"; a null part prints as "null".
		return type + " " + functionName + " (" + url + ")";
	}
}

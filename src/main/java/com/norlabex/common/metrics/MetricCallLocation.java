package com.norlabex.common.metrics;

import java.io.Serializable;

/**
 * The script function and line a metric was logged from.
 */
public class MetricCallLocation implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String functionName;

	private final int lineNumber;

	public MetricCallLocation(String functionName, int lineNumber) {
		this.functionName = functionName;
		this.lineNumber = lineNumber;
	}

	public String getFunctionName() {
		return functionName;
	}

	public int getLineNumber() {
		return lineNumber;
	}

	/**
	 * A null function name prints as null:12.
	 */
	public String toString() {
		return functionName + ":" + lineNumber;
	}
}

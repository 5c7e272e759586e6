package com.norlabex.common.metrics;

/**
 * A metric provider cannot be made or used.
 */
public class MetricProviderException extends Exception {

	private static final long serialVersionUID = 1L;

	public MetricProviderException(String message) {
		super(message);
	}

	public MetricProviderException(String message, Throwable cause) {
		super(message, cause);
	}
}

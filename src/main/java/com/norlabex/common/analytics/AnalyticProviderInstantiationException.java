package com.norlabex.common.analytics;

/**
 * An analytic provider cannot read its metric file.
 */
public class AnalyticProviderInstantiationException extends Exception {

	private static final long serialVersionUID = 1L;

	public AnalyticProviderInstantiationException(String message, Throwable cause) {
		super(message, cause);
	}
}

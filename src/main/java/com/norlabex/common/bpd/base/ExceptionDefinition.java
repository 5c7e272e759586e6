/*
 * Describes an exception object type; the hashes name the script methods that report the cause,
 * error code, error message and stack trace.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>ExceptionDefinition</code> of the business process model.
 */
public class ExceptionDefinition extends com.norlabex.common.bpd.implementation.ObjectDefinition
{
	public static final int esIMgetCauseMessageHash = "getCauseMessage".hashCode();
	public static final int esIMgetCauseTypeHash = "getCauseType".hashCode();
	public static final int esIMgetErrorCodeHash = "getErrorCode".hashCode();
	public static final int esIMgetErrorMessageHash = "getErrorMessage".hashCode();
	public static final int esIMgetStackTraceHash = "getStackTrace".hashCode();

	/**
	 * Only setErrorMessage touches this field; the class declares no getter for it.
	 */
	private String errorMessage;

	public void setErrorMessage(String value)
	{
		this.errorMessage = value;
	}
}

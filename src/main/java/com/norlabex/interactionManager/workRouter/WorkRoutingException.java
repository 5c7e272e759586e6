package com.norlabex.interactionManager.workRouter;

/**
 * Thrown when work cannot be routed; carries the kind of failure behind it.
 */
public class WorkRoutingException extends Exception
{
	private static final long serialVersionUID = 1L;

	private final String exceptionType;

	public WorkRoutingException(String message, String exceptionType)
	{
		super(message);
		this.exceptionType = exceptionType;
	}

	/**
	 * @return the kind of failure, such as the class name of the exception behind it
	 */
	public String getExceptionType()
	{
		return exceptionType;
	}
}

/*
 * Stand-in for the JSR-94 Java Rule Engine API (javax.rules), which no package registry serves.
 * Written from the calls the project makes; holds only the members it uses.
 */
package javax.rules;

/**
 * A JSR-94 exception.
 */
public class RuleException extends Exception
{
	public RuleException(String message)
	{
		super(message);
	}

	public RuleException(String message, Exception cause)
	{
		super(message, cause);
	}
}

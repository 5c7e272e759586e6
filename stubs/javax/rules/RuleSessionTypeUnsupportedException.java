/*
 * Stand-in for the JSR-94 Java Rule Engine API (javax.rules), which no package registry serves.
 * Written from the calls the project makes; holds only the members it uses.
 */
package javax.rules;

/**
 * A JSR-94 exception.
 */
public class RuleSessionTypeUnsupportedException extends RuleException
{
	public RuleSessionTypeUnsupportedException(String message)
	{
		super(message);
	}

	public RuleSessionTypeUnsupportedException(String message, Exception cause)
	{
		super(message, cause);
	}
}

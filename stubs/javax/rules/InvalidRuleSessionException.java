/*
 * Stand-in for the JSR-94 Java Rule Engine API (javax.rules), which no package registry serves.
 * Written from the calls the project makes; holds only the members it uses.
 */
package javax.rules;

/**
 * A JSR-94 exception.
 */
public class InvalidRuleSessionException extends RuleException
{
	public InvalidRuleSessionException(String message)
	{
		super(message);
	}

	public InvalidRuleSessionException(String message, Exception cause)
	{
		super(message, cause);
	}
}

/*
 * Stand-in for the JSR-94 Java Rule Engine API (javax.rules), which no package registry serves.
 * Written from the calls the project makes; holds only the members it uses.
 */
package javax.rules.admin;

import javax.rules.RuleException;

/**
 * Thrown when a rule execution set cannot be registered.
 */
public class RuleExecutionSetRegisterException extends RuleException
{
	public RuleExecutionSetRegisterException(String message)
	{
		super(message);
	}

	public RuleExecutionSetRegisterException(String message, Exception cause)
	{
		super(message, cause);
	}
}

/*
 * Stand-in for the JSR-94 Java Rule Engine API (javax.rules), which no package registry serves.
 * Written from the calls the project makes; holds only the members it uses.
 */
package javax.rules;

/**
 * A JSR-94 exception.
 */
public class ConfigurationException extends RuleException
{
	public ConfigurationException(String message)
	{
		super(message);
	}

	public ConfigurationException(String message, Exception cause)
	{
		super(message, cause);
	}
}

/*
 * Stand-in for the JSR-94 Java Rule Engine API (javax.rules), which no package registry serves.
 * Written from the calls the project makes; holds only the members it uses.
 */
package javax.rules;

import javax.rules.admin.RuleAdministrator;

/**
 * A rule engine vendor's entry point: its runtime and its administrator.
 */
public abstract class RuleServiceProvider
{
	public abstract RuleRuntime getRuleRuntime() throws ConfigurationException;

	public abstract RuleAdministrator getRuleAdministrator() throws ConfigurationException;
}

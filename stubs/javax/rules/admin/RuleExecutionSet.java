/*
 * Stand-in for the JSR-94 Java Rule Engine API (javax.rules), which no package registry serves.
 * Written from the calls the project makes; holds only the members it uses.
 */
package javax.rules.admin;

import java.util.List;

/**
 * A named set of rules that can be registered with a RuleAdministrator.
 */
public interface RuleExecutionSet extends java.io.Serializable
{
	public String getName();

	public List getRules();
}

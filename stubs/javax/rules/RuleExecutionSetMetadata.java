/*
 * Stand-in for the JSR-94 Java Rule Engine API (javax.rules), which no package registry serves.
 * Written from the calls the project makes; holds only the members it uses.
 */
package javax.rules;

/**
 * Describes the rule execution set a session runs.
 */
public interface RuleExecutionSetMetadata
{
}

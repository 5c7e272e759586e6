/*
 * Stand-in for the JSR-94 Java Rule Engine API (javax.rules), which no package registry serves.
 * Written from the calls the project makes; holds only the members it uses.
 */
package javax.rules;

/**
 * Identifies an object added to a stateful rule session.
 */
public interface Handle
{
}

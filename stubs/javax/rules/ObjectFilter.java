/*
 * Stand-in for the JSR-94 Java Rule Engine API (javax.rules), which no package registry serves.
 * Written from the calls the project makes; holds only the members it uses.
 */
package javax.rules;

/**
 * Selects the objects a rule session returns.
 */
public interface ObjectFilter
{
	/**
	 * @return the object to return, or null to leave it out
	 */
	public Object filter(Object object);
}

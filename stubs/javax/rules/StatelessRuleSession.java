/*
 * Stand-in for the JSR-94 Java Rule Engine API (javax.rules), which no package registry serves.
 * Written from the calls the project makes; holds only the members it uses.
 */
package javax.rules;

import java.rmi.RemoteException;
import java.util.List;

/**
 * A session that runs the rules once over the objects it is given.
 */
public interface StatelessRuleSession extends RuleSession
{
	/**
	 * @return the objects in working memory after the rules have run
	 */
	public List executeRules(List objects) throws InvalidRuleSessionException, RemoteException;
}

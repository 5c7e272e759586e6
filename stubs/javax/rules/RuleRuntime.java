/*
 * Stand-in for the JSR-94 Java Rule Engine API (javax.rules), which no package registry serves.
 * Written from the calls the project makes; holds only the members it uses.
 */
package javax.rules;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

/**
 * Creates rule sessions over registered rule execution sets.
 */
public interface RuleRuntime extends java.io.Serializable
{
	public static final int STATEFUL_SESSION_TYPE = 0;

	public static final int STATELESS_SESSION_TYPE = 1;

	public RuleSession createRuleSession(String uri, Map properties, int ruleSessionType)
		throws RuleSessionTypeUnsupportedException, RuleSessionCreateException, RuleExecutionSetNotFoundException,
		RemoteException;

	/**
	 * @return the URIs of the registered rule execution sets
	 */
	public List getRegistrations() throws RemoteException;
}

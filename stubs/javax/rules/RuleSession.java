/*
 * Stand-in for the JSR-94 Java Rule Engine API (javax.rules), which no package registry serves.
 * Written from the calls the project makes; holds only the members it uses.
 */
package javax.rules;

import java.rmi.RemoteException;

/**
 * A session over one registered rule execution set.
 */
public interface RuleSession
{
	public RuleExecutionSetMetadata getRuleExecutionSetMetadata() throws InvalidRuleSessionException, RemoteException;

	public void release() throws InvalidRuleSessionException, RemoteException;

	/**
	 * @return RuleRuntime.STATEFUL_SESSION_TYPE or RuleRuntime.STATELESS_SESSION_TYPE
	 */
	public int getType() throws InvalidRuleSessionException, RemoteException;
}

/*
 * Stand-in for the JSR-94 Java Rule Engine API (javax.rules), which no package registry serves.
 * Written from the calls the project makes; holds only the members it uses.
 */
package javax.rules.admin;

import java.rmi.RemoteException;
import java.util.Map;

/**
 * Binds rule execution sets to URIs, so that sessions can be created over them.
 */
public interface RuleAdministrator
{
	public void registerRuleExecutionSet(String bindUri, RuleExecutionSet set, Map properties)
		throws RuleExecutionSetRegisterException, RemoteException;
}

/*
 * Stand-in for the JSR-94 Java Rule Engine API (javax.rules), which no package registry serves.
 * Written from the calls the project makes; holds only the members it uses.
 */
package javax.rules;

import java.rmi.RemoteException;
import java.util.List;

/**
 * A session whose working memory keeps its objects between executions.
 */
public interface StatefulRuleSession extends RuleSession
{
	public boolean containsObject(Handle handle) throws InvalidRuleSessionException, InvalidHandleException, RemoteException;

	public Handle addObject(Object object) throws InvalidRuleSessionException, RemoteException;

	public List addObjects(List objects) throws InvalidRuleSessionException, RemoteException;

	public void updateObject(Handle handle, Object object) throws InvalidRuleSessionException, InvalidHandleException, RemoteException;

	public void removeObject(Handle handle) throws InvalidRuleSessionException, InvalidHandleException, RemoteException;

	public List getObjects() throws InvalidRuleSessionException, RemoteException;

	public List getHandles() throws InvalidRuleSessionException, RemoteException;

	public List getObjects(ObjectFilter filter) throws InvalidRuleSessionException, RemoteException;

	public Object getObject(Handle handle) throws InvalidRuleSessionException, InvalidHandleException, RemoteException;

	public void executeRules() throws InvalidRuleSessionException, RemoteException;

	public void reset() throws InvalidRuleSessionException, RemoteException;
}

/*
 * Factory registered per ActionType; createAction builds an action of type A, with parameters of
 * type P, for a name and a data store.
 */
package com.soltedex.ruleEngine.runtime.actions.factory;

import com.soltedex.ruleEngine.runtime.actions.IAction;
import com.soltedex.ruleEngine.runtime.actions.datastore.IDataStore;

/**
 * Builds the actions of one action type.
 */
public interface IActionFactory<A extends IAction<P>, P>
{
	public A createAction(String actionName, IDataStore dataStore, String... optionalParameters);
}

package com.soltedex.ruleEngine.runtime.actions.datastore;

import com.soltedex.ruleEngine.runtime.IRuleFact;

import java.util.List;

/**
 * The facts a rule set is run over.
 */
public interface IDataStore
{
	public List<IRuleFact> getFactsList();
}

/*
 * Keeps facts in one list that lasts as long as the store; getFactsList returns that list itself,
 * so callers add facts to the store through it.
 */
package com.soltedex.ruleEngine.runtime.actions.datastore.impl;

import com.soltedex.ruleEngine.runtime.IRuleFact;
import com.soltedex.ruleEngine.runtime.actions.datastore.IDataStore;

import java.util.ArrayList;
import java.util.List;

/**
 * A data store held in memory.
 */
public class InternalDataStore implements IDataStore
{
	private final List<IRuleFact> facts = new ArrayList<IRuleFact>();

	public List<IRuleFact> getFactsList()
	{
		return facts;
	}
}

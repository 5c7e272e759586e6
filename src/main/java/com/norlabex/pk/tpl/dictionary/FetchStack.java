/*
 * Holds named fetches both in a map for lookup by name and in a list that keeps insertion order,
 * which align and freeAllFetches walk. Putting a name again replaces its fetch and moves it to the
 * end of the order.
 */
package com.norlabex.pk.tpl.dictionary;

import com.norlabex.pk.tpl.types.TplException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FetchStack {
	private final Map<String,TplFetch> m_nameMap = new HashMap<String, TplFetch>();
	private final ArrayList<TplFetch> m_fetchesInOrder = new ArrayList<TplFetch>();

	public void put(String listName, TplFetch fetch){
		TplFetch oldFetch = m_nameMap.put(listName, fetch);
		if(oldFetch != null){
			// Dropping the replaced fetch keeps the list from holding entries the map no longer
			// has.
			m_fetchesInOrder.remove(oldFetch);
		}
		m_fetchesInOrder.add(fetch);
	}
	
	public TplFetch remove(String listName){
		Object fetch = m_nameMap.remove(listName);
		// For an unknown name the map gives null, and null is returned.
		m_fetchesInOrder.remove(fetch);
		return (TplFetch) fetch;
	}

	public Iterator<TplFetch> getFetchIterator() {
		return m_fetchesInOrder.iterator();
	}
	
	public TplFetch getFetch(String name){
		return m_nameMap.get(name);
	}

	void align(Dictionary dictionary) throws TplException {
		Iterator<TplFetch> iter = getFetchIterator();
		while(iter.hasNext()){
			TplFetch fetch = iter.next();
			fetch.align(dictionary);
		}
	}
	
    /**
     * Frees all dictionary items in the fetches on the stack.
     */
	public void freeAllFetches(Dictionary dictionary) throws TplException{
		Iterator<TplFetch> fetches = getFetchIterator();
		while (fetches.hasNext()) {
			TplFetch fetch = fetches.next();
			fetch.nullFields(dictionary);
		}
	}

}

/*
 * Keeps named fetches in a list of FetchStack scopes. The first element is a persistent scope made
 * by the constructor; pushStack and popStack add and drop nested scopes at the end. Lookups by
 * name run from the most recently pushed scope back to the persistent one, so an inner name hides
 * an outer one. Each method that adds a fetch or moves its current record then aligns the shared
 * Dictionary's fields to it through TplFetch; freeing or popping nulls fields and realigns what
 * remains.
 */
package com.norlabex.pk.tpl.dictionary;

import com.norlabex.pk.ecmas.extensions.jdbc.FetchPrototype;
import com.norlabex.pk.tpl.types.TplException;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class DictionaryFetches extends LinkedList {

	private static final long serialVersionUID = -4845143337563525341L;
	/**
	 * The owning dictionary, whose fields each TplFetch aligns or nulls and whose SYSTEM items
	 * record the list index and count.
	 */
	protected Dictionary m_dictionary;

	public DictionaryFetches(Dictionary dictionary) { 
		m_dictionary = dictionary;
		// The persistent scope sits at index 0; getPersistentStack relies on this, and popStack
		// refuses to remove it.
		add(new FetchStack());
	}
	
	/**
	 * Keeps the specified fetch in the persistent stack under the list name,
	 * replacing any list of that name
	 * @param listName - the name of the list to put the fetch into
	 * @param fetch - the fetch to store
	 */
	public void keepFetch(String listName, FetchPrototype fetch) throws TplException {
		// Removing first means a kept name replaces the innermost fetch of that name, in whichever
		// scope it was. The new fetch always goes into the persistent scope.
		removeList(listName);
		TplFetch stackFetch = createTplFetch(fetch);
		// Fields are nulled only when the fetch holds records, and before it is aligned.
		if(fetch.size() > 0)
			nullFields(stackFetch, m_dictionary);
		getPersistentStack().put(listName, stackFetch);
		alignToFetch(stackFetch);
	}

	private TplFetch createTplFetch(FetchPrototype fetch) {
		return new TplFetch(fetch, this);
	}

	// ===========================================================================
	// ROUTINES INCLUDING ALIGNING TO THE FETCHES
	// ===========================================================================

	private FetchStack getPersistentStack() {
		return (FetchStack)getFirst();
	}

	public void alignToFetch(String listName) throws TplException { 
		TplFetch stackFetch = getTplFetch(listName);
		// An unknown list name is ignored here rather than raising an error.
		if(stackFetch != null)
			alignToFetch(stackFetch);
	}

	public void alignToFetch(TplFetch stackFetch) throws TplException {
		stackFetch.align(m_dictionary);
	}

	/**
	 * Removes the fetch provided and the fields it aligns to from the current list
	 * Stacks may then need to be aligned
	 * @param fetchName
	 * @throws TplException
	 */
	public void freeFetch(String fetchName) throws TplException {
		// The removed fetch's fields are nulled, so the remaining stacks are realigned whenever
		// something was actually removed.
		TplFetch usedToAlignTo = removeAndNullFieldInList(fetchName);
		// We may need to align the fetch stacks to ensure consistency
		if(usedToAlignTo != null)
			alignToFetchStacks();
	}

	private void alignToFetchStacks() throws TplException {
		// Scopes are aligned from the persistent one to the most recently pushed, in list order.
		Iterator i = iterator();
		while(i.hasNext()) {
			FetchStack fetchStack = (FetchStack)i.next();
			fetchStack.align(m_dictionary);
		}
	}

	private TplFetch removeAndNullFieldInList(String listName) throws TplException {
		TplFetch stackFetch = removeList(listName);
		if(stackFetch != null) 
			nullFields(stackFetch, m_dictionary);
		return stackFetch;
	}

	private void nullFields(TplFetch stackFetch, Dictionary dictionary) throws TplException {
		stackFetch.nullFields(dictionary);
	}
	
	public void unalignFetch(String name) throws TplException {
		unalignFetch(getTplFetch(name), m_dictionary);
	}
	
	public void unalignAndNull(String name) throws TplException {
		TplFetch fetch = getTplFetch(name);
		// The fetch stays stored and only its fields are nulled; the name must exist or a
		// NullPointerException follows.
		fetch.nullFields(m_dictionary);
	}
	
	private void unalignFetch(TplFetch stackFetch, Dictionary dictionary) throws TplException {
		stackFetch.unalign(dictionary);
	}

	private TplFetch removeList(String listName) {
		FetchStack fetchStack = null;
		TplFetch removedFetch = null;
		// Walks backwards from the end and stops at the first scope holding the name, so only the
		// innermost match is removed; null means no scope had it.
		ListIterator i = listIterator(size());
		while(i.hasPrevious() && removedFetch == null) {
			fetchStack = (FetchStack)i.previous();
			removedFetch = fetchStack.remove(listName);
		}
		return removedFetch;
	}

	public void stackFetch(FetchPrototype fetch) throws TplException {
		String listName = fetch.getTypeDefinition().getName();
		stackFetch(listName, fetch);
	}
	
	public void stackFetch(String listName, FetchPrototype fetch) throws TplException {
		// A size of 1 means only the persistent scope exists, so pushStack must be called before
		// any fetch is stacked.
		if(areFetchStacksPushed())
			throw new TplException("Dictionary stack must be pushed before fetch is stacked");
		// A stacked fetch lives in the innermost scope and is freed when that scope is popped.
		FetchStack fetchStack = (FetchStack)getLast();
		TplFetch stackFetch = createTplFetch(fetch);
		fetchStack.put(listName, stackFetch);
		alignToFetch(stackFetch);
	}
	
	private boolean areFetchStacksPushed() {
		// True only when the persistent scope is the sole element.
		return size() == 1;
	}

	public void pushStack() {
		addLast(new FetchStack());
	}

	public void popStack() throws TplException {
		// With only the persistent scope left there is nothing to pop.
		if(areFetchStacksPushed())
			throw new TplException("Dictionary stack is empty - cannot popStack");
		FetchStack fetchStack = (FetchStack)removeLast();
		// Fetches of the popped scope are freed before the outer scopes realign, so fields they
		// aligned give way to the fetches still present.
		fetchStack.freeAllFetches(m_dictionary);
		alignToFetchStacks();
	}

	// ===========================================================================
	// OTHER ROUTINES
	// ===========================================================================
	
	/**
	 * Retrieves the fetch stored under the string name specified
	 * @param name - the String name
	 * @return FetchPrototype - the fetch object found, or null if there is no fetch found
	 */
	public FetchPrototype getFetch(String name) {
		TplFetch stackFetch = getTplFetch(name);
		if(stackFetch == null)
			return null;
		return stackFetch.get();
	}

	private TplFetch getTplFetch(String name) {
		FetchStack fetchStack = null;
		TplFetch stackFetch = null;

		// Same backwards search as removeList, so the innermost scope's fetch of a name wins.
		ListIterator i = listIterator(size());
		
		while(i.hasPrevious() && stackFetch == null) {
			fetchStack = (FetchStack)i.previous();
			stackFetch = fetchStack.getFetch(name);
		}			
		return stackFetch;
	}
	
	public FetchPrototype getFetchChecked(String name) throws TplException {
		return getTplFetchChecked(name).get();
	}

	private TplFetch getTplFetchChecked(String name) throws TplException {
		TplFetch stackFetch = getTplFetch(name);
		if(stackFetch == null)
			throw new TplException("Could not find list: " + name);
		return stackFetch;
	}

	// ===========================================================================
	// LIST SPECIFIC ROUTINES
	// ===========================================================================

	public void nextRecordInFetch(String name) throws TplException {
		// The navigation methods use the unchecked lookup, so an unknown name ends in a
		// NullPointerException; only removeRecordInFetch uses the checked one and raises
		// TplException.
		TplFetch stackFetch = getTplFetch(name);
		FetchPrototype fetch = stackFetch.get();
		fetch.next();
		alignToFetch(stackFetch);
	}

	public void previousRecordInFetch(String name) throws TplException {
		TplFetch stackFetch = getTplFetch(name);
		FetchPrototype fetch = stackFetch.get();
		fetch.previous();
		alignToFetch(stackFetch);
	}
	
	public void removeRecordInFetch(String name) throws TplException {
		TplFetch stackFetch = getTplFetchChecked(name);
		FetchPrototype fetch = stackFetch.get();
		fetch.removeCurrent();
		alignToFetch(stackFetch);
	}
	
	public void lastRecordInFetch(String name) throws TplException {
		TplFetch stackFetch = getTplFetch(name);
		FetchPrototype fetch = stackFetch.get();
		fetch.setCurrentToLast();
		alignToFetch(stackFetch);
	}
	
	public void firstRecordInFetch(String name) throws TplException {
		TplFetch stackFetch = getTplFetch(name);
		FetchPrototype fetch = stackFetch.get();
		fetch.setCurrentToFirst();
		alignToFetch(stackFetch);
	}
	
	public void firstSelectedRecordInFetch(String fetchName) throws TplException {
		TplFetch stackFetch = getTplFetch(fetchName);
		FetchPrototype fetch = stackFetch.get();
		fetch.setCurrentToFirstSelected();
		alignToFetch(stackFetch);
	}

	public boolean lastSelectedRecordInFetch(String fetchName) throws TplException {
		TplFetch stackFetch = getTplFetch(fetchName);
		FetchPrototype fetch = stackFetch.get();
		// The fetch's result is kept and returned after the dictionary has been aligned.
		boolean result = fetch.setCurrentToLastSelected();
		alignToFetch(stackFetch);
		return result;
	}

	public void sort(String name, List sortExpressions) {
		FetchPrototype fetch = getFetch(name);
		fetch.sort(sortExpressions);
	}

	/** 
	 * Sets the index of the current item in the fetch and SYSTEM.LIST_INDEX.
	 * idx is converted to 0 based - so idx = 1 gives currentItem = 0
	 * @param idx the index to set currentItem to e.g. idx = 1 gives currentItem = 0
	 */
	public void setCurrentItem(String fetchName, int idx) throws TplException {
		TplFetch stackFetch = getTplFetch(fetchName);
       	FetchPrototype fetch = stackFetch.get();
       	// The caller's index is 1-based: idx 3 makes record 2 current in the fetch while
       	// SYSTEM.LIST_INDEX is set to 3.
       	fetch.setCurrentItem(idx-1);
       	try {
       		m_dictionary.getItem("SYSTEM", "LIST_INDEX").setValue(idx);
       	} catch (TplException e) {
       		e.printStackTrace();
       	}
       	alignToFetch(stackFetch);
	}

	public void setListCount(String fetchName) throws TplException {
		FetchPrototype g = getFetch(fetchName);
		int size = 0;
		// A missing list leaves the count at 0 instead of failing.
		if(g != null)
			size = g.size();
		m_dictionary.getItem("SYSTEM", "LIST_COUNT").setValue(size);

	}
	
	public void nextSelectedInList(String fetchName) throws TplException{
		TplFetch stackFetch = getTplFetch(fetchName);
       	FetchPrototype fetch = stackFetch.get();
       	fetch.nextSelectedItem();
    	alignToFetch(stackFetch);
		
	}

	public void previousSelectedInList(String fetchName) throws TplException{
		TplFetch stackFetch = getTplFetch(fetchName);
       	FetchPrototype fetch = stackFetch.get();
       	fetch.previousSelectedItem();
    	alignToFetch(stackFetch);
		
	}


}

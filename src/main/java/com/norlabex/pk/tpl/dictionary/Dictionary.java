package com.norlabex.pk.tpl.dictionary;

import com.norlabex.common.bpd.base.RecordDefinition;
import com.norlabex.common.tpl.parser.interfaces.IDictionaryName;
import com.norlabex.pk.ecmas.extensions.jdbc.FetchPrototype;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.TplException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the dictionary fields, the fetch stacks and the memory tables.
 */
public class Dictionary implements RoundingModeProvider {

	private DictionaryFetches m_fetchStacks;
	private DictionaryFields m_fields;
	/**
	 * Keyed by the upper-cased table name, so lookups ignore case and adding a second table of the
	 * same name replaces the first.
	 */
	private Map memoryTables = new HashMap();
	
	/**
	 * Standard constructor
	 */
	public Dictionary() {
		m_fields = new DictionaryFields();
		// The fetch stacks keep this dictionary so they can null and align its fields whenever a
		// fetch moves or is freed.
		m_fetchStacks = new DictionaryFetches(this);
	}

	/**
	 * Adds the fields of a record definition to the dictionary
	 * 
	 * @param recordDef -
	 *            the record definition to add
	 */
	public void add(RecordDefinition recordDef) {
		m_fields.add(recordDef);
	}

	/**
	 * Gets the dictionary item for the specified table and field.
	 * 
	 * @param table -
	 *            the table name
	 * @param field -
	 *            the field name
	 * @return IDictionaryItem - the item found
	 * @throws TplException - if the item cannot be obtained
	 */
	public IDictionaryItem getItem(String table, String field) throws TplException {
		return getItem(new DictionaryName(table, field));
	}
	
	public IDictionaryItem getItem(IDictionaryName dictionaryName) throws TplException {
		IDictionaryItem fi = m_fields.getItem(dictionaryName);
		// Record references are followed after the plain lookup, so the returned item may differ
		// from the one stored under the name; the name must be a DictionaryName.
		fi = ((DictionaryName)dictionaryName).followRecordReferences(this, fi);
		return fi;
	}

	// DELEGATE TO FETCH STACK:

	/**
	 * Keeps the specified fetch under the name of its type definition
	 * 
	 * @param fetch -
	 *            the fetch to keep
	 */
	public void keepFetch(FetchPrototype fetch) throws TplException {
		// The type definition name becomes the list name, so keeping a second fetch of the same
		// type replaces the first.
		keepFetch(fetch.getTypeDefinition().getName(), fetch);
	}
	
	public void keepFetch(String listName, FetchPrototype fetch) throws TplException {
		m_fetchStacks.keepFetch(listName, fetch);
	}
	

	public void alignToFetch(String listName) throws TplException {
		m_fetchStacks.alignToFetch(listName);
	}

	public void freeFetch(String fetchName) throws TplException {
		m_fetchStacks.freeFetch(fetchName);
	}
	
	public void unalignFetch(String name) throws TplException {
		m_fetchStacks.unalignFetch(name);
	}
	
	public void unalignAndNull(String name) throws TplException {
		m_fetchStacks.unalignAndNull(name);
	}
	/**
	 * Needs a prior pushStack; stacking while only the persistent stack exists throws
	 * TplException.
	 */
	public void stackFetch(String listName, FetchPrototype fetch) throws TplException {
		m_fetchStacks.stackFetch(listName, fetch);
	}
	
	public void stackFetch(FetchPrototype fetch) throws TplException {
		m_fetchStacks.stackFetch(fetch);
	}
	
	/**
	 * Retrieves the fetch stored under the string name specified
	 * 
	 * @param name -
	 *            the String name
	 * @return FetchPrototype - the fetch object found, or null if there is no fetch
	 *         found
	 */
	public FetchPrototype getFetch(String name) {
		return m_fetchStacks.getFetch(name);
	}
	
	public FetchPrototype getFetchChecked(String name) throws TplException {
		return m_fetchStacks.getFetchChecked(name);
	}
	
	public void nextRecordInFetch(String name) throws TplException {
		m_fetchStacks.nextRecordInFetch(name);
	}
	
	public void previousRecordInFetch(String name) throws TplException {
		m_fetchStacks.previousRecordInFetch(name);
	}
	
	public void removeRecordInFetch(String name) throws TplException {
		m_fetchStacks.removeRecordInFetch(name);
	}
	
	public void lastRecordInFetch(String name) throws TplException {
		m_fetchStacks.lastRecordInFetch(name);
	}
	
	public void firstRecordInFetch(String name) throws TplException {
		m_fetchStacks.firstRecordInFetch(name);
	}
	
	public void firstSelectedRecordInFetch(String fetchName) throws TplException {
		m_fetchStacks.firstSelectedRecordInFetch(fetchName);
	}
	
	public boolean lastSelectedRecordInFetch(String fetchName) throws TplException {
		return m_fetchStacks.lastSelectedRecordInFetch(fetchName);
	}
	
	public void sort(String name, List sortExpressions) {
		m_fetchStacks.sort(name, sortExpressions);
	}
	
	public void setCurrentItem(String fetchName, int idx) throws TplException {
		m_fetchStacks.setCurrentItem(fetchName, idx);
	}

	public void setListCount(String fetchName) throws TplException {
		m_fetchStacks.setListCount(fetchName); 
		// SYSTEM.LIST_COUNT is set first, 0 when no list has that name, then SYSTEM.CURRENT_LIST
		// names the list.
		getItem("SYSTEM", "CURRENT_LIST").setValue(fetchName);
	}
	
	public Map getTable(String tableName) {
		return m_fields.getTable(tableName);
	}

	public void pushStack() {
		m_fetchStacks.pushStack();
	}

	/**
	 * Frees every fetch of the innermost stack and realigns the fields to the stacks that remain;
	 * the persistent stack cannot be popped.
	 */
	public void popStack() throws TplException {
		m_fetchStacks.popStack();
	}

	/**
	 * Obtains the rounding mode held by the dictionary fields.
	 */
	public int getRoundingMode() {
		// This dictionary is the RoundingModeProvider for its decimal items, so a change here
		// applies to all their later roundings.
		return m_fields.getRoundingMode();
	}

	/**
	 * Sets the rounding mode held by the dictionary.
	 */
	public void setRoundingMode(int roundingMode) {
		m_fields.setRoundingMode(roundingMode);
	}

	public void pushInternalTable(IInternalTable table) {
		m_fields.pushInternalTable(table);
	}

	public void popInternalTable(String tableName) {
		m_fields.popInternalTable(tableName);
	}

	public DictionaryType getUnderlyingItemType(String tableName, String fieldName) throws TplException {
		return getItem(tableName, fieldName).getUnderlyingType();
	}

	public void setContext(ITplContext context) throws TplException {
		m_fields.setContext(context);
	}

	public void setListStatus(int status) throws TplException {
		IDictionaryItem listStatus = getItem("SYSTEM", "LIST_STATUS");
		listStatus.setValue(status);
	}

	public boolean isSpecialTable(String tableName) {
		return m_fields.isSpecialTable(tableName);
	}
	
	public void addMemoryTable(MemoryTable memoryTable) {
		memoryTables.put(memoryTable.getName().toUpperCase(), memoryTable);
	}
	
	public MemoryTable getMemoryTable(String tableName) {
		return (MemoryTable) memoryTables.get(tableName.toUpperCase());
	}

	public void nextSelectedInList(String fetchName) throws TplException {
		m_fetchStacks.nextSelectedInList(fetchName);
	}

	public void previousSelectedInList(String fetchName) throws TplException {
		m_fetchStacks.previousSelectedInList(fetchName);
	}

	public void setListStatusAndCount(String fetchName, int status) throws TplException {
		// The status is written before the count and current list name.
		setListStatus(status);
		setListCount(fetchName);
	}
}

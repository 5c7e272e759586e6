/*
 * Cuts a source string at any of a set of delimiter characters and loads the pieces as records
 * into a fetch list, which is registered in the context's dictionary under m_name. The setters
 * configure the statement, and execute then evaluates the source and the delimiters, gets the
 * list, fills it and registers it. With one field, each token becomes its own record; with several
 * fields, one record is filled from consecutive tokens. Add extends an existing fetch of that
 * name, and keep keeps the list instead of stacking it.
 */
package com.norlabex.pk.tpl.functions;

import FESI.Data.ESString;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.Fetch;
import com.norlabex.common.bpd.base.RecordDefinition;
import com.norlabex.common.tpl.parser.interfaces.IFetchCutStatement;
import com.norlabex.common.tpl.parser.interfaces.IParsedValue;
import com.norlabex.pk.ecmas.extensions.RecordDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.jdbc.FetchPrototype;
import com.norlabex.pk.tpl.dictionary.Dictionary;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.IValue;
import com.norlabex.pk.tpl.types.NonloggingStatement;
import com.norlabex.pk.tpl.types.TplException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FetchCutStatement extends NonloggingStatement implements IFetchCutStatement, IHasFieldList {
	private String m_name;
	private IValue m_source = null;
	private IValue m_delimiters = null;
	private List m_fieldList = new ArrayList();
	private String m_fetchName = null;
	private IFetchFactory m_factory;
	private boolean m_stripNulls = false;
	private boolean m_keep = false;
	private boolean m_add;

	public FetchCutStatement(IFetchFactory factory) {
		m_factory = factory;
	}

	public void setName(String name) {
		m_name = name;
	}

	/**
	 * Source and delimiters must both be set, and both are evaluated again on every run.
	 */
	public void execute(ITplContext context) throws TplException {
		try {
			FetchPrototype list = getList(context);
			String sourceAsString = m_source.getDictionaryValue(context).asString();
			String delimiters = m_delimiters.getDictionaryValue(context).asString();
			FetchCutTokenizer tokens = new FetchCutTokenizer(sourceAsString, delimiters, m_stripNulls);
			setupList(context, list, tokens);
			addFetchToDictionary(context, list);
		} catch (EcmaScriptException e) {
			throw createTplException(e);
		}
	}

	/**
	 * Without add, or when no fetch named m_name exists, a new list is built from m_fetchName, so
	 * rows from earlier runs are not carried over.
	 */
	private FetchPrototype getList(ITplContext context) throws EcmaScriptException {
		if (m_add) {
			FetchPrototype fetch = context.getDictionary().getFetch(m_name);
			if (fetch != null) {
				return fetch;
			}
		}
		return m_factory.createFetchPrototype(context, m_fetchName);
	}

	/**
	 * Any field count other than one, including zero, adds a single record.
	 */
	private void setupList(ITplContext context, FetchPrototype list, FetchCutTokenizer tokens) throws TplException, EcmaScriptException {
		if (m_fieldList.size() == 1) {
			addValuesToList(context, list, tokens);
		} else {
			addRecordToList(context, list, tokens);
		}
	}

	/**
	 * Takes one token per field, in field order. Once the tokens run out, nextToken gives an empty
	 * string, so fields A.X, A.Y and A.Z with tokens 1 and 2 give X=1, Y=2 and Z empty. Extra
	 * tokens are ignored.
	 */
	private void addRecordToList(ITplContext context, FetchPrototype list, FetchCutTokenizer tokens) throws TplException, EcmaScriptException {
		RecordDefinitionPrototype record = createRecord(context, list);
		for (int i = 0; i < m_fieldList.size(); i++) {
			String value = tokens.nextToken();
			String field = (String) m_fieldList.get(i);
			setRecordField(record, field, value);
		}
		list.add(record);
	}

	/**
	 * The count is fixed before the loop and each pass takes one token, so cutting a,b,c on a
	 * comma gives three records.
	 */
	private void addValuesToList(ITplContext context, FetchPrototype list, FetchCutTokenizer tokens) throws TplException, EcmaScriptException {
		int numTokens = tokens.countTokens();
		for (int i = 0; i < numTokens; i++) {
			addRecordToList(context, list, tokens);
		}
	}

	/**
	 * Uses the second dot-separated segment of the upper-cased name, so ORDER.ID sets ID; a name
	 * without a dot throws ArrayIndexOutOfBoundsException.
	 */
	private void setRecordField(RecordDefinitionPrototype record, String field, String value) throws TplException, EcmaScriptException {
		String fieldName = field.split("\\.")[1];
		record.setVariableValueByName(fieldName, new ESString(value));
	}

	private RecordDefinitionPrototype createRecord(ITplContext context, FetchPrototype list) throws EcmaScriptException {
		Fetch fetchDefinition = (Fetch) list.getTypeDefinition();
		RecordDefinition recordDefinition = (RecordDefinition) fetchDefinition.getRecordType(0).getObject();
		return m_factory.createRecordFromDefinition(context, recordDefinition);
	}

	private void addFetchToDictionary(ITplContext context, FetchPrototype list) throws TplException {
		if (m_keep) {
			context.getDictionary().keepFetch(m_name, list);
		} else {
			context.getDictionary().stackFetch(m_name, list);
		}
	}

	public void setSource(IParsedValue source) {
		m_source = (IValue) source;
	}

	/**
	 * Options print in the order keep, add, strip, then the fields separated by commas, then the
	 * delimiters after WHERE.
	 */
	public String toString() {
		StringBuffer string = new StringBuffer("FETCH AS " + m_name + " CUT " + m_source + " ");
		appendOption(string, m_keep, "AND KEEP ");
		appendOption(string, m_add, "AND ADD ");
		appendOption(string, m_stripNulls, "STRIP NULL ");
		String separator = "";
		for (Iterator iter = m_fieldList.iterator(); iter.hasNext();) {
			String target = (String) iter.next();
			string.append(separator).append(target);
			separator = ", ";
		}
		if (m_delimiters != null) {
			string.append(" WHERE ").append(m_delimiters);
		}
		return string.toString();
	}

	private void appendOption(StringBuffer string, boolean doAppend, String valueToAppend) {
		if (doAppend) {
			string.append(valueToAppend);
		}
	}

	public void addField(Dictionary dictionary, String fieldName) {
		m_fieldList.add(fieldName.toUpperCase());
	}

	public void setDelimiters(IParsedValue delimiters) {
		m_delimiters = (IValue) delimiters;
	}

	public void setFetchName(String fetchName) {
		m_fetchName = fetchName;
	}

	public void stripNulls(boolean b) {
		m_stripNulls = b;
	}

	public void setKeep(boolean b) {
		m_keep = b;
	}

	public void setAdd(boolean b) {
		m_add = b;
	}
	public String getFetchName() {
		return m_fetchName;
	}
}

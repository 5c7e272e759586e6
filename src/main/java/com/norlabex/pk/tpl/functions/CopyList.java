/*
 * Copies a fetch list, found in the dictionary by name, into a new fetch made by the same
 * constructor, then names and registers it. Its text form is FETCH AS new FROM source, plus AND
 * KEEP when keep is set. execute creates the empty copy and fills it with fresh records when there
 * is one field selection. With several selections it fills the copy with fresh holders whose named
 * properties are fresh records. setNewName and setFromName must be called before execute or
 * toString, since both dereference those values.
 */
package com.norlabex.pk.tpl.functions;

import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.Fetch;
import com.norlabex.common.bpd.base.FieldSelection;
import com.norlabex.common.tpl.parser.interfaces.ICopyList;
import com.norlabex.common.tpl.parser.interfaces.IParsedValue;
import com.norlabex.pk.ecmas.extensions.RecordDefinitionConstructor;
import com.norlabex.pk.ecmas.extensions.RecordDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.jdbc.DBObjectHolder;
import com.norlabex.pk.ecmas.extensions.jdbc.FetchConstructor;
import com.norlabex.pk.ecmas.extensions.jdbc.FetchPrototype;
import com.norlabex.pk.tpl.dictionary.Dictionary;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.IValue;
import com.norlabex.pk.tpl.types.NonloggingStatement;
import com.norlabex.pk.tpl.types.TplException;

public class CopyList extends NonloggingStatement implements ICopyList
{
	private IValue m_newName;
	private IValue m_fromName;
	/**
	 * False by default, so the copy goes on the dictionary's stack unless the statement was parsed
	 * with AND KEEP.
	 */
	private boolean m_keep = false;


	@Override
	public void execute(ITplContext context) throws TplException
	{
		Dictionary dictionary = context.getDictionary();

		FetchPrototype fromFetch = getFromFetch(context);
		Fetch fromFetchDefinition = (Fetch) fromFetch.getTypeDefinition();
		FetchConstructor fetchConstructor = (FetchConstructor) fromFetch.getConstructor();
		FetchPrototype newFetch = (FetchPrototype) fetchConstructor.doConstruct();
		try
		{
			FieldSelection[] selection = fromFetchDefinition.getFieldSelections();
			// a single field selection holds records directly, otherwise each item is a holder of records
			if (selection.length == 1)
			{
				copyAndAddRecordDefinitionPrototype(fromFetch, newFetch);
			}
			else
			{
				copyAndAddDBObjectHolder(fromFetch, selection, newFetch);
			}
		}
		catch (EcmaScriptException e)
		{
			e.printStackTrace();
			// A copy failure is printed and rethrown as a TplException before the rename and
			// dictionary steps, so a partly filled copy is never registered.
			throw createTplException(e);
		}

		String newName = m_newName.getDictionaryValue(context).asString();
		newFetch.getTypeDefinition().setName(newName);
		addFetchToDictionary(dictionary, newFetch);
	}

    private FetchPrototype getFromFetch(ITplContext context) throws
            TplException
    {
        String fromName = m_fromName.getDictionaryValue(context).asString();
        return context.getDictionary().getFetch(fromName);
    }

    private void copyAndAddDBObjectHolder(FetchPrototype fromFetch,
            FieldSelection[] selection, FetchPrototype newFetch) throws
            EcmaScriptException
    {
        // Each item is cast to DBObjectHolder, so with several selections every item of the source
        // must be a holder.
        for (int i = 0; i < fromFetch.size(); i++)
        {
        	DBObjectHolder oldHolder = (DBObjectHolder) fromFetch.getItem(i);
        	DBObjectHolder newHolder = copyDBObjectHolder(selection, oldHolder);
        	newFetch.add(newHolder);
        }
    }

    private void copyAndAddRecordDefinitionPrototype(FetchPrototype fromFetch,
            FetchPrototype newFetch) throws EcmaScriptException
    {
        for (int i = 0; i < fromFetch.size(); i++)
        {
        	RecordDefinitionPrototype oldRecord = (RecordDefinitionPrototype) fromFetch.getItem(i);
        	RecordDefinitionPrototype record = createRecord(oldRecord);
        	newFetch.add(record);
        }
    }

    private void addFetchToDictionary(Dictionary dictionary, FetchPrototype newFetch)
			throws TplException
	{
		if (m_keep)
		{
			dictionary.keepFetch(newFetch);
		}
		else
		{
			dictionary.stackFetch(newFetch);
		}
	}

	private DBObjectHolder copyDBObjectHolder(FieldSelection[] selection,
			DBObjectHolder oldHolder) throws EcmaScriptException
	{
		// The new holder gets just the properties named by the field selections, each read and
		// stored with name.hashCode() as the hash; for selections A and B it receives fresh copies
		// of the records under A and B.
		DBObjectHolder newHolder = new DBObjectHolder(oldHolder.getPrototype(), oldHolder
				.getEvaluator());
		for (int j = 0; j < selection.length; j++)
		{
			String name = selection[j].getName();
			RecordDefinitionPrototype oldRecord = (RecordDefinitionPrototype) oldHolder.getProperty(name,
					 name.hashCode());
			RecordDefinitionPrototype newRecord = createRecord(oldRecord);
			newHolder.putProperty(name, newRecord, name.hashCode());
		}
		return newHolder;
	}

	private RecordDefinitionPrototype createRecord(RecordDefinitionPrototype oldRecord)
			throws EcmaScriptException
	{
		RecordDefinitionConstructor recordConstructor = oldRecord
				.getConstructor();
		RecordDefinitionPrototype record = (RecordDefinitionPrototype) recordConstructor.doConstruct();
		copyRecord(oldRecord, record);
		return record;
	}

	private void copyRecord(RecordDefinitionPrototype oldRecord, RecordDefinitionPrototype record)
	{
		// Indexes run over the old record's variable count. A variable whose get or set throws is
		// printed and keeps the fresh record's value, and the loop goes on: with three variables
		// and a failure at index 1, indexes 0 and 2 are still copied.
		int numVars = oldRecord.instance_variables.length;
		for (int i = 0; i < numVars; i++)
		{
			try
			{
				record.setVariableValue(i, oldRecord.getVariableValue(i));
			}
			catch(EcmaScriptException e)
			{
				e.printStackTrace();
			}
		}
	}

	public void setNewName(IParsedValue name)
	{
		m_newName = ((IValue)name);
	}

	public void setFromName(IParsedValue name)
	{
		m_fromName = ((IValue)name);
	}


	public void setKeep(boolean keep)
	{
		m_keep = keep;
	}

    @Override
    public String toString()
    {
        // With names rendering as B and A and keep set, this gives FETCH AS B FROM A AND KEEP.
        StringBuffer buffer = new StringBuffer(32);
        buffer.append("FETCH AS ")
        .append(m_newName.toString())
        .append(" FROM ")
        .append(m_fromName.toString())
        .append((m_keep)?" AND KEEP":"");
        return buffer.toString();
    }

}

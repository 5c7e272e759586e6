/*
 * Handles ADD_TO_LIST by building records from current dictionary values and appending them to a
 * named fetch list. For each field selection in the fetch's definition, it creates an empty record
 * of that selection's record definition. It fills each required field from the dictionary table
 * named after the selection. A single record is added to the fetch as is, and any other count is
 * wrapped in a DBObjectHolder whose properties are keyed by record definition name. Afterwards
 * SYSTEM.LIST_STATUS and the list count are updated.
 */
package com.norlabex.pk.tpl.functions;

import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.Fetch;
import com.norlabex.common.bpd.base.FieldSelection;
import com.norlabex.common.bpd.base.RecordDefinition;
import com.norlabex.common.bpd.base.RequiredField;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.extensions.RecordDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.jdbc.DBObjectHolder;
import com.norlabex.pk.ecmas.extensions.jdbc.FetchPrototype;
import com.norlabex.pk.tpl.dictionary.Dictionary;
import com.norlabex.pk.tpl.dictionary.IDictionaryItem;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.CallStatement;
import com.norlabex.pk.tpl.types.TplException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AddToList extends CallStatement
{
  /**
   * Caches a field selection with its record definition and required fields, so each record can be
   * built from one object.
   */
  public static class DataHolder
  {
    public FieldSelection field;
    public RecordDefinition recDef;
    public RequiredField[] reqFields;
    
    public void setupData( FieldSelection fieldSelection ) {
      field = fieldSelection;
      recDef = field.getRecordDefinition();
      reqFields = field.getRequiredFields();
    }
  }
  
	public AddToList()
	{
		super("ADD_TO_LIST");
	}

	/**
	 * Execute the callstatement on the context
	 */
	public void execute(ITplContext context) throws TplException 
	{
		Dictionary dictionary = context.getDictionary(); 
		String fetchName = getParamAsString(context, 0);
		FetchPrototype fetch = dictionary.getFetch(fetchName);
		if (fetch == null)
		{
			// An unknown fetch name sets LIST_STATUS to 0 and returns without touching the list
			// count.
			setListStatus(dictionary, 0);
			return;
		}
		try
      {
        List newRecords = createRecordDefinitionPrototypes(context, fetch);
        Object itemToAdd;
        // Exactly one selection adds the bare record. Zero selections produce an empty list, so an
        // empty DBObjectHolder is added instead.
        if (newRecords.size() == 1)
        {
          itemToAdd = newRecords.get( 0 );
        }
        else
        {
          itemToAdd = createDBObjectHolder( context, newRecords );
        }
        fetch.add(itemToAdd);
      }
      catch (EcmaScriptException ese)
      {
        // Only a message is kept; the EcmaScriptException is not attached.
        throw new TplException("Could not create new record");
      }      

		// 0 when the list is empty, 1 when values were added
		int status = ((fetch.size() == 0) ? 0 : 1);
		// Reaching this point means an item was just added, so the fetch is normally non-empty and
		// the status is 1.
		setListStatus(dictionary, status);
		// Refreshes the dictionary's stored count for this list after the addition.
		dictionary.setListCount(fetchName);
	}

  private DBObjectHolder createDBObjectHolder( ITplContext context, List newRecords ) throws EcmaScriptException
  {
    IEcmascriptInterpreter evaluator = context.getEvaluator();
    DBObjectHolder holder = new DBObjectHolder(evaluator.getObjectPrototype(), (Evaluator) evaluator);
    for ( Iterator iterator = newRecords.iterator(); iterator.hasNext(); )
    {
      RecordDefinitionPrototype record = (RecordDefinitionPrototype) iterator.next();
      String name = record.getRecordDefinition().getName();
      // Each record is stored under its record definition name, for example a selection whose
      // record is named ORDER becomes property ORDER.
      holder.putProperty(name, record, name.hashCode());
    }
    return holder;
  }

  private List createRecordDefinitionPrototypes( ITplContext context, FetchPrototype fetch ) throws EcmaScriptException, TplException
  {
    List dataList = createDataList( fetch );
    List newRecords = new ArrayList( dataList.size() );
    for ( Iterator iterator = dataList.iterator(); iterator.hasNext(); )
    {
      DataHolder currentData = (DataHolder) iterator.next();
      RecordDefinitionPrototype newRecord = RecordDefinitionPrototype.createEmptyRecord(currentData.recDef, context.getEvaluator());
      // The dictionary table is looked up by the field selection's name, not the record
      // definition's name.
      Map table = context.getDictionary().getTable(currentData.field.getName());
      for ( int i = 0; i < currentData.reqFields.length; i++ ) {
        String name = currentData.reqFields[ i ].getName();
        // Table keys are upper-case, so "amount" is looked up as "AMOUNT". The table must hold an
        // entry for every required field, or item is null.
        IDictionaryItem item = (IDictionaryItem) table.get(name.toUpperCase());
        newRecord.putProperty(name, item.getValueAsESValue(context.getEvaluator()), name.hashCode());
      }
      newRecords.add( newRecord );
    }
    return newRecords;
  }

  private List createDataList( FetchPrototype fetch )
  {
    FieldSelection[] fieldSelections = findFieldSelections( fetch );
    List dataList = new ArrayList(); 
    for ( int i = 0; i < fieldSelections.length; i++ )
    {
      dataList.add(createData( fetch, i ));
    }
    return dataList;
  }

  /**
   * Reads the selections again on every call and picks index i from them.
   */
  private DataHolder createData( FetchPrototype fetch, int i )
  {
    FieldSelection[] fieldSelections = findFieldSelections( fetch );
    FieldSelection fieldSelection = fieldSelections[i];
    DataHolder data = new DataHolder();
    data.setupData(fieldSelection);
    return data;
  }

  private FieldSelection[] findFieldSelections( FetchPrototype fetch )
  {
    return ((Fetch)fetch.getTypeDefinition()).getFieldSelections();
  }

  /**
   * Writes the result code into the dictionary item SYSTEM.LIST_STATUS.
   */
  protected void setListStatus(Dictionary dictionary, int status) throws TplException
	{
		IDictionaryItem listStatus = dictionary.getItem("SYSTEM", "LIST_STATUS");
		listStatus.setValue(status);
	}
}

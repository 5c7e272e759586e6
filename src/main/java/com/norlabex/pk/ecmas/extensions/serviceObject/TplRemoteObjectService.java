/*
 * Connects a script-side remote object to the TPL dictionary. Scalar fields are dictionary items
 * keyed by the service object's name and the field name, and list fields are memory tables named
 * after the list type. getList builds a fresh ListDefinitionPrototype from a table's rows, and
 * setListValue rebuilds the table from a script list. ServiceObjectRequester reads scalar values
 * through getProperty and lists through getList when it fills its out buffer, and it takes
 * getTimeout and getBrokerSession for the call itself. Writes through setInstanceVariableValue or
 * setListValue update both the prototype and the dictionary, so a later request sends the new
 * values.
 */
package com.norlabex.pk.ecmas.extensions.serviceObject;

import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.ListDefinition;
import com.norlabex.common.bpd.base.RecordDefinition;
import com.norlabex.common.bpd.base.RemoteRecord;
import com.norlabex.common.bpd.base.ServiceObject;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.bpd.base.util.FieldDefinitionListUtil;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.comms.BrokerSession;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.RecordDefinitionConstructor;
import com.norlabex.pk.ecmas.extensions.RecordDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.RemoteObjectPrototype;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionConstructor;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;
import com.norlabex.pk.tpl.dictionary.Dictionary;
import com.norlabex.pk.tpl.dictionary.DictionaryValue;
import com.norlabex.pk.tpl.dictionary.IDictionaryItem;
import com.norlabex.pk.tpl.dictionary.MemoryTable;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.TplException;
import com.norlabex.pk.tpl.util.ServiceObjectValues;

import java.util.List;

/**
 * Remote object service backed by the TPL dictionary and its memory tables.
 */
public class TplRemoteObjectService implements IRemoteObjectService
{
	/**
	 * The ServiceObjectObject definition in TPL.
	 */
	private ServiceObject m_serviceObject;
	/**
	 * The main evaluator (GtEvaluator) where all the script commands are executed.
	 */
	private GtEvaluator m_evaluator;
	
	/**
	 * Copied once in the constructor; getCurrentID returns this stored value.
	 */
	private int m_currentID;
	
	/**
	 * The context of TPL
	 */
	private ITplContext m_context;
	
	/**
	 * The provider prototype in ECMAScript objects
	 */
	private RemoteObjectPrototype m_sop;
	
	/**
	 * Turns script values into dictionary values when addRecordToTable copies list records into a
	 * memory table.
	 */
	private ESValueToTplValueConverter m_converter;
		
	public TplRemoteObjectService(ITplContext context, RemoteObjectPrototype sop)
	{
		// The prototype's type definition must be a ServiceObject, or this cast throws
		// ClassCastException.
		m_serviceObject = (ServiceObject)sop.getTypeDefinition();
		m_evaluator = (GtEvaluator)context.getEvaluator();
		m_currentID = sop.getCurrentID();
		m_context = context;
		m_sop = sop;
		m_converter = new ESValueToTplValueConverter(m_context);
	}
	/* (non-Javadoc)
	 * @see com.norlabex.pk.ecmas.extensions.serviceObject.IRemoteObjectService#getServiceObjdef()
	 */
	public ServiceObject getServiceObjdef()
	{
		return m_serviceObject;
	}
	/* (non-Javadoc)
	 * @see com.norlabex.pk.ecmas.extensions.serviceObject.IRemoteObjectService#getProperty(java.lang.String, int)
	 */
	public ESValue getProperty(String fieldName, int nameHash) throws EcmaScriptException 
	{
		Dictionary dictionary = m_context.getDictionary();
		IDictionaryItem item = dictionary.getItem(m_serviceObject.getName(), fieldName);
		// The value comes from the dictionary item named by this service object and the field, not
		// from the prototype, and the hash argument plays no part in the lookup.
		return item.getValueAsESValue(m_evaluator);
	}
	
	public GtEvaluator getEvaluator()
	{
		return m_evaluator;
	}	
	
	/**
	 * The index points into the service object's instance fields. The prototype is set first, then
	 * the matching dictionary item, so a later getProperty returns the new value.
	 */
	public void setInstanceVariableValue(int index, ESValue value) throws EcmaScriptException
	{
		m_sop.setInstanceVariableValue(index, value);
		FieldDefinition[] fields = m_serviceObject.getInstanceFields().getFields();
		String fieldName = fields[index].getName();
		m_context.getDictionary().getItem(m_serviceObject.getName(), fieldName).setValue(value);
	}

	public long getTimeout()
	{
		int timeout = 0;
		try
		{
			IDictionaryItem timeoutItem = m_context.getDictionary().getItem("SYSTEM", "TIMEOUT_PERIOD");
			timeout = timeoutItem.getValueAsInteger();
			// SYSTEM.TIMEOUT_PERIOD holds seconds and the result is milliseconds: 30 becomes
			// 30000. If the integer conversion throws, the warning is logged and 0 is returned.
			timeout = (timeout * 1000);
		}
		catch (TplException e)
		{
			ShipsLog.out.asWarning("Failed to convert SYSTEM.TIMEOUT_PERIOD to an integer.");
			ShipsLog.out.asWarning(e);
		}		
		return timeout;
	}
	
	public BrokerSession getBrokerSession()
	{	
		// The session has to be a BrokerSession, since ServiceObjectRequester also casts it to
		// call pendRequest.
		return (BrokerSession)m_evaluator.getKernelSession().getBrokerSession();
	}

	/* (non-Javadoc)
	 * @see com.norlabex.pk.ecmas.extensions.serviceObject.IRemoteObjectService#getName()
	 */
	public String getName()
	{
		return m_serviceObject.getName();
	}

	/* (non-Javadoc)
	 * @see com.norlabex.pk.ecmas.extensions.serviceObject.IRemoteObjectService#getCurrentID()
	 */
	public int getCurrentID()
	{		
		return m_currentID;
	}
		
	/**
	 * Constructs an empty list of the required type.
	 * @param listDef The definition of the list that is required.
	 * @return An empty ListDefinitionPrototype representing the list.
	 * @throws EcmaScriptException If the list cannot be constructed.
	 */
	private ListDefinitionPrototype constructListDefinitionPrototype(ListDefinition listDef) throws EcmaScriptException
	{
		ListDefinitionConstructor cons = (ListDefinitionConstructor)
		ListDefinitionConstructor.initializeConstructor(listDef, m_evaluator);
		return (ListDefinitionPrototype)cons.doConstruct();
	}

	/**
	 * Searches through the inner types, looking for the type with the given name.
	 * @param name The name of the ListDefinition prototype that is required.
	 * @return A TypeDefinition (ListDefinition) representing the list type.
	 */
	private TypeDefinition findInnerTypeByName(String name)
	{
		TypeDefinition found = null;
		TypeDefinition[] innerTypes = m_serviceObject.getInnerTypes();
		// There is no break, so the last inner type with an exactly equal, case-sensitive name
		// wins. The result is null when no name matches.
		for (int i = 0; i < innerTypes.length; i++)
		{
			if (innerTypes[i].getName().equals(name))
			{
				found = innerTypes[i];
			}
		}
		return found;
	}
	
	public void setListValue(int index, ListDefinitionPrototype list) throws EcmaScriptException, ServiceObjectException
	{
		// The prototype is updated before the table, so if the table copy fails the prototype
		// already holds the new list.
		m_sop.setInstanceVariableValue(index, list);		
		String tableName = list.getTypeDefinition().getName();
		MemoryTable table = m_context.getDictionary().getMemoryTable(tableName);
		// Rows are cleared first so that the table holds exactly the list's records. If a record
		// fails partway through, the rows added before it stay in the table.
		table.clearRows();
		RecordDefinitionPrototype rdp = null;
		List columns = table.getColumns();		
		try
		{
			for (int i = 0; i < list.size(); i++)
			{
				rdp = (RecordDefinitionPrototype)list.getItem(i);
				this.addRecordToTable(table, rdp, columns);
			}
		}
		catch (EcmaScriptException e)
		{
			// rdp is the record last fetched from the list, which the message names.
			throw new ServiceObjectException("Could not get property from record " + rdp.getTypeDefinition().getName(), e);
		}
	}

	private void addRecordToTable(MemoryTable table, RecordDefinitionPrototype rdp, List columns) throws EcmaScriptException, TplException
	{
		RecordDefinition.InstanceFields fields = this.getInstanceFields(rdp);
		FieldDefinition[] fieldDefs = fields.getFields();		
		// The row is added to the table only after every column has been set.
		MemoryTable.MemoryTableRow row = table.createRow(); 			
		for (int j = 0; j < columns.size(); j++)
		{
			String fieldName = (String)columns.get(j);
			// Column names are matched to the record's fields ignoring case, so a column such as
			// QTY finds a field named Qty. The field's own name is then used to read the value.
			FieldDefinition fieldDef = FieldDefinitionListUtil.findFieldDefinitionIgnoreCase(fieldDefs, fieldName);
			ESValue esValue = rdp.getProperty(fieldDef.getName(), fieldName.hashCode());
			// The field definition decides how the script value is turned into a dictionary value.
			DictionaryValue value = m_converter.eSValueToTplValue(esValue, fieldDef);
			row.setValue(fieldName, value);
		}
		table.addRow(row);		
	}

	private RecordDefinition.InstanceFields getInstanceFields(RecordDefinitionPrototype rdp)
	{
		RecordDefinition recordDef = (RecordDefinition)rdp.getTypeDefinition();
		return recordDef.getInstanceFields();
	}
	
	/* (non-Javadoc)
	 * @see com.norlabex.pk.ecmas.extensions.serviceObject.IRemoteObjectService#getList(java.lang.String)
	 */
	public ListDefinitionPrototype getList(String listName) throws EcmaScriptException
	{		
		MemoryTable table = m_context.getDictionary().getMemoryTable(listName);
		ListDefinition listDef = (ListDefinition)this.findInnerTypeByName(listName);
		ListDefinitionPrototype list = this.constructListDefinitionPrototype(listDef);
		// Only the list's first record type is used, matching listToAscii, which writes each item
		// with the first type and then breaks.
		RemoteRecord remoteRecord = (RemoteRecord)listDef.getRecordType(0).getRecordDefinition();
		RecordDefinitionConstructor recCons = 
			(RecordDefinitionConstructor)RecordDefinitionConstructor.initializeConstructor(remoteRecord, m_evaluator);
		FieldDefinition[] fields = remoteRecord.getInstanceFields().getFields();
		// Each table row becomes one new record, and each field is filled from the row's column of
		// the same name.
		for (int i = 0; i < table.size(); i++)
		{
			RecordDefinitionPrototype recordProto = (RecordDefinitionPrototype)recCons.doConstruct();
			for (int j = 0; j < fields.length; j++)
			{				
				String fieldName = fields[j].getName();
				DictionaryValue value = table.getValue(i, fieldName);
				recordProto.setVariableValueByName(fieldName, value.asESValue(m_evaluator, value));				
			}
			list.add(recordProto);
		}
		return list;
	}
	
	public ESValue getValueFromRecord(RecordDefinitionPrototype record, String name, int nameHash, FieldDefinition type) throws EcmaScriptException
	{		
		FieldDefinition[] fields = record.getRecordDefinition().getInstanceFields().getFields();
		// The field index is found ignoring case, so any casing of the name reaches the same
		// instance variable.
		int fieldIndex = FieldDefinitionListUtil.getFieldIndexIgnoreCase(fields, name);
		ESValue value = record.getInstanceVariableValue(fieldIndex);
		// The raw value is adjusted for the requested field type before it is returned.
		return ServiceObjectValues.processValueForServiceObject(type, value);
	}
	
	/* (non-Javadoc)
	 * @see com.norlabex.pk.ecmas.extensions.serviceObject.IRemoteObjectService#setValueOnRecordByName(com.norlabex.pk.ecmas.extensions.RecordDefinitionPrototype, java.lang.String, FESI.Data.ESValue)
	 */
	public void setValueOnRecordByName(
		RecordDefinitionPrototype record, String name, ESValue value)
		throws EcmaScriptException 
	{
		FieldDefinition[] fields = record.getRecordDefinition().getInstanceFields().getFields();
		// The field is found ignoring case, the same way getValueFromRecord finds it.
		int fieldIndex = FieldDefinitionListUtil.getFieldIndexIgnoreCase(fields, name);		
		record.setInstanceVariableValue(fieldIndex, value);
	}	
}

/*
 * Bridges a script-side service object to the Dictionary of a TPL context. Scalar field reads come
 * from dictionary items keyed by the service object name and field name. Writes go both to the
 * prototype's instance variable and to that dictionary item. List fields map to MemoryTables:
 * setListValue replaces a table's rows with one row per record, and getList rebuilds a script list
 * from a table's rows. The service object, evaluator and current ID are captured once, from the
 * prototype and context given to the constructor.
 */
package com.norlabex.pk.ecmas.extensions.serviceObject;

import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.ListDefinition;
import com.norlabex.common.bpd.base.RecordDefinition;
import com.norlabex.common.bpd.base.RecordDefinition.InstanceFields;
import com.norlabex.common.bpd.base.RemoteRecord;
import com.norlabex.common.bpd.base.ServiceObject;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.pk.comms.BrokerSession;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.RecordDefinitionConstructor;
import com.norlabex.pk.ecmas.extensions.RecordDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionConstructor;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;
import com.norlabex.pk.tpl.dictionary.Dictionary;
import com.norlabex.pk.tpl.dictionary.DictionaryValue;
import com.norlabex.pk.tpl.dictionary.IDictionaryItem;
import com.norlabex.pk.tpl.dictionary.MemoryTable;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.TplException;

import java.util.List;

/**
 * ServiceObject request provider which reads and writes the service object's
 * fields and lists through the Dictionary of a TPL context.
 */
public class TplServiceObjectProvider implements IServiceObjectRequestProvider
{
	private ServiceObject         m_serviceObject;
	private GtEvaluator           m_evaluator;
	/**
	 * Copied from the prototype when the provider is built, so getCurrentID returns this snapshot
	 * and does not ask the prototype again.
	 */
	private int			          m_currentID;
	private ITplContext m_context;
	private ServiceObjectPrototype m_sop;
	/**
	 * Used only when writing list records into MemoryTable rows, to turn script values into
	 * dictionary values typed by their field definition.
	 */
	private ESValueToTplValueConverter m_converter;

	public TplServiceObjectProvider(ITplContext context, ServiceObjectPrototype sop)
	{
		m_serviceObject = (ServiceObject)sop.getTypeDefinition();
		m_evaluator     = (GtEvaluator)context.getEvaluator();
		m_currentID     = sop.getCurrentID();
		m_context       = context;
		m_sop = sop;
		m_converter = new ESValueToTplValueConverter(m_context);
	}

	@Override
	public ServiceObject getServiceObjdef()
	{
		return m_serviceObject;
	}

	/*
	 * Get a property (field) of the service object which we 
	 * are holding a proxy for.
	 * NOTE: We return values from the Dictionary for this. 
	 */
	@Override
	public ESValue getProperty(String fieldName, int fieldHash) throws EcmaScriptException
	{
		// The item keyed by service object name and field name is what gets read, not the
		// prototype's instance variable; fieldHash is not used here.
		Dictionary dictionary = m_context.getDictionary();
		IDictionaryItem item = dictionary.getItem(m_serviceObject.getName(), fieldName);
		
		return item.getValueAsESValue(m_evaluator);
	}

	/**
	 * Get the evaluator which is associated with this provider.
	 * @return the evaluator associated with this provider.
	 */
	@Override
	public GtEvaluator getEvaluator()
	{
		return m_evaluator;
	}

	/* (non-Javadoc)
	 * @see com.norlabex.pk.ecmas.extensions.serviceObject.IServiceObjectRequestProvider#setInstanceVariableValue(int, FESI.Data.ESValue)
	 */
	@Override
	public void setInstanceVariableValue(int index, ESValue value) throws EcmaScriptException
	{
		// The prototype is updated first and then mirrored into the dictionary item, so index must
		// be valid both for the prototype's variables and for the service object's instance field
		// array.
		m_sop.setInstanceVariableValue(index, value);
		
		FieldDefinition [] fields = m_serviceObject.getInstanceFields().getFields();
		String fieldName = fields[index].getName();
		
		m_context.getDictionary().getItem(m_serviceObject.getName(), fieldName).setValue( value );
	}

	/**
	 * Get the timeout value for operations on this ServiceObject.
	 * @return the timeout, in milliseconds.
	 */
	@Override
	public long getTimeout()
	{
		// A fixed five-second value, the same for every service object.
		return 5000;
	}

	/**
	 * Get the session as a BrokerSession. 
	 * @return a BrokerSession, which should be used for communicating with the server. 
	 */
	@Override
	public BrokerSession getBrokerSession()
	{
		return (BrokerSession)m_evaluator.getKernelSession().getBrokerSession();
	}

	/**
	 * Get the name of this ServiceObject definition.
	 * @return the name of this ServiceObject
	 */
	@Override
	public String getName()
	{
		return m_serviceObject.getName();
	}

	/**
	 * Get the ID of the ServiceObject which we're talking to.
	 * @return the ID of the ServiceObject instance.
	 */
	@Override
	public int getCurrentID()
	{
		return m_currentID;
	}

	private ListDefinitionPrototype constructListDefinitionPrototype(ListDefinition listDef)
		throws EcmaScriptException
	{
		ListDefinitionConstructor cons = (ListDefinitionConstructor) ListDefinitionConstructor.initializeConstructor(listDef, m_evaluator);
		return (ListDefinitionPrototype) cons.doConstruct();
	}

	
	/**
	 * Scans all inner types by exact name; if several match, the last one wins, and null is
	 * returned when none match.
	 */
	private TypeDefinition findInnerTypeByName(String name)
	{
		TypeDefinition found = null;
		
		TypeDefinition [] innerTypes = m_serviceObject.getInnerTypes();
		for (int i = 0; i < innerTypes.length; i++)
		{
			if ( innerTypes[i].getName().equals(name) ){
				found = innerTypes[i];
			}
		}
		
		return found;
	}


	
	@Override
	public void setListValue(int index, ListDefinitionPrototype list) throws EcmaScriptException, ServiceObjectException {
		m_sop.setInstanceVariableValue(index, list);
		// The MemoryTable shares its name with the list's type definition.
		String tableName = list.getTypeDefinition().getName();
		
		MemoryTable table = m_context.getDictionary().getMemoryTable(tableName);
		// Rows are cleared before refilling, so afterwards the table holds exactly the list's
		// records in list order; an empty list leaves it empty.
		table.clearRows();
		
		RecordDefinitionPrototype rdp = null;
		List columns = table.getColumns();
		try
		{
			for (int i = 0; i < list.size() ; i++) {
				rdp = (RecordDefinitionPrototype ) list.getItem(i);
				addRecordToTable(table, rdp, columns);
			} 
		}
		catch (EcmaScriptException e)
		{
			// Script errors are wrapped with the record type name of the item being processed when
			// the error occurred.
			throw new ServiceObjectException("Could not get property from record " + rdp.getTypeDefinition().getName(), e);
		}
		 
	}

	/**
	 * Builds one row by walking the table's columns rather than the record's fields, so the
	 * table's column set decides what is copied.
	 */
	private void addRecordToTable(MemoryTable table,
			RecordDefinitionPrototype rdp, List columns) throws EcmaScriptException, TplException {
		InstanceFields fields = getInstanceFields(rdp);
		
		MemoryTable.MemoryTableRow row = table.createRow();
		
		for( int j = 0 ; j < columns.size() ; j++){
			String fieldName = (String)columns.get(j);
			FieldDefinition fieldDef = getFieldByNameCaseInsensitively(fields, fieldName);				
			
			// A column with no matching record field is skipped and left unset in the row.
			if (fieldDef == null) {
				continue;
			}
			// The record is read with the field definition's spelling while the row is written
			// under the column's spelling; for example, column "AMOUNT" matched to field "amount"
			// reads "amount" and stores under "AMOUNT".
			ESValue esValue = rdp.getProperty(fieldDef.getName(), fieldName.hashCode());
			
			DictionaryValue value = m_converter.eSValueToTplValue(esValue, fieldDef);
			row.setValue(fieldName, value);
		}
		table.addRow(row);		
		
	}
	
	/**
	 * Returns the first field whose name matches ignoring case, or null if none does.
	 */
	private FieldDefinition getFieldByNameCaseInsensitively(InstanceFields fields, String fieldName){
		FieldDefinition[] fieldDefs = fields.getFields();
		for (int i = 0; i < fieldDefs.length; i++)
		{
			if (fieldDefs[i].getName().equalsIgnoreCase(fieldName)){
				return fieldDefs[i];
			}
		}
		return null;
	}

	private InstanceFields getInstanceFields(RecordDefinitionPrototype rdp) {
		RecordDefinition recordDef = (RecordDefinition) rdp.getTypeDefinition();
		
		return recordDef.getInstanceFields();
	}

	@Override
	public ListDefinitionPrototype getList(String listName) throws EcmaScriptException {
		
		MemoryTable table = m_context.getDictionary().getMemoryTable(listName);
		
		// The list's type is the inner type named the same as the table.
		ListDefinition listDef = (ListDefinition) findInnerTypeByName(listName);		
		ListDefinitionPrototype list = constructListDefinitionPrototype(listDef);
		
		// Only the first record type of the list is used, and it is cast to RemoteRecord.
		RemoteRecord remoteRecord = (RemoteRecord) listDef.getRecordType(0).getRecordDefinition();
		RecordDefinitionConstructor recCons = (RecordDefinitionConstructor)
						RecordDefinitionConstructor.initializeConstructor(remoteRecord, m_evaluator);
		FieldDefinition [] fields = remoteRecord.getInstanceFields().getFields();
		
		// One new record is built per table row, each field filled from the same-named column of
		// row i, so the list keeps the table's row order.
		for( int i = 0 ; i < table.size() ; i++){
			RecordDefinitionPrototype recordProto = (RecordDefinitionPrototype) recCons.doConstruct();
			for( int j = 0 ; j < fields.length ; j++){
				String fieldName = fields[j].getName();
				DictionaryValue value = table.getValue(i, fieldName);
				recordProto.setVariableValueByName(fieldName, value.asESValue(m_evaluator , value));						
			}
			list.add(recordProto);
		}
		
		return list;
	}

}

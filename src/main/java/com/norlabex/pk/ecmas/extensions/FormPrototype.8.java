package com.norlabex.pk.ecmas.extensions;

import FESI.Data.DatePrototype;
import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import com.norlabex.common.bpd.base.Combo;
import com.norlabex.common.bpd.base.CustomComponent;
import com.norlabex.common.bpd.base.DataComponent;
import com.norlabex.common.bpd.base.DateInputField;
import com.norlabex.common.bpd.base.EnumerationSubtypeDefinition;
import com.norlabex.common.bpd.base.EnumerationSubtypeDefinitionReference;
import com.norlabex.common.bpd.base.EnumerationValue;
import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.FormComponent;
import com.norlabex.common.bpd.base.FormItem;
import com.norlabex.common.bpd.base.ListBox;
import com.norlabex.common.bpd.base.ListColumn;
import com.norlabex.common.bpd.base.ListComponent;
import com.norlabex.common.bpd.base.ListDefinition;
import com.norlabex.common.bpd.base.Menu;
import com.norlabex.common.bpd.base.ObjectDefinition;
import com.norlabex.common.bpd.base.ObjectField;
import com.norlabex.common.bpd.base.Procedure;
import com.norlabex.common.bpd.base.TimeInputField;
import com.norlabex.common.bpd.base.ViewDefinition;
import com.norlabex.common.channel.IConstants;
import com.norlabex.pk.bpd.grasp.GraspEvent;
import com.norlabex.pk.ecmas.common.IClientInterfaceEvent;
import com.norlabex.pk.ecmas.common.IEcmascriptForm;
import com.norlabex.pk.ecmas.common.IEventTranslator;
import com.norlabex.pk.ecmas.common.IFormHolder;
import com.norlabex.pk.ecmas.common.IFormatContext;
import com.norlabex.pk.ecmas.common.IGtEvaluatorClient;
import com.norlabex.pk.ecmas.extensions.format.GTDateFormat;
import com.norlabex.pk.ecmas.extensions.json.JSONToESConverter;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TimeZone;

@SuppressWarnings("rawtypes")
public class FormPrototype extends GTFormControl implements IEventTranslator, IConstants, IEcmascriptForm, IFormatContext
{
	private GTFormControl esComponents[] = null;	
	
	protected RecordDefinitionPrototype parentObject;

	/**
	 * Keeps the reference to the bound field alongside the reference to the list.
	 */
	class ComboRecordFieldReference extends RecordFieldReference
	{
		private static final long serialVersionUID = 659384894244159609L;
		private IBoundFieldReference field;
		
		public ComboRecordFieldReference(IBoundFieldReference field, IBoundFieldReference list)
		{
			super(list);
			this.field = field;
		}
		/**
		 * Returns the field.
		 * @return IBoundFieldReference
		 */
		public IBoundFieldReference getField()
		{
			return field;
		}

		/**
		 * Sets the field.
		 * @param field The field to set
		 */
		public void setField(IBoundFieldReference field)
		{
			this.field = field;
		}

	}
	/**
	 * This class keeps references to the data field bound.
	 */
	static class RecordFieldReference implements Serializable
	{
		private static final long serialVersionUID = -7077276590877536198L;
		private IBoundFieldReference data;
		
		/**
		 * Leaves data null.
		 */
		public RecordFieldReference()
		{
			System.out.println("FOR TESTING PURPOSES ONLY ! ");
		}

		public RecordFieldReference(IBoundFieldReference data)
		{
			this.data = data;
		}
		
		/**
		 * Returns the data.
		 * @return IBoundFieldReference
		 */
		public IBoundFieldReference getData()
		{
			return data;
		}

		/**
		 * Sets the data.
		 * @param data The data to set
		 */
		public void setData(IBoundFieldReference data)
		{
			this.data = data;
		}

	}

	private void setExpansion(FormComponent eventComponent ,IClientInterfaceEvent clientEvent) throws EcmaScriptException
	{
		ESValue gtfcESValue = this.getProperty(eventComponent.getName(),eventComponent.getNameHash());
		// Only tree controls whose bound field reference is valid receive the expansion event.
		if(gtfcESValue instanceof GTTreeControl)
		{
			RecordFieldReference recordFieldReference = null;
			if(eventComponent instanceof DataComponent)
			{
				recordFieldReference = getBoundFields((DataComponent)eventComponent); // data populated
			}				
			if (recordFieldReference != null) 
			{
				IBoundFieldReference ref = recordFieldReference.getData();
				if (isValidFieldReference(ref))
				{
					((GTTreeControl)gtfcESValue).onExpansionEvent(clientEvent);			
				}
			}						
		}
	}
	
	private String setValue(IRecord record, int index, String value, DataComponent dataComponent) throws EcmaScriptException
	{
		if (record == null)
			return null;

		ESValue esValue = null;
		// A record without fields is never treated as a date field.
		boolean isDate = record.hasFields() && record.isDateField(index);

		// handle date input fields (including date portion of date/time ) 
		if (isDate && dataComponent instanceof DateInputField)
		{
			esValue = parseDateString(value);
		}
		// handle time input fields (just fill in new time value)
		else if (isDate && dataComponent instanceof TimeInputField)
		{
			esValue = mergeCurrentDateAndNewTime(record, index, value);
		}
		// handle custom components (JSON)
		else if (dataComponent instanceof CustomComponent)
		{
            RecordFieldReference fieldRef = getBoundFields(dataComponent);            
            RecordDefinitionPrototype boundObject = null;
            // The bound record, if any, is handed to the JSON converter; otherwise it gets null.
            if (fieldRef != null && fieldRef.getData() != null)
            {
                ESValue boundValue = fieldRef.getData().getValue();
                if (boundValue instanceof RecordDefinitionPrototype)
                    boundObject = (RecordDefinitionPrototype)boundValue;
            }
			esValue = convertJsonToESValue(value, boundObject);
		}
		// all other types use regular parsing
		else
		{
			esValue = record.convertStringForVariable(index, value, client.getFormLocale());
		}
		return validateAndSetValue(record, index, esValue, formControlFromComponentName(dataComponent.getName()));
	}

	/*
	 *   get new time from value parameter, current date from existing record value
	 *   and use new date object to store;
	 */
	private ESValue mergeCurrentDateAndNewTime(IRecord record, int index, String value) throws EcmaScriptException
	{
		ESValue esValue;
		ESValue currentDateValue;
		esValue = parseDateString(value);
		currentDateValue = record.getVariableValue(index);
		if (currentDateValue instanceof DatePrototype && esValue instanceof DatePrototype)
		{
			GregorianCalendar currentCalendar = new GregorianCalendar(TimeZone.getDefault());
			currentCalendar.setTime((Date)currentDateValue.toJavaObject());
			GregorianCalendar newCalendar = new GregorianCalendar(TimeZone.getDefault());
			newCalendar.setTime((Date)esValue.toJavaObject());
			currentCalendar.set(Calendar.HOUR_OF_DAY, newCalendar.get(Calendar.HOUR_OF_DAY));
			currentCalendar.set(Calendar.MINUTE, newCalendar.get(Calendar.MINUTE));
			currentCalendar.set(Calendar.SECOND, newCalendar.get(Calendar.SECOND));
			currentCalendar.set(Calendar.MILLISECOND, newCalendar.get(Calendar.MILLISECOND));
			esValue = new DatePrototype(getEvaluator(), currentCalendar.getTime());
		}
		return esValue;
	}

	private ESValue convertJsonToESValue(String value, RecordDefinitionPrototype boundObject)
	{
		JSONToESConverter converter = new JSONToESConverter(getGtEvaluator(), boundObject);
		ESValue esValue = converter.convertJSONEncodedString(value);
		return esValue;
	}
	
	private ESValue convertJsonToESValue(String value)
	{
		JSONToESConverter converter = new JSONToESConverter(getGtEvaluator());
		ESValue esValue = converter.convertJSONEncodedString(value);
		return esValue;
	}	
	
	private String validateAndSetValue(IRecord record, int index, ESValue esValue, GTFormControl component) throws EcmaScriptException
	{
		/**
		 * First try to validate with the set procedure, if any.
		 */
		if (record instanceof ObjectDefinitionPrototype)
		{
			final ObjectDefinitionPrototype odp = (ObjectDefinitionPrototype)record;
			ObjectDefinition od = odp.getObjdef();
			
			final Procedure proc = getSetProcedure(record, index, od);			
			// When a set procedure exists, this method never stores the value itself; storing is
			// left to the procedure, and only its result decides the returned message.
			if (proc != null)
			{
				final ESValue args[] = { esValue };
				ESValue retval = InExecutionScope.execute(getGtEvaluator(), odp , new InExecutionScope.Function() {
					@Override
					public ESValue execAndReturn() throws EcmaScriptException {
						return odp.callInstanceProcedure(proc, args);
					}
				});
				String validationString = null;
				// a string result is the validation message
				if (retval != ESNull.theNull && retval.getTypeOf() == 5)
				{
					validationString = retval.toString();					
				}
				return validationString;
			}
		}
		
		/**
		 * Else validate with constrained type if any... 
		 */
		Boolean isValid = null;
		String message = null;
		IConstrainedType subtype = record.getSubtype(index);
		// Validation runs only when the subtype has a non-empty message; without one, isValid
		// stays null and the value is stored unchecked.
		if (subtype != null && (subtype.getValidationMessage() != null && !"".equals(subtype.getValidationMessage()))) {
			isValid = subtype.isValid(esValue)? Boolean.TRUE: Boolean.FALSE;
			if (!isValid.booleanValue())
				message = subtype.getValidationMessage();
		}
		//If invalid, check ignore assignment option and do not assign if true
		if (!(isValid == null || Boolean.TRUE.equals(isValid) || !subtype.getIgnoreInvalidFormAssignment())) {
			// do not assign
		}
		else {
			record.setVariableValue(index, esValue, isValid, component);		
		}
		return message;
	}

	private Procedure getSetProcedure(IRecord record, int index, ObjectDefinition od)
	{
		Procedure proc = null;
		if (record instanceof RecordDefinitionPrototype)
		{
			Procedure setProcs[] = od.getSetProcedures();
			// Only record prototypes have set procedures, and an index past the end of the array
			// means none.
			if (setProcs != null && index < setProcs.length)
			{
				proc = od.getSetProcedures()[index];
			}	
		}
		return proc;
	}

	private ESValue parseDateString(String value) throws EcmaScriptException
	{
		ESValue esValue;
		// Null and empty input both map to ESNull rather than a parse failure.
		if (value != null && !value.equals(""))
		{
			GTDateFormat formatter = (GTDateFormat)getGtEvaluator().lookupGlobal("GTDateFormat", "GTDateFormat".hashCode());
			// Input must follow the pattern yyyy-MM-dd HH:mm:ss; time input fields also use it,
			// keeping only the time part.
			ESValue args[] = { new ESString(value), new ESString("yyyy-MM-dd HH:mm:ss"), ESNull.theNull };
			esValue = formatter.parse(args);
		}
		else
		{
			esValue = ESNull.theNull;
		}
		return esValue;
	}

	public String setBoundValue(DataComponent eventComponent, IClientInterfaceEvent clientEvent) throws EcmaScriptException
	{
		RecordFieldReference recordFieldReference = getBoundFields(eventComponent); // data populated
		return doSetBoundValue(eventComponent, clientEvent, recordFieldReference);
	}

	public String doSetBoundValue(DataComponent eventComponent, IClientInterfaceEvent clientEvent, RecordFieldReference recordFieldReference) throws EcmaScriptException
	{
		// Combos write through the bound field of a ComboRecordFieldReference; all other
		// components write through its data reference.
		if (eventComponent instanceof Combo)
		{
			return setComboBoundValue(eventComponent, clientEvent, recordFieldReference);
		}
		else
		{
			return setNonComboBoundValue(eventComponent, clientEvent, recordFieldReference);
		}	
	}

	public void sendLookAheadEvents(HashMap componentEvents)
	{
		FormItem[] formItems = getForm().getItems();
		for (int i = 0; i < formItems.length; i++)
		{
			// The map must be keyed by the boxed hashCode of each form item; items without an
			// entry are skipped.
			GraspEvent event = (GraspEvent)componentEvents.get(formItems[i].hashCode());
			if (event != null)
				sendFormLookAheadEvent(formItems[i], event);
		}
	}

	/*
	 *  fill in boundForm info and update look ahead buffer for next ahead list
	 */
	public void sendFormLookAheadEvent(FormItem item, GraspEvent event)
	{
		if (!(item instanceof DataComponent))
			return;
		DataComponent cmp = (DataComponent)item;

		if (event == null)
			return; 
		// The event is stamped with form, object and translator before either dispatch path uses
		// it.
		event.setParentID(getClientFormID());
		event.setObjectID(cmp.getObjectId());
		event.setEventTranslator(this);

		//put list/combo events on the process, send the others to the kernel session
		if (isComboOrListComponent(item) && parentObject instanceof FormProcessPrototype)
			storeFetchEventOnProcess(item, event);
		else 
			sendEventToKernelSession(event);
	}

	private boolean isComboOrListComponent(FormItem item)
	{
		return item instanceof Combo || item instanceof ListComponent;
	}

	private void storeFetchEventOnProcess(FormItem item, GraspEvent dataSetter)
	{
		String fieldName;
		if (item instanceof Combo)
			fieldName = getBoundListName((Combo)item);
		else
			fieldName = getBoundListName((ListComponent)item);
		FormProcessPrototype formProcess = (FormProcessPrototype)parentObject;
		formProcess.addLookAheadFetchEvent(fieldName, dataSetter);
	}
	
	protected String getBoundListName(ListComponent item)
	{
		// Assumes the list has a bound field reference with data; otherwise this throws
		// NullPointerException.
		RecordFieldReference recordFieldRef = getBoundFieldsForDataComponent(item);
		String fieldName = recordFieldRef.getData().getRecordFieldName();
		return fieldName;
	}

	private void sendEventToKernelSession(GraspEvent dataSetter)
	{
		GtEvaluator gte = (GtEvaluator)getEvaluator();
		IGtEvaluatorClient kernelSession = gte.getKernelSession();
		kernelSession.handleEvent(dataSetter);
	}

	/**
	 * Assigns the value of a non-combo component back to the ecmascript.
	 * This uses the reference to the lowest level object containing the
	 * variable (generated by getBoundFields) to access the value.
	 */
	private String setNonComboBoundValue(DataComponent eventComponent, IClientInterfaceEvent clientEvent, RecordFieldReference recordFieldReference) throws EcmaScriptException
	{
		String validationString = null;
		if (recordFieldReference != null)
		{
			String value = clientEvent.getParam1();
			IBoundFieldReference data = recordFieldReference.getData();
			if (isValidFieldReference(data))
			{
				String name = data.getRecordFieldName();
				IRecord record = data.findRecord(name);
				if (record != null)
				{
					// A sub-object id of -1 marks a plain field; any other id is a row number for
					// a cell edited inside a list.
					if (clientEvent.getSubObjectID() == -1)
					{
						int index = record.findAttributeIndex(name.hashCode(), name);
						validationString = setValue(record, index, value, eventComponent);
					}
					else
					{
						ESValue esval = data.getValue();
						if (esval != null)
							validationString = setCellEditValue(eventComponent, clientEvent, value, esval, validationString);
					}
				}
			}
		}
		return validationString;
	}

	private boolean isValidFieldReference(IBoundFieldReference data)
	{
		return data != null && data.isValid();
	}

    /**
     * Assigns the value of a combo component back to the ecmascript.
     * This uses the reference to the lowest level object containing the
     * variable (generated by getBoundFields) to access the value.
     */
	private String setComboBoundValue(DataComponent eventComponent, IClientInterfaceEvent clientEvent, RecordFieldReference recordFieldReference) throws EcmaScriptException
    {
        String validationString = null;
        if (recordFieldReference != null)
        {
            String value = clientEvent.getParam1();
            // Combo references must be ComboRecordFieldReference; the value goes to the bound
            // field, while the data part refers to the list.
            IBoundFieldReference field = ((ComboRecordFieldReference)recordFieldReference).getField();
            if (isValidFieldReference(field))
            {
                String name = field.getRecordFieldName();
                IRecord record = field.findRecord(name);
                if (record != null)
                {
                    int index = record.findAttributeIndex(name.hashCode(), name);

                    /*
                     * Handle combos set to objects within an object holder component. 
                     */
                    if (getParentObjectHolder() != null) 
                    {
                        FieldDefinition recordField = record.getField(index);
                        if (recordField instanceof ObjectField) 
                        {
                            if (!(((ObjectField)recordField).getTypeDefinition().getObject() instanceof ListDefinition)) 
                            {
                                ListDefinitionPrototype ldp = getLDPForListInObjectHolder(eventComponent.getName());
                                if (ldp != null)
                                {
                                    // The chosen row is selected only long enough to read it back
                                    // through firstSelected, then deselected, so the list keeps no
                                    // selection from this event.
                                    int selectedIndex = clientEvent.getSubObjectID(); 
                                    if (selectedIndex != -1)
                                        ldp.selectItem(clientEvent.getSubObjectID(), true);
                                    Object selectedVal = ldp.firstSelected();
                                    ldp.toggleSelection(selectedIndex, false);
                                    // Only an object entry is assigned directly; anything else
                                    // falls through to the ordinary string conversion below.
                                    if (selectedVal instanceof ObjectDefinitionPrototype) 
                                    {
                                        ESValue esValue = (ESValue)selectedVal;                                      
                                        return validateAndSetValue(record, index, esValue, formControlFromComponentName(eventComponent.getName()));
                                    }
                                }
                            }
                        }
                    }
                    return setValue(record, index, value, eventComponent);
                }
            }
        }
        return validationString;
    }

	/**
	 * This gets the new value from an editable cell of a tabular list.
	 * The row is taken from the parent's value (esval).
	 */
	private String setCellEditValue(DataComponent eventComponent, IClientInterfaceEvent clientEvent, String value, ESValue esval, String validationString) throws EcmaScriptException
	{
		String validatedString = validationString;
		Object obj = esval.toJavaObject();
		boolean isTabular = getIsTabular(eventComponent);
		if (obj instanceof List && isTabular)
		{
			List list = (List)obj;
			int rowId = clientEvent.getSubObjectID();
			// The sub-object id is the row number within the bound list.
			ESValue rowval = (ESValue)list.get(rowId);
			int cellId = 0;
			try 
			{
				// A missing or non-numeric column parameter falls back to column 0.
				cellId = Integer.parseInt(clientEvent.getParam2());
			}
			catch (NumberFormatException nfe) {} 
			ViewDefinition viewDefinition = getComponentView(eventComponent);
			ListColumn listColumn = viewDefinition.getListColumn(cellId);
			int fieldIndex = listColumn.getFieldIndex();
			RecordDefinitionPrototype rdp = null;

			if (rowval instanceof RecordDefinitionPrototype)
			{
				rdp = (RecordDefinitionPrototype)rowval;
				// -2: the column names a dotted path to a nested field
				if (fieldIndex == -2)
				{
					String next = null;
					String name = listColumn.getFieldName();
					StringTokenizer st = new StringTokenizer(name, ".");
					while (st.hasMoreTokens())
					{
						next = st.nextToken();
						ESValue object = rdp.getProperty(next, next.hashCode());
						if (st.hasMoreTokens())
						{
							if (object instanceof RecordDefinitionPrototype)
							{
								rdp = (RecordDefinitionPrototype)object;
							}		
							else
							{
								break;
							}
						}	
					}
					fieldIndex = rdp.findInstanceAttributeIndex(next.hashCode(), next);
				}
				else
				{
					String fieldName = listColumn.getFieldName();
					// The column's own field index is replaced by a lookup by name on this row's
					// record.
					fieldIndex = rdp.findInstanceAttributeIndex(fieldName.hashCode(), fieldName);
				}
			}
			else
			{
				// ListFile is an ObjectHolder or its children
				// data entries are stored in ESObject levels
				ESObject esObject = (ESObject)rowval;
				// Rows that are not records hold their record under the column's file name; if it
				// is not a record, nothing is set.
				rowval = esObject.getProperty(listColumn.getFileName(), listColumn.getFileNameHash());
				if( rowval instanceof RecordDefinitionPrototype ){
				    rdp = (RecordDefinitionPrototype)rowval;
				}
			}
			if (rdp != null)
			{
				boolean isClassField = listColumn.getIsClassField();
				IRecord record;

				if (isClassField)
				{
					// Class fields are stored on the constructor, so the value is shared across
					// rows rather than held per row.
					record = rdp.getConstructor();
				}
				else
				{
					record = rdp;
				}
				
				if( listColumn.getShowAsOptionMenu() == true ){
					// The cast holds because rdp is non-null only when rowval is itself a record.
					// This path does not update the returned validation message.
					setListBoxOptionListValue( record, fieldIndex, value, eventComponent, listColumn, (RecordDefinitionPrototype)rowval );
				}
				else {
					validatedString = setValue(record, fieldIndex, value, eventComponent);
				}
			}
		}
		return validatedString;
	}
	
	// sets the value chosen from an option list inside a list box cell
	private void setListBoxOptionListValue(IRecord record, int fieldIndex, String value, DataComponent eventComponent, ListColumn listColumn, RecordDefinitionPrototype rowObject) throws EcmaScriptException
	{
		// A non-numeric value throws NumberFormatException to the caller.
		int index = Integer.parseInt(value);
		List<ESValue> listValues = null;
		String pleaseSelectText = null;
		String boundField = null;
		
		if( listColumn.getListType().equals( "Dynamic" )){
			
			GTListControl formControl = (GTListControl)formControlFromComponentName(eventComponent.getName());
			
			GTListControl.OptionList optionList = formControl.getOptionList(listColumn.getFieldName());							

			ListDefinitionPrototype list = optionList.getList();
			
			listValues = list.getList();
			pleaseSelectText = optionList.getPleaseSelectText();
			boundField = optionList.getBoundField();
		}
		else if( listColumn.getListType().equals( "List Field" )){
			ListDefinitionPrototype list = getOptionListFromField( listColumn, rowObject );
            listValues = list.getList();
            boundField = listColumn.getBoundField();
            ListColumn.Locale locale = listColumn.getListColumnLocale();
            pleaseSelectText = locale.getPleaseSelectText();
		}
		else if( listColumn.getListType().equals( "Enumeration" )){
			EnumerationSubtypeDefinitionReference enumerationRef = listColumn.getEnumeration();
			EnumerationSubtypeDefinition enumeration = enumerationRef.getEnumerationSubtypeDefinition();
			
			listValues = getOptionListValues( enumeration );
			ListColumn.Locale locale = listColumn.getListColumnLocale();
			pleaseSelectText = locale.getPleaseSelectText();
		}

		// A "please select" entry takes position 0 on the client, so indices shift down by one:
		// "3" selects list element 2, and "0" yields undefined, clearing the field.
		if( pleaseSelectText != null ){
			index--;	
		}
		
		ESValue esValue = ESUndefined.theUndefined;
		if( index > -1 ){
			esValue = listValues.get( index );
		}					
		
		// For record entries only the named nested property is stored; other entries are stored as
		// they are. Enumeration columns never set a bound field.
		if( boundField != null && boundField.length() > 0 ){
			if( esValue instanceof RecordDefinitionPrototype ){
				RecordDefinitionPrototype rdp = (RecordDefinitionPrototype)esValue;
				esValue = rdp.getNestedProperty( boundField );
			}
		}
		
		// Stored without subtype or set-procedure validation.
		record.setVariableValue( fieldIndex, esValue ); 
 	}

	// builds a list of ESValues for an enumeration 
	private List<ESValue> getOptionListValues(EnumerationSubtypeDefinition enumeration)
	{
		EnumerationValue[] enumerationValues = enumeration.getValues();
		List<ESValue> values = new ArrayList<ESValue>();
		for (int i = 0; i < enumerationValues.length; i++)
		{
			String value = enumerationValues[i].getValue();
			values.add(new ESString(value));
		}
		
		return values;
	}

	// returns the list field denoted in the column
	protected ListDefinitionPrototype getOptionListFromField(ListColumn listColumn, RecordDefinitionPrototype rowObject) throws EcmaScriptException
	{
        String listFieldName = listColumn.getListField();
        if (listFieldName != null && !listFieldName.equals(""))
        {
            ESValue value = rowObject.getNestedProperty(listFieldName);
            // Both a missing list field name and a value that is not a list throw, naming the
            // column or field in the message.
            if (!(value instanceof ListDefinitionPrototype))
                throw new EcmaScriptException("showAsOptionList - the list field " + listFieldName + " must be an object of type List");
            ListDefinitionPrototype list = (ListDefinitionPrototype)value; 
            return list;
        }
        else
        {
        	throw new EcmaScriptException("showAsOptionList - no list field specified for column " + listColumn.getFieldName());
        }
	}

	private boolean getIsTabular(DataComponent dc)
	{
		// List boxes are tabular according to their tabulate flag, menus always, other components
		// never.
		if (dc instanceof ListBox)
		{
			ListBox lb = (ListBox)dc;
			return lb.getTabulate();
		}
		else if (dc instanceof Menu)
		{
			return true;
		}
		return false;
	}

	/**
	 * Returns the esComponents.
	 * @return GTFormControl[]
	 */
	protected GTFormControl[] getFormControls()
	{
		return esComponents;
	}

	/**
	 * Sets the esComponents.
	 * @param controls The esComponents to set
	 */
	void setFormControls(GTFormControl[] controls)
	{
		this.esComponents = controls;
	}

	public List getFormHoldersOnForm()
	{
		List formHolders = new ArrayList();
		// Requires setFormControls to have been called first; the array starts as null.
		for (int i = 0; i < esComponents.length; i++)
		{
			if (esComponents[i] instanceof IFormHolder)
			{
				formHolders.add(esComponents[i]);
			}
		}

		return formHolders;
	}

}

/*
 * Backs a script-visible form process object: while it is being built it resolves the process's
 * form type, constructs the form through the constructor's form session type and keeps the result
 * in formReference and in the "form" attribute. onEntry seeds bound fields from any dummy data set
 * and then pops the form up, and onExit pops it down unless the kernel session keeps forms. Every
 * property put marks listbox-bound lists as bound or unbound and may fire a look-ahead fetch event
 * registered for that field. The "form" property is served virtually, so assigning a form from
 * script also stores it and shows it.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.Bind;
import com.norlabex.common.bpd.base.ComboBind;
import com.norlabex.common.bpd.base.DummyDataSet;
import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.FieldDummyData;
import com.norlabex.common.bpd.base.Form;
import com.norlabex.common.bpd.base.FormField;
import com.norlabex.common.bpd.base.FormProcess;
import com.norlabex.common.bpd.base.FormReference;
import com.norlabex.common.bpd.base.ListDefinition;
import com.norlabex.common.bpd.base.ListDummyData;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.ObjectDummyData;
import com.norlabex.common.bpd.base.ObjectField;
import com.norlabex.common.bpd.base.RecordDefinition;
import com.norlabex.common.bpd.base.RecordDefinitionReference;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.bpd.base.TypeDefinitionReference;
import com.norlabex.common.channel.configuration.IServerSidePlatformConfigurable;
import com.norlabex.common.channel.configuration.IServerSideWebConfiguration;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.bpd.grasp.GraspEvent;
import com.norlabex.pk.ecmas.common.IClient;
import com.norlabex.pk.ecmas.common.IFormHolder;
import com.norlabex.pk.ecmas.common.IGtEvaluatorClient;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;
import com.norlabex.pk.nav.KernelProperties;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class FormProcessPrototype extends ProcessDefinitionPrototype {

	private static final long serialVersionUID = 7981391268376480071L;
	/**
	 * Null until the session-type constructor returns a FormPrototypeReference or script assigns
	 * "form"; onFormCreate throws while it is still null.
	 */
	private FormPrototypeReference formReference;
	/**
	 * Maps a field name to the GraspEvent registered by addLookAheadFetchEvent; consulted after
	 * every putProperty.
	 */
	private final HashMap lookAheadFetchEvents = new HashMap();

	/**
	 * Sets up platform configuration, style and dummy data set first, then corrects the process's
	 * form reference, then builds the form, and only then runs the superclass constructor.
	 */
	protected void internalConstructor(ESValue[] arguments)
			throws EcmaScriptException {
		FormProcessConstructor fpc = (FormProcessConstructor)getConstructor();
		FormProcess fp = (FormProcess)fpc.getTypeDefinition();
		setPlatformConfiguration(getClientInterface(), fp);
		setStyleObject(fp);
		setDummyDataSet(fp);
		
		//get forms form reference, validate that references exist
		TypeDefinitionReference candTDR = getFormFieldReference(fp);
		// A candidate named "GTForm" is left unresolved; any other name is resolved against the
		// process definition.
		if (candTDR != null
				&& !candTDR.getName().equals("GTForm")) {
			//resolve candidate form reference
			TypeDefinition theForm = Locator.getInstance().resolveReference(candTDR, fp);
			//validate form reference
			if (theForm != null
					&& (theForm instanceof Form)
					&& (fp.getFormReference() == null
							|| fp.getFormReference().getObject() != theForm)) {
				{
					//set form field to real form
					Form candForm = (Form)theForm;
					// Reached only when the resolved type is a Form that the process does not
					// already reference, so an existing matching reference is kept as is.
					FormReference fr = new FormReference();
					fr.setName(candForm.getName());
					fr.setObject(candForm);
					fp.setFormReference(fr);
				}
			}
		}
		
		
		// A null session type means no form type could be inferred, which takes the warning branch
		// below.
		ESValue sessionType = fpc.getFormSessionType();
		
		//a single argument leaves room for the parent process as the second form argument
		ESValue[] args = null;
		// args has a second slot whenever at least one argument was passed.
		if (arguments.length >= 1) {
			// When no argument is a ProcessDefinitionPrototype, args[1] stays null; when several
			// are, the last one wins, e.g. arguments [x, p1, p2] give args = [this, p2] and parent
			// p2.
			args = new ESValue[2];
		} else {
			args = new ESValue[1];
		}
		args[0] = this;
		if (sessionType != null) {
			for(int i = 0; i < arguments.length; i++) {
				if (arguments[i] instanceof ProcessDefinitionPrototype) {
					ProcessDefinitionPrototype parentProcess = (ProcessDefinitionPrototype)arguments[i];
					args[1] = parentProcess;
					setParentProcess(parentProcess);
				}
			}
			  
			// Any result other than a FormPrototypeReference leaves formReference null, so the
			// later onFormCreate throws.
			ESObject obj = sessionType.doConstruct(null, args);
			if (obj instanceof FormPrototypeReference) {
				formReference = (FormPrototypeReference)obj;
				setFormAttribute(formReference);
				formReference.getFormInstance().processListsWithNoView(true);
			}
		} else { //no inferred form type
			ShipsLog.out.asWarning("Unable to find FormDefinition for form process [" + getObjdef().getName() + "]");
			formReference = null;
		}
		
		super.internalConstructor(arguments);
	}
	
	/**
	 * Writes the form into the instance slot of the "form" attribute; a process without that
	 * attribute (index -1) is skipped silently.
	 */
	private void setFormAttribute(FormPrototypeReference formPrototypeReference) throws EcmaScriptException {
		int attributeIndex = findAttributeIndex(formHash, formString);
		if (attributeIndex != -1)
			setInstanceVariableValue(attributeIndex, formPrototypeReference);
	}
	
	/**
	 * Only acts when a dummy data set is attached; script errors are printed rather than rethrown,
	 * so onEntry still goes on to create the form.
	 */
	protected void initialiseDummyData() {
		try {
			FormProcess fp = getFormProcess();
			if (fp.getDummyDataSetRef() != null) {
				DummyDataSet dataSet = fp.getDummyDataSetRef().getDummyDataSet();
				if (dataSet != null) {
					initialiseBoundFields();
				}
			}
		} catch (EcmaScriptException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Reads the binds declared on the process's "form" field; combo binds seed both a selection
	 * value and a list, other binds seed one field.
	 */
	private void initialiseBoundFields() throws EcmaScriptException {
		FormProcess fp = getFormProcess();
		RecordDefinition.InstanceFields fpifs = fp.getInstanceFields();
		int formFieldIndex = RecordDefinitionPrototype.findInstanceAttributeIndex(fp, formHash, formString);
		FieldDefinition formFD = null;
		if (formFieldIndex != -1) {
			formFD = fpifs.getField(formFieldIndex);
		}
		Bind [] binds = null;
		if (formFD != null
				&& formFD instanceof FormField) {
			binds = ((FormField)formFD).getBinds();
		}
		
		if (binds != null) {
			for (int i = 0; i < binds.length; i++) {
				Bind bind = binds[i];
				if (bind instanceof ComboBind) {
					setupComboBind(bind);
				} else {
					setupSingleBind(bind);
				}
			}
		}
	}


	/**
	 * Both writes go through putProperty, so list bound status and look-ahead events are handled;
	 * when the field is list-typed, the built list replaces the dummy string just stored.
	 */
	private void setupSingleBind(Bind bind)
			throws EcmaScriptException {
		String fieldName = bind.getData();
		String dummyDataValue = getDummyDataForFieldName(fieldName);
		if (dummyDataValue != null) {
			ESValue value = new ESString(dummyDataValue);
			putProperty(fieldName, value, fieldName.hashCode());
		}
		FieldDefinition fieldDef = getFieldDefinition(fieldName);
		if (fieldDef != null) {
			
			RecordDefinitionPrototype newList = getListForFieldDef(fieldDef);
			if (newList!= null) {
				putProperty(fieldName, newList, fieldName.hashCode());
			}
		}
	}

	/**
	 * Looks the field up by name on the process definition's instance fields; callers treat a null
	 * result as "no such field".
	 */
	private FieldDefinition getFieldDefinition(String fieldName) {
		RecordDefinition.InstanceFields fields = getProcessDefinition().getInstanceFields();
		int fieldIndex = fields.getFieldIndexByName(fieldName);
		return fields.getField(fieldIndex);
	}

	/**
	 * Linear search of the dummy data set; the first entry whose name matches wins, and null means
	 * no set, no data or no match.
	 */
	private String getDummyDataForFieldName(String fieldName) {
		FormProcess fp = getFormProcess();
		String dummyDataValue = null;
		if (fp.getDummyDataSetRef() != null) {
			DummyDataSet dataSet = fp.getDummyDataSetRef().getDummyDataSet();
			if (dataSet != null) {
				FieldDummyData[] fields = dataSet.getFields();
				for (int j = 0; j < fields.length; j++) {
					FieldDummyData dd = fields[j];
					if (dd.getFieldName().equals(fieldName)) {
						dummyDataValue = dd.getValue();
						return dummyDataValue;
					}
				}
			}
		}
		return null;
	}


	/**
	 * The bind's data name receives the selected value and its list name receives the generated
	 * list.
	 */
	private void setupComboBind(Bind bind)
			throws EcmaScriptException {
		String data = bind.getData();
		String list = ((ComboBind)bind).getList();
		
		//Listbox property
		if (data != null) {
			String dummyDataValue = getDummyDataForFieldName(data);
			if (dummyDataValue != null) {
				ESString string = new ESString(dummyDataValue);
				putProperty(data, string, data.hashCode());
			}
		}
		
		FieldDefinition fieldDef = getFieldDefinition(list);
		if (fieldDef != null) {
		
			RecordDefinitionPrototype newList = getListForFieldDef(fieldDef);
			if (newList!= null) {
				putProperty(list, newList, list.hashCode());
			}
		}
	}


	/**
	 * Builds a list only for an ObjectField typed by a ListDefinition, using that list's first
	 * record type; for any other field it returns null. With no matching dummy list the result is
	 * an empty list. Example: 2 dummy objects and a record of 3 fields give 2 records, each with 3
	 * string properties, and 2 calls to add.
	 */
	private RecordDefinitionPrototype getListForFieldDef(FieldDefinition fieldDef)
			throws EcmaScriptException {
		RecordDefinitionPrototype newList = null;
		if (fieldDef instanceof ObjectField) {
			TypeDefinitionReference tdRef = ((ObjectField)fieldDef).getTypeDefinition();
			Object object = tdRef.getObject();
			if (object instanceof ListDefinition) {
				newList = (RecordDefinitionPrototype) ((GtEvaluator) getEvaluator()).newGTList();
				RecordDefinitionReference rdRef = ((ListDefinition)object).getRecordType(0);
				RecordDefinition recordDef = rdRef.getRecordDefinition();
				// One argument array is reused for every add call; each record is stored in it
				// just before the call.
				ESValue arg[] = new ESValue[1];
				ListDummyData listDD = getDummyDataForList(fieldDef.getName());
				if (listDD != null) {
					for (int i = 0; i < listDD.getNumberObjects(); i++) {
						ObjectDummyData objectDD = listDD.getObject(i);
						RecordDefinitionPrototype newRecord = (RecordDefinitionPrototype) ((GtEvaluator) getEvaluator()).newInstance(recordDef, null);
						for (int j = 0; j < recordDef.getInstanceFields().getNumberFields(); j++) {
							FieldDefinition recordField = recordDef.getInstanceFields().getField(j);
							String value = getDummyDataFromObjectForFieldName(objectDD, recordField.getName());
							ESString esValue = new ESString(value);
							newRecord.putProperty(recordField.getName(), esValue, recordField.getName().hashCode());
						}
						arg[0] = newRecord;
						newList.callInstanceBuiltInMethod(getEvaluator(), newList, "add", "add".hashCode(), arg);
					}
				}
			}
		}
		return newList;
	}


	/**
	 * Returns the first matching field value of one dummy object, or null when the name is absent.
	 */
	private String getDummyDataFromObjectForFieldName(
			ObjectDummyData objectDD, String name) {
		FieldDummyData [] fieldsDD = objectDD.getFields();
		for (int i = 0; i < fieldsDD.length; i++) {
			FieldDummyData fdd = fieldsDD[i];
			if (fdd.getFieldName().equals(name)) {
				return fdd.getValue();
			}
		}
		return null;
	}


	/**
	 * Dummy lists are matched by list name against the field definition's name.
	 */
	private ListDummyData getDummyDataForList(String name) {
		FormProcess fp = getFormProcess();
		if (fp.getDummyDataSetRef() != null) {
			DummyDataSet dataSet = fp.getDummyDataSetRef().getDummyDataSet();
			if (dataSet != null) {
				ListDummyData [] lists = dataSet.getLists();
				for (int j = 0; j < lists.length; j++) {
					ListDummyData dd = lists[j];
					if (dd.getListName().equals(name)) {
						return dd;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Static so it can be used without an instance; it validates the definition first and returns
	 * the "form" field's type reference only when that field is a FormField, otherwise null.
	 */
	public static TypeDefinitionReference getFormFieldReference(FormProcess formProcess) {
		FormProcess validatedFormProcess = Locator.getInstance().validateDefinition(formProcess);
		RecordDefinition.InstanceFields fpifs = validatedFormProcess.getInstanceFields();
		int formFieldIndex = RecordDefinitionPrototype.findInstanceAttributeIndex(validatedFormProcess, formHash, formString);
		FieldDefinition formFD = null;
		if (formFieldIndex != -1) {
			formFD = fpifs.getField(formFieldIndex);
		}
		
		if (formFD != null
				&& formFD instanceof FormField) {
			FormField candFF = (FormField)formFD;
			return candFF.getTypeDefinition();
		}
		return null;
	}
	
	
	/**
	 * Standard constructor for when a new process object is created using
	 * the new operator.
	 */
	public FormProcessPrototype(FormProcessConstructor constr, ESObject prot,
			Evaluator evaluator, ESValue[] args) throws EcmaScriptException {
		super(constr, prot, evaluator, args);
	}

	/**
	 * Constructor used to create the initial prototype object.
	 */
	public FormProcessPrototype(ESObject prot, Evaluator evaluator) {
		super(prot, evaluator);
	}

	public final FormProcess getFormProcess() {
		return (FormProcess)getTypeDefinition();
	}
	
	public FormPrototypeReference getFormReference() {
		return formReference;
	}
	
	/**
	 * Pops the form up with the form holder when the property holds one directly or wraps one as
	 * its Java object, otherwise with no argument. Decoration removal needs both a form holder on
	 * the form and a web platform configuration.
	 */
	private void onFormCreate() throws EcmaScriptException {
		if (formReference != null) {
			formReference.setTplScopingContext(getConstructor());
			ESValue candFH = getProperty(KernelProperties.FORM_HOLDER_STR, KernelProperties.FORM_HOLDER_HASH);
			if (candFH != null
					&& (candFH instanceof IFormHolder
							|| candFH.toJavaObject() instanceof IFormHolder)) {
				formReference.popup(new ESValue[] {candFH});
			} else {
				formReference.popup(null);
			}	
			
			//remove decoration.
			if (formReference.getFormInstance().getFormHolder() != null
					&& getClientInterface() != null) {
			IServerSidePlatformConfigurable ipc = getClientInterface().getPlatformConfiguration();
			if (ipc instanceof IServerSideWebConfiguration) {
				IServerSideWebConfiguration iwc = (IServerSideWebConfiguration) ipc;
				iwc.removeDecoration(getCurrentPath());
			}
			}
		} else 
			throw new EcmaScriptException("Internal Error, FormProcess did not create a Form");
	}
	
	/**
	 * Dummy values are put in place before onFormCreate pops the form up.
	 */
	public void onEntry() throws EcmaScriptException {
		super.onEntry();
		
		initialiseDummyData();

		onFormCreate();
	}
	
	/**
	 * With a form present, the refresh list comes from the form's conditional refresh instead of
	 * the superclass.
	 */
	public java.util.List refreshClient(IClient client) {
		if (formReference != null) {
			return formReference.getFormInstance().conditionalRefresh();
		} else {
			return super.refreshClient(client);
		}
	}
	
	/**
	 * Lookups compare the precomputed hash first and only then the string, to keep the common
	 * non-"form" path cheap.
	 */
	private static final String formString = "form".intern();
	private static final int formHash = formString.hashCode();
	/**
	 * "form" is served by an accessor object rather than stored as a plain property. Setting it
	 * accepts only a FormPrototypeReference, which is stored, copied into the attribute slot and
	 * popped up at once; other values are logged and ignored. Reading it gives ESNull when no form
	 * exists.
	 */
	protected AbstractProperty findInstanceProperty(String propertyName,
			int hash) throws EcmaScriptException {
		if (hash == formHash
				&& propertyName.equals(formString)) {
			return new AbstractProperty() {
				public void setValue(ESValue v) throws EcmaScriptException {
					if (v instanceof FormPrototypeReference) {
						formReference = (FormPrototypeReference)v;
						setFormAttribute(formReference);
						onFormCreate();
					} else {
						ShipsLog.out.asError("Cannot set a FormProcesses' form field to a non-form type");
					}
				}

				public ESValue getValue() throws EcmaScriptException {
					if (formReference != null) {
						return formReference;
					} else {
						return ESNull.theNull;
					}
				}
			};
		} else {
			return super.findInstanceProperty(propertyName, hash);
		}
     }

	/**
	 * Updates list bound status like putProperty, but does not check look-ahead fetch events.
	 */
	public void initializeProperty(String pname, ESValue value, int pnameHash)
	throws EcmaScriptException {
		handleListPut(pname, value, pnameHash);
		super.initializeProperty(pname, value, pnameHash);	
	}

	/**
	 * Bound status is updated before the store because it needs the old value; the look-ahead
	 * check runs after it so the event sees the new value.
	 */
	public void putProperty(String pname, ESValue newValue, int pnameHash)
	throws EcmaScriptException
	{
		handleListPut(pname, newValue, pnameHash);
		super.putProperty(pname, newValue, pnameHash);		
		checkLookAheadFetchEvents(pname);
	}

	private void handleListPut(String pname, ESValue newValue, int pnameHash)
			throws EcmaScriptException {
		Bind binding = findListBinding(pname);
		if (binding != null) {
			// The old value is marked unbound before the new one is marked bound. The old value is
			// read here because super.putProperty runs after this returns.
			//get previous value before it is squashed
			ESValue previousValue = getProperty(pname, pnameHash);
			setListBoundStatus(previousValue,binding, false);
			setListBoundStatus(newValue, binding, true);
		}
	}

	/**
	 * Does nothing when the value does not lead to a list along the bind path.
	 */
	private void setListBoundStatus(ESValue value,
			Bind binding, boolean bound)
			throws EcmaScriptException {
		ListDefinitionPrototype list = findListInValue(value, binding);
		if (list != null)
			list.setBound(bound);
	}

	/**
	 * Only record values are followed; the value reached at the end of the path is treated as a
	 * ListDefinitionPrototype.
	 */
	private ListDefinitionPrototype findListInValue(ESValue value, Bind binding)
			throws EcmaScriptException {
		ListDefinitionPrototype newList = null;
		if (value instanceof RecordDefinitionPrototype) {
			newList = (ListDefinitionPrototype) getBoundValueFromRecord(
					(RecordDefinitionPrototype) value, binding);
		}
		return newList;
	}

	/**
	 * A single-segment path returns the given record itself; a null or undefined value at any step
	 * ends the walk with null.
	 */
	private RecordDefinitionPrototype getBoundValueFromRecord(
			RecordDefinitionPrototype value, Bind binding)
			throws EcmaScriptException {
		String data = binding.getData();
		if (binding instanceof ComboBind) {
			data = ((ComboBind)binding).getList();
		}
		
		//walk the path segments after the first one, e.g. d1.gl.list resolves gl then list within d1
		String [] tokens = data.split("\\.");
		RecordDefinitionPrototype subValue = value;
		for (int i = 1; i < tokens.length; i++) {
			String field = tokens[i];
			ESValue property = subValue.getProperty(field, field.hashCode());
			if (property == ESNull.theNull
					|| property == ESUndefined.theUndefined) {
				return null;
			} else {
				subValue = (RecordDefinitionPrototype)property;
			}
		}
		
		return subValue;
	}

	/**
	 * Returns the first listbox binding whose path starts at this property, or null when the
	 * process has none.
	 */
	private Bind findListBinding(String pname) {
		FormProcess procDef = (FormProcess)getTypeDefinition();
		List listboxBindings = procDef.getListboxBindings();
		if (listboxBindings != null) {
			for (Iterator iterator = listboxBindings.iterator(); iterator
			.hasNext();) {
				Bind bind = (Bind) iterator.next();
				if (isListBindingForField(pname, bind))
					return bind;
			}
		}
		return null;
	}

	/**
	 * Matches when the name equals the bind path or is a whole leading segment of it. Example:
	 * "d1" matches "d1" and "d1.gl", but not "d10.gl", because the character after "d1" there is
	 * '0' rather than '.'.
	 */
	private boolean isListBindingForField(String pname, Bind bind) {
		String data = bind.getData();
		if (bind instanceof ComboBind) {
			data = ((ComboBind)bind).getList();
		}
		if (data != null) {
			boolean dataStartsWithName = pname.length() <= data.length()
						&& data.indexOf(pname) == 0;
			if (dataStartsWithName) {
				if (pname.length() == data.length()) {
					return true;
				} else {
					return data.charAt(pname.length()) == '.';
				}
			}
		}
		return false;
	}
	
	/**
	 * The entry is not removed after use, so the event is handled again on every later put of the
	 * same field.
	 */
	protected void checkLookAheadFetchEvents(String fieldName) {
		if (lookAheadFetchEvents != null) {
			if (lookAheadFetchEvents.get(fieldName) != null) {
				GraspEvent event = (GraspEvent) lookAheadFetchEvents.get(fieldName);
				GtEvaluator gte = (GtEvaluator)getEvaluator();
				IGtEvaluatorClient kernelSession = gte.getKernelSession();
				kernelSession.handleEvent(event);
			}
		}
	}

	/**
	 * The superclass exit runs first; the form is popped down only when one exists and the kernel
	 * session does not retain forms on exit.
	 */
	public void onExit() throws EcmaScriptException {
		super.onExit();
		GtEvaluator gte = (GtEvaluator)getEvaluator();
		IGtEvaluatorClient kernelSession = gte.getKernelSession();
		if (formReference != null
				&& !kernelSession.shouldRetainFormsOnExit()) {
			formReference.popdown();
		}
	}
	
	/**
	 * A second registration for the same field replaces the earlier event.
	 */
	public void addLookAheadFetchEvent(String fieldName, GraspEvent event) {
		lookAheadFetchEvents.put(fieldName, event);
	}
}

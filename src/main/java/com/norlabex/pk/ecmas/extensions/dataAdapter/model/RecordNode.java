package com.norlabex.pk.ecmas.extensions.dataAdapter.model;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.ClassFieldSignatures;
import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.InstanceFieldSignatures;
import com.norlabex.common.bpd.base.InterfaceDefinition;
import com.norlabex.common.bpd.base.InterfaceDefinitionReference;
import com.norlabex.common.bpd.base.ParentInterfaces;
import com.norlabex.common.bpd.base.RecordDefinition;
import com.norlabex.common.bpd.base.RecordDefinitionReference;
import com.norlabex.common.bpd.base.Superclass;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.extensions.IExecutionScope;
import com.norlabex.pk.ecmas.extensions.JavaBeanObjectPrototype;
import com.norlabex.pk.ecmas.extensions.jdbc.DBObjectHolder;
import com.norlabex.pk.ecmas.extensions.jdbc.DatabaseObjectPrototype;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Dataflow node that can map inputs to a complex data structure,
 * such as an ecmascript javabean prototype or Database Record 
 * prototype and produce output values from the complex data instance.
 */
public class RecordNode extends BaseNode {
	
	protected RecordDefinition recordDefinition;
	protected RecordDefinitionReference recordDefinitionReference;
	protected boolean rowInstance;
	protected boolean type;
	protected boolean builtInType; // false for internal schema references and true for built-in types
	/**
	 * Hashtable rejects null keys and values, so setField with a null name or null value throws
	 * NullPointerException. Stored entries stay after execute and are applied again on every later
	 * execution.
	 */
	private final Map fieldValues;

	/**
	 * recordDefinitionReference must not be null because its definition is read here. Only the
	 * reference name is used when builtIn is true.
	 */
	public RecordNode(
			int ID, 
			IEcmascriptInterpreter evaluator, 
			RecordDefinitionReference recordDefinitionReference, 
			boolean rowInstance, 
			boolean type,
			boolean builtIn,
			int sector,
			String condition,
			FieldDefinition[] conditionParameters) {
		super(ID, sector, evaluator, condition, conditionParameters);
		this.recordDefinitionReference = recordDefinitionReference;
		this.recordDefinition = recordDefinitionReference.getRecordDefinition();
		this.rowInstance = rowInstance;
		this.type = type;
		this.builtInType = builtIn;
		this.fieldValues = new Hashtable();
	}

	/**
	 * Get recorded field values.
	 * @return the stored input field values
	 */
	public Map getFieldValues() {
		return fieldValues;
	}

	/* (non-Javadoc)
	 * @see com.norlabex.pk.ecmas.extensions.dataAdapter.model.BaseNode#execute()
	 */
	public void execute() throws EcmaScriptException {
		// The instance must exist before processInputs, because setInternalField writes into it
		// without a null check.
		getPrototype();
		processInputs();
		// if we're debugging and we're not a bridged javabean 
		// then we will need to store the state data
		if (debugging()) {	
			// Bridged JavaBean instances return before storeStateData, so no state data is stored
			// for them.
			ESObject instance = (ESObject)getInstance();
			if (instance != null && instance instanceof JavaBeanObjectPrototype)
				return;
			storeStateData();					
		}
	}

/* (non-Javadoc)
 * @see com.norlabex.pk.ecmas.extensions.dataAdapter.model.BaseNode#getFieldNames()
 */
protected List getFieldNames() {
		// Names are listed in a fixed order and duplicates are kept: the instance field, own
		// fields, superclass fields nearest first, row table fields, then parent interface fields.
		List namesList = new ArrayList();
		// add in the special field name for the target record instance
		namesList.add(SpecialFields.RECORD_INSTANCE_TEXT);
		// get the fields of the record definition itself
		namesList.addAll(getRecordFields(recordDefinition, null));
		// Then the definition names for super classes
		RecordDefinition currentDefinition = recordDefinition;
		Superclass superClass;
		while( (superClass = currentDefinition.getSuperclass()) != null){
			currentDefinition = superClass.getRecordDefinition();
			namesList.addAll(getRecordFields(currentDefinition, null));
		}
		// add the dynamic instance data element names
		if (rowInstance) {
			ESValue instance = getInstance();
			if (instance != null && instance instanceof DBObjectHolder) {
				// get the table names and output the dynamic Rows instance field names
				DBObjectHolder row = (DBObjectHolder)instance;
				// If the row's database objects cannot be read, a warning is logged and the names
				// gathered so far are still returned.
				try {
					DatabaseObjectPrototype[] dbos = row.getDBObjects();
					for (int i=0;i<dbos.length;i++) {
						DatabaseObjectPrototype dbo = dbos[i];
						String tableName = dbo.getTypeDefinition().getName();
						namesList.add(tableName);
						// The prefix must match the dotted path that getField splits on, e.g.
						// table "ORDERS" with field "ID" gives "ORDERS.ID".
						namesList.addAll(getRecordFields(dbo.getRecordDefinition(), tableName + "."));
					}
				} catch(EcmaScriptException ese) {
					ShipsLog.out.asWarning(ese.getMessage());
				}
			}
		}
		if (recordDefinition instanceof InterfaceDefinition) {
			addParentInterfaceFieldNames((InterfaceDefinition)recordDefinition, namesList);
		}
		return namesList;
	}

	/**
	 * Depth-first over parent interfaces. Parents that resolve to null are skipped, and an
	 * ancestor reached by two paths is listed twice.
	 */
	private void addParentInterfaceFieldNames(InterfaceDefinition interfaceDef, List namesList) {
		ParentInterfaces parentInterfaces = interfaceDef.getParentInterfaces();
		if (parentInterfaces != null) {
			InterfaceDefinitionReference[] parentDefRefs = parentInterfaces.getInterfaceDefinitionss();
			for (int i=0;i<parentDefRefs.length;i++) {
				InterfaceDefinition parentDef = parentDefRefs[i].getInterfaceDefinition();
				if (parentDef != null) {
					namesList.addAll(getRecordFields(parentDef, null));
					addParentInterfaceFieldNames(parentDef, namesList);
				}
			}
		}
	}
	
	/**
	 * The type flag selects class-level fields, otherwise instance fields. Interface signature
	 * fields come after declared fields.
	 */
	private List getRecordFields(RecordDefinition recordDefinition, String fieldPrefix) {
		List result = new ArrayList();
		if (type) {
			RecordDefinition.ClassFields classFields = recordDefinition.getClassFields();
			if (classFields != null)
				result.addAll(getNamesFromFieldDefs(classFields.getFields(), fieldPrefix));
			// get interface type field names
			if (recordDefinition instanceof InterfaceDefinition) {
				InterfaceDefinition interfaceDef = (InterfaceDefinition)recordDefinition;
				ClassFieldSignatures classFieldSignatures = interfaceDef.getClassFieldSignatures();				
				if (classFieldSignatures != null)
					result.addAll(getNamesFromFieldDefs(classFieldSignatures.getFields(), fieldPrefix));				
			}
		} else {								
			RecordDefinition.InstanceFields instanceFields =  recordDefinition.getInstanceFields();
			if (instanceFields != null)
				result.addAll(getNamesFromFieldDefs(instanceFields.getFields(), fieldPrefix));
			// get interface signature field names
			if (recordDefinition instanceof InterfaceDefinition) {
				InterfaceDefinition interfaceDef = (InterfaceDefinition)recordDefinition;
				InstanceFieldSignatures instanceFieldsSignatures = interfaceDef.getInstanceFieldSignatures();
				if (instanceFieldsSignatures != null)
					result.addAll(getNamesFromFieldDefs(instanceFieldsSignatures.getFields(), fieldPrefix));
			}
		}
		return result;
	}
	
	/**
	 * A null array gives an empty list, and fields with null names are skipped.
	 */
	private List getNamesFromFieldDefs(FieldDefinition[] fields, String fieldPrefix) {
		if (fields == null)
			return new ArrayList(0);
		
		List namesList = new ArrayList(fields.length + 1);
		for (int i=0; i < fields.length; i++) {
			String fieldName = fields[i].getName();
			if (fieldName != null) {
				if (fieldPrefix != null)
					fieldName = fieldPrefix + fieldName;
				namesList.add(fieldName);
			}
		}
		return namesList;
	}
	
	/**
	 * Put the stored input values into the record instance.
	 * @throws EcmaScriptException
	 */
	private void processInputs() throws EcmaScriptException {
		// Hashtable iteration order is not insertion order, so fields are written in no guaranteed
		// sequence.
		Map<String, ESValue> fieldValues = getFieldValues();
		Iterator<Map.Entry<String, ESValue>> it = fieldValues.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, ESValue> entry = it.next();
			setInternalField(entry.getKey(), entry.getValue());
		}
	}

	/**
	 * Get the record instance, creating it if it has not been set yet.
	 * @return the record instance
	 * @throws EcmaScriptException
	 */
	protected ESObject getPrototype() throws EcmaScriptException {
		ESObject instance = null;
		try {
			instance = (ESObject)getInstance();
		} catch (ClassCastException cce) {
				// A non-object instance is reported as a script error rather than a
				// ClassCastException.
				throw new EcmaScriptException("Error: RecordNode instance has been set with a non-object instance: \"" + getInstance() + "\"");
		}
		// Created lazily once and kept through setInstance, so later executions reuse the same
		// instance.
		if (instance == null) {
			instance = instantiatePrototype();
			setInstance(instance);
		}
		return instance;
	}
	
	/**
	 * Create a new prototype object for this record node.
	 * @return the new prototype instance
	 * @throws EcmaScriptException
	 */
	private ESObject instantiatePrototype() throws EcmaScriptException {
		ESObject instance;
		if (builtInType) {
			String globalName = recordDefinitionReference.getName();
			// Built-in types are found as a global under the reference name and constructed with
			// no arguments, using the execution scope object.
			ESObject globalObject = (ESObject)getGtEvaluator().lookupGlobal(globalName, globalName.hashCode());
			IExecutionScope executionScope = getGtEvaluator().getExecutionScope();
			instance = globalObject.doConstruct(executionScope.getObject(), new ESValue[0]);
		} else {
			// Type nodes share the session's type object instead of creating a new instance.
			if (isType()) {
				instance = (ESObject)getGtEvaluator().lookupSessionType(recordDefinition);
			} else
				instance = (ESObject)getGtEvaluator().newInstance(recordDefinition, new ESValue[0]);
		}
		return instance;
	}

	/**
	 * Set the named field to the supplied value.  Condition parameters are set
	 * directly, other values are stored until the node is executed.
	 * @param fieldName
	 * @param value
	 * @throws EcmaScriptException
	 */
	public void setField(String fieldName, ESValue value) throws EcmaScriptException {
		// Condition parameters take effect at once; all other values wait until execute.
		if (conditionParameterNames.contains(fieldName))
			setConditiontParameterField(fieldName, value);
		else
			fieldValues.put(fieldName, value);
	}
	
	private void setInternalField(String fieldName, ESValue value) throws EcmaScriptException {
		ESObject instance = (ESObject)getInstance();
		instance.putProperty(fieldName, value, fieldName.hashCode());
	}

	/**
	 * Return the value of the named field or function.
	 * @param fieldName
	 * @return the field or function output value
	 * @throws EcmaScriptException
	 */
	public ESValue getField(String fieldName) throws EcmaScriptException {
		ESObject instance = (ESObject)getInstance();
		// The cheap hash comparison runs first and equals guards against collisions. The instance
		// is returned even when it is null.
		if (fieldName.hashCode() == SpecialFields.RECORD_INSTANCE_HASH && fieldName.equals(SpecialFields.RECORD_INSTANCE_TEXT))
			return instance;
		else if (instance != null) {
			// Row instances accept dotted paths such as "ORDERS.ID"; other instances use the name
			// as a single property.
			if (rowInstance)
				return getValueForFieldPath(instance, fieldName);
			else
				return instance.getProperty(fieldName, fieldName.hashCode());
		}
		return null;
	}

	/**
	 * Walks the path one segment at a time, e.g. "A.B" reads A from the start object and then B
	 * from A. Empty segments are dropped, so a path of only dots returns null. Only a non-object
	 * value in the middle of the path is wrapped as a script error.
	 */
	private ESValue getValueForFieldPath(ESObject startingObject, String fieldPath) throws EcmaScriptException {
		StringTokenizer st = new StringTokenizer(fieldPath, ".");
		ESValue value = null;
		ESObject instance = startingObject;
		while (st.hasMoreTokens()) {
			String fieldName = st.nextToken();
			value = instance.getProperty(fieldName, fieldName.hashCode());
			if (st.hasMoreTokens())
				try {
					instance = (ESObject)value;
				} catch (ClassCastException e) {
					throw new EcmaScriptException("Error geting value for " + fieldName + " of path " + fieldPath + " in " + toString(), e);
				}
		}
		return value;
	}

	protected String getReferenceName() {
		// Falls back to "unknown" when a non-built-in node has no definition.
		if (builtInType)
			return recordDefinitionReference.getName();
		else if (recordDefinition != null)
			return recordDefinition.getLogicalUrl();
		else
			return "unknown";
	}
	
	/* (non-Javadoc)
	 * @see com.norlabex.pk.ecmas.extensions.dataAdapter.model.BaseNode#toString()
	 */
	public String toString() {
		return "RecordNode [ID=" + getID() + ", Object=" + getReferenceName() + "]";
	}

	/**
	 * @return the type
	 */
	public boolean isType() {
		return this.type;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(boolean type) {
		this.type = type;
	}
	
}

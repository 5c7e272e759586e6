/*
 * Script-side description of a record type: its type name and lists of its instance and static
 * field prototypes. The RecordDefinition constructor collects fields from the definition and then
 * walks up its superclass chain, so a type's own fields come before inherited ones. Scripts read
 * the fields through getInstanceFields and getStaticFields, each of which returns a new list, and
 * also through getType and getReflectionType. Any other name goes to the superclass.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.GTRecordType;
import com.norlabex.common.bpd.base.RecordDefinition;
import com.norlabex.common.bpd.base.Superclass;
import com.norlabex.pk.ecmas.extensions.util.GTFieldPrototypeFactory;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;

import java.util.ArrayList;
import java.util.List;

/**
 * Prototype for the GTRecordType
 */
public class GTRecordTypePrototype extends ObjectDefinitionPrototype {

	private static final long serialVersionUID = 1L;
	/**
	 * Remains undefined unless the RecordDefinition constructor sets the type name, so getType
	 * returns undefined for the other constructors.
	 */
	private ESValue type = ESUndefined.theUndefined;
	private List<GTFieldPrototype> instanceFieldList;
	private List<GTFieldPrototype> staticFieldList;

	public GTRecordTypePrototype(GTRecordTypeConstructor 	proxy,
			                         ESObject 		prototype,
				                       Evaluator 		evaluator)
	throws EcmaScriptException {
		super(proxy, prototype, evaluator);
		instanceFieldList = new ArrayList<GTFieldPrototype>();
		staticFieldList = new ArrayList<GTFieldPrototype>();
	}

	public GTRecordTypePrototype(
			ESObject					pPrototype,
			GtEvaluator					evaluator) {
		super(pPrototype, evaluator);
		instanceFieldList = new ArrayList<GTFieldPrototype>();
		staticFieldList = new ArrayList<GTFieldPrototype>();
	}

	public GTRecordTypePrototype(GTRecordTypeConstructor 	proxy,
			                         ESObject 		prototype,
				                       Evaluator 		evaluator,
			                         RecordDefinition	recDef)
		throws EcmaScriptException {
		// The lists must exist before they are filled, so this delegates to the constructor that
		// creates them.
		this(proxy, prototype, evaluator);

		type = new ESString(recDef.getTypeName());
		addInstanceFields(evaluator, recDef);
		addStaticFields(evaluator, recDef);
	}

	/**
	 * Own instance fields are added first and superclass fields after; for example, B extends A
	 * gives B's fields, then A's.
	 */
	private void addInstanceFields(final Evaluator evaluator, final RecordDefinition recDef) throws EcmaScriptException {
		RecordDefinition.InstanceFields instanceFields =
			recDef.getInstanceFields();
		if (instanceFields != null) {
			FieldDefinition[] fields = instanceFields.getFields();
			addAllFields(evaluator, fields, instanceFieldList);
		}
		// does this RecordDefinition extend any superclasses?
		// if so, go and get their field definitions
		recurseThroughSuperclasses(recDef, "getInstanceFields");
	}
	/**
	 * Mirrors addInstanceFields, but for class fields; it passes getStaticFields so the recursion
	 * stays on the static list.
	 */
	private void addStaticFields(final Evaluator evaluator, final RecordDefinition recDef) throws EcmaScriptException {
		RecordDefinition.ClassFields classFields =
			recDef.getClassFields();
		if (classFields != null) {
			FieldDefinition[] fields = classFields.getFields();
			addAllFields(evaluator, fields, staticFieldList);
		}
		// does this RecordDefinition extend any superclasses?
		// if so, go and get their field definitions
		recurseThroughSuperclasses(recDef, "getStaticFields");
	}
	/**
	 * Each definition is turned into a field prototype by the factory and appended in array order.
	 */
	private void addAllFields(final Evaluator evaluator, final FieldDefinition[] fields, final List<GTFieldPrototype> list) throws EcmaScriptException {
		for (FieldDefinition field : fields)
		{
			GTFieldPrototype fieldPrototype = GTFieldPrototypeFactory.createGTFieldPrototype(
					(GtEvaluator) evaluator, field);
			list.add(fieldPrototype);
		}
	}
	/**
	 * Goes up exactly one level and lets the add method recurse further; the walk ends at a
	 * definition with no superclass.
	 */
	private void recurseThroughSuperclasses(
			final RecordDefinition recordDefinition, final String methodName) throws EcmaScriptException {
		Superclass superclass = recordDefinition.getSuperclass();
		if (superclass == null) {
			return;
		}

		//recurse through the superclasses
		RecordDefinition superclassDefinition = superclass.getRecordDefinition();

		// The string chooses which list the superclass fills; any other name adds nothing.
		if (methodName.equals("getInstanceFields")) {
			addInstanceFields(getEvaluator(), superclassDefinition);
		} else if (methodName.equals("getStaticFields")) {
			addStaticFields(getEvaluator(), superclassDefinition);
		}
	}

	/**
	 * Returns null for names it does not handle, so the public overload can fall back to the
	 * superclass.
	 */
	private ESValue callInstanceBuiltInMethod(
			final String		functionName,
			final int			hash)
		throws EcmaScriptException {
		if (hash == GTRecordType.esIMgetInstanceFieldsHash && functionName.equals("getInstanceFields")) {
			return getFields();
		} else if (hash == GTRecordType.esIMgetStaticFieldsHash && functionName.equals("getStaticFields")) {
			return getStaticFields();
		} else if (hash == GTRecordType.esIMgetTypeHash && functionName.equals("getType")) {
			return type;
		} else if (hash == GTRecordType.esIMgetReflectionTypeHash && functionName.equals("getReflectionType")) {
			return getReflectionType();
		} else {
			return null;
		}
	}
	protected ESString getReflectionType() {
		return GTReflectionObject.RECORD_TYPE_STRING;
	}
	private ESValue getStaticFields() throws EcmaScriptException {
		return createGTListForFields(staticFieldList);
	}
	private ESValue getFields() throws EcmaScriptException {
		return createGTListForFields(instanceFieldList);
	}
	/**
	 * Fills a new evaluator list on every call, so each script call gets its own list object.
	 */
	private ESValue createGTListForFields(List<GTFieldPrototype> fieldList) throws EcmaScriptException {
		ListDefinitionPrototype list = (ListDefinitionPrototype) getGtEvaluator().newGTList();
		list.addAll(fieldList);
		return list;
	}

	public ESValue callInstanceBuiltInMethod(
			Evaluator	evaluator,
			ESObject	target,
			String		functionName,
			int			hash,
			ESValue[]	arguments)
		throws EcmaScriptException
	{
			ESValue retval = callInstanceBuiltInMethod(functionName, hash);
 			if (retval == null) {
 				retval = ESUndefined.theUndefined;
 				retval = super.callInstanceBuiltInMethod(
 											evaluator, target, functionName, hash, arguments);
 			}
 			return retval;
	}

	/**
	 * Appends only to the instance field list; static fields can be added only from a definition.
	 */
	public void addField(GTFieldPrototype field) {
		instanceFieldList.add(field);
	}
	/**
	 * @return the fieldList
	 */
	protected List<GTFieldPrototype> getFieldList() {
		return instanceFieldList;
	}

}

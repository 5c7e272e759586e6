/*
 * Builds record, object, database-object and list definitions, fields and procedures in code from
 * short string descriptors. Each definition builder makes a new definition, fills it through
 * populateRecordDefinition, and then runs the matching static initialiser, or the definition's own
 * initialise for database objects. populateRecordDefinition sets the name, a fresh package entry
 * with its own KernelPackage, an optional superclass and the field groups. Fields come from
 * createField, which reads a one-letter type prefix. createConstructor and the procedure builders
 * turn definitions and script text into objects for the FESI evaluator.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.ConstructionProcedure;
import com.norlabex.common.bpd.base.DatabaseObject;
import com.norlabex.common.bpd.base.DecimalField;
import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.IntegerField;
import com.norlabex.common.bpd.base.KernelPackage;
import com.norlabex.common.bpd.base.ListDefinition;
import com.norlabex.common.bpd.base.PackageEntry;
import com.norlabex.common.bpd.base.Procedure;
import com.norlabex.common.bpd.base.StringField;
import com.norlabex.common.bpd.base.Superclass;
import com.norlabex.common.bpd.base.initialise.InitialisationException;
import com.norlabex.common.bpd.base.initialise.ListDefinitionInitialiser;
import com.norlabex.common.bpd.base.initialise.ObjectDefinitionInitialiser;
import com.norlabex.common.bpd.base.initialise.RecordDefinitionInitialiser;
import com.norlabex.common.bpd.implementation.ObjectDefinition;
import com.norlabex.common.bpd.implementation.RecordDefinition;

public class PrototypeUtils
{
	/**
	 * The one instance getInstance hands out; the class keeps only static state.
	 */
	private static final PrototypeUtils sharedInstance = new PrototypeUtils();
	
	public static PrototypeUtils getInstance()
	{
		return sharedInstance;
	}
	
	public StringField createStringField(String fieldName)
	{
		StringField field = new StringField();
		field.setName(fieldName);
		return field;
	}

	public IntegerField createIntegerField(String fieldName)
	{
		IntegerField field = new IntegerField();
		field.setName(fieldName);
		return field;
	}
	
	/**
	 * Static, so every definition built through any caller is initialised by these same three
	 * objects.
	 */
	private static final RecordDefinitionInitialiser recordInitialiser = new RecordDefinitionInitialiser();
	private static final ObjectDefinitionInitialiser objectInitialiser = new ObjectDefinitionInitialiser();
	private static final ListDefinitionInitialiser listInitialiser = new ListDefinitionInitialiser();
	
	public RecordDefinition createRecordDefinition(String name, String[] fieldDescriptors, 
		RecordDefinition optionalSuperclass)
	throws InitialisationException
	{
		// Null read-only and transient arrays mean neither group is set on the definition.
		return createRecordDefinition(name, fieldDescriptors, null, null, optionalSuperclass);
	}

	public RecordDefinition createRecordDefinition(String name, String[] fieldDescriptors, 
		String[] readonlyFieldDescriptors, String[] transientFieldDescriptors, 
		RecordDefinition optionalSuperclass)
	throws InitialisationException
	{
		// The definition is populated before it is initialised, so the initialiser sees the name,
		// fields and superclass.
		RecordDefinition def = new RecordDefinition();
		populateRecordDefinition(def, name, fieldDescriptors, readonlyFieldDescriptors, 
			transientFieldDescriptors, optionalSuperclass);
		recordInitialiser.initialise(def);
		return def;
	}
	
	public ObjectDefinition createObjectDefinition(String name, String[] fieldDescriptors, 
		String[] readonlyFieldDescriptors, String[] transientFieldDescriptors, 
		RecordDefinition optionalSuperclass)
	throws InitialisationException
	{
		ObjectDefinition def = new ObjectDefinition();
		populateRecordDefinition(def, name, fieldDescriptors, readonlyFieldDescriptors, 
			transientFieldDescriptors, optionalSuperclass);
		objectInitialiser.initialise(def);
		return def;		
	}
	
	public DatabaseObject createDatabaseObjectDefinition(String name, String[] fieldDescriptors, 
		String[] readonlyFieldDescriptors, String[] transientFieldDescriptors, 
		RecordDefinition optionalSuperclass)
	throws InitialisationException
	{
		DatabaseObject def = new DatabaseObject();
		populateRecordDefinition(def, name, fieldDescriptors, readonlyFieldDescriptors, 
			transientFieldDescriptors, optionalSuperclass);
		// The database object is marked loaded and then initialised by its own method instead of a
		// shared initialiser.
		def.setLoaded(true);
		def.initialise();
		return def;
	}
	
	private static String[] emptyNameArray = new String[0];
	
	public ListDefinition createListDefinition(String name)
	throws InitialisationException
	{
		ListDefinition def = new ListDefinition();
		// Empty arrays rather than null, so the list gets empty read-only and transient groups,
		// with no fields and no superclass.
		populateRecordDefinition(def, name, emptyNameArray, emptyNameArray, emptyNameArray, null);
		listInitialiser.initialise(def);
		return def;
	}

	private void populateRecordDefinition(RecordDefinition def, String name, 
		String[] fieldDescriptors, 
		String[] readonlyFieldDescriptors, String[] transientFieldDescriptors, 
		RecordDefinition optionalSuperclass)
	{
		def.setName(name);
		
		// Each definition gets its own new PackageEntry and KernelPackage.
		PackageEntry containingEntry = new PackageEntry();
		containingEntry.setKernelPackage(new KernelPackage());
		def.setContainingEntry(containingEntry);
		
		if (optionalSuperclass != null)
		{
			Superclass superClass = new Superclass();
			superClass.setName(optionalSuperclass.getName());
			superClass.setObject(optionalSuperclass);
			def.setSuperclass(superClass);
		}

		// fieldDescriptors must not be null, since the for-each would throw NullPointerException;
		// only the read-only and transient arrays may be null. Instance fields are set last, after
		// the optional groups.
		com.norlabex.common.bpd.base.RecordDefinition.InstanceFields fieldDefs = def.new InstanceFields();
		for (String field : fieldDescriptors)
		{
			FieldDefinition fieldDef = createField(field);
			fieldDefs.addField(fieldDef);
		}
		
		if (readonlyFieldDescriptors != null)
		{
			com.norlabex.common.bpd.base.RecordDefinition.ReadOnlyFields readOnlyFields = def.new ReadOnlyFields();
			for (String field : readonlyFieldDescriptors)
			{
				FieldDefinition fieldDef = createField(field);
				readOnlyFields.addField(fieldDef);
			}
			def.setReadOnlyFields(readOnlyFields);
		}
		
		if (transientFieldDescriptors != null)
		{
			com.norlabex.common.bpd.base.RecordDefinition.TransientFields transientFields = def.new TransientFields();
			for (String field : transientFieldDescriptors)
			{
				FieldDefinition fieldDef = createField(field);
				transientFields.addField(fieldDef);
			}
			def.setTransientFields(transientFields);
		}
		
		def.setInstanceFields(fieldDefs);		
	}
		
	// The first character of the descriptor gives the type (D, I or S), the rest is the field name.
	public FieldDefinition createField(String fieldDescriptor)
	{
		// An empty descriptor makes charAt(0) throw. Example: "Iage" gives an IntegerField named
		// "age", and "Xfoo" has no matching case, so it falls through to a StringField named
		// "foo".
		char typeChar = fieldDescriptor.charAt(0);
		String fieldName = fieldDescriptor.substring(1);

		switch (typeChar)
		{
			case 'S': return createStringField(fieldName);
			case 'I': return createIntegerField(fieldName);
			case 'D': return createDecimalField(fieldName);
		}

		return createStringField(fieldName);
	}

	private FieldDefinition createDecimalField(String fieldName) {
		DecimalField field = new DecimalField();
		field.setName(fieldName);
		return field;
	}

	/**
	 * Without a parent prototype, a new RecordDefinitionPrototype on the evaluator's object
	 * prototype is used; the constructor itself sits on the function prototype.
	 */
	public RecordDefinitionConstructor createConstructor(RecordDefinition def, Evaluator eval,
		RecordDefinitionPrototype optionalParentProto)
	{
		RecordDefinitionPrototype parentProto = optionalParentProto;
		if (parentProto == null)
			parentProto = new RecordDefinitionPrototype(eval.getObjectPrototype(), 
				eval);

		return new RecordDefinitionConstructor(
			eval.getFunctionPrototype(), eval, parentProto, def);
	}
	
	/**
	 * Example: createProcedure("sum", "a+b", "Ia", "Ib") gives the text "return a+b;" with integer
	 * parameters a and b.
	 */
	public Procedure createProcedure(String name, String result, String... parameters)
	{
		Procedure procedure = new Procedure();
		populateProcedure(name, "return " + result, procedure, parameters);
		return procedure;
	}
	
	/**
	 * The text is result plus ";" with no "return" prefix.
	 */
	public ConstructionProcedure createConstructionProcedure(String name, String result, 
		String... parameters)
	{
		ConstructionProcedure procedure = new ConstructionProcedure();
		populateProcedure(name, result, procedure, parameters);
		return procedure;
	}
	
	private void populateProcedure(String name, String text, Procedure procedure, 
		String... parameters)
	{
		// Parameters use the same descriptor format as createField, and the procedure is marked
		// loaded.
		procedure.setName(name);
		procedure.setText(text + ";");
		procedure.setLoaded(true);
		
		for (String parameter : parameters)
			procedure.addParameter(createField(parameter));
	}
}

package com.norlabex.pk.ecmas.extensions;

import FESI.Data.DatePrototype;
import FESI.Data.ESBoolean;
import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.DateField;
import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.Format;
import com.norlabex.common.bpd.base.KernelDeploymentDescriptor;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.Procedure;
import com.norlabex.common.bpd.base.RecordDefinition;
import com.norlabex.common.bpd.base.util.FieldDefinitionListUtil;
import com.norlabex.common.bpd.interfaces.IFieldDefinition;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.GTXException;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IFormatContext;
import com.norlabex.pk.ecmas.common.IGtEvaluatorClient;
import com.norlabex.pk.ecmas.common.IJSONCompatible;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;
import com.norlabex.pk.ecmas.extensions.format.ESFormatter;
import com.norlabex.pk.nav.KernelProperties;
import com.norlabex.systemProperties.SystemProperties;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.apache.commons.lang.text.StrTokenizer;

/**
 * RecordDefinition functions are supplied from this class.
 */
public class RecordDefinitionPrototype extends TypeDefinitionPrototype implements ModificationListener, IRecord,
		IJSONCompatible {
	/**
	 * This empty array is shared, so callers must not rely on getting a new array.
	 */
	private static final String[] EMPTY_STRING_ARRAY = new String[] {};

	private static final long serialVersionUID = 8993622932113789341L;

	// passed as constructor arguments to initialize only the transient fields
	public final static ESValue[] NO_ARGS_INDICATING_NO_CONSTRUCTION = new ESValue[0];

	/** Used to detect changes in object for synching with/updating UI model */
	private int modificationNumber = 0;

	/** indicates that the record has been modified */
	private boolean modified = false;

	// array of instance attributes
	public MonitoredInstanceProperty[] instance_variables = null;

	// handles the single listener case
	private transient WeakReference singleChangeListener = null;

	// handles the multiple listener case
	private transient WeakHashMap changeListeners = null;

	/**
	 * Creates a RecordDefinitionPrototype object and executes the constructor.
	 *
	 * @param constructor RecordDefinitionConstructor object
	 * @param prototype ESObject object
	 * @param evaluator Evaluator object
	 *
	 * @throws EcmaScriptException if error in the RecordDefinition construction
	 */
	public RecordDefinitionPrototype(RecordDefinitionConstructor constructor, ESObject prototype, Evaluator evaluator)
			throws EcmaScriptException {
		this(constructor, prototype, evaluator, (ESValue[]) null);
	}

	/**
	 * Used by constructors of system objects which inherit from record definition object.  As no initial values are
	 * provided, there is no internal construction to do at this time.
	 *
	 * @param prototype  The prototype object for this object
	 * @param evaluator  The evaluator object

	 */
	public RecordDefinitionPrototype(ESObject prototype, Evaluator evaluator) {
		super(null, prototype, evaluator);
	}

	/**
	 * Creates a RecordDefinitionPrototype.
	 * Once we know number of instance variables we can create an array that size to hold all the
	 * properties.
	 *
	 * @param constructor Record constructor object
	 * @param prototype RecordDefinition prototype object, may not be null
	 * @param evaluator Evaluator engine object
	 * @param arguments NO_ARGS_INDICATING_NO_CONSTRUCTION if only the transient fields are to be initialized
	 *
	 * @throws EcmaScriptException if error in the RecordDefinition construction
	 */
	public RecordDefinitionPrototype(RecordDefinitionConstructor constructor, ESObject prototype, Evaluator evaluator,
			ESValue[] arguments) throws EcmaScriptException {
		/*
		 * Always call the default RecordDefinition prototype constructor to instantiate
		 * memory info etc.
		 */
		super(constructor, prototype, evaluator);

		// create an array large enough to hold all of the instance properties
		List allInstanceFields = getAllInstanceFields();
		if (allInstanceFields != null && allInstanceFields.size() > 0) {
			// The array is sized from the instance fields of the whole hierarchy, superclass
			// fields included. It is null when there are none.
			instance_variables = new MonitoredInstanceProperty[allInstanceFields.size()];
		} else instance_variables = null;

		// set the initial field values
		internalConstructor(arguments);
	}

	/**
	 * Constructs the object to use when constructing a static instance. This may be the
	 * case if the prototype has not yet been established.
	 *
	 * @param evaluator - the interpreter
	 */
	public RecordDefinitionPrototype(Evaluator evaluator) {
		super(evaluator);
	}

	/**
	 * Default constructor required for serialization...do not remove.
	 */
	public RecordDefinitionPrototype() {
	}

	/**
	 * Returns the type convertor responsible for converting strings to objects.
	 *
	 * @return type convertor
	 */
	protected StringToTypeConvertor getTypeConvertor() {
		return StringVariableTypeConvertor.getInstance();
	}

	/**
	 * Called by the zero/one delegating indexer when the Record no longer has any listeners of
	 * any sort.  This is used as a mechanism to perform some clean-up activities so that
	 * performance does not degrade in the discarded record.
	 *
	 * @see com.norlabex.pk.ecmas.extensions.TypeDefinitionPrototype#onZeroListeners()
	 */
	public void onZeroListeners() {
		KernelDeploymentDescriptor kdd = KernelProperties.getDeploymentDescriptor();

		// There is no need to explicitly enter the global execution scope as this session is ending
		// and all references to the  object are being cleared out.
		if (kdd != null && kdd.getPerformInstanceClearup() && instance_variables != null) {
			for (int i = 0; i < instance_variables.length; i++) {
				if (instance_variables[i] != null) {
					// Each value is cleared through the property before the slot is nulled, so the
					// old value can be collected. A later access creates a fresh empty slot.
					instance_variables[i].setValue((ESValue) null, this);

					// Clear out the reference to the individual property for garbage collection.
					instance_variables[i] = null;
				}
			}
		}
		super.onZeroListeners();
	}
	
	/**
	 * Not the same thing as getPropertyNames, which returns the instance properties also        
	 * @see com.norlabex.pk.ecmas.extensions.TypeDefinitionPrototype#getSpecialPropertyNames()
	 */
	public String[] getSpecialPropertyNames() {
		// Only this definition's own instance fields are listed. Superclass fields and other
		// properties are excluded.
		if(this.getRecordDefinition()!=null)
		{
			RecordDefinition.InstanceFields instanceFields = getRecordDefinition().getInstanceFields();
			FieldDefinition[] fields = instanceFields==null ? null : instanceFields.getFields();
			int len = fields!=null ? fields.length : 0;
			String[] ss = new String[len];
			for (int i = 0; i < ss.length; i++) {
				ss[i] = fields[i].getName();
			}
			return ss;
		}
		return EMPTY_STRING_ARRAY;
	}
	
	/**
	 * Sets the value through the property found for the name, otherwise through the superclass.
	 * @see com.norlabex.pk.ecmas.extensions.TypeDefinitionPrototype#putProperty(java.lang.String, FESI.Data.ESValue, int)
	 */
	public void putProperty(String propertyName, ESValue propertyValue, int hash) throws EcmaScriptException
	{
		// The flag passed to findProperty lets instance fields be found, so they are written
		// through the checked path rather than added as plain properties.
		AbstractProperty property = findProperty(propertyName, hash, true);

		if (property != null) {	// Check inherited or instance properties
			property.setValue(propertyValue);	// Empty property method handles settable vs. readonly
		} else {
			super.putProperty(propertyName, propertyValue, hash);
		}
	}

	
	
	/**
	 * Called by {@link ESObject#findProperty ESObject.findProperty} when the specified property could not be located directly on this object.
	 * This implementation checks the fields of this RecordDefinition instance.
	 * This instance does not have a property table.
	 *
	 * @param propertyName  The name of the property to find.
	 * @param hash          The hash for the property name
	 *
	 * @return An <tt>AbstractProperty</tt> object for the property or null if not found.
	 */
	protected AbstractProperty findInstanceProperty(String propertyName, int hash) throws EcmaScriptException {
		final int index = findAttributeIndex(hash, propertyName);
		if (index != -1) {
			// The returned property reads through the getter and writes through the checked setter
			// path. getUnderlyingValue bypasses the getter.
			return new AbstractProperty() {	// Handle a field

				public ESValue getValue() throws EcmaScriptException {
					return RecordDefinitionPrototype.this.getVariableValue(index);
				}

				public void setValue(ESValue value) throws EcmaScriptException {
					RecordDefinitionPrototype.this.setVariableValue(index, value);
				}

				public ESValue getUnderlyingValue() throws EcmaScriptException {
					return RecordDefinitionPrototype.this.getInstanceMonitoredPropertyValue(index);
				}
			};
		} else {
			return super.findInstanceProperty(propertyName, hash);
		}
	}
	
	public ESValue getInstanceMonitoredPropertyValue(int index) {
		
		MonitoredProperty monitoredProperty = getInstanceMonitoredProperty(index);
		return (monitoredProperty != null ? monitoredProperty.getValue() : null);
	}
	
	public RecordDefinitionPrototype getRecordDefinitionPrototype() {
		return (RecordDefinitionPrototype) super.getPrototype();
	}

	public RecordDefinitionConstructor getConstructor() {
		return (RecordDefinitionConstructor) super.getConstructor();
	}

	/**
	 * Overlaid so that we intercept any calls to initialize a property and establish the value
	 * through putProperty.
	 *
	 * @param propertyName - the name of the property to initialize
	 * @param propertyValue - the property value
	 * @param hash - the hash code for the property name
	 */
	public void initializeProperty(String propertyName, ESValue propertyValue, int hash)
			throws EcmaScriptException {
		putProperty(propertyName, propertyValue, hash);
	}

	/**
	 * Do the actual initialization of the RecordDefinition.
	 *
	 * @param arguments - arguments for the constructor
	 */
	protected void internalConstructor(final ESValue[] arguments) throws EcmaScriptException {

		// We need to execute in the context of this object so that direct call invocation
		// will happen in the right order.

		InExecutionScope.execute( getGtEvaluator(),
				this, // Execute in the context of the record definition
				new InExecutionScope.Function() {
					public void exec() throws EcmaScriptException
					{
						// The sentinel is compared by identity. Only the exact
						// NO_ARGS_INDICATING_NO_CONSTRUCTION array restricts initialization to
						// transient fields. Null or any other array, even an empty one,
						// initializes every field.
						setInitialValues(arguments == NO_ARGS_INDICATING_NO_CONSTRUCTION);
					}
				});

		// Since this is a constructor and the object is saved for later execution (i.e. new),
		// we initialize it as not modified so that calls to set initial values in
		// user's constructors won't cause the object to be considered modified.
		resetModifiedStatus();
	}

	/**
	 * Used to determine if a super class exists.
	 * @return whether there is a superclass
	 */
	public boolean hasSuperclass() {
		return (getRecordDefinition() != null && getRecordDefinition().getSuperclass() != null) || hasSuperPrototype();
	}

	/**
	 * Returns true if this object has a prototype that is not equal to the prototype on its constructor.
	 * @return true if this object has a prototype not equal to the constructor prototype object.
	 */
	private boolean hasSuperPrototype() {
		RecordDefinitionConstructor constructor = getConstructor();

		if (constructor == null) {
			return false;
		}
		ESObject proto = getPrototype();
		ESObject masterProto = constructor.getMasterPrototype();
		
		// After deserialization the prototype and master prototype are separate objects, so
		// identity cannot be used. Their string forms are compared instead.
		if (!isSerialized) {
			return proto != masterProto;	// Check identity of the prototype vs. the master.
		} else {
			// This is a copy of some record. Is it OK to make the determination that it has a 
			// superclass by a compare of the String prototype, and if it differs, it has a super class?
			// that seems reasonably reliable.
			if ((proto == null) && (masterProto == null)) return false;
			if ((proto != null) && (masterProto != null)) {
				if (proto.toString().equals(masterProto.toString())) return false;
			}

			return true;
		}
	}

	/**
	 * The dispatch routine for the built in methods on commonly used on instances.
	 *
	 * @param evaluator the interpreter
	 * @param target the object to apply this to
	 * @param functionName the function name to invoke
	 * @param hash the hash of the function name
	 * @param arguments the arguments for the method
	 */
	public ESValue callInstanceBuiltInMethod(Evaluator evaluator, ESObject target, String functionName, int hash,
			ESValue[] arguments) throws EcmaScriptException {
		ESValue retval = null;
		// The hash is compared first as a cheap filter, and the name is then compared to rule out
		// collisions. Unknown names return null.
		if (hash == RecordDefinition.esIMparseHash && functionName.equals("parse")) {
			retval = ESNumber.valueOf(parse(arguments));
		} else if (hash == RecordDefinition.esIMparseStrictHash && functionName.equals("parseStrict")) {
			retval = ESNumber.valueOf(parseStrict(arguments));
		} else if (hash == RecordDefinition.esIMgetModifiedStatusHash && functionName.equals("getModifiedStatus")) {
			retval = getModifiedStatus();
		} else if (hash == RecordDefinition.esIMresetModifiedStatusHash && functionName.equals("resetModifiedStatus")) {
			resetModifiedStatus();
			retval = ESNull.theNull;
		} else if (hash == RecordDefinition.esIMundefineFieldsHash && functionName.equals("undefineFields")) {
			undefineFields();
			retval = ESUndefined.theUndefined;
		}
		return retval;
	}

	/**
	 * Sets initial values of the instance fields.
	 *
	 * @param transientOnly - whether we only want to set transient fields
	 */
	protected void setInitialValues(boolean transientOnly) throws EcmaScriptException {

		// Initialize instance fields.
		com.norlabex.common.bpd.base.RecordDefinition.InstanceFields instanceFields = getRecordDefinition()
				.getInstanceFields();
		if (instanceFields != null) {
			getConstructor().setInitialValues(instanceFields.getFields(), this, false,
					transientOnly ? transientFieldIncluder : allFieldIncluder);
		}
	}

	/**
	 * Sets all variables defined in current extension (including base classes) to
	 * undefined.<p>
	 *
	 * Keep in mind that field Resets should be avoided since they have system performance
	 * effects.
	 */

	private void undefineFields() throws EcmaScriptException {
		undefineFields(this);
	}

	/**
	 * Sets all variables defined in current RecordDefinition hierarchy to undefined. Helper for undefineFields.
	 *
	 * @param rdp Record to be cleared
	 */
	private void undefineFields(RecordDefinitionPrototype rdp) throws EcmaScriptException {

		RecordDefinition recordDefinition = rdp.getRecordDefinition();
		if (recordDefinition == null)
			return;
		RecordDefinition.InstanceFields instanceFields = recordDefinition.getInstanceFields();
		if (instanceFields != null) {
			FieldDefinition[] fields = instanceFields.getFields();
			if (fields != null)
				for (int i = 0; i < fields.length; i++) {
					String name = fields[i].getName();
					putProperty(name, ESUndefined.theUndefined, name.hashCode());
				}
		}
		RecordDefinitionPrototype superRdp;
		try {
			superRdp = rdp.getRecordDefinitionPrototype();
		} catch (ClassCastException cce) {
			return;
		}
		if (superRdp == null)
			return;
		undefineFields(superRdp);
	}

	/**
	 * Applies the given format to a field without timestamps.
	 *
	 * @param format - the Format
	 * @param index - the field index
	 * @param isClassField - true unless a instance field
	 * @param context - the format context
	 * @return the formatted string
	 */
	public String applyFormat(Format format, int index, boolean isClassField, IFormatContext context) {
		return applyFormat( format, index, isClassField, context, false );
	}

	/**
	 * Applies the given format to a field with or without timestamps
	 *
	 * @param format - the Format
	 * @param index - the field index
	 * @param isClassField - true unless a instance field
	 * @param context - the format context
	 * @return the formatted string
	 */
	public String applyFormat(Format format, int index, boolean isClassField, IFormatContext context, boolean addTimestamp) {
		ESValue value;

		if (isClassField)
			value = getConstructor().getClassVariableValue(index);
		else {
			value = getInstanceVariableValue(index);	// context sensitive
		}
		// call the generic formatter and apply timestamps
		String formattedString = ESFormatter.format(value, format, (GtEvaluator) getGtEvaluator(), context);
		if( formattedString != null && addTimestamp ) {
			if( value instanceof MonitoredDatePrototype ) {	// only dates should have a format
				// Dates get a millisecond timestamp prefix. For 1000 ms and the text "01/01", the
				// result is "$[1000$]01/01".
				formattedString = "$[" + ((Date)value.toJavaObject()).getTime() + "$]" + formattedString;
			}
		}
		return formattedString;
	}

	/**
	 * Applies format of the variable to get it's string representation.
	 *
	 * @param format - the Format
	 * @param name - the variable name
	 * @param context - the format context
	 * @return the formatted string
	 */
	public String applyFormat(Format format, String name, IFormatContext context) {
		return applyFormat( format, name, context, false );
	}

	/**
	 * Applies format of the variable to get it's string representation.
	 *
	 * @param format - the Format
	 * @param name - the variable name
	 * @param context - the format context
	 * @return the formatted string
	 *
	 */
	public String applyFormat(Format format, String name, IFormatContext context, boolean addTimestamp) {
		int pos;
		// The name is split at the first dot only. For "a.b.c", field "a" is resolved here and
		// "b.c" is passed to that record.
		if ((pos = name.indexOf('.')) != -1) {
			//
			// static variables within instance
			//
			String recordName = name.substring(0, pos);
			String remainder = name.substring(pos + 1);
			int recordNameHash = recordName.hashCode();
			ESValue value = findInstanceAttribute(recordName);
			if (value == null) {
				try {
					value = getConstructor().getStaticField(recordName, recordNameHash);
				} catch (EcmaScriptException ese) {
				}
			}
			if (value instanceof RecordDefinitionPrototype) {
				RecordDefinitionPrototype rdp = (RecordDefinitionPrototype) value;
				return rdp.applyFormat(format, remainder, context, addTimestamp);
			} else
				return null;
		} else {
			RecordDefinitionPrototype rdp = findPrototypeWithField(name);

			int nameHash = name.hashCode();
			int index = -1;
			if (rdp != null)
				index = rdp.findInstanceAttributeIndex(nameHash, name);
			if (index != -1) {
				return rdp.applyFormat(format, index, false, context, addTimestamp);
			}
			rdp = findPrototypeWithField(name);

			if (rdp != null) {
				RecordDefinitionConstructor rdc = rdp.getConstructor();

				if (rdc != null) {
					index = rdc.findStatic(name);
				}

			}
			if (index != -1) {
				return rdp.applyFormat(format, index, true, context, addTimestamp);
			}
			return null;
		}
	}

	/**
	 * Converts a string to a value for an instance variable based on the type.
	 *
	 * @param index - the instance variable index
	 * @param value - the string to convert
	 * @param locString - the locale string value
	 * @return the value of the object in it's actual type
	 */
	public ESValue convertStringForInstanceVariable(int index, String value, String locString) {
		com.norlabex.common.bpd.base.RecordDefinition.InstanceFields instanceFields = getRecordDefinition()
				.getInstanceFields();
		FieldDefinition fdef = instanceFields.getField(index);

		return convertStringForVariable(fdef, value, locString);
	}

	/**
	 * Converts a string to a value for a field based on the type.
	 *
	 * @param fdef - the field definition
	 * @param value - the string to convert
	 * @param locString - the locale string value
	 * @return the value of the object in it's actual type
	 */

	public ESValue convertStringForVariable(FieldDefinition fdef, String value, String locString) {
		ESValue esValue = null;
		Format formatter = null;
		// first check if a value by locale should override the value
		FieldDefinition.Locale fdl = fdef.getFieldDefinitionLocale();
		if (fdl != null) {
			fdl = fdl.matchFieldDefinitionVariant(locString);
			formatter = fdl.getFormat();
		}
		if (formatter != null && formatter.getFormatter() != null) {
			Locator.getInstance().resolveReference(formatter.getFormatter(), getRecordDefinition());
		}
		if (formatter != null && formatter.getFormatter() != null) {
			esValue = ESFormatter.parse(value, formatter, (GtEvaluator) getGtEvaluator());
			if (esValue != null)
				return esValue;
		}

		// now try any generic formatter
		return convertStringForVariable(fdef, value);
	}

	/**
	 * Converts a string to a value for an instance variable based on the type.
	 *
	 * @param index - the instance variable index
	 * @param value - the string to convert
	 * @return the value of the object in it's actual type
	 */
	public ESValue convertStringForInstanceVariable(int index, String value) {
		ESValue retval = null;

		com.norlabex.common.bpd.base.RecordDefinition.InstanceFields instanceFields = getRecordDefinition()
				.getInstanceFields();
		FieldDefinition fdef = instanceFields.getField(index);

		retval = convertStringForVariable(fdef, value);

		return retval;
	}

	/**
	 * For use by communications to set an instance variable that came as a string.
	 *
	 * @param index - the index of the variable to be modified
	 * @param value - the string value to set
	 *
	 *
	 */
	public void setInstanceVariableValue(int index, String value) throws EcmaScriptException
	{
		setInstanceVariableValue(index, value, null);
	}

	/**
	 * For use by communications to set an instance variable that came as a string.
	 *
	 * @param index - the index of the variable to be modified
	 * @param value - the string value to set
	 * @param isValid - if the value is valid
	 *
	 *
	 */
	public void setInstanceVariableValue(int index, String value, Boolean isValid) throws EcmaScriptException
	{
		ESValue esValue = convertStringForInstanceVariable(index, value);

		setInstanceVariableValue(index, esValue, isValid, null);
	}

	/**
	 * @param index
	 * @return the String Subtype of the field at the index in this RecordDefinition
	 */
	public IConstrainedType getSubtype(int index) throws EcmaScriptException {
		FieldDefinition field = getField(index);
		if(field != null && field.getSubtype() != null) {
			return RecordDefinitionConstructor.getSubtype( field.getSubtype(), (GtEvaluator) getGtEvaluator());
		}
		return null;
	}

	/**
	 * This method is used to resolve the value that gets passed in, based on the type specified in the field
	 *
	 * @param index The index of the field
	 * @param value The value that is passed in and about to be set to the field
	 * @param isValid indicates whether this value is valid or not (required for livecycle form data)
	 * @param control The control related to this field
	 * @return resolved value
	 * @throws EcmaScriptException
	 */
	protected ESValue checkAssignment( int index, ESValue value, Boolean isValid, GTFormControl control ) throws EcmaScriptException
	{
		// A field's own subtype takes precedence. The session's default validation subtype applies
		// only when there is no subtype and a form control is involved.
		IConstrainedType subtype = getSubtype(index);
		ESValue checkedValue = value;
		
		if (subtype != null)
		{
			checkedValue = subtype.checkValue( value, isValid, control );
		}
		else if( control != null )
		{//If we don't have a subtype use the default subtype if the scope is a UI form
			IGtEvaluatorClient kernelSession = ((GtEvaluator)getGtEvaluator()).getKernelSession();

			if( kernelSession != null )
			{
				IConstrainedType defaultSubtype = kernelSession.getDefaultValidationSubtype();

				if( defaultSubtype != null )
				{
					ShipsLog.out.asDebug("Validating field value using the default Subtype: " + defaultSubtype.getName());

					checkedValue = defaultSubtype.checkValue( value, isValid, control );
				}

			}
		}

		return checkedValue;
	}

	/**
	 * Used to set the value of an instance variable to a javascript value.
	 *
	 * @param index - the index of the variable to be modified
	 * @param value - the string value to set
	 *
	 *
	 */
	public void setInstanceVariableValue(int index, ESValue value) throws EcmaScriptException
	{
		setInstanceVariableValue( index, value, null, null );
	}

	/**
	 * Used to set the value of an instance variable to a javascript value.
	 *
	 * @param index The index of the variable to be modified
	 * @param value The string value to set
	 * @param isValid Indicates if the value we are setting is valid (required for livecycle forms)
	 * @param control The Control for this field
	 *
	 *
	 */
	public void setInstanceVariableValue(int index, ESValue value, Boolean isValid, GTFormControl control)
			throws EcmaScriptException
	{
		// A Java null is mapped to ESNull so that subtype checks always receive a value.
		ESValue checkedValue = checkAndLogParam( index, isValid, (value==null) ? ESNull.theNull : value, control );

		// A null from the check means the assignment was rejected. It has already been logged, and
		// the field keeps its old value.
		if( checkedValue != null )
		{
			setCheckedValue( index, value, checkedValue );
		}
	}

	/**
	 * Set field value
	 *
	 * @param index The index of the field
	 * @param value the original argument to set field value
	 * @param checkedValue the derived value to set
	 * @throws EcmaScriptException
	 */
	protected void setCheckedValue( int index, ESValue value, ESValue checkedValue )
		throws EcmaScriptException
	{
		MonitoredProperty monitoredProperty = getInstanceMonitoredProperty(index);

		if (monitoredProperty != null)
		{
			// Read-only fields are logged and then cause a TypeError. No setter runs and the
			// modified flag is not set.
			if (monitoredProperty.readOnly)
			{
				// Do not allow field with readOnly attribute to change.
				FieldDefinition field = getField(index);


				ShipsLog.out.asError("Property "+field.getName()+" is read only and cannot be set on "+getIdentifiableName()+". Object state is "+(isFrozen() ? "" : "not ")+"frozen. Object name: "+this.getProperty("name", "name".hashCode()));

				throw new TypeError("Property " + field.getName()
						+ " is read only and cannot be written on "+getTypeDefinitionAddress()+":"+getObjectId());
			}
			else
			{
				if (getField(index).getSetter() != null)
				{
					Procedure setter = getField(index).getSetter();

					FieldDefinition actualValue = new FieldDefinition();
					actualValue.setName("value");
					FieldDefinition setValue = new FieldDefinition();
					setValue.setName("setValue");
					FieldDefinition[] parameters = { actualValue, setValue };

					ESObject function = ObjectDefinitionConstructor.getParsedJavascript(setter, parameters, null, getGetterSetterLocalVariables(setter), null, (GtEvaluator)getGtEvaluator(),
						getRecordDefinition().getLogicalUrl());
					ESValue val = monitoredProperty.getValue();
					ESValue actVal = checkedValue;
					ESValue[] args = { val, actVal };
					IEcmascriptInterpreter gtEvaluator = getGtEvaluator();
					IExecutionScope previousExecutionScope = gtEvaluator.getExecutionScope();

					try
					{
						gtEvaluator.setExecutionScope(this);
						// The setter script receives the currently stored value and the checked
						// new value. Its return value is what gets stored. The last flag is true
						// when the check returned a different object than the one assigned, with
						// null counted as ESNull.
						monitoredProperty.setValue( function.callFunction(this, args), this, (checkedValue!=( (value==null) ? ESNull.theNull : value )) );
					}
					finally
					{
						// The previous execution scope is restored even when the setter throws.
						// Otherwise later script code would run in this record's scope.
						gtEvaluator.setExecutionScope(previousExecutionScope);
					}
				}
				else
				{
					monitoredProperty.setValue(checkedValue, this, (checkedValue!=( (value==null) ? ESNull.theNull : value )));
				}

				// The record is marked modified only after a value has actually been stored.
				setModified();
			}
		}
	}

	private FieldDefinition[] getGetterSetterLocalVariables(Procedure procedure)
	{
		if (procedure.getProcedureLocals() != null)
		{
			return procedure.getProcedureLocals().getVariables();
		}
		else
		{
			return new FieldDefinition[0];
		}

	}

	/**
	 * Checks the value for the field and logs the assignment as ignored if the check rejects it.
	 *
	 * @return the checked value or null if the assignment is to be ignored
	 */
	protected ESValue checkAndLogParam(int index, Boolean isValid, ESValue paramValue, GTFormControl control) throws EcmaScriptException
	{
		ESValue checkedValue = checkAssignment( index, paramValue, isValid, control );
		
		if (checkedValue == null)  //if checked paramValue == null, log ignored assignment as an error
		{
			FieldDefinition field = getField(index);
			String objectDotField = getTypeDefinition().getName()+"."+field.getName();
			RecordDefinitionConstructor.logIgnoredAssignment( objectDotField, paramValue, getGtEvaluator() );
		}
		
		return checkedValue;
	}

	/**
	 * Factory method for creating monitored instance properties. Override for any special
	 * property monitoring properties.
	 *
	 * @param fieldIndex
	 * @return the monitored property containing the underlying value
	 */
	protected MonitoredInstanceProperty createMonitoredInstanceProperty(int fieldIndex) {
		return new MonitoredInstanceProperty();
	}


	/**
	 * Tests if a property exists on this object or inherited from its prototype chain.
	 *
	 *
	 * @see FESI.Data.ESObject#hasProperty(java.lang.String, int)
	 */
	public boolean hasProperty(String propertyName, int hash) throws EcmaScriptException {
		return getRecordDefinition().findInstanceAttributeIndex(propertyName) != -1 || super.hasProperty(propertyName, hash);
	}

	/**
	 * Used to get the value of an instance variable.
	 *
	 * @param index - the index of the variable to get
	 * @return the value of the instance variable
	 *
	 *
	 */
	public ESValue getInstanceVariableValue(int index)
	{
		MonitoredProperty monitoredProperty = getInstanceMonitoredProperty(index);
		ESValue val = (monitoredProperty != null ? monitoredProperty.getValue() : null);

		Procedure getter = null;
		if (getField(index) != null)
		{
			getter = getField(index).getGetter();
		}

		if (getter != null)
		{
			try
			{
				FieldDefinition value = new FieldDefinition();
				value.setName("value");
				FieldDefinition[] parameters = { value };

				ESObject function = ObjectDefinitionConstructor.getParsedJavascript(getter, parameters, null, getGetterSetterLocalVariables(getter), null, (GtEvaluator)getGtEvaluator(),
					getRecordDefinition().getLogicalUrl());
				// The getter receives undefined rather than null when the slot is empty or has no
				// value.
				ESValue[] args = { ( val != null ) ? val : (ESValue) ESUndefined.theUndefined };
				IEcmascriptInterpreter gtEvaluator = getGtEvaluator();
				IExecutionScope previousExecutionScope = gtEvaluator.getExecutionScope();

				try
				{
					gtEvaluator.setExecutionScope(this);
					return function.callFunction(this, args);
				}
				finally
				{
					gtEvaluator.setExecutionScope(previousExecutionScope);
				}
			}
			catch (EcmaScriptException e)
			{
				// A failing getter is logged, and the raw stored value is returned instead of the
				// computed one.
				ShipsLog.out.asError(e);
				return val;
			}
		}
		else
		{
			return val;
		}
	}

	/**
	 * Finds the instance attribute named name in this objects instance fields.
	 *
	 * @param name the name of the attribute
	 * @return the value or null of the attribute was not found
	 *
	 */
	private ESValue findInstanceAttribute(String name) {
		MonitoredProperty mp = findMonitoredProperty(name);
		if (mp != null) {
			if (getField(mp.getIndex()).getGetter() != null)
			{
				Procedure getter = getField(mp.getIndex()).getGetter();

				try
				{
					FieldDefinition value = new FieldDefinition();
					value.setName("value");
					FieldDefinition[] parameters = { value };

					ESObject function = ObjectDefinitionConstructor.getParsedJavascript(getter, parameters, null, getGetterSetterLocalVariables(getter), null, (GtEvaluator)getGtEvaluator(),
						getRecordDefinition().getLogicalUrl());
					ESValue val = mp.getValue();
					ESValue[] args = { ( val != null ) ? val : (ESValue) ESUndefined.theUndefined };
					IEcmascriptInterpreter gtEvaluator = getGtEvaluator();
					IExecutionScope previousExecutionScope = gtEvaluator.getExecutionScope();

					try
					{
						gtEvaluator.setExecutionScope(this);
						return function.callFunction(this, args);
					}
					finally
					{
						gtEvaluator.setExecutionScope(previousExecutionScope);
					}
				}
				catch ( EcmaScriptException e )
				{
					e.printStackTrace();
				}
			}
			return mp.getValue();
		} else
			return null;
	}

	/**
	 * Looks up the attribute named name in the list of instance attributes.
	 *
	 * @param hash the hash value of the attribute
	 * @param name the name of the attribute
	 *
	 * @return the index of the attribute or -1 if not found
	 *
	 */
	public int findInstanceAttributeIndex(int hash, String name) {
		return findInstanceAttributeIndex(getRecordDefinition(), hash, name);
	}

	/**
	 * Looks up the attribute named name in the list of instance attributes.
	 *
	 * @param hash the hash value of the attribute
	 * @param name the name of the attribute
	 *
	 * @return the index of the attribute or -1 if not found
	 *
	 */
	public static int findInstanceAttributeIndex(RecordDefinition recordDefinition, int hash, String name) {

		if( recordDefinition != null )
		{
			RecordDefinition.InstanceFields instanceFields = recordDefinition.getInstanceFields();
			FieldDefinition[] fields = (instanceFields == null ? null : instanceFields.getFields());

			if (fields != null)
			{
				for (int i = 0; i < fields.length; i++) {
					String fieldname = fields[i].getName();
					// The hash is compared before the string to skip most names cheaply. The index
					// returned is into this definition's own field list, without superclass
					// fields.
					if (hash == fields[i].getNameHash() && name.equals(fieldname)) {
						return i;
					}
				}
			}
		}

		return -1;
	}

	/**
	 * Checks whether a variable has readonly set to true
	 * this is useful because readonly variables need to be caught separately for protections when setting dotted variables
	 * @param name
	 * @return true if the field is listed among the read only fields
	 */
	public boolean checkInstanceAttributeIsReadOnly(String name) {
		RecordDefinition record = this.getRecordDefinition();
		RecordDefinition.ReadOnlyFields readOnlyAttributes = record.getReadOnlyFields();

		if (readOnlyAttributes != null)
		{
			FieldDefinition[] readOnlyFields = readOnlyAttributes.getFields();

			if (readOnlyFields != null)
			{
				//loop over all readonly fields
				for (int i = 0; i < readOnlyFields.length; i++)
				{
					// Only this definition's read-only list is checked, by exact name.
					if (readOnlyFields[i].getName().equals(name))
					{
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Converts a string to a value based on the type.
	 *
	 * @param fdef - the field definition
	 * @param value - the string to convert
	 * @return the value of the object in it's actual type
	 */
	public ESValue convertStringForVariable(FieldDefinition fdef, String value) {
		return getTypeConvertor().convert(fdef, value, getGtEvaluator());
	}

	/**
	 * Returns the value for the given variable.
	 *
	 * @param index - the index of the variable
	 * @param locale - the locale string value
	 * @param context - the format context for localization
	 * @return the string value
	 */
	public String getFormattedInstanceVariable(int index, String locale, IFormatContext context) {
		return getFormattedVariable(index, locale, false, context);
	}

	/**
	 * Returns the value for the given variable.
	 *
	 * @param index - the index of the variable
	 * @param locale - the locale string value
	 * @param isClassField - true unless instance field
	 * @param context - the format context for localization
	 * @return the string value
	 */

	public String getFormattedVariable(int index, String locale, boolean isClassField, IFormatContext context) {
		return getFormattedVariable( index, locale, isClassField, context, false );
	} 

	/**
	 * Returns the value for the given variable.
	 *
	 * @param index - the index of the variable
	 * @param locale - the locale string value
	 * @param isClassField - true unless instance field
	 * @param context - the format context for localization
	 * @return the string value
	 */
	public String getFormattedVariable(int index, String locale, boolean isClassField, IFormatContext context, boolean addTimestamp) {
		// First check for a variable
		RecordDefinition rd = getRecordDefinition();
		FieldDefinition fd;

		if (isClassField) {
			RecordDefinition.ClassFields fields = rd.getClassFields();
			// Null is returned for any out-of-range index and means "no format".
			if (fields == null || index < 0 || index >= fields.getNumberFields())
				return null; // indicates no format
			fd = fields.getField(index);
		} else {
			if (instance_variables == null || index < 0 || index >= instance_variables.length)
				return null; // indicates no format
			RecordDefinition.InstanceFields fields = rd.getInstanceFields();
			fd = fields.getField(index);
		}

		FieldDefinition.Locale fdl = fd.getFieldDefinitionLocale();
		Format format = null;

		// first check if a value by locale should override the value
		if (fdl != null) {
			// The locale variant replaces the field's base locale entry. Its format is what gets
			// used.
			fdl = fdl.matchFieldDefinitionVariant(locale);
			format = fdl.getFormat();
		}
		if (format != null && format.getFormatter() != null) {
			Locator.getInstance().resolveReference(format.getFormatter(), getRecordDefinition());
		}
		// now try any generic formatter
		return applyFormat(format, index, isClassField, context, addTimestamp);
	}

	/**
	 * Return the value for a field without timestamps
	 *
	 * @param name - the field name (may contain a period separator)
	 * @param context - the format context
	 * @return the formatted string
	 */
	public String getFormattedVariable(String name, String locale, IFormatContext context) {
		return getFormattedVariable( name, locale, context, false );
	}

	/**
	 * Return the value for a field
	 *
	 * @param name - the field name (may contain a period separator)
	 * @param context - the format context
	 * @return the formatted string
	 */
	public String getFormattedVariable(String name, String locale, IFormatContext context, boolean addTimestamp) {

		int pos;
		if ((pos = name.indexOf('.')) == -1) {
			//
			// instance variables
			//
			int nameHash = name.hashCode();
			int index = findInstanceAttributeIndex(nameHash, name);
			if (index != -1) {
				return getFormattedVariable(index, locale, false, context, addTimestamp);
			}
			//
			// static fields
			//
			RecordDefinitionConstructor constructor = getConstructor();

			if (constructor != null) {
				index = constructor.findStatic(name);
			}


			if (index != -1) {
				return getFormattedVariable(index, locale, true, context, addTimestamp);
			}

			//
			// Handle Dynamic fields added on client in preserve mode.
			//
			try
			{
				// A name not found here is looked up on the prototype record, which covers fields
				// added dynamically. A prototype that is not a record yields null.
				RecordDefinitionPrototype superRdp = getRecordDefinitionPrototype();
				if( superRdp == null )
					return null;
				return superRdp.getFormattedVariable(name, locale, context, addTimestamp);
			}
			catch ( ClassCastException cce )
			{
				return null;
			}

		} else {
			//
			// static variables within instance
			//
			String recordName = name.substring(0, pos);
			String remainder = name.substring(pos + 1);
			int recordNameHash = recordName.hashCode();
			// Lookup order is instance field (through its getter), then any property, then static
			// field. Only a record value lets the remainder of the path be resolved.
			ESValue value = findInstanceAttribute(recordName);
			if (value == null) {
				try {
					value = getProperty(recordName, recordNameHash);
				} catch (EcmaScriptException ese) {
				}
			}
			if (value == null) {
				try {
					value = getConstructor().getStaticField(recordName, recordNameHash);
				} catch (EcmaScriptException ese) {
				}
			}
			if (value != null && value instanceof RecordDefinitionPrototype) {
				RecordDefinitionPrototype rdp = (RecordDefinitionPrototype) value;
				return rdp.getFormattedVariable(remainder, locale, context, addTimestamp);
			} else
				return null;
		}
	}

	/**
	 * Called to note that the underlying record has been modified.  Currently this is for non-instrumented
	 * records. This is also called when making changes to a static field of any record.
	 */
	protected void setModified() {
		modified = true;
	}

	/**
	 * Called to reset the modification status of the underlying record.
	 */
	protected void resetModifiedStatus() {
		modified = false;
	}

	/**
	 * Retrieves the modification status of the underlying record.
	 *
	 * @return ESBoolean true if object been modified otherwise false
	 */
	private ESBoolean getModifiedStatus() {
		return ESBoolean.makeBoolean(modified);
	}

	/**
	 * Find the property associated with the specified name index for this instance
	 * variable. When a monitored property must be present for a property, support
	 * is provided to lazily create the monitored property.<p>
	 *
	 * This routine can be used to override the functionality of {@link MonitoredProperty}
	 * which is aware of the modification status of a record but does not provide intercession
	 * capabilities.
	 *
	 * @param name - the instance variable name for which the property can be found
	 * @return the monitored property being uniquely associated with the given instance variable or
	 * null if no property can be found
	 *
	 *
	 */
	protected MonitoredProperty findMonitoredProperty(String name) {
		int index = getRecordDefinition().findInstanceAttributeIndex(name);
		return getInstanceMonitoredProperty(index);
	}

	private MonitoredProperty getInstanceMonitoredProperty(int index) {
		MonitoredProperty retval = null;

		// Slots are created lazily on first access. An index of -1, an out-of-range index or a
		// null array gives null instead of an exception.
		if ((index >= 0) && (instance_variables != null) && (index < instance_variables.length)) {
			if (instance_variables[index] == null) {
				instance_variables[index] = createMonitoredInstanceProperty(index);
			}

			retval = instance_variables[index];
		}

		return retval;
	}

	/**
	 * Lookup the field property on classes extending RecordDefinition
	 *
	 * Note: Need to call findProperty with true flag for property to be recognized by ESValue
	 * and thus have it handle property-not-found attempts to set field.
	 *
	 * @param name   - the field name
	 * @param includeSuperclass - whether to include the superclass
	 * @return the underlying monitored property or null if none found
	 *
	 *
	 */
	protected MonitoredProperty findMonitoredProperty(String name, boolean includeSuperclass) {
		MonitoredProperty retval = findMonitoredProperty(name);

		// The superclass is searched only when this record has one. The search recurses up the
		// chain.
		if (retval == null && includeSuperclass && hasSuperclass()) {
			retval = getRecordDefinitionPrototype().findMonitoredProperty(name, includeSuperclass);
		}

		return retval;
	}

	/**
	 * Registers the listener as a change listener unless it is this record or the record is not extensible.
	 * @see com.norlabex.pk.ecmas.extensions.TypeDefinitionPrototype#addModificationListener(ModificationListener)
	 */
	public void addModificationListener(ModificationListener listener)
	{
	    // A record is never registered as its own listener, which would make it notify itself.
	    // Non-extensible records accept no listeners at all.
	    if ((listener != this) && isExtensible()) {
			addChangeListener(listener);
	    	super.addModificationListener(listener);
	    }
	}

	/**
	 * Removes the listener as a change listener unless it is this record.
	 *
	 * @see com.norlabex.pk.ecmas.extensions.TypeDefinitionPrototype#removeModificationListener(ModificationListener)
	 */
	public void removeModificationListener(ModificationListener listener)
	{
	    if (listener != this) {
			removeChangeListener(listener);
	    	super.removeModificationListener(listener);
	    }
	}

	/**
	 *
	 * @see com.norlabex.pk.ecmas.extensions.TypeDefinitionPrototype#getModificationNumber()
	 */
	public int getModificationNumber()
	{
		return modificationNumber;
	}

	/**
	 *
	 * @see com.norlabex.pk.ecmas.extensions.TypeDefinitionPrototype#updateModificationNumber(Object)
	 */
	public void updateModificationNumber(Object modifiedObject)
	{
		List<ModificationListener> changeListenerList = getChangeListeners();

        // Listeners are notified only when the evaluator's modification number has moved past the
        // one this record last saw. For example, evaluator 7 and record 5 sets the record to 7 and
        // notifies. A listener that calls back with 7 again finds nothing to do, which ends cycles
        // between records that listen to each other.
        if (changeListenerList != null && getGtEvaluator().getModificationNumber() > modificationNumber) {
            modificationNumber = getGtEvaluator().getModificationNumber();
            for (int i = 0; i < changeListenerList.size(); i++) {
                changeListenerList.get(i).updateModificationNumber(this);
            }
        }
    }

	/**
	 * Find the prototype containing the property of this record.
	 *
	 * @param name - the property name
	 * @return the record prototype implementation containing the property or null if not found
	 *
	 *
	 */
	public RecordDefinitionPrototype findPrototypeWithField(String name) {
		RecordDefinitionPrototype tmpRDP = this;
		RecordDefinitionPrototype newRDP = null;
		int index = -1;
		// The prototype chain is walked until a record has the name as an instance or static
		// field. If no record matches, the last record visited is returned, not null, so callers
		// must check the index again.
		while (index == -1 && tmpRDP != null) {
			newRDP = tmpRDP;
			index = newRDP.findInstanceAttributeIndex(name.hashCode(), name);
			if (index == -1) {
				RecordDefinitionConstructor constr = newRDP.getConstructor();
				if (constr == null)
					return null;
				else
					index = constr.findStatic(name);
			}
			try
			{
				tmpRDP = newRDP.getRecordDefinitionPrototype();
			} catch (ClassCastException cce)
			{
				// A prototype that is not a record ends the walk at the current record.
				return newRDP;
			}
		}
		return newRDP;
	}

	/**
	 * Convenience method. Materializes the type definition.
	 *
	 * @return the record definition.
	 *
	 */
	public final com.norlabex.common.bpd.implementation.RecordDefinition getRecordDefinition() {
		return (com.norlabex.common.bpd.implementation.RecordDefinition) getTypeDefinition();
	}

	/**
	 * A RecordDefinition prototype function that parses a delimited line.
	 *
	 * @param args the array of arguments
	 *
	 * @return the number of tokens
	 */
	int parse(ESValue[] args) throws EcmaScriptException {
		if (args.length != 2)
			throw new EcmaScriptException("Wrong number of arguments to method parse");
		String delim;
		// A null delimiter argument means a comma.
		if (args[1].equals(ESNull.theNull)) {
			delim = "" + ',';
		} else
			delim = args[1].toString();
		String line;
		int tokenCount = 0;
		int numFields = instance_variables.length;
		int startIndex;
		int index;
		String token;
		int delimLength = delim.length();

		startIndex = 0;
		tokenCount = 0;
		line = args[0].toString() + delim;

		// The delimiter appended to the line lets the last token be found like the others. Tokens
		// are assigned to fields 0, 1, 2 and so on until the fields run out. For "a,b,c" with ","
		// and 3 fields, the loop scans "a,b,c," and sets a, b and c. With only 2 fields it stops
		// after "b", and the delimiter after "c" is already found, so index stays non-negative and
		// the warning below fires. An empty line still yields one empty token.
		while (((index = line.indexOf(delim, startIndex)) != -1) && tokenCount < numFields) {
			token = line.substring(startIndex, index);
			setInstanceVariableValue(tokenCount++, token);
			startIndex = index + delimLength;
		}
		// index is -1 here only if every delimiter was consumed. A leftover match means the line
		// had more tokens than the record has fields. Extra tokens are dropped and only logged.
		if (index != -1)
			ShipsLog.out.asWarning("KEY",args[0].toString(),getTypeDefinition().getName(),"Too many fields to parse for record \"{1}\" with line \"{0}\"");

		return tokenCount;
	}

	/**
	 * RecordDefinitionPrototype function that parses a delimited line using strict CSV rules.
	 *
	 * @param args the array of arguments
	 *
	 * @return 1 once the line has been parsed
	 */
	int parseStrict(ESValue[] args) throws EcmaScriptException {
		if (args.length != 2) {
			throw new EcmaScriptException("Wrong number of arguments to method parseStrict");
		}

		int tokenCount = 0;
		String inputLine = args[0].toString();
		int numFields = instance_variables.length;
		StrTokenizer strTokenizer = StrTokenizer.getCSVInstance(inputLine);
		// Empty tokens are kept so that "a,,c" gives three tokens. Otherwise the field count would
		// shift and the strict length check would reject or misalign the line.
		strTokenizer.setIgnoreEmptyTokens(false);
		String[] inputSplit = strTokenizer.getTokenArray();

		// Strict parsing is all-or-nothing. The line is rejected before any field is written
		// unless the CSV token count equals the field count exactly.
		if (inputSplit.length != numFields) {

			// Lines that do not have the correct number of fields will not parse into the Record

			throwException("ParseStrictException","The line \"" + inputLine + "\" failed to parse. "
					+ "Please ensure that the record has the correct number of fields.  "
					+ "There should be [" + numFields + "] fields, but this line has ["
					+ inputSplit.length + "].", new Throwable());

		} else {

			// Else if the number of fields is correct then proceed with the normal parsing

			for (int i = 0; i < inputSplit.length; i++) {
				setInstanceVariableValue(tokenCount++, inputSplit[i]);
			}
		}

		// The return value is always 1 on success. Failure is reported by exception instead.
		return 1;
	}

	public class MonitoredInstanceProperty extends MonitoredProperty {
	     
		private static final long serialVersionUID = 534629195801019312L;

		/**
		 * @see com.norlabex.pk.ecmas.extensions.MonitoredProperty#getIndex()
		 */
		public final int getIndex() {	    	
	       // The index is found by identity over the current array. It is -1 if this property is
	       // no longer in a slot, for example after onZeroListeners cleared it.
	       for (int i = 0; i < instance_variables.length; i++) {
	          if (instance_variables[i] == this) {
	             return i;
	          }
	       }

	       return -1;
	    }

		/**
		 * @see com.norlabex.pk.ecmas.extensions.MonitoredProperty#setValue(java.lang.String)
		 */
		public final void setValue(String value) throws EcmaScriptException {
			setInstanceVariableValue(getIndex(), value);
		}

		/**
		 * @see com.norlabex.pk.ecmas.extensions.MonitoredProperty#getValueForString(java.lang.String)
		 */
		public final ESValue getValueForString(String value) {
			return convertStringForInstanceVariable(getIndex(), value);
		}

		/**
		 * Duplicates this property
		 *
		 * @return a duplicate of this property
		 * @throws EcmaScriptException
		 */
		public MonitoredInstanceProperty duplicate() throws EcmaScriptException
		{
			return duplicate(RecordDefinitionPrototype.this);
		}

		/**
		 * Duplicates this property for the given record.
		 */
		private MonitoredInstanceProperty duplicate(RecordDefinitionPrototype owner) throws EcmaScriptException
		{
			MonitoredInstanceProperty monitoredInstanceProperty = owner.new MonitoredInstanceProperty();

			// The copy keeps the modification number of the original property.
			monitoredInstanceProperty.modificationNumber = modificationNumber;

			// Primitives and dates share the same value object. Nested records are duplicated
			// recursively. Any other object value is left unset in the copy.
			if( !value.isPrimitive() && !(value instanceof DatePrototype ) )
			{
				if( value instanceof RecordDefinitionPrototype )
					monitoredInstanceProperty.value = (ESValue)((RecordDefinitionPrototype)value).duplicate();
			}
			else
			{
				monitoredInstanceProperty.value = value;
			}

			return monitoredInstanceProperty;
		}
	}


	/**
	 * Deserialization support
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException, EcmaScriptException {
		in.defaultReadObject();
		if (getRecordDefinition() != null) {
			RecordDefinition.InstanceFields instanceFields = getRecordDefinition()
					.getInstanceFields();
			FieldDefinition[] fields = null;
			if (instanceFields != null) {
				fields = instanceFields.getFields();
			}
			if (fields != null) {
				for (int i = 0; i < fields.length; i++) {
					// Only fields declared as DateField are turned back into dates. A date held in
					// a field of another type is read back as its millisecond number.
					if (fields[i] instanceof DateField) {
						readDateField(i);
					}
				}
			}
		}
	}

	private void readDateField(int dateFieldIndex) throws EcmaScriptException {
		ESValue esv = getInstanceVariableValue(dateFieldIndex);
		if (esv instanceof ESNumber) {
			try {
				// The stored number is taken as epoch milliseconds. If conversion fails, the field
				// becomes null rather than keeping the raw number.
				long time = (long) esv.toInteger();
				esv = ((GtEvaluator) getEvaluator()).newDate(time);
				setInstanceVariableValue(dateFieldIndex, esv);
			} catch (EcmaScriptException e) {
				setInstanceVariableValue(dateFieldIndex, ESNull.theNull);
			}
		}
	}

	/**
	 * Serialization support.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException, EcmaScriptException {
		// Date values are swapped for their epoch-millisecond numbers while the default
		// serialization runs, then put back. For example, a date at 1000 ms is written as the
		// number 1000. Only fields whose slot already exists are swapped.
		ESValue[] keptValues = null;
		if (instance_variables != null && getRecordDefinition() != null) {
			keptValues = new ESValue[instance_variables.length];
			for (int i = 0; i < instance_variables.length; i++) {
				MonitoredProperty monitoredProperty = getInstanceMonitoredProperty(i);
				if (monitoredProperty != null) {
					ESValue esv = monitoredProperty.getValue();
					Date date = null;
					if (esv instanceof GTDateHolderPrototype) {
						date = (Date) ((GTDateHolderPrototype) esv).getValue();
					} else if (esv instanceof DatePrototype) {
						date = (Date) esv.toJavaObject();
					}
					if (date != null) {
						long l = date.getTime();
						ESNumber esn = ESNumber.valueOf(l);
						keptValues[i] = monitoredProperty.getValue();
						// The null second argument means this temporary swap is not tied to any
						// record.
						monitoredProperty.setValue(esn, null);
					}
				}
			}

		}
		try {
			out.defaultWriteObject();
		} finally {
			if (keptValues != null) {
				for (int i = 0; i < keptValues.length; i++) {
					if (keptValues[i] != null) {
						// Restoring writes the kept value straight back into the slot, like the
						// swap above, without checks, setters or a modified mark.
						getInstanceMonitoredProperty(i).setValue(keptValues[i], null);
					}
				}
			}
		}
	}

	/**
	 * Return variable index for the instance variables for RecordDefinitions.
	 *
	 * @see FESI.Data.ESObject#findAttributeIndex(int, java.lang.String)
	 */
	public int findAttributeIndex(int hash, String name) {
		return findInstanceAttributeIndex(hash, name);
	}

	/**
	 * Return field definition for instance variable.
	 *
	 * @see FESI.Data.ESObject#getField(int)
	 */
	public FieldDefinition getField(int index) {
		com.norlabex.common.bpd.base.RecordDefinition.InstanceFields instanceFields = getRecordDefinition()
				.getInstanceFields();
		if (instanceFields != null) {
			return instanceFields.getField(index);
		}
		return null;
	}

	/*
	 * Return the value for an instance variable
	 *
	 * @see FESI.Data.ESObject#getVariableValue(int)
	 */
	public ESValue getVariableValue(int index) {
		return getInstanceVariableValue(index);
	}

	/**
	 * Convert the string passed in to the correct ESValue type based on its type definition
	 *
	 * @see FESI.Data.ESObject#convertStringForVariable(int,java.lang.String,java.lang.String)
	 */
	public ESValue convertStringForVariable(int index, String value, String locale) {
		return convertStringForInstanceVariable(index, value, locale);
	}

	/**
	 * Set the value of a variable
	 *
	 * @see FESI.Data.ESObject#setVariableValue(int, FESI.Data.ESValue)
	 */
	public void setVariableValue(int index, ESValue value) throws EcmaScriptException
	{
		setVariableValue(index, value, null, null);
	}

	/**
	 * Set the value of a variable
	 *
	 * @see FESI.Data.ESObject#setVariableValue(int, FESI.Data.ESValue, Boolean, GTFormControl)
	 */
	public void setVariableValue(int index, ESValue value, Boolean isValid, GTFormControl control)
			throws EcmaScriptException
	{
		setInstanceVariableValue(index, value, isValid, control);
	}

	/**
	 * Set the value of a variable
	 *
	 * @see FESI.Data.ESObject#setVariableValue(java.lang.String, FESI.Data.ESValue)
	 */
	public void setVariableValueByName(String fieldName, ESValue value) throws EcmaScriptException
	{
		int index = findAttributeIndex(fieldName.hashCode(), fieldName);
		setVariableValue(index, value);
	}

	/**
	 * @see FESI.Data.ESObject#hasFields()
	 */
	public boolean hasFields() {
		return getRecordDefinition().getInstanceFields() != null;
	}

	/**
	 * Returns the static class field of this Record type with the given name, including superclasses.
	 */
	private MonitoredProperty findClassMonitoredProperty(String endName) {
		// The final argument includes superclass static fields in the search.
		return getConstructor().findMonitoredProperty(endName.hashCode(), endName, true);
	}
	
	public MonitoredProperty findInstanceOrStaticMonitoredProperty(String fieldName) {
		MonitoredProperty monitoredProperty = findMonitoredProperty(fieldName, true);
		
		if(monitoredProperty == null) {
			monitoredProperty = findClassMonitoredProperty( fieldName );
		}
		
		return monitoredProperty;
	}

	/**
	 * @see com.norlabex.pk.ecmas.common.IRecord#isDateField(int)
	 */
	public boolean isDateField(int index) {
		// RecordDefinition contains both Date field objects OR date literals
		FieldDefinition field = getField(index);
		ESValue value = getVariableValue(index);

		// A field counts as a date if it is declared as DateField or currently holds a date value.
		return value instanceof DatePrototype || field instanceof DateField;
	}

	/**
	 * Duplicates the full value of a record prototype object
	 *
	 * @return a duplicated prototype
	 * @throws EcmaScriptException
	 */
	public IRecord duplicate() throws EcmaScriptException
	{
		// The full constructor runs first, so initial values are set and the copy starts
		// unmodified. Its slot array is then replaced by duplicates of the original's slots.
		RecordDefinitionPrototype recordDefinitionPrototype = new RecordDefinitionPrototype(getConstructor(), getPrototype(), getEvaluator());

		if( instance_variables == null )
			return recordDefinitionPrototype;

		recordDefinitionPrototype.instance_variables = new MonitoredInstanceProperty[instance_variables.length];

		for( int i=0; i<instance_variables.length; i++ )
		{
			// Empty slots stay null in the copy and are created lazily on first access, like in
			// the original.
			if( instance_variables[i] != null )
				recordDefinitionPrototype.instance_variables[i] = instance_variables[i].duplicate(recordDefinitionPrototype);
		}

		return recordDefinitionPrototype;
	}

	//////////////////
	//
	// Visitors for use in traversing a RecordDefinition hierarchy.
	//
	//////////////////

	/**
	 * Base implementation for other Hierarchy visitor
	 */
	private static abstract class HierarchyVisitor {
		/**
		 * Implement to provide behavior at the level of this hierarchy. The
		 * visit method is called for a definition before it is called for
		 * its superclasses.
		 *
		 * @param definition the current class
		 */
		public abstract void visit(RecordDefinition definition);

		/**
		 * Applies this visitor as the prototype chain is walked up the hierarchy.
		 *
		 * @param rdp
		 */
		public void apply(RecordDefinitionPrototype rdp) {
			RecordDefinition recordDefinition = rdp.getRecordDefinition();
			visit(recordDefinition);
			// Subclass fields are visited before superclass fields. The walk stops at the first
			// prototype that is not a record.
			if (rdp.hasSuperclass()) {
				ESObject prototype = rdp.getPrototype();
				if (prototype instanceof RecordDefinitionPrototype) {
					RecordDefinitionPrototype superInstance = (RecordDefinitionPrototype) prototype;
					apply(superInstance);
				}
			}
		}
	}

	/**
	 * Base field visitor to help visit all fields.
	 */
	private static abstract class FieldsVisitor extends HierarchyVisitor {
		protected List<FieldDefinition> result = new ArrayList<FieldDefinition>();

		private FieldsVisitor() {
			super();
		}

		/**
		 * @return the result of visiting all fields.
		 */
		public List<FieldDefinition> getResult() {
			return result;
		}

		/**
		 * Accumulate the fields of a RecordDefinition into an array.
		 *
		 * @param fields
		 * @param recordDef
		 */
		protected void addAllInstanceFields(List fields, RecordDefinition recordDef) {
			if (recordDef != null) {
				RecordDefinition.InstanceFields instanceFields = recordDef.getInstanceFields();
				if (instanceFields != null) {
					FieldDefinition[] fieldArray = instanceFields.getFields();
					addFieldNames(fields, fieldArray);
				}
			}
		}

		/**
		 * Adds the given field definitions to the fields list.
		 *
		 * @param fields
		 * @param names
		 */
		protected void addFieldNames(List fields, FieldDefinition[] names) {
			if (names != null && fields != null) {
				for (int i = 0; i < names.length; i++) {
					fields.add(names[i]);
				}
			}
		}
	}

	/**
	 * Visits all fields on the class hierarchy - both static and instance.
	 *
	 */
	static class AllFieldsVisitor extends FieldsVisitor {
		AllFieldsVisitor() {
			super();
		}

		@Override
		public void visit(RecordDefinition definition) {
			addAllInstanceFields(result, definition);
			addAllClassFields(result, definition);
		}

		/**
		 * Add additional functionality to add the static-type fields.
		 *
		 * @param fields
		 * @param recordDef
		 */
		private void addAllClassFields(List fields, RecordDefinition recordDef) {
			if (recordDef != null) {
				RecordDefinition.ClassFields classFields = recordDef.getClassFields();
				if (classFields != null) {
					FieldDefinition[] fieldArray = classFields.getFields();
					addFieldNames(fields, fieldArray);
				}
			}
		}
	}

	/**
	 * Visits all instance fields on the class hierarchy. This includes all
	 * instance fields in the hierarchy.
	 *
	 */
	private static class AllInstanceFieldsVisitor extends FieldsVisitor {
		private AllInstanceFieldsVisitor() {
			super();
		}

		@Override
		public void visit(RecordDefinition definition) {
			addAllInstanceFields(result, definition);
		}
	}

	/**
	 * Base field visitor to help visit all unique fields on all instances of a
	 * RecordDefinistion.
	 *
	 */
	private static abstract class UniqueInstanceFieldsVisitor extends HierarchyVisitor {
		protected List<IFieldDefinition> result = new ArrayList<IFieldDefinition>();
		protected Set<String> uniqueFieldNames = new HashSet<String>();
		protected boolean excludeTransientFields = false;

		private UniqueInstanceFieldsVisitor() {
			super();
		}

		/**
		 * @return the result of the visiting.
		 */
		public List<IFieldDefinition> getResult() {
			return result;
		}

		/**
		 * Accumulate instance fields of a record definition.
		 *
		 * @param fields
		 * @param fieldNames
		 * @param recordDef
		 */
		protected void addAllInstanceFields(List<IFieldDefinition> fields, Set<String> fieldNames,
				RecordDefinition recordDef) {
			if (recordDef != null) {
				RecordDefinition.InstanceFields instanceFields = recordDef.getInstanceFields();
				if (instanceFields != null)
					addFields(fields, fieldNames, instanceFields.getFields());
			}
		}

		/**
		 * Adds all of the field definitions to the fields list taking care to
		 * keep a list of unique field names. If the field has already been
		 * encountered on the current hierarchy or if it is transient and
		 * transient fields are excluded, the field is not added to fields (but
		 * will be added for another field on the hierarchy).
		 *
		 * @param fields  the list to add to.
		 * @param fieldNames Set of all field names that have been encountered
		 * @param fieldDefinitions the definitions to add.
		 */
		protected void addFields(List<IFieldDefinition> fields, Set<String> fieldNames,
				IFieldDefinition[] fieldDefinitions) {
			if (fieldDefinitions != null && fieldNames != null) {
				for (IFieldDefinition fieldDefinition : fieldDefinitions) {
					String fieldName = fieldDefinition.getName();
					// The first name seen wins. Because subclasses are visited first, a subclass
					// field hides a superclass field with the same name.
					if (!fieldNames.contains(fieldName)) {
						// A skipped transient field is not added to the name set, so a
						// non-transient superclass field with the same name can still be included.
						if (!excludeTransientFields || !fieldDefinition.getIsTransient()) {
							fields.add(fieldDefinition);
							fieldNames.add(fieldName);
						}
					}
				}
			}
		}

		/**
		 * Notify that transient fields should be excluded from result.
		 *
		 * @param exclude
		 */
		public void excludeTransientFields(boolean exclude) {
			excludeTransientFields = exclude;
		}
	}

	/**
	 * Static visitors for visiting all the fields on an RecordDefinitionPrototype and all
	 * of it's super classes.
	 *
	 */
	private static class AllUniqueInstanceFieldsVisitor extends UniqueInstanceFieldsVisitor {
		private AllUniqueInstanceFieldsVisitor() {
			super();
		}

		@Override
		public void visit(RecordDefinition definition) {
			addAllInstanceFields(result, uniqueFieldNames, definition);
		}
	}

	/**
	 * Fetches instance fields, but only unique instance fields in the
	 * RecordDefinition hierarchy.
	 *
	 * @return list of fields.
	 */
	public List<IFieldDefinition> getAllUniqueNonTransientFields() {
		AllUniqueInstanceFieldsVisitor visitor = new AllUniqueInstanceFieldsVisitor();
		visitor.excludeTransientFields(true);
		visitor.apply(this);
		return visitor.getResult();
	}

	/**
	 * Obtains a list of instance fields in an RecordDefinitionPrototype and it's
	 * super classes - these fields are unique - if a field name is used
	 * further down the class hierarchy then it overrides the superclass field.
	 *
	 * @return list of instance fields.
	 */
	public List<IFieldDefinition> getAllUniqueInstanceFields() {
		AllUniqueInstanceFieldsVisitor visitor = new AllUniqueInstanceFieldsVisitor();
		visitor.excludeTransientFields(false);
		visitor.apply(this);
		return visitor.getResult();
	}

	/**
	 * Get all the instance field definitions in this record definition and super classes.
	 *
	 * @return the list of instance fields
	 */
	public List getAllInstanceFields() {
		AllInstanceFieldsVisitor visitor = new AllInstanceFieldsVisitor();
		visitor.apply(this);
		return visitor.getResult();
	}

	/**
	 * Get all the instance and class field definitions in this record definition and super classes.
	 *
	 * @return the list of fields
	 */
	public List getAllFields() {
		AllFieldsVisitor visitor = new AllFieldsVisitor();
		visitor.apply(this);
		return visitor.getResult();
	}

	//////////////////
	//
	// Field includers for selectively including fields
	//
	//////////////////

	private static final RecordDefinitionConstructor.FieldIncluder transientFieldIncluder = new RecordDefinitionConstructor.FieldIncluder() {
		// Selects only transient fields. It is used when construction only restores transient
		// state.
		public boolean includeField(FieldDefinition fieldDefinition) {
			return fieldDefinition.getIsTransient();
		}
	};

	private static final RecordDefinitionConstructor.FieldIncluder allFieldIncluder = new RecordDefinitionConstructor.FieldIncluder() {
		public boolean includeField(FieldDefinition fieldDefinition) {
			return true;
		}
	};

	/**
	 * Copies a record field by field, matching the field names ignoring case.
	 *
	 * @param oldRecord
	 * @throws EcmaScriptException
	 */
	public void copyRecordIgnoreCase(RecordDefinitionPrototype oldRecord) throws EcmaScriptException
	{
		RecordDefinition oldDefinition = oldRecord.getRecordDefinition();
		RecordDefinition newDefinition = this.getRecordDefinition();

		FieldDefinition[] newFields = newDefinition.getInstanceFields().getFields();
		//It is possible to have more fields in the old definition, but not the new one.
		FieldDefinition[] oldFields = oldDefinition.getInstanceFields().getFields();


        // The loop runs over the old record's fields. Names are matched ignoring case, and old
        // fields with no counterpart are skipped.
        for (int oldIndex=0; oldIndex < oldFields.length; oldIndex++) {

			String name = oldFields[oldIndex].getName();
			int nameHash = oldFields[oldIndex].getNameHash();

			//This looks slow, but typically we will have no 'extra' fields in the list, and the old strategy had to compute 3 hashes for each loop
			//to do a simple property assignment.
			FieldDefinition fieldToSet = FieldDefinitionListUtil.findFieldDefinitionIgnoreCase(newFields,name);

			if( fieldToSet != null )
			{
				ESValue property = oldRecord.getProperty(name,nameHash);
				//This method is the fastest way, because the above hash calculations are already done.  And we don't have to check for prototypes
				this.putProperty(fieldToSet.getName(), property, fieldToSet.getNameHash());
			}
        }
	}

	/**
	 * Gets the names of the fields for this Record Definition
	 */
	public Iterator getFieldNames() {
		return (this .getConstructor()).getFieldNames();
	}

	/**
	 * Creates an empty RecordDefinition for the given record definition. The object instance
	 * will be an instance of the record definition prototype implementation. This is used
	 * during the process to convert from a document object.
	 *
	 * @param recordDefinition
	 * @return an empty record definition
	 */
	public static RecordDefinitionPrototype createEmptyRecord(com.norlabex.common.bpd.base.RecordDefinition recordDefinition, IEcmascriptInterpreter evaluator)
		throws EcmaScriptException
   {
		RecordDefinitionConstructor cons = ((RecordDefinitionConstructor) evaluator .lookupSessionType(recordDefinition));
		return (RecordDefinitionPrototype) cons.doConstruct();
	}

	/**
	 * Returns a map of all the fields as property/value pairs. The values
	 * returned are as stored on the record.
	 *
	 * @return
	 */
	public Map<String, ESValue> getFieldsAsMap() {
		Map<String, ESValue> data = new LinkedHashMap<String, ESValue>();
		// The list holds instance and static fields of the whole hierarchy, subclass first.
		List allFields = getAllFields();
		Iterator iter = allFields.iterator();
		while (iter.hasNext()) {
			FieldDefinition fieldDef = (FieldDefinition) iter.next();
			String fieldName = fieldDef.getName();

			ESValue fieldValue = null;
			try {
				fieldValue = getProperty(fieldName, fieldName.hashCode());
				// A name met again overwrites the value but keeps its first position in the
				// LinkedHashMap. Fields whose read throws are left out of the map.
				data.put(fieldName, fieldValue);
			} catch (EcmaScriptException err) {
				// Ignore we just will not include this in the map
			}
		}

		return data;
	}

	public List getChangeListeners() {
		return getChangeListenerList();
	}

	
	/**
	 * Throws a plain EcmaScriptException if the kernel.backwardsCompatibility.exceptionHandling
	 * flag is turned on, otherwise an exception of the given type.
	 * 
	 * @param exceptionType
	 * @param errorMessage
	 * @throws EcmaScriptException
	 */
	private void throwException(String exceptionType, String errorMessage, Throwable exception) throws EcmaScriptException
	{
		// With the backwards-compatibility property set, a plain EcmaScriptException is thrown
		// instead of the typed exception.
		if ( SystemProperties.getInstance().getValueAsBoolean("kernel.backwardsCompatibility.exceptionHandling") )
			throw new EcmaScriptException( errorMessage );
		GTXException gtxException = ExceptionService.createException( exceptionType, errorMessage, getGtEvaluator(), exception );
		throw gtxException;
	}

	public FieldDefinition findFieldDefinition(String name) {
		if(name != null) {
			List<FieldDefinition> allInstanceFields = getAllInstanceFields();
			for (FieldDefinition field : allInstanceFields) {
				// The match is exact and case-sensitive. The first match in hierarchy order,
				// subclass first, is returned.
				if(name.compareTo(field.getName()) == 0) {
					return field;
				}
			}
		}
		return null;
	}

	@Override
	public int getJSONTypeOf() {
		return 1;
	}

	@Override
	public Enumeration getProperties() {
		Enumeration superProperties = super.getProperties();
		
		if (getRecordDefinition() == null || getRecordDefinition().getInstanceFields() == null || getRecordDefinition().getInstanceFields().getNumberFields() == 0) {
			return superProperties;
		}
		
		// Base properties are listed first, then this definition's own instance field names in
		// index order. Superclass instance fields are not added here.
		return new Enumeration() {
			
			private int nFields;
			private int idx = 0;
			private boolean hasSuperProperties = true;
			
			{
				nFields = getRecordDefinition().getInstanceFields().getNumberFields();
			}
			
			public boolean hasMoreElements() {
				// Once the base enumeration is exhausted, the flag stays false. From then on only
				// field names are returned.
				hasSuperProperties = hasSuperProperties && superProperties.hasMoreElements();
				return hasSuperProperties || idx < nFields;
			}
			
			public Object nextElement() {
				if (hasSuperProperties) return superProperties.nextElement();
				else return getRecordDefinition().getInstanceFields().getField(idx++).getName();
			}
			
		};
	}

	public void freeze() throws TypeError {
		super.freeze();
		if (instance_variables != null)
			for (int i = 0; i < instance_variables.length; i++) {
				// This goes through the lazy accessor, so slots never touched are created first.
				// Every field then ends up read-only, not just those already used.
				MonitoredProperty property = getInstanceMonitoredProperty(i);
				property.configurable = false;
				property.readOnly = true;
			}
	}
	
	public boolean isFrozen() {
		boolean frozen = super.isFrozen();
		// The record counts as frozen only if the base object is frozen and every created slot is
		// read-only. Slots not yet created do not count against it.
		if (instance_variables != null) for (MonitoredInstanceProperty variable : instance_variables) if (variable != null && !variable.readOnly) {
			frozen = false;
			break;
		}
		return frozen;
	}
	
	protected void checkNotFrozen(String reason) throws EcmaScriptException {
		if (isFrozen())
			throw new TypeError(reason + " " + getTypeDefinitionAddress()+":"+getObjectId()
					+ ":"+this.getProperty("name", "name".hashCode()));
	}
	
	/**
	 * Given the dotted path, finds the nested property from this Record
	 * 
	 * @param path
	 * @return
	 * @throws EcmaScriptException
	 */
	public ESValue getNestedProperty(String path) throws EcmaScriptException {
		// The path is split at the first dot. If the first part is not a record, the whole path,
		// dots included, is looked up as a single property name on this record.
		int index = path.indexOf(".");
		
		if (index != -1) {
			String firstToken = path.substring(0, index);
			ESValue property = getProperty(firstToken, firstToken.hashCode());
			if(property instanceof RecordDefinitionPrototype) {
				RecordDefinitionPrototype innerRDP = (RecordDefinitionPrototype) property;
				return innerRDP.getNestedProperty(path.substring(index + 1));
			}
		}
		
		return getProperty(path, path.hashCode());
	}
	
	private void addChangeListener(ModificationListener listener) {
		// A single listener is held in a WeakReference. A map is only allocated once a second
		// listener arrives. Neither form keeps a listener from being garbage collected.
		if (singleChangeListener == null && changeListeners == null) {
			singleChangeListener = new WeakReference(listener);
		} else {
			if (changeListeners == null) {
				changeListeners = new WeakHashMap();
				// This switches from single-listener mode to map mode. The earlier listener moves
				// into the map before the new one is added. If the earlier listener has been
				// collected, the map gets a null key, which WeakHashMap allows and
				// getChangeListenerList skips.
				changeListeners.put(singleChangeListener.get(), null); // Indexer delegating is a keySet kind of listener
				singleChangeListener = null;
			}
			changeListeners.put(listener, null );
		}
	}
	
	
    private void removeChangeListener(ModificationListener listener) {
        if (changeListeners != null ) {
            // In map mode only the given listener is removed.
            changeListeners.remove( listener );
        } else {
            // In single-listener mode the one reference is cleared whatever listener is passed.
            singleChangeListener = null;
        }
    }
    
    /**
     * Returns a fresh snapshot list of the listeners still reachable. Callers can notify them
     * without iterating the weak map, which may shrink during the call.
     */
    private List<ModificationListener> getChangeListenerList() {
        ArrayList listenerList = new ArrayList();
        if (singleChangeListener != null) {
        	ModificationListener modificationListener = (ModificationListener)singleChangeListener.get();
            if ( modificationListener != null ) listenerList.add(modificationListener);
        } else if (changeListeners != null ) {
            Object clArray[] = changeListeners.keySet().toArray();
            for (int i=0; i<clArray.length; i++) {
                if (clArray[i]!=null) listenerList.add(clArray[i]);
            }
        }
        return listenerList;
    }
}

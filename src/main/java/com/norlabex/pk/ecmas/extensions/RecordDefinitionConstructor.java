package com.norlabex.pk.ecmas.extensions;

import FESI.Data.DatePrototype;
import FESI.Data.ESBoolean;
import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESPrimitive;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Data.FunctionPrototype;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.auto.CommonFormGenerator2;
import com.norlabex.common.autogeneration.RecordDescriptor;
import com.norlabex.common.bpd.base.BooleanField;
import com.norlabex.common.bpd.base.CharacterField;
import com.norlabex.common.bpd.base.DateField;
import com.norlabex.common.bpd.base.DecimalField;
import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.FloatField;
import com.norlabex.common.bpd.base.Form;
import com.norlabex.common.bpd.base.Format;
import com.norlabex.common.bpd.base.GTBlob;
import com.norlabex.common.bpd.base.IntegerField;
import com.norlabex.common.bpd.base.JavascriptFunction;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.NumberField;
import com.norlabex.common.bpd.base.ObjectDefinition;
import com.norlabex.common.bpd.base.ObjectField;
import com.norlabex.common.bpd.base.RecordDefinition;
import com.norlabex.common.bpd.base.StringField;
import com.norlabex.common.bpd.base.StyleObject;
import com.norlabex.common.bpd.base.SubtypeDefinition;
import com.norlabex.common.bpd.base.SubtypeDefinitionReference;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IGtEvaluatorClient;
import com.norlabex.pk.ecmas.extensions.autoGeneration.FormDescriptor;
import com.norlabex.pk.ecmas.extensions.format.ESFormatter;
import com.norlabex.pk.ecmas.extensions.jdbc.InMemoryBlob;
import com.norlabex.pk.ecmas.extensions.util.ObjectViewDescriptor;
import com.norlabex.pk.kdi.stack.IStackFrame;
import com.norlabex.systemProperties.SystemProperties;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The constructor function object for a user defined record class. It holds
 * the class variables of the record and creates new instances of it.
 * 
 */
public class RecordDefinitionConstructor extends TypeDefinitionConstructor
    implements ModificationListener, IRecord {
  /** UID.   */
  private static final long serialVersionUID = -2119242546397016470L;
  /** Field.   */
  protected MonitoredClassProperty[] class_variables;

  /** hold the values for read only fields */
  private static Map<Object, ESValue> sharedFields = Collections
      .synchronizedMap(new HashMap<Object, ESValue>());

  /**
   * This is read once, when the class loads. Changing the system property afterwards has no effect
   * on this JVM.
   */
  static boolean sharedFieldsEnabled = SystemProperties
      .getValueAsBoolean("Kernel.backwardsCompatibility.shareReadOnlyFields");

  /**
   * Construct a RecordDefinitionConstructor function with the prototype
   * (userp).
   * 
   * @param prototypePrototype
   *            the prototype of this function.
   * @param evaluator
   *            the evaluator in which the definition was created.
   * @param userp
   *            the class
   * @param odef
   *            the class definition of this class
   */

  public RecordDefinitionConstructor(ESObject prototypePrototype,
      Evaluator evaluator, ESObject userp, RecordDefinition odef) {
    super(prototypePrototype, evaluator, userp, odef);
    // This must run after super, because the record definition comes from the type definition that
    // the superclass constructor stores.
    initialise();
  }

  /**
   * Sets the initial values of the class variables within an execution scope.
   */
  public void completeConstruction() {
    // Initial values are computed inside an execution scope with this constructor as the scope
    // object. A failure is logged and not rethrown, so any class variables not yet set stay unset.
    try {
      InExecutionScope.execute(getGtEvaluator(), this,
          new InExecutionScope.Function() {
            public void exec() throws EcmaScriptException {
              setInitialValues();
            }
          });
    } catch (EcmaScriptException ese) {
      ShipsLog.out.asError("Error while setting initial values for ["
          + getRecordDefinition().getName() + "]");
      ShipsLog.out.asError(ese);
    }
  }

  /**
   * Called when an object is instantiated, e.g. new Fish().
   * 
   * If no prototype is given, the superclass chain is constructed first (or
   * the master prototype is used when there is no superclass), then the new
   * instance prototype is created on top of it.
   * 
   */
  public ESObject doConstruct(ESObject thisObject, ESValue[] arguments,
      ESObject prototype) throws EcmaScriptException {
    // If we have no superclass, also make a new UD object
    ESObject superclass = null;

    // A null prototype means a top-level construction. The super parts are built first, with the
    // same arguments, and the new instance is then linked to the immediate super part through
    // setTheThis. When there is no superclass, the chain ends at the master prototype and nothing
    // is linked.
    if (prototype == null) {
      if (hasSuperclass()) {
        // For derived records, initializeConstructor passes the superclass constructor as userp.
        // This cast depends on getMasterPrototype returning that object.
        superclass = ((RecordDefinitionConstructor) getMasterPrototype())
            .doConstructAsSuper(arguments);
      } else {
        superclass = getMasterPrototype();
      }
    } else {
      // A caller-supplied prototype replaces the whole superclass chain.
      superclass = prototype;
    }

    // This is where we do our work.
    RecordDefinitionPrototype theUD = createPrototype(arguments, superclass);

    // Hook it up (if it is derived from another)
    if (superclass != getMasterPrototype()
        && superclass instanceof TypeDefinitionPrototype) {
      ((TypeDefinitionPrototype) superclass).setTheThis(theUD);
    }
    return theUD;
  }

  /**
   * We return the object created.
   * 
   * @return the object created, in this case a new RecordDefinitionPrototype
   *         (or at least its derived object).
   * @param arguments
   *            the array of arguments
   * @param prototype
   *            the prototype for this object, the UserPrototype of the super
   *            constructor (or the master prototype if there is no super
   *            constructor)
   * @throws EcmaScriptException
   *             if processing failed
   */
  protected RecordDefinitionPrototype createPrototype(ESValue[] arguments,
      ESObject prototype) throws EcmaScriptException {
    // Each level of the chain calls createPrototype on its own constructor, so an override affects
    // only the levels built by that subclass.
    return new RecordDefinitionPrototype(this, prototype,
        getEvaluator(), arguments);
  }

  /**
   * Set a property, using the matching class field if there is one.
   */

  public void putProperty(String propertyName, ESValue propertyValue, int hash)
      throws EcmaScriptException {
    // A matching field property receives the value. Names that match no field fall through to
    // ordinary object properties.
    AbstractProperty property = findProperty(propertyName, hash, true);
    if (property != null) {
      property.setValue(propertyValue);
    } else {
      super.putProperty(propertyName, propertyValue, hash);
    }
  }

  /**
   * Return the list of special property names.
   * 
   * @return the list of special property names.
   */
  public String[] getSpecialPropertyNames() {
    RecordDefinition.ClassFields classFields = getRecordDefinition()
        .getClassFields();
    FieldDefinition[] fields = classFields == null ? null : classFields
        .getFields();
    int len = (fields != null) ? fields.length : 0;
    // This array is always non-null; it is empty when there are no class fields.
    String[] ns = new String[len];
    for (int i = 0; i < len; i++) {
      ns[i] = fields[i].getName();
    }

    return ns;
  }

  /**
   * Returns true if this class has a super class.
   * 
   * @return true if this class has a super class.
   */
  public boolean hasSuperclass() {
    return getRecordDefinition().getSuperclass() != null
        && getRecordDefinition().getSuperclass().getRecordDefinition() != null;
  }

  /**
   * return the value of the static attribute.
   * 
   * @param propertyName
   *            the name of the property
   * @param hash
   *            the hash of the property.
   * @return the static attribute, or null if not found.
   */
  public ESValue getStaticField(String propertyName, int hash)
      throws EcmaScriptException {
    ESValue retval = null;
    int index = findStatic(propertyName);
    if (index != -1) {
      retval = getClassVariableValue(index);
    }
    return retval;
  }

  /**
   * return read-only value from the shared cache, otherwise the value of the
   * static attribute.
   * 
   * @param propertyName
   *            the name of the property
   * @param hashCode
   *            the hash of the property.
   * @return the static attribute, or null if not found.
   */
  public ESValue getReadOnlyOrStaticField(String propertyName, int hashCode)
      throws EcmaScriptException {
    ESValue retval = null;

    // The shared entry wins over this constructor's own class variable, even if that variable was
    // set later. A stored null is reported as undefined, though the put in setInitialValues never
    // stores null.
    if (sharedFieldsEnabled
        && sharedFields.containsKey(getROFieldKey(propertyName))) {
      retval = sharedFields.get(getROFieldKey(propertyName));
      if (retval == null) {
        retval = ESUndefined.theUndefined;
      }
    } else {
      retval = getStaticField(propertyName, hashCode);
    }
    return retval;
  }

  /**
   * Find a read-only or static field, does not include super classes (unlike
   * findMonitoredProperty()). Read-only values are looked up in the shared
   * map.
   * 
   * @param propertyName
   *            the name of the field to find.
   * @param hash
   *            the hash of the name.
   * @return the property of a static field
   * @throws EcmaScriptException
   *             if an error occurs.
   */
  protected AbstractProperty findReadOnlyOrStaticField(String propertyName,
      int hash) throws EcmaScriptException {
    if (sharedFieldsEnabled
        && sharedFields.containsKey(getROFieldKey(propertyName))) {
      // A new wrapper is built for each lookup and reads the shared map on every getValue. Writes
      // always throw, so a shared read-only field cannot be reassigned from script.
      return new AbstractProperty() {
        public ESValue getValue() throws EcmaScriptException {
          ESValue retval = sharedFields
              .get(getROFieldKey(propertyName));
          if (retval == null) {
            retval = ESUndefined.theUndefined;
          }
          return retval;
        }

        public void setValue(ESValue value) throws EcmaScriptException {
          throw new EcmaScriptException("Cannot set read only field ["
              + propertyName + "]");
        }
      };
    }

    return findStaticField(propertyName);
  }

  /**
   * Find a static field, does not include super classes (unlike
   * findMonitoredProperty()).
   * 
   * @param propertyName
   *            the name of the field to find.
   * @return the property of a static field
   * @throws EcmaScriptException
   *             if an error occurs.
   */
  protected AbstractProperty findStaticField(String propertyName)
      throws EcmaScriptException {
    // The index is final because the anonymous property captures it for both get and set.
    final int index = findStatic(propertyName);
    if (index != -1) {
      return new AbstractProperty() {
        public ESValue getValue() throws EcmaScriptException {
          return getClassVariableValue(index);
        }

        public void setValue(ESValue value) throws EcmaScriptException {
          setClassVariableValue(index, value);
        }
      };
    }
    // Null means the name is not a class field.
    return null;
  }

  /**
   * Create the constructor for the given record definition.
   * 
   * @param objdef
   *            the object definition representing this class.
   * @param evaluator
   *            the evaluator in which this occurs
   * @return a class Constructor.
   */
  public static TypeDefinitionConstructor initializeConstructor(
      RecordDefinition objdef, Evaluator evaluator)
      throws EcmaScriptException {
    // If we have a superclass, get its constructor
    ESObject superclass = null;

    // A superclass reference that does not resolve to a record definition is treated as no
    // superclass. A session type that is not a RecordDefinitionConstructor fails the cast.
    if (objdef.getSuperclass() != null
        && objdef.getSuperclass().getRecordDefinition() != null) {
      superclass = (RecordDefinitionConstructor) ((GtEvaluator) evaluator)
          .lookupSessionType(objdef.getSuperclass().getRecordDefinition());
    }
    // lets make a constructor
    RecordDefinitionConstructor constructor = null;
    if (superclass != null) {
      // A derived record's constructor uses the superclass constructor both as its own prototype
      // and as userp. The casts to RecordDefinitionConstructor elsewhere rely on this.
      constructor = new RecordDefinitionConstructor(superclass, evaluator,
          superclass, objdef);
    } else {
      // A base record gets the evaluator's Function prototype and a fresh instance prototype built
      // on the Object prototype.
      ObjectPrototype op = (ObjectPrototype) evaluator.getObjectPrototype();
      FunctionPrototype fp = (FunctionPrototype) evaluator
          .getFunctionPrototype();
      RecordDefinitionPrototype userp;
      userp = new RecordDefinitionPrototype(op, evaluator);
      constructor = new RecordDefinitionConstructor(fp, evaluator, userp, objdef);
    }

    return constructor;
  }

  // 'this' here IS the (Object Definition) constructor..
  public ESObject doConstruct() throws EcmaScriptException {
    // If we have a superclass, also make a new UD object
    ESObject superclass = null;

    // This is the argument-free form of construction. It builds each level with the argument-free
    // RecordDefinitionPrototype constructor instead of createPrototype. When hooking up, the super
    // part is cast to RecordDefinitionPrototype.
    if (hasSuperclass()) {
      superclass = ((RecordDefinitionConstructor) getMasterPrototype())
          .doConstructAsSuper();
    } else {
      superclass = getMasterPrototype();
    }
    // This is where we do our work.
    RecordDefinitionPrototype theUD = new RecordDefinitionPrototype(this,
        superclass, getEvaluator());
    // Hook it up
    if (hasSuperclass()) {
      ((RecordDefinitionPrototype) superclass).setTheThis(theUD);
    }
    return theUD;
  }

  /** Create a prototype that has no constructor */
  private ESObject doConstructAsSuper() throws EcmaScriptException {
    // The recursion depth equals the inheritance depth. The part returned here is not linked to
    // anything; only the caller links its direct super part.
    ESObject superclass = null;
    if (hasSuperclass()) {
      superclass = ((RecordDefinitionConstructor) getMasterPrototype())
          .doConstructAsSuper();
    } else {
      superclass = getMasterPrototype();
    }
    return new RecordDefinitionPrototype(this,
        superclass, getEvaluator());
  }

  /**
   * Create a prototype that has no constructor.
   * 
   * @param arguments
   *            the arguments - will be passed to each super.
   * @return the object created.
   * @throws EcmaScriptException
   *             if an error occurs when building the object.
   */
  private ESObject doConstructAsSuper(ESValue[] arguments)
      throws EcmaScriptException {
    // The same arguments array is passed unchanged to every level of the chain.
    ESObject superclass = null;
    if (hasSuperclass()) {
      superclass = ((RecordDefinitionConstructor) getMasterPrototype())
          .doConstructAsSuper(arguments);
    } else {
      superclass = getMasterPrototype();
    }
    return createPrototype(arguments, superclass);
  }

  /**
   * find the static variable with the given name, as a number.
   * 
   * @param name
   *            the name of the static field
   * @return the field index, or -1 if not found.
   */
  public int findStatic(String name) {
    return getRecordDefinition().findTypeAttributeIndex(name);
  }

  /**
   * Return the value of the class variable with the given index.
   * 
   * @param index
   *            the field index.
   * @return the value of the field, or null if the index is out of range.
   */
  protected ESValue getClassVariableValue(int index) {
    MonitoredProperty monitoredProperty = getClassMonitoredProperty(index);
    // This also returns null for -1 from a failed findStatic.
    return (monitoredProperty != null) ? monitoredProperty.getValue() : null;
  }

  /**
   * set the value for the given field, converting the string to the correct
   * type.
   * 
   * @param index
   *            the index of the field.
   * @param value
   *            the string value.
   * @param isValid
   *            will be set true if the assignment was valid, a null is
   *            tolerated, otherwise may be set false
   * @throws EcmaScriptException
   *             if something goes wrong.
   */
  protected void setClassVariableValue(int index, String value, Boolean isValid)
      throws EcmaScriptException {
    // No control is passed on this path, so the default validation subtype is never applied to
    // converted strings.
    ESValue esValue = convertStringForClassVariable(index, value);
    setClassVariableValue(index, esValue, isValid, null);
  }

  /**
   * Return the subtype definition for this subtype definition reference.
   * 
   * @param evaluator
   *            The evaluator to use.
   * @param subtypeDefRef
   *            a reference to the subtype definition.
   * @return the subtype definition
   * @throws EcmaScriptException
   *             if an evaluator error occurs
   */
  protected static IConstrainedType getSubtype(
      SubtypeDefinitionReference subtypeDefRef, GtEvaluator evaluator)
      throws EcmaScriptException {

    // A null reference gives a null subtype, which means no subtype check.
    if (subtypeDefRef != null) {
      SubtypeDefinition subtypeDef = subtypeDefRef.getSubtypeDefinition();
      return (IConstrainedType) evaluator.lookupSessionType(subtypeDef);
    }
    return null;
  }

  /**
   * Return the subtype definition for this subtype definition reference.
   * 
   * @param subtypeDefRef
   *            a reference to the subtype definition.
   * @return the subtype definition
   * @throws EcmaScriptException
   *             if an evaluator error occurs
   */
  public IConstrainedType getSubtype(SubtypeDefinitionReference subtypeDefRef)
      throws EcmaScriptException {
    return getSubtype(subtypeDefRef, (GtEvaluator) getGtEvaluator());
  }

  /**
   * Return the subtype definition for the given index.
   * 
   * @param index
   *            the field index.
   * @return the subtype definition
   * @throws EcmaScriptException
   *             if an evaluator error occurs
   */
  public IConstrainedType getSubtype(int index) throws EcmaScriptException {
    FieldDefinition field = getField(index);
    if (field != null) {
      return getSubtype(field.getSubtype());
    } else {
      return null;
    }
  }

  /**
   * Check an assignment vs the given subtype definition. If no subtype is given
   * and a control is present, the default validation subtype of the kernel
   * session is used.
   * 
   * @param value
   *            the value being assigned.
   * @param isValid
   *            will be set true if the assignment was valid, a null is
   *            tolerated, otherwise may be set false
   * @param subtype
   *            the field subtype, may be null.
   * @param control
   *            the control (optional - used to display messages)
   * @return the converted value if the assignment was valid, null otherwise.
   * @throws EcmaScriptException
   *             if an error occurs.
   */
  protected ESValue checkAssignment(IConstrainedType subtype, ESValue value,
      Boolean isValid, GTFormControl control) throws EcmaScriptException {

    ESValue checkedValue = value;
    // The field subtype takes precedence. The session's default validation subtype applies only
    // when a control is passed, as for form input. A plain assignment to a field without a subtype
    // passes through unchanged.
    if (subtype != null) {
      checkedValue = subtype.checkValue(value, isValid, control);
    } else if (control != null) {
      IGtEvaluatorClient kernelSession = ((GtEvaluator) getGtEvaluator())
          .getKernelSession();
      if (kernelSession != null) {
        IConstrainedType defaultSubtype = kernelSession
            .getDefaultValidationSubtype();
        if (defaultSubtype != null) {
          ShipsLog.out
              .asDebug("Validating field value using the default Subtype: "
                  + defaultSubtype.getName());
          checkedValue = defaultSubtype.checkValue(value, isValid, control);
        }
      }
    }
    return checkedValue;
  }

  /**
   * Check an assignment vs the given field subtype.
   * 
   * @param index
   *            the field index.
   * @param value
   *            the value being assigned.
   * @param isValid
   *            will be set true if the assignment was valid, a null is
   *            tolerated, otherwise may be set false
   * @param control
   *            the control (optional - used to display messages)
   * @return the converted value if the assignment was valid, null otherwise.
   * @throws EcmaScriptException
   *             if an error occurs.
   */
  protected ESValue checkAssignment(int index, ESValue value, Boolean isValid,
      GTFormControl control) throws EcmaScriptException {
    return checkAssignment(getSubtype(index), value, isValid, control);
  }

  /**
   * Set the value of the class variable with the given index.
   * 
   * @param index
   *            field index.
   * @param value
   *            the new field value.
   * @throws EcmaScriptException
   *             if something bad happens.
   */
  protected void setClassVariableValue(int index, ESValue value)
      throws EcmaScriptException {
    setClassVariableValue(index, value, null, null);
  }

  /**
   * Set the value of the class variable with the given index, after checking
   * it against the field subtype. A null value is treated as ESNull; invalid
   * assignments are logged and ignored.
   * 
   * @param index
   *            field index.
   * @param value
   *            the new field value.
   * @param isValid
   *            will be set true if the assignment was valid, a null is
   *            tolerated, otherwise may be set false
   * @param control
   *            the form control (for error messages. may be null)
   * @throws EcmaScriptException
   *             if something bad happens.
   */
  protected void setClassVariableValue(int index, ESValue value,
      Boolean isValid, GTFormControl control) throws EcmaScriptException {
    // What to do with nulls..
    ESValue nullCheckedValue = (value == null) ? ESNull.theNull : value;

    // Check value vs subtype
    ESValue checkedValue = checkAssignment(index, nullCheckedValue, isValid,
        control);

    // A null value was already mapped to ESNull, so a null here always means checkAssignment
    // rejected the value. The assignment is dropped and logged only at trace level.
    if (checkedValue == null) {
      // Log the fact that we are ignoring the assignment
      FieldDefinition field = getField(index);
      String objectDotField = getTypeDefinition().getName() + "."
          + field.getName();
      logIgnoredAssignment(objectDotField, nullCheckedValue, getGtEvaluator());
      // Value was not valid, so just exit
      return;
    }

    MonitoredProperty classMonitoredProperty = getClassMonitoredProperty(index);
    if (classMonitoredProperty != null) {
      // The flag is true when the subtype returned a different object from the one assigned,
      // compared by identity. For example, it is true when a string was converted to a number.
      classMonitoredProperty.setValue(checkedValue, this,
          (checkedValue != nullCheckedValue));
    }
  }

  /**
   * Get a class property, create it if it does not exist.
   * 
   * @param index
   *            the field index.
   * @return the property or null if the index is out of range.
   */
  private MonitoredProperty getClassMonitoredProperty(int index) {
    MonitoredProperty retval = null;
    // An index of -1, an out-of-range index, or a record with no class fields gives null, and
    // callers treat that as no such field. Entries are created lazily on first access.
    if (index >= 0 && class_variables != null
        && index < class_variables.length) {
      if (class_variables[index] == null) {
        class_variables[index] = createMonitoredClassProperty(index);
      }
      retval = class_variables[index];
    }
    return retval;
  }

  /**
   * Create a monitored property for the class variable with the given index.
   * 
   * @param index
   *            the field index.
   * @return the property
   */
  protected MonitoredClassProperty createMonitoredClassProperty(int index) {
    // The index is unused here; overrides receive it for their own use.
    return new MonitoredClassProperty();
  }

  /**
   * Log a message saying we ignored an assignment.
   * 
   * @param fieldDescription
   *            description of field
   * @param value
   *            the value to assign
   * @param evaluator
   *            the interpreter
   */
  protected static void logIgnoredAssignment(String fieldDescription,
      ESValue value, IEcmascriptInterpreter evaluator) {

    // Find out where the assignment occurred
    IGtEvaluatorClient kernelSession = evaluator.getKernelSession();
    IStackFrame peekStackFrame = kernelSession.peekStackFrame();
    // The location comes from the top stack frame of the kernel session.
    String location = peekStackFrame.getDescription();

    // Log the message
    ShipsLog.out.asTrace("Ignored invalid assignment of '" + value
        + "'  to '" + fieldDescription + "' at " + location);
  }

  /**
   * Convert a string to a value of the given field type, using the field's
   * formatter for the given locale variant if there is one.
   * 
   * @param index
   *            the field index.
   * @param value
   *            the string to convert.
   * @param locString
   *            the name of the variant of the locale.
   * @return the converted value.
   */
  public ESValue convertStringForClassVariable(int index, String value,
      String locString) {
    RecordDefinition.ClassFields classFields = getRecordDefinition()
        .getClassFields();
    FieldDefinition fdef = classFields.getField(index);

    ESValue esValue = null;

    Format formatter = null;
    FieldDefinition.Locale fdl = fdef.getFieldDefinitionLocale();
    if (fdl != null) {
      fdl = fdl.matchFieldDefinitionVariant(locString);
      formatter = fdl.getFormat();
    }

    // If the formatter parse returns null, the string falls back to the plain type conversion.
    if (formatter != null && formatter.getFormatter() != null) {

      // The formatter reference is resolved against this record before parsing.
      Locator.getInstance().resolveReference(formatter.getFormatter(),
          getRecordDefinition());
      esValue = ESFormatter.parse(value, formatter,
          (GtEvaluator) getGtEvaluator());
      if (esValue != null) {
        return esValue;
      }
    }

    return convertStringForClassVariable(index, value);
  }

  /**
   * Convert a string to a value of the given field type.
   * 
   * @param index
   *            the field index.
   * @param value
   *            the string to convert.
   * @return the converted value.
   */
  public ESValue convertStringForClassVariable(int index, String value) {
    RecordDefinition.ClassFields classFields = getRecordDefinition()
        .getClassFields();
    FieldDefinition fdef = classFields.getField(index);
    return convertStringForVariable(fdef, value, getGtEvaluator());
  }

  /**
   * Convert a string value to an Ecma value.
   * 
   * @param fdef
   *            the field definition
   * @param value
   *            the string value
   * @param evaluator
   *            the evaluator
   * @return the corresponding ESValue object.
   */
  public static ESValue convertStringForVariable(FieldDefinition fdef,
      String value, IEcmascriptInterpreter evaluator) {
    // The default stays a string for field types not listed here, and also when building a blob
    // fails.
    ESValue esValue = new ESString(value);
    if (value != null) {
      if (fdef instanceof IntegerField) {

        // Integer fields are parsed as doubles without truncation, so "3.7" gives 3.7.
        esValue = stringToNumber(value);

      } else if (fdef instanceof NumberField) {

        esValue = stringToNumber(value);

      } else if (fdef instanceof BooleanField) {

        if (value.length() > 0) {
          // Only a lowercase 't' as the first character gives true. For example, "true" and "t"
          // give true, while "True", "1" and "yes" give false.
          esValue = ESBoolean.makeBoolean(value.charAt(0) == 't');
        } else {
          esValue = ESBoolean.makeBoolean(false);
        }

      } else if (fdef instanceof StringField) {

        esValue = new ESString(value);

      } else if (fdef instanceof CharacterField) {

        esValue = new ESString(value);

      } else if (fdef instanceof FloatField) {

        esValue = stringToNumber(value);

      } else if (fdef instanceof DecimalField) {

        esValue = stringToDecimal(value, evaluator);

      } else if (fdef instanceof DateField) {

        esValue = evaluator.newDate(value);

      } else if (fdef instanceof ObjectField) {

        ObjectField odef = (ObjectField) fdef;
        // Only object fields whose type name matches the blob script class become blobs. Other
        // object fields keep the string.
        if (odef.getTypeDefinition().getName().equals(
            GTBlob.getESClassname())) {
          try {
            // ISO-8859-1 maps each character from 0 to 255 to one byte of the same value.
            // Characters above 255 become '?' bytes.
            ByteArrayInputStream bais = new ByteArrayInputStream(value
                .getBytes("ISO-8859-1"));
            InMemoryBlob imb = new InMemoryBlob(bais);
            esValue = evaluator.newBlob(imb);
          } catch (Exception e) {
            ShipsLog.out
                .asError("Error creating GTBlob from soap, defaulting to string");
          }
        }
      }
    } else {
      // A null string gives false for boolean fields and ESNull for all other fields.
      if (fdef instanceof BooleanField) {
        esValue = ESBoolean.makeBoolean(false);
      } else {
        esValue = ESNull.theNull;
      }
    }

    return esValue;
  }

  /**
   * Convert a string to an ESNumber.
   * 
   * @param value
   *            the string value.
   * @return the corresponding ESNumber object.
   */
  private static ESValue stringToNumber(String value) {
    ESValue esValue;
    // Empty or unparsable input gives 0. For example, "abc" gives 0 and "1e3" gives 1000.
    // Double.parseDouble also accepts "NaN", "Infinity" and surrounding whitespace.
    if (value == null || value.length() == 0) {
      esValue = ESNumber.valueOf(0.0);
    } else {
      try {
        esValue = ESNumber.valueOf(Double.parseDouble(value));
      } catch (NumberFormatException e) {
        // non-numeric input defaults to zero
        esValue = ESNumber.valueOf(0.0);
      }
    }
    return esValue;
  }

  /**
   * Convert a string to a decimal value.
   * 
   * @param value
   *            the string value.
   * @param evaluator
   *            the evaluator.
   * @return the corresponding GTDecimalPrototype object.
   */
  private static ESValue stringToDecimal(String value,
      IEcmascriptInterpreter evaluator) {
    ESValue esValue;
    // BigDecimal keeps the written scale, so "1.50" stays 1.50. Unlike the number path,
    // surrounding whitespace is rejected and gives 0.
    if (value == null || value.length() == 0) {
      esValue = new GTDecimalPrototype(null, (Evaluator) evaluator, new BigDecimal("0"));
    } else {
      try {
        esValue = new GTDecimalPrototype(null, (Evaluator) evaluator, new BigDecimal(value));
      } catch (NumberFormatException e) {
        esValue = new GTDecimalPrototype(null, (Evaluator) evaluator, new BigDecimal("0"));
      }
    }
    return esValue;
  }

  /**
   * A MonitoredProperty implementation which is used to wrap class variables.
   */

  class MonitoredClassProperty extends MonitoredProperty implements Serializable {
    /** New UID */
    private static final long serialVersionUID = 8389606634914252725L;

    /**
     * Return the index of this class variable.
     * 
     * @return the index of this class variable
     */
    public final int getIndex() {
      // This is a linear scan by identity. It returns -1 if this property has not been stored in
      // class_variables.
      for (int i = 0; i < class_variables.length; i++) {
        if (class_variables[i] == this) {
          return i;
        }
      }
      return -1;
    }

    /**
     * Convert a string to a value of this class variable's type.
     * 
     * @param value
     *            the string to convert
     * @return the converted value.
     */
    public final ESValue getValueForString(String value) {
      return convertStringForClassVariable(getIndex(), value);
    }
  }

  /**
   * Find a class property by name.
   * 
   * @param name
   *            the name of the property to find.
   * @return the corresponding object property, or null if not found.
   */
  protected MonitoredProperty findMonitoredProperty(String name) {
    int index = findStatic(name);
    // An unknown name gives -1, which yields null here.
    return getClassMonitoredProperty(index);
  }

  /**
   * Find a property by name.
   * 
   * @param hash
   *            the hash of the property name.
   * @param name
   *            the name of the property to find.
   * @param includeSuperclass
   *            if true, then superclasses are consulted if not found in this
   *            one.
   * @return the corresponding object property, or null if not found.
   */
  protected MonitoredProperty findMonitoredProperty(int hash, String name,
      boolean includeSuperclass) {
    MonitoredProperty retval = findMonitoredProperty(name);

    // A field in this record shadows a same-named field in a superclass. The chain is walked only
    // when the name is not found locally.
    if (retval == null && includeSuperclass && hasSuperclass()) {
      retval = ((RecordDefinitionConstructor) getMasterPrototype())
          .findMonitoredProperty(hash, name, includeSuperclass);
    }
    return retval;
  }

  /** Setup the class variables storage space. */
  protected void initialise() {
    RecordDefinition.ClassFields classFields = getRecordDefinition()
        .getClassFields();
    FieldDefinition[] fields = null;

    if (classFields != null)
      fields = classFields.getFields();

    if (fields != null) {
      // The slots start empty and are filled on first access by getClassMonitoredProperty.
      class_variables = new MonitoredClassProperty[fields.length];
    } else {
      // A null array means the record has no class fields. Every accessor checks for this before
      // indexing.
      class_variables = null;
    }
  }

  /**
   * set the values of the class variables, invoking all initial value
   * functions.
   * 
   * @throws EcmaScriptException
   *             if processing fails
   */
  protected void setInitialValues() throws EcmaScriptException {
    // Records without class fields skip initialisation entirely.
    if (class_variables != null)
      setInitialValues(getRecordDefinition().getClassFields().getFields(),
          this, true, fieldIncluder /* all fields */);
  }

  /** are we setting the initial value? */
  private boolean settingInitialValue;

  /**
   * Is the field shareable between instances, i.e. is it one of the read-only
   * fields.
   * 
   * @param fd
   *            the field definition
   * @return true if it is shareable, false otherwise.
   */
  private boolean isSharable(FieldDefinition fd) {
    // Fields are matched by name, with a linear scan of the read-only fields for each field.
    if (getRecordDefinition().getReadOnlyFields() != null) {
      FieldDefinition[] roFields = getRecordDefinition().getReadOnlyFields()
          .getFields();
      for (int i = 0; i < roFields.length; i++) {
        if (fd.getName().equals(roFields[i].getName())) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Return the initial value of a field.
   * 
   * @param fieldDefinition
   *            the field definition
   * @param thisObject
   *            the this object (used for setting initial values)
   * @return the initial value, or null if no value specified.
   * @throws EcmaScriptException
   *             if an evaluator error occurs.
   */
  protected ESValue getInitialValue(FieldDefinition fieldDefinition,
      ESObject thisObject) throws EcmaScriptException {
    String locale = null;
    // Without a client interface the locale is null, and the variant is matched with null.
    if (getGtEvaluator().getClientInterface() != null) {
      locale = getGtEvaluator().getClientInterface().getCurrentLocale();
    }

    ESValue retval = null;
    FieldDefinition.Locale fdl = fieldDefinition.getFieldDefinitionLocale();

    if (fdl != null) {
      fdl = fdl.matchFieldDefinitionVariant(locale);
      JavascriptFunction jsf = fdl.getInitialValue();

      if (jsf != null) {
        // The initial-value function is parsed with no fields and called with no arguments, with
        // thisObject as its this. A field without a function yields null, which means no initial
        // value.
        ESObject function = ObjectDefinitionConstructor.getParsedJavascript(
            jsf,
            new FieldDefinition[0],
            null,
            new FieldDefinition[0],
            null,
            (GtEvaluator) getGtEvaluator(),
            getRecordDefinition().getLogicalUrl());

        retval = function.callFunction(thisObject, ArgumentsValidator.NO_ARGS);

      }
    }

    return retval;
  }

  /** return true for all fields. */
  private final FieldIncluder fieldIncluder = new FieldIncluder() {
    public boolean includeField(FieldDefinition fieldDefinition) {
      return true;
    }
  };

  /**
   * set the values of the passed in list, invoking all initial value
   * functions. Shareable read-only class fields with primitive initial values
   * are stored once in the shared map.
   * 
   * @param fieldDefinitions
   *            the fields to initialize.
   * @param thisObject
   *            the this object to use (this or the class)
   * @param classFields
   *            if true, then these are class fields, if false then these are
   *            regular fields.
   * @param fieldIncluder
   *            the object which determines which fields should have initial
   *            values set.
   * @throws EcmaScriptException
   *             if processing fails
   */
  protected void setInitialValues(FieldDefinition[] fieldDefinitions,
      ESObject thisObject, boolean classFields, FieldIncluder fieldIncluder)
      throws EcmaScriptException {

    // While this flag is set, getLatestConstructor returns the constructor it is given instead of
    // looking up the latest one.
    settingInitialValue = true;
    try {
    int numOfFields = 0;
    if (fieldDefinitions != null)
      numOfFields = fieldDefinitions.length;
    for (int i = 0; i < numOfFields; i++) {
      FieldDefinition fd = fieldDefinitions[i];
      // Read-only class fields go through the shared map only when the property is enabled. The
      // fieldIncluder is not consulted on this path.
      if (sharedFieldsEnabled && classFields && isSharable(fd)) {
        Object roKey = getROFieldKey(fd.getName());
        // Do NOT call the initial function for fields already initialized
        // -- i.e., any classFields not producing their first Object of this
        // type.
        if (!sharedFields.containsKey(roKey)) {
          ESValue initialValue = getInitialValue(fd, thisObject);
          // Only primitives are shared between constructors. An object value would be one mutable
          // instance seen by all of them, so it is assigned to this constructor alone.
          if (initialValue instanceof ESPrimitive) {
            // The value is checked against the field subtype before it is shared. A rejected value
            // stores nothing, so the next constructor of this type computes it again.
            initialValue = checkAssignment(getSubtype(fd.getSubtype()),
                initialValue, null, null);
            if (initialValue != null) {
              sharedFields.put(roKey, initialValue);
            } else {
              ShipsLog.out.asTrace("Invalid initial value 'null' ignored");
            }
          } else {
            // Not a primitive, so can't share it
            initialiseField(thisObject, fd, initialValue);
          }
        }

        // Always 'initialize' the field as well
        ESValue initialValue = getInitialValue(fd, thisObject);
        // The field is initialised locally even when a shared value exists. On the first
        // constructor of the type, the initial-value function therefore runs twice for this field.
        initialiseField(thisObject, fd, initialValue);
      } else {
        if (fieldIncluder.includeField(fd)) {
          ESValue initialValue = getInitialValue(fd, thisObject);
          initialiseField(thisObject, fd, initialValue);
        }
      }

    }
    } finally {
      // The flag is cleared when the loop ends, normally or by an exception.
      settingInitialValue = false;
    }
  }

  /**
   * Initialise a field with a value.
   * 
   * @param thisObject
   *            object in context
   * @param fd
   *            the field definition
   * @param initialValue
   *            the value of the field
   * @throws EcmaScriptException
   *             if something fails
   */
  private void initialiseField(ESObject thisObject, FieldDefinition fd,
      ESValue initialValue) throws EcmaScriptException {
    // Only a null result means "no initial value"; an explicit 'undefined'
    // is assigned like any other value.
    if (initialValue != null) {
      // Identity with this constructor marks a class field. Any other object receives an instance
      // property.
      if (this == thisObject) {
        // static field.
        int index = findStatic(fd.getName());
        // Names that are not class fields are skipped.
        if (index != -1) {
          setClassVariableValue(index, initialValue);
        }
      } else {
        thisObject.initializeProperty(fd.getName(), initialValue, fd
            .getNameHash());
      }
    }
  }

  /**
   * Key used for retrieving read-only fields.
   */
  private static final class ROFieldKey {
    private final String m_typeDefinitionName;
    private final String m_fieldName;

    public boolean equals(Object obj) {
      if (obj == null) {
        return false;
      }

      ROFieldKey other = (ROFieldKey) obj;

      // Two keys are equal only when both the type definition address and the field name match.
      return m_typeDefinitionName.equals(other.m_typeDefinitionName)
          && m_fieldName.equals(other.m_fieldName);
    }

    public int hashCode() {
      // The hash uses only the field name, so the same field name in different types lands in the
      // same bucket but stays a distinct entry.
      return m_fieldName.hashCode();
    }

    public ROFieldKey(String typeDefinitionName, String fieldName) {
      m_typeDefinitionName = typeDefinitionName;
      m_fieldName = fieldName;
    }
  }

  /**
   * Create a map key to store values of a ro field.
   * 
   * @param fieldName
   *            the name of the field (no class prefix)
   * @return the map key.
   */

  private Object getROFieldKey(String fieldName) {
    // A new key object is built on every call. Map lookups therefore depend on ROFieldKey equals
    // and hashCode, not on identity.
    return new ROFieldKey(Locator.getTypeDefinitionAddress(getTypeDefinition()),
        fieldName);
  }

  /** Helper method to get the type definition as a record definition - cast. */
  public com.norlabex.common.bpd.implementation.RecordDefinition getRecordDefinition() {
    return (com.norlabex.common.bpd.implementation.RecordDefinition) getTypeDefinition();
  }

  /** Class to determine which fields should have initial values set. */
  public interface FieldIncluder {
    /**
     * Test whether or not to set an initial value for the given field.
     * 
     * @param fieldDefinition
     *            the field definition to test.
     * @return true if the field should have its initial value set, false
     *         otherwise
     */
    public boolean includeField(FieldDefinition fieldDefinition);
  }

  /**
   * While initial values are being set, the given constructor is returned as
   * is instead of looking up the latest one.
   */
  protected TypeDefinitionConstructor getLatestConstructor(
      TypeDefinitionConstructor constructor) throws EcmaScriptException {
    TypeDefinitionConstructor retval = constructor;
    // Outside initialisation, the superclass decides which constructor is returned.
    if (!settingInitialValue) {
      retval = super.getLatestConstructor(constructor);
    }
    return retval;
  }

  /** the form generator */
  private CommonFormGenerator2 formGenerator;

  /**
   * Generate a form definition for this record.
   */
  public Form getAutoFormDefinition(ObjectDefinition containingObject,
      ObjectViewDescriptor objectView, StyleObject parentStyle) {

    if (getRecordDefinition() != null && objectView != null) {
      objectView
          .setRecordDescriptor(new RecordDescriptor(getRecordDefinition()));
    }
    // Each call replaces the generator. The getters for bindings, form holder binds and procedures
    // report the most recently generated form and need this method to have run first.
    formGenerator = new CommonFormGenerator2();

    FormDescriptor formDesc = (FormDescriptor) formGenerator.createForm(
        new FormDescriptor(containingObject, parentStyle), objectView);
    return formDesc.getForm();
  }

  /**
   * Return the bindings of the last generated form.
   */
  public Map getAutoFormBindings() {
    return formGenerator.getCurrentBindMapping();
  }

  /** {@inheritDoc} */
  public Collection getFormHolderBinds() {
    return formGenerator.getFormHolderBinds();
  }

  /**
   * Return the procedures of the last generated form.
   */
  public Collection getAutoFormProcedures() {
    return formGenerator.getCurrentProcedures();
  }

  /**
   * Create a constructor for a generated form of this record.
   */
  public FormConstructor getAutoFormConstructor(
      ObjectDefinition containingObject) {
    return getAutoFormConstructor(containingObject, null, null);
  }

  /**
   * Create a constructor for a generated form of this record.
   */
  public FormConstructor getAutoFormConstructor(
      ObjectDefinition containingObject, ObjectViewDescriptor objectView,
      StyleObject parentStyle) {
    Form form = getAutoFormDefinition(containingObject, objectView, parentStyle);
    if (form == null)
      return null;
    // The form prototype is built on the Object prototype of this evaluator.
    FormPrototype prototype = new FormPrototype(null, getEvaluator()
        .getObjectPrototype(), getEvaluator());
    return new FormConstructor(getEvaluator()
        .getFunctionPrototype(), getEvaluator(), prototype, form);

  }

  /** {@inheritDoc} */
  public void updateModificationNumber(Object modifiedObject) {
    // do nothing

  }

  /** {@inheritDoc} */
  public int findAttributeIndex(int hash, String name) {
    // The hash is ignored; lookup is by name only.
    return findStatic(name);
  }

  /** {@inheritDoc} */
  public FieldDefinition getField(int index) {
    return getRecordDefinition().getClassFields().getField(index);
  }

  /** {@inheritDoc} */
  public ESValue getVariableValue(int index) {
    return getClassVariableValue(index);
  }

  /** {@inheritDoc} */
  public ESValue convertStringForVariable(int index, String value, String locale) {
    return convertStringForClassVariable(index, value, locale);
  }

  /** {@inheritDoc} */
  public void setVariableValue(int index, ESValue value)
      throws EcmaScriptException {
    setVariableValue(index, value, null, null);
  }

  /** {@inheritDoc} */
  public void setVariableValue(int index, ESValue value, Boolean isValid,
      GTFormControl control) throws EcmaScriptException {
    setClassVariableValue(index, value, isValid, control);
  }

  /** {@inheritDoc} */
  public void setVariableValueByName(String fieldName, ESValue value)
      throws EcmaScriptException {
    // An unknown name gives index -1.
    int index = findAttributeIndex(fieldName.hashCode(), fieldName);
    setVariableValue(index, value);
  }

  /** {@inheritDoc} */
  public boolean hasFields() {
    return (getRecordDefinition().getClassFields() != null);
  }

  /** {@inheritDoc} */
  public boolean isDateField(int index) {
    FieldDefinition field = getField(index);
    ESValue value = getVariableValue(index);

    // This is true when the field is declared as a date or when its current value is a date, even
    // if the field has another declared type.
    return (value instanceof DatePrototype) || (field instanceof DateField);
  }

  /** {@inheritDoc} */
  public IRecord duplicate() throws EcmaScriptException {
    /* not supported at this level */
    throw new EcmaScriptException("Duplicate not implemented for " + this.getClass().getName());
  }

  /** Iterator over field names. */
  private static final class FieldNameIterator implements Iterator {
    private final FieldDefinition[] m_fields;
    private int m_index;

    FieldNameIterator(FieldDefinition[] fields) {
      m_fields = fields;
      m_index = 0;
    }

    public void remove() {
      // nothing to do
    }

    public boolean hasNext() {
      return m_index < m_fields.length;
    }

    public Object next() {
      return m_fields[m_index++].getName();
    }
  }

  /** {@inheritDoc} */
  public Iterator getFieldNames() {
    // This lists instance fields, unlike getSpecialPropertyNames, which lists class fields.
    return new FieldNameIterator(getRecordDefinition().getInstanceFields().getFields());
  }
}

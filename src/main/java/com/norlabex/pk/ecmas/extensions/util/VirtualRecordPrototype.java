/*
 * Exposes a virtual record to scripts as an object whose virtual fields are views onto another
 * record instance. Construction with arguments runs commonConstruction, which either adopts the
 * record passed as first argument, checked against the bound record type including its
 * superclasses, or creates a fresh one. It then indexes the virtual fields by name. Reads by name
 * or index resolve a field's dot-separated source path from the wrapped record and apply its get
 * transform, while writes apply the set transform first and then store at the end of the path.
 * Names without a virtual field, and every name access before the mappings exist, fall through to
 * the superclass.
 */
package com.norlabex.pk.ecmas.extensions.util;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.ObjectField;
import com.norlabex.common.bpd.base.Procedure;
import com.norlabex.common.bpd.base.RecordDefinition;
import com.norlabex.common.bpd.base.RecordDefinitionReference;
import com.norlabex.common.bpd.base.VirtualField;
import com.norlabex.common.bpd.base.VirtualRecord;
import com.norlabex.pk.ecmas.extensions.InExecutionScope;
import com.norlabex.pk.ecmas.extensions.ObjectDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.RecordDefinitionPrototype;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Script object for a virtual record: its virtual fields are mapped onto
 * paths in a wrapped record instance, with optional get/set transforms.
 */
public class VirtualRecordPrototype extends ObjectDefinitionPrototype {
    private static final long serialVersionUID = -3364872635018221052L;
    //This records represents the record instance that is the core of this record and it's "embedded" in the new Record exposed through
    //the virtual record constructors
    private RecordDefinitionPrototype wrappedRecord;

    /**
     * Maps each virtual field name to its VirtualField. It stays null until commonConstruction
     * runs, so name-based property access falls through to the superclass on master prototypes
     * built by the two shorter constructors.
     */
    private Map fieldMappings;

    /**
     * Creates an instance wrapping the record passed as first argument, or a new bound record if none is given.
     */
    public VirtualRecordPrototype(VirtualRecordConstructor constructor,
            ESObject prototype,
            Evaluator evaluator,
            ESValue[] arguments) throws EcmaScriptException{

        super(constructor, prototype, evaluator, arguments);
        // Runs after the superclass constructor, so any property access made while that
        // constructor is still running sees null mappings and goes to the superclass.
        commonConstruction(arguments);
    }


    public VirtualRecordPrototype(ESObject theObjectPrototype, Evaluator evaluator) {
        // Does not call commonConstruction, so no wrapped record or mappings exist;
        // initializeConstructor uses this form for the master prototype.
        super(theObjectPrototype, evaluator);
    }

    public VirtualRecordPrototype(Evaluator evaluator) {
        super(evaluator);
    }

    public VirtualRecordPrototype(VirtualRecordConstructor constructor,
            ESObject prototype,
            Evaluator evaluator) throws EcmaScriptException{
        super(constructor, prototype, evaluator);
        // An empty argument array makes commonConstruction create a default bound record instance.
        commonConstruction(new ESValue[0]);
    }

    private void commonConstruction(ESValue[] arguments) throws EcmaScriptException{
        RecordDefinitionReference recordDefRef = getVirtualRecord().getRecordDefinitionReference();
        String boundRecName = recordDefRef.getName();
        RecordDefinition recordDef = recordDefRef.getRecordDefinition();

        String vRecName = this.getRecordDefinition().getName();
        // Used only in the error message; for a virtual record VR bound to Person it reads new
        // VR(Person aliasedInstance).
        String functionName = "new " + vRecName + "(" + boundRecName + " aliasedInstance)";

        // Only the first argument is examined, and any further arguments are ignored.
        if(arguments.length > 0){
            if(arguments[0] instanceof RecordDefinitionPrototype &&
                    isInstanceOf((RecordDefinitionPrototype)arguments[0], recordDef)){
                setWrappedRecord((RecordDefinitionPrototype)arguments[0]);
            } else{
                throwException("Invalid parameter type. Method " + functionName +
                        " expects a " + boundRecName + " as first parameter");
            }
        } else{
            //create default implementation of bound record
            RecordDefinitionPrototype instance = (RecordDefinitionPrototype)getGtEvaluator().newInstance(recordDef, new ESValue[0]);
            // The default record above is created through the evaluator with no constructor
            // arguments.
            setWrappedRecord(instance);
        }

        // Mappings are built last, only after a wrapped record is in place; if the argument check
        // throws, they are never built.
        createFieldMappings();
    }

    /**
     * Accepts the instance if its own record definition, or any definition reached by walking its
     * superclass chain, equals recordType. Example: an Employee record whose superclass is Person
     * passes for Person after one step up the chain.
     */
    protected boolean isInstanceOf(RecordDefinitionPrototype instance,
            RecordDefinition recordType){

        if(instance.getRecordDefinition().equals(recordType))
            return true;

        RecordDefinitionPrototype currentRecord = instance;
        while(currentRecord.hasSuperclass()){
            currentRecord = currentRecord.getRecordDefinitionPrototype();
            if(currentRecord.getRecordDefinition().equals(recordType))
                return true;
        }

        return false;
    }

    private void throwException(String message) throws EcmaScriptException{
        throw new EcmaScriptException("Virtual Record Error: " + message);
    }

    private void createFieldMappings(){
        // A later virtual field with a repeated name replaces the earlier one, and Hashtable
        // rejects a null name with a NullPointerException.
        fieldMappings = new Hashtable();
        VirtualField[] vFields = getVirtualRecord().getVirtualFields();
        if(vFields != null){
            VirtualField vField = null;
            for(int i = 0; i < vFields.length; i++){
                vField = vFields[i];
                fieldMappings.put(vField.getName(), vField);
            }
        }
    }


    public VirtualRecord getVirtualRecord(){
        return (VirtualRecord)getTypeDefinition();
    }

    private String getName(){
        return getVirtualRecord().getName();
    }

    public VirtualField[] getVirtualFields(){
        return getVirtualRecord().getVirtualFields();
    }

    private RecordDefinitionPrototype getWrappedRecord(){
        return wrappedRecord;
    }

    private void setWrappedRecord(RecordDefinitionPrototype recProto){
        wrappedRecord = recProto;
    }

    /**
     * Resolves the field's dot-separated source path from the wrapped record one property at a
     * time, then applies the get transform. Example: the source address.city reads address from
     * the wrapped record, then city from that value; an empty or null source yields undefined.
     */
    private ESValue getFieldValue(VirtualField vField) throws EcmaScriptException{
        String fieldPath = vField.getSource();
        if(fieldPath == null || fieldPath.length() == 0)
            return ESUndefined.theUndefined;

        ESValue currentValue = getWrappedRecord();
        StringTokenizer st = new StringTokenizer(fieldPath, ".");
        String fieldName = null;
        while(st.hasMoreTokens()){
            fieldName = st.nextToken();
            if(currentValue instanceof ESObject){
                // Rejects a path that reaches this virtual record itself while segments still
                // remain to be read.
                if(currentValue == this && st.hasMoreTokens()){
                    String message = getName() +
                        "\'s virtual field " + vField.getName() + " (" +
                        fieldPath + ") " +
                        "causes a circular reference to itself.  Ensure the correct instances are being used.";
                    throwException(message);
                } else{
                    currentValue = ((ESObject)currentValue).getProperty(fieldName, fieldName.hashCode());
                }
            } else{
                // Reached only when a further segment must be read from a primitive, null or
                // undefined value; a non-object final result is returned as it is.
                String message = getName() + "\'s virtual field " + vField.getName() + " (" +
                    fieldPath + ") " +
                    "attempted to reference field \"" + fieldName +
                    "\" on non-object instance \"" + currentValue + "\"";
                throwException(message);
            }
        }

        String getTransform = vField.getGetTransform();
        if(getTransform != null && getTransform.length() != 0){
            // The procedure name is the field name plus a suffix, for example total$getTransform,
            // which keeps the get and set transforms of one field apart.
            String name = vField.getName() + "$getTransform";
            currentValue = applyTransform(name, getTransform, currentValue);
        }
        return currentValue;
    }

    /**
     * Wraps the transform text as the body of a fresh one-parameter procedure, return followed by
     * the text, and calls it inside this object's execution scope with the input bound to the
     * parameter named value. The text must therefore be an expression over value; for example,
     * value * 2 applied to 3 returns 6. A new procedure is built on every call.
     */
    private ESValue applyTransform(final String name,
            final String transform,
            final ESValue value)throws EcmaScriptException{

        ESValue ans = InExecutionScope.execute(getGtEvaluator(), this, new InExecutionScope.Function() {
            @Override
            public ESValue execAndReturn() throws EcmaScriptException {

                ESValue retVal = ESUndefined.theUndefined;
                FieldDefinition valueParam = createValueParam();
                FieldDefinition[] paramNames = { valueParam };

                Procedure getValueProc = new Procedure();
                getValueProc.setName(name);
                getValueProc.setLoaded(true);
                getValueProc.setParameters(paramNames);
                getValueProc.setText(" return " + transform);

                retVal = callProcedure(getValueProc, new ESValue[] { value });
                return retVal;
            }
        });

        return ans;
    }

    /**
     * The parameter's name and its precomputed name hash must both be value, since transform
     * expressions refer to the input by that identifier.
     */
    private FieldDefinition createValueParam(){
        FieldDefinition valueParam = new ObjectField();
        valueParam.setName("value");
        valueParam.setDeleted(false);
        valueParam.setDeprecated(false);
        valueParam.setIsAttribute(false);
        valueParam.setLoaded(true);
        valueParam.setNameHash("value".hashCode());
        return valueParam;
    }

    /**
     * Applies the set transform before walking the path, then reads every segment except the last
     * and stores the transformed value under the last segment. An empty or null source discards
     * the write without an error.
     */
    private void setFieldValue(VirtualField vField,
            ESValue fieldValue)
            throws EcmaScriptException{

        String fieldPath = vField.getSource();
        if(fieldPath == null || fieldPath.length() == 0)
            return;

        //Apply transformation, if it exists
        String setTransform = vField.getSetTransform();
        ESValue transformedValue = null;

        if(setTransform != null && setTransform.length() != 0){
            String name = vField.getName() + "$setTransform";
            // The transform runs even if the path walk below fails afterwards, so any side effects
            // of the transform still happen.
            transformedValue = applyTransform(name, setTransform, fieldValue);
        } else{
            transformedValue = fieldValue;
        }

        ESValue currentValue = getWrappedRecord();
        StringTokenizer st = new StringTokenizer(fieldPath, ".");
        String fieldName = null;
        while(st.hasMoreTokens()){
            fieldName = st.nextToken();
            if(currentValue instanceof ESObject){
                if(st.hasMoreTokens()){
                    currentValue = ((ESObject)currentValue).getProperty(fieldName, fieldName.hashCode());
                } else{
                    ((ESObject)currentValue).putProperty(fieldName, transformedValue, fieldName.hashCode());
                    break;
                }
            } else{
                throwException("Attempted to reference field \"" + fieldName +
                        "\" on non-object instance \"" + currentValue + "\"");
            }
        }
    }

    @Override
    public ESValue getPropertyIfAvailable(String fieldName, int hashCode) throws EcmaScriptException{

        if(fieldMappings == null){
            return super.getPropertyIfAvailable(fieldName, hashCode);
        }

        // Lookup uses only the name; the supplied hash is passed on to the superclass only for
        // names that are not virtual fields.
        VirtualField vField = (VirtualField)fieldMappings.get(fieldName);
        if(vField == null)
            return super.getPropertyIfAvailable(fieldName, hashCode);
        return getFieldValue(vField);
    }


    @Override
    public boolean deleteProperty(String fieldName, int hashCode) throws EcmaScriptException{
        return super.deleteProperty(fieldName, hashCode);
    }


    @Override
    public Enumeration getAllProperties(){
        // The enumeration comes from the superclass alone; this class adds no virtual field names
        // to it.
        return super.getAllProperties();
    }

    @Override
    public Enumeration getProperties() {
        return super.getProperties();
    }

    @Override
    public ESValue getPropertyIfAvailable(int fieldIndex)
                    throws EcmaScriptException{

        VirtualField[] vFields = getVirtualFields();

        // An index addresses a virtual field by its position in the definition's array, not
        // through fieldMappings; with three virtual fields, index 2 reads the third and index 3
        // goes to the superclass.
        if(vFields != null && fieldIndex >= 0 && fieldIndex < vFields.length){
            return getFieldValue(vFields[fieldIndex]);
        } else{
            return super.getPropertyIfAvailable(fieldIndex);
        }
    }

	/**
	 * Puts properties, routing virtual fields to the wrapped record.
	 */
    @Override
    public void putProperty(String fieldName, ESValue fieldValue,
			int hashCode) throws EcmaScriptException {

		// Same routing as the name-based read: before the mappings exist, or for names that are
		// not virtual fields, the superclass handles the write.
		if (fieldMappings == null) {
			super.putProperty(fieldName, fieldValue, hashCode);
		} else {
			VirtualField vField = (VirtualField) fieldMappings.get(fieldName);
			if (vField == null)
				super.putProperty(fieldName, fieldValue, hashCode);
			else
				setFieldValue(vField, fieldValue);
		}
	}

    @Override
    public void putProperty(int fieldIndex, ESValue fieldValue) throws EcmaScriptException{
        VirtualField[] vFields = getVirtualFields();
        if(vFields != null && fieldIndex >= 0 && fieldIndex < vFields.length){
            setFieldValue(vFields[fieldIndex], fieldValue);
        } else{
            super.putProperty(fieldIndex, fieldValue);
        }
    }

    @Override
    public ESValue callInstanceBuiltInMethod(Evaluator evaluator,
                                             ESObject thisObject, String name, int hash, ESValue[] args)
    throws EcmaScriptException {
        ESValue retval;
        retval = ESNull.theNull;
        // The precomputed hash is compared before the name string; getInstance returns the wrapped
        // record itself, so scripts can reach the underlying instance.
        if (hash == VirtualRecord.esIMgetInstanceHash && name.equals("getInstance")) {
            retval = getWrappedRecord();
        } else {
            retval = super.callInstanceBuiltInMethod(evaluator, thisObject, name,
                                                     hash, args);
        }
        return retval;
    }
}

/*
 * Holds a field's name and type name for scripts. The constructor that takes a FieldDefinition
 * copies both values. Scripts read them through getName and getFieldType, which return them as
 * strings, and every other method call is passed on to ObjectDefinitionPrototype.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.GTField;

public class GTFieldPrototype extends ObjectDefinitionPrototype {
	private static final long serialVersionUID = 1L;
	
	/** Field's name */
    private String name;
    /** Field's type */
    private String fieldType;

    public GTFieldPrototype(GTFieldConstructor constructor, ESObject prototype,
            Evaluator evaluator) throws EcmaScriptException {
        super(constructor, prototype, evaluator);
    }

    public GTFieldPrototype(ESObject prototype, Evaluator evaluator) {
        super(prototype, evaluator);
    }

    public GTFieldPrototype(GTFieldConstructor constructor, ESObject prototype,
            Evaluator evaluator, FieldDefinition fieldDef) throws EcmaScriptException {
        // Runs the plain superclass setup first; the two fields are then copied from the
        // definition.
        this(constructor, prototype, evaluator);

        setName(fieldDef.getName());
        setFieldType(fieldDef.getTypeName());
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public String getFieldType() {
        return fieldType;
    }

    /**
     * Returns null when the name is neither getter, so the caller can defer; the arguments are not
     * used. The hash is checked before the string so most non-matching names are rejected cheaply.
     */
    protected ESValue callGTFieldInstanceMethod(String functionName, int hash,
            ESValue[] arguments) {
        ESValue retval = null;

        if (hash == GTField.esIMgetNameHash && functionName.equals("getName")) {
            // Return the field's name
            retval = new ESString(name);
        } else if (hash == GTField.esIMgetFieldTypeHash &&
                functionName.equals("getFieldType")) {
            // Return the field's type
            retval = new ESString(fieldType);
        }

        return retval;
    }

    @Override
    public ESValue callInstanceBuiltInMethod(Evaluator evaluator, ESObject target,
    		String functionName, int hash, ESValue[] arguments) throws EcmaScriptException {
        ESValue retval = callGTFieldInstanceMethod(functionName, hash, arguments);

        // Only names this class does not answer reach the superclass, whose result is returned as
        // is.
        if (retval == null) {
            retval = ESUndefined.theUndefined;
            retval = super.callInstanceBuiltInMethod(evaluator, target, functionName,
                    hash, arguments);
        }

        return retval;
    }
}

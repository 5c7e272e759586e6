package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.SubtypeDefinition;
import com.norlabex.common.bpd.base.SubtypeDefinitionReference;
import com.norlabex.common.kdi.locations.Location;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;
import com.norlabex.pk.ecmas.extensions.typeSafe.VarType;

/**
 * Superclass of refinements that know how to check their types.
 */
abstract class TypeChecker
    extends TypeCheckSystemPropertyUser
{
    private final VarType varType;
    private final SubtypeDefinitionReference subtype;
    protected final String procedureName;

    public TypeChecker(String procedureName, VarType vt, SubtypeDefinitionReference subtype)
    {
        this.procedureName = procedureName;
        this.varType = vt;
        this.subtype = subtype;
    }

    public VarType getVarType()
    {
        return varType;
    }

    public SubtypeDefinitionReference getSubtype()
    {
        return subtype;
    }

    /**
     * Returns null when there is no subtype reference. Otherwise it returns the session's
     * constrained type for that definition, and the evaluator must be a GtEvaluator.
     */
    IConstrainedType getSubtype(Evaluator evaluator) throws EcmaScriptException
    {
        SubtypeDefinitionReference subtypeRef = getSubtype();
        if (subtypeRef != null) {
            SubtypeDefinition subtypeDef = subtypeRef.getSubtypeDefinition();
            GtEvaluator ge = (GtEvaluator) evaluator;
            return (IConstrainedType) ge.lookupSessionType(subtypeDef);
        }

        return null;
    }

    /**
     * Returns the value to use for the parameter: the constrained original, or undefined if the
     * subtype rejects the original but accepts undefined. If neither is accepted it throws a
     * DesignException. The plain type check then runs on the returned value.
     */
    ESValue checkSubtype(String paramName, ESValue originalValue, Evaluator evaluator) throws EcmaScriptException
    {
        /* lookup the subtype */
        ESValue newValue = originalValue;
        IConstrainedType subtype = getSubtype(evaluator);
        if (subtype != null) {
            /* try and constrain the original value */
            newValue = subtype.checkValue(originalValue);
            /* If the original value can't be constrained by the subtype then
             * we try and use 'undefined' as the new value */
            if (newValue == null) {
                newValue = ESUndefined.theUndefined;
                /* fail if the original value already was 'undefined' or
                 * 'undefined' is not constrainable by the subtype either */
                if ((originalValue == newValue) || subtype.checkValue(newValue) == null) {
                    /* nope.  not even using undefined is going to work for
                     * this invalid call. */
                    String msg = getSubtypeExceptionMessage(paramName,
                        originalValue, subtype);

                    throw ExceptionService.createException(
                        "DesignException", msg,
                        (GtEvaluator) evaluator, null);
                }
                logInvalidParamPassIgnored(originalValue, paramName);
            }
        }

        // if we got here then either we didn't fail because of constrainedType
        // or we are just returning a warning
        checkType(paramName, newValue, evaluator);

        return newValue;
    }

    protected abstract String getSubtypeExceptionMessage(String paramName,
        ESValue originalValue, IConstrainedType subtype);

    protected abstract void logInvalidParamPassIgnored(ESValue originalValue,
        String paramName);

    public void checkType(String propertyName, ESValue aValue,
        Evaluator evaluator)
    {
        // When the property is "IGNORE", no type check runs at all.
        if (!isCheckingTypes) {
            return;
        }
        if (varType != null && !varType.check(aValue)) {
            GtEvaluator ge = (GtEvaluator) evaluator;
            Location loc = ge.getKernelSession().getCurrentLocation();
            // Without a current location, the procedure name alone identifies where the bad
            // assignment happened.
            String place = loc == null ?
                procedureName :
                loc.getDescription() + "(" + varType.getLocation() + ")";
            String msg = "Attempting to assign invalid type " +
                getTypeOfString(aValue) + " to '" + propertyName + "' (type:'"
                + varType.toString() + "' @ " + place;
            log(evaluator, msg);
        }
    }


    private String getTypeOfString(ESValue value)
    {
        if (value instanceof TypeDefinitionPrototype) {
            TypeDefinitionPrototype tdp = (TypeDefinitionPrototype) value;
            // Only objects with a class name report their type definition address. Primitives fall
            // through to the plain typeof string.
            if (tdp.getESClassName() != null) {
                return tdp.getTypeDefinitionAddress();
            }
            /* else it's a primitive */
        }
        return value.getTypeofString();
    }
}

/*
 * Calls a named procedure on an ActiveX control with template arguments given as alternating
 * name/value pairs. callProcedure gets the procedure's parameter list from the control and then
 * runs the inherited steps in order: sortArguments puts the pairs in parameter order,
 * filterArguments resolves dictionary items and takes out a RETURNS pair, and sortArgumentTypes
 * converts each value to its parameter's type. After the call, out parameters are written back to
 * the dictionary, and the return value goes into the RETURNS item if one was named.
 */
package com.norlabex.pk.tpl.ecmas;

import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.BooleanField;
import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.ObjectField;
import com.norlabex.common.bpd.base.RemoteParameter;
import com.norlabex.common.bpd.base.RemoteProcedure;
import com.norlabex.common.bpd.base.StringField;
import com.norlabex.pk.ecmas.extensions.GTActiveXControl;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.TplException;

public class ActiveXProcedure extends ArgumentHandlingTplProcedure {

    private String procedure;
    private GTActiveXControl activeXControl;

    public ActiveXProcedure(String procedure, GTActiveXControl activeXControl) {
        this.procedure = procedure;
        this.activeXControl = activeXControl;
    }

    public String callProcedure(ITplContext context, ESValue[] arguments) throws com.norlabex.pk.tpl.types.TplException {
        ESValue value = null;
        // Cleared so that a call without a RETURNS item does not write to an earlier call's item.
        m_result = null;
        RemoteProcedure remoteProcedure = activeXControl.getRemoteProcedure(procedure);
        RemoteParameter[] parameters = remoteProcedure.getParameters();
        try {
            // The order matters, because filterArguments pairs values with parameters by position
            // and handleOutParameters reads value slot 2i+1 for parameter i, and both only line up
            // after the sort.
            sortArguments(arguments, parameters);
            ESValue[] filteredArgs = filterArguments(arguments, parameters, context);
            filteredArgs = sortArgumentTypes(filteredArgs, parameters);
            value = activeXControl.callProcedure(procedure, filteredArgs);
            // The original arguments are passed as well, because out values for non-list
            // parameters are written through the dictionary item that each sorted value slot
            // wraps.
            handleOutParameters(parameters, arguments, filteredArgs, context.getDictionary());
        } catch (EcmaScriptException e) {
            throw new TplException("Error while calling " + procedure + " on ActiveX", e);
        }
        // m_result is set during filterArguments, when handleDictionaryItem meets a pair named
        // RETURNS.
        if((m_result != null) && (value != null)) {
            m_result.setValue(value);
        }
        // The result reaches the template only through the RETURNS item, so the method returns
        // null.
        return null;
    }

    public String getName() {
        return activeXControl.getIdentifiableName();
    }

    protected String getRemoteParameterStringValue(RemoteParameter parameter) {
        // Pairs are matched to a parameter by the name of that parameter's field definition.
        return parameter.getValue().getName();
    }

    protected ESValue[] sortArgumentTypes(ESValue[] arguments, RemoteParameter[] parameters) throws EcmaScriptException {        
        ESValue[] values = new ESValue[arguments.length];
        // Parameters are indexed by the position of the filtered value, so value i is converted
        // for parameter i.
        for(int i = 0; i < arguments.length; i++) {
            values[i] = changeType(arguments[i], parameters[i]);
        }
        return values;
    }

    /**
     * Boolean fields become ESBoolean, string and object fields pass unchanged, and every other
     * field type is converted to a number.
     */
    private ESValue changeType(ESValue value, RemoteParameter parameter) throws EcmaScriptException {
        ESValue returnValue =  value;
        FieldDefinition type = parameter.getValue();
        if(type instanceof BooleanField) {
            returnValue = value.toESBoolean();
        } else if (! (type instanceof StringField) && ! (type instanceof ObjectField)) {
            returnValue = value.toESNumber();
        }
        return returnValue;
    }
}

/*
 * Shared argument handling for template procedures whose arguments come as a flat array of pairs,
 * with the name at index 2i and the value at 2i+1. Subclasses say how a remote parameter's name is
 * read. sortArguments, filterArguments and handleOutParameters are meant to run in that order
 * around the remote call. Filtering turns dictionary items into values and records a RETURNS item
 * in m_result, which the subclass fills with the call's result afterwards.
 */
package com.norlabex.pk.tpl.ecmas;

import FESI.Data.DatePrototype;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.ObjectField;
import com.norlabex.common.bpd.base.RemoteParameter;
import com.norlabex.common.bpd.base.StringField;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.extensions.jdbc.FetchPrototype;
import com.norlabex.pk.tpl.dictionary.Dictionary;
import com.norlabex.pk.tpl.dictionary.DictionaryItem;
import com.norlabex.pk.tpl.dictionary.IDictionaryItem;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.interfaces.ITplProcedure;
import com.norlabex.pk.tpl.types.TplException;
import com.norlabex.systemProperties.SystemProperties;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class ArgumentHandlingTplProcedure implements ITplProcedure {
    protected IDictionaryItem m_result;

    protected abstract String getRemoteParameterStringValue(RemoteParameter parameter);

    /**
     * For each parameter i in turn, it searches pairs from slot i onwards for a name that matches,
     * ignoring case, and swaps that pair into slot i. For example, with parameters (X, Y) and
     * arguments [Y,1,X,2], i=0 finds X at index 2 and the array becomes [X,2,Y,1]. A parameter
     * with no match leaves its slot unchanged.
     */
    protected void sortArguments(ESValue[] arguments, RemoteParameter[] parameters) {
        for (int i = 0; i < parameters.length; i++) {
            String name = getRemoteParameterStringValue(parameters[i]);
            for (int j = 2*i; j < arguments.length; j+=2) {
                if(arguments[j].toString().equalsIgnoreCase(name)) {
                    ESValue tmpName = arguments[j];
                    ESValue tmpValue = arguments[j+1];
                    arguments[j] = arguments[getNameIndex(i)];
                    arguments[j+1] = arguments[getValueIndex(i)];
                    arguments[getNameIndex(i)] = tmpName;
                    arguments[getValueIndex(i)] = tmpValue;
                    break;
                }
            }
        }
    }

    protected int getNameIndex(int i) {
        return i*2;
    }

    protected int getValueIndex(int i) {
        return 2*i +1;
    }

    protected ESValue[] filterArguments(ESValue[] arguments, RemoteParameter[] parameters, ITplContext context) throws EcmaScriptException {
        List filterArgs = new ArrayList(arguments.length / 2);
        int paramIndex = 0;
        // Walks the array pair by pair, and the array is expected to have even length.
        for (int i = 0; i < arguments.length; i+=2) {
            int argValueIndex =  i + 1;
            ESValue value = arguments[argValueIndex];
            String argName = arguments[i].toString();
            RemoteParameter param = null;
            if (paramIndex < parameters.length) {
                param = parameters[paramIndex];
            }
            // paramIndex moves on only when a value was kept, so after a RETURNS pair (which
            // yields no value) the next pair is matched to the same parameter.
            if (convertSpecialItems(argName, value, context, param, filterArgs)) {
                paramIndex++;
            }
        }
        return (ESValue[]) filterArgs.toArray(new ESValue[0]);
    }

    protected boolean convertSpecialItems(String argName, ESValue value, ITplContext context, RemoteParameter parameter, List filterArgs) throws EcmaScriptException {
        IEcmascriptInterpreter evaluator = context.getEvaluator();
        ESValue valueToAdd = null;
        // handle special dictionary items
        if(value instanceof WrappedDictionaryItem) {
            DictionaryItem item = (DictionaryItem) ((WrappedDictionaryItem) value).toJavaObject();
            valueToAdd = handleDictionaryItem(argName, evaluator, item, parameter);
        } else {
            valueToAdd = value;
        }

        // For an object-typed parameter, a string is taken as a fetch name, and the fetch found
        // under the original argument's string form replaces it.
        if(valueToAdd instanceof ESString && parameter.getValue() instanceof ObjectField) {
            valueToAdd = context.getDictionary().getFetch(value.toString());
        }

        // A date going to a string parameter is formatted with the "kernel.tpl.dateformat"
        // pattern.
        if (valueToAdd instanceof DatePrototype && parameter.getValue() instanceof StringField) {
        	SimpleDateFormat sdf =  new SimpleDateFormat(SystemProperties.getInstance().getValue("kernel.tpl.dateformat"));
        	Date dateValue = (Date)(valueToAdd.toJavaObject());
        	valueToAdd = new ESString(sdf.format(dateValue));
		}

        // A null value, such as from a RETURNS pair, is left out and reports false, so the caller
        // does not move to the next parameter.
        if(valueToAdd!=null) {
            filterArgs.add(valueToAdd);
            return true;
        }
        return false;
    }

    protected void handleOutParameters(RemoteParameter[] parameters, ESValue[] arguments, ESValue[] filteredArgs, Dictionary dictionary) throws TplException {

        // after the call has been made, update the dictionary
        if(parameters != null && parameters.length>0) {
            for (int i = 0; i < parameters.length; i++) {
                RemoteParameter remoteParameter = parameters[i];
                // Pairs the converted value at position i with value slot 2i+1 of the sorted
                // arguments.
                ESValue value = filteredArgs[i];              
                ESValue actualArgumentValue = arguments[getValueIndex(i)];
                if(isOutParameter(remoteParameter)) {
                    // For a list result, only the named fetch is realigned in the dictionary. Any
                    // other out value is written into the dictionary item that the argument wraps,
                    // so such an argument must be a WrappedDictionaryItem.
                    if(isListParameter(remoteParameter, value)) {
                        String name = actualArgumentValue.toString();
                        dictionary.alignToFetch(name);
                    } else {
                        WrappedDictionaryItem wrappedItem = (WrappedDictionaryItem) actualArgumentValue;
                        DictionaryItem item = (DictionaryItem) wrappedItem.toJavaObject();
                        item.setValue(value); // set value in dictionary
                    }
                }
            }
        }
    }

    protected ESValue handleDictionaryItem(String argName, IEcmascriptInterpreter evaluator, IDictionaryItem item, RemoteParameter parameter) throws TplException {
        ESValue returnVal = null;
        // A pair named RETURNS (in any case) marks the item that receives the return value and
        // adds no argument.
        if(argName.equalsIgnoreCase("RETURNS")) {
            m_result = item;
        } else {
            returnVal = item.getValueAsESValueIgnoreNull(evaluator, parameter.getValue());
        }
        return returnVal;
    }

    protected boolean isListParameter(RemoteParameter remoteParameter, ESValue value) {
        return remoteParameter.getValue() instanceof ObjectField && value instanceof FetchPrototype;
    }

    protected boolean isOutParameter(RemoteParameter remoteParameter) {
        // Directions 1 and 2 are treated as out parameters, and any other direction as input only.
        return remoteParameter.getDirection() == 1
        || remoteParameter.getDirection() == 2;
    }
}

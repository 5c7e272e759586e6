/*
 * Decides whether a plugin may run by calling the script method canRun on a GTDataAdapter, passing
 * the structure and process names as two string arguments. The script result becomes the answer,
 * and null, undefined or a value that cannot yield a boolean counts as false. A script error
 * during the call is wrapped by ExceptionService and thrown rather than treated as a refusal.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.pk.ecmas.extensions.dataAdapter.GTDataAdapter;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;

public class PluginSecurityValidator implements IPluginSecurityValidator
{
    public static final String GRAPH_NAME = "canRun";
    /**
     * The name's hash is computed once and passed along with the name on every call to the data
     * adapter.
     */
    public static final int GRAPH_NAME_HASH = GRAPH_NAME.hashCode();
    
    private GTDataAdapter dataAdapter; 
    private GtEvaluator evaluator;  
    
    /**
     * @param dataAdapter - ecmascript data adapter that performs the check
     */
    public PluginSecurityValidator(GTDataAdapter dataAdapter, GtEvaluator evaluator)
    {
        this.dataAdapter = dataAdapter;    
        this.evaluator = evaluator;
    }
            
    /*
     * 
     * @see com.norlabex.pk.ecmas.extensions.IPluginSecurityValidator#canRun()
     */
    @Override
    public boolean canRun(String pluginStructure, String process)
    {
        ESValue value=callDataAdapter(pluginStructure, process);
        return validateReturnedValue(value);
    }

    private boolean validateReturnedValue(ESValue value)
    {
        boolean returnValue=false;
        
        // A value whose booleanValue conversion throws leaves the result false, the same as a
        // missing or undefined result.
        if(value!=null && !(value instanceof ESUndefined) )
        {
        	try
	        {
	            returnValue= value.booleanValue();
	        }
	        catch(EcmaScriptException e)
	        {
	            //Not a boolean primitive or object wrapper
	        }        	
        }
        
        return returnValue;
    }
    

    private ESValue callDataAdapter(String pluginStructure, String process)
    {
        ESValue[] values = createGraphArguments(pluginStructure,process);
        ESValue value = null;
        
        try
        {
            value = dataAdapter.callStaticUserDefinedMethod(evaluator,dataAdapter, GRAPH_NAME, GRAPH_NAME_HASH, values);
        }
        catch (EcmaScriptException e)
        {
            throw ExceptionService.createException("EcmaScriptException", "failed during validating security for pluginStructure [" + pluginStructure + "] process["+process+"]",evaluator, e);
        }
        
        return value;
    }

    /*
     * creates arguments for the javascript function in definedName value.
     */
    private ESValue[] createGraphArguments(String pluginStructure, String process)
    {
        // Argument order is fixed: the script's first parameter receives the structure name and
        // the second receives the process name.
        ESValue[] values = new ESValue[2];
        values[0] = new ESString(pluginStructure);
        values[1] = new ESString(process);
        return values;
    }

}

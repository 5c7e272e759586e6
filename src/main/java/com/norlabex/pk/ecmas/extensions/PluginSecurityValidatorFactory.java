/*
 * Builds the plugin security validator for a node filter URL. A null or empty URL yields the
 * default validator, which allows everything. Otherwise the URL is resolved through the Locator to
 * a DataAdapter definition. That definition's session type is looked up in the evaluator and
 * wrapped in a script-backed PluginSecurityValidator. Resolution failures are logged and thrown as
 * exceptions built by ExceptionService.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.DataAdapter;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.extensions.dataAdapter.GTDataAdapter;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;

/**
 * The factory is used to create security validators.
 *
 */
public class PluginSecurityValidatorFactory
{
    private GtEvaluator evaluator;  //needed to lookup data adapters
    
    public PluginSecurityValidatorFactory(GtEvaluator evaluator)
    {
        super();
        this.evaluator = evaluator;
    }
     
    public IPluginSecurityValidator createPluginSecurityValidator(String nodeFilterURL)
    {
        IPluginSecurityValidator validator = new PluginSecurityValidatorDefault();
       
        ShipsLog.out.asDebug("PSVF-22:Attempting to create a plugin structure node validator with URL[" + nodeFilterURL+ "]");
        if(nodeFilterURL != null && !nodeFilterURL.equals(""))
        {
            //Look the node filter URL up.
            DataAdapter dataAdapterTypeDef = lookupDataAdapterTypeDef(nodeFilterURL);
            if(dataAdapterTypeDef != null)
            {
                GTDataAdapter dataAdapter = lookupDataAdapter(dataAdapterTypeDef);

                if (dataAdapter == null)
                {
                    ShipsLog.out.asError("PSVF-29:No data adapter exists for URL [" + nodeFilterURL + "]");

                    // The thrown exception is given a fresh Exception as its cause, because no
                    // underlying exception exists at this point.
                    throw ExceptionService.createException("EcmaScriptException", "PSVF-29:No data adapter type exists for URL [" + nodeFilterURL + "]", evaluator, new Exception());
                }
                
                validator = new PluginSecurityValidator(dataAdapter, evaluator);
            } 
        }
                
                return validator;
    }

    /**
     * Finds the data adapter type definition referenced by the node filter URL.
     */
    private DataAdapter lookupDataAdapterTypeDef(String nodeFilterURL)
    {
        DataAdapter dataAdapter = null;
        
        // Anything found under the URL that is not a DataAdapter, including nothing at all, is
        // logged and thrown as an IllegalArgumentException-type script exception, so this method
        // does not return null.
        Object obj = Locator.getInstance().findQualifiedObject(nodeFilterURL);
        
        if(obj != null && obj instanceof DataAdapter)
        {
            dataAdapter = (DataAdapter) obj;
            return dataAdapter;
        }
        else
        {
            ShipsLog.out.asError("PSVF-53:Invalid reference for plugin structure node filter [" + nodeFilterURL + "]");
            throw ExceptionService.createException("IllegalArgumentException", "PSVF-55:Invalid reference for plugin structure node filter [" + nodeFilterURL + "]", evaluator, new Exception());
        }
    }

    /**
     * This object does the javascript side of the work.
     */
    private GTDataAdapter lookupDataAdapter(DataAdapter typeDefinition)
    {
        GTDataAdapter dataAdapter=null;
        
        try
        {
            // The session type is cast to GTDataAdapter; a lookup failure is logged and rethrown
            // through ExceptionService with the original exception as its cause.
            dataAdapter = (GTDataAdapter) evaluator.lookupSessionType(typeDefinition);
            
            return dataAdapter;
        }
        catch (EcmaScriptException e)
        {
            ShipsLog.out.asError("PSVF-69:Failed to find the data adapter type");
            throw ExceptionService.createException("EcmaScriptException", "PSVF-70:Failed to find the data adapter type",evaluator, e);
        }
    }

}

/*
 * Exposes one remote procedure of a service object as a TPL procedure. The constructor looks up
 * the named RemoteProcedure on the prototype's ServiceObject definition. Each callProcedure clears
 * SYSTEM.SO_STATUS_EXCEPTION, resets m_oid and m_result, and orders and filters the arguments
 * using the inherited helpers. It then calls the prototype with the chosen OID and copies out
 * parameters back to the dictionary. An argument named OID is taken out in convertSpecialItems
 * instead of being handled by the superclass. A navigation interrupt is passed to the kernel
 * session and may set the status flag to T or E.
 */
package com.norlabex.pk.tpl.ecmas;

import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.RemoteParameter;
import com.norlabex.common.bpd.base.RemoteProcedure;
import com.norlabex.common.bpd.base.ServiceObject;
import com.norlabex.pk.ecmas.common.IEcmascriptEvent;
import com.norlabex.pk.ecmas.common.IEvent;
import com.norlabex.pk.ecmas.common.NavigationRequestInterrupt;
import com.norlabex.pk.ecmas.extensions.serviceObject.ServiceObjectPrototype;
import com.norlabex.pk.tpl.dictionary.IDictionaryItem;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.TplException;

import java.util.List;

public class ServiceObjectTplProcedure extends ArgumentHandlingTplProcedure {
    private final ServiceObjectPrototype m_sop;

    /**
     * The first remote procedure whose name equals procName exactly; it stays null when none
     * matches, which isValid reports.
     */
    private RemoteProcedure m_procedure = null;
    /**
     * Set to -1 at the start of each call until an argument named OID, in any case, sets it,
     * so later calls do not reuse the last OID.
     */
    private int m_oid = -1;
    
    public ServiceObjectTplProcedure(String procName, ServiceObjectPrototype sop) {
        ServiceObject so = (ServiceObject )sop.getTypeDefinition();
        RemoteProcedure[] remoteProcedures = so.getRemoteProcedures();
        // The loop stops at the first match, so with duplicate names the earliest procedure wins.
        for (int i = 0; i < remoteProcedures.length && m_procedure == null; i++){
            if (remoteProcedures[i].getName().equals(procName)){
                m_procedure = remoteProcedures[i];
            }
        }
        m_sop = sop;
    }

    /* @see com.norlabex.pk.tpl.interfaces.ITplProcedure#callProcedure(com.norlabex.pk.tpl.interfaces.ITplContext, FESI.Data.ESValue[]) */
    public String callProcedure(ITplContext context, ESValue[] arguments) throws TplException {
        ESValue retVal = null;
        
        // The status flag is cleared to an empty string on every call, so a T or E from an earlier
        // call never carries over.
        IDictionaryItem item = context.getDictionary().getItem("SYSTEM", "SO_STATUS_EXCEPTION");
        item.setValue("");
        m_oid = -1;
        m_result = null;
        
        try {
            RemoteParameter[] parameters = m_procedure.getParameters();
            // Arguments are only sorted when the procedure declares parameters, but filtering
            // always runs, even if parameters is null.
            if (parameters != null) {
                sortArguments(arguments, parameters);
            }
            ESValue[] filteredArgs = filterArguments(arguments, parameters, context);
            // m_oid is -1 here unless convertSpecialItems saw an OID argument earlier in this
            // call, for example OID=42 gives 42.
            retVal = m_sop.callProcedure(m_procedure, filteredArgs, m_oid);
            // handle Out parameters
                handleOutParameters(parameters, arguments, filteredArgs, context.getDictionary());
        } catch (EcmaScriptException e) {
            // The message names the remote procedure and then the service object type, for example
            // calling Lookup on Customer.
            throw new TplException("Error while calling " + m_procedure.getName() + " on " + getName(), e);
        } catch (NavigationRequestInterrupt nri) {
           
            // let the kernel session handle the navigation request interrupt,
            // then set SO_STATUS_EXCEPTION to indicate what the return status is to be
            context.getEvaluator().getKernelSession().handleNavigationRequestInterrupt(nri);
            // After an interrupt the result becomes undefined and handleOutParameters is skipped,
            // so out parameters keep their earlier values.
            retVal = ESUndefined.theUndefined;
            setSOStatuExceptionFlagIfRequired( context, nri.getRequestedEvent());
            
        }
        // Whether or not the call completed, the return value is copied only into a result item
        // that is set at this point; the method itself always returns null.
        if (m_result != null) {
            m_result.setValue(retVal);
        }
        
        return null;
    }

    /**
     * Sets SO_STATUS_EXCEPTION to "T" for an SOTimeout event or "E" for an SOError event.
     *
     * @param context
     * @param requestedEvent
     * @throws TplException 
     */
    private void setSOStatuExceptionFlagIfRequired(ITplContext context, IEvent requestedEvent) throws TplException
    {
        // Events that are not Ecmascript events, and Ecmascript events with other names, leave the
        // flag as the empty string set at the start of the call.
        if (requestedEvent instanceof IEcmascriptEvent)
        {
            IEcmascriptEvent ecmaEvent = (IEcmascriptEvent)requestedEvent;
            String flag = null;
            String eventName = ecmaEvent.getEventDefinition().getName();
            // The name comparison is exact and case-sensitive, so SOTimeout gives T and SOError
            // gives E.
            if (eventName.equals("SOTimeout") )
            {
                flag = "T";
            }
            else if (eventName.equals("SOError"))
            {
                flag = "E";
            }
            if (flag!=null)
            {
                IDictionaryItem item = context.getDictionary().getItem("SYSTEM", "SO_STATUS_EXCEPTION");
                item.setValue(flag);
            }
            
        }
        
    }


    /* @see com.norlabex.pk.tpl.ecmas.ArgumentHandlingTplProcedure#convertSpecialItems(java.lang.String, FESI.Data.ESValue, com.norlabex.pk.tpl.interfaces.ITplContext, com.norlabex.common.bpd.base.RemoteParameter, java.util.List) */
    protected boolean convertSpecialItems(String argName,
                                          ESValue value,
                                          ITplContext context,
                                          RemoteParameter parameter,
                                          List filterArgs)
                                   throws EcmaScriptException {
        // Matching ignores case, so oid and Oid also count. The value is turned into an int with
        // the ECMAScript ToInt32 rule, so 42.9 becomes 42, and false is returned without calling
        // the superclass.
        if (argName.equalsIgnoreCase("OID")) {
            m_oid = value.toInt32();
            return false;
        }
        return super.convertSpecialItems(argName, value, context, parameter, filterArgs);
    }

    public String getName()
    {
        // The service object type's name, not the remote procedure's name.
        return m_sop.getTypeDefinition().getName();
    }


    /**
     * @return true if the Method declaration is valid.
     */
    public boolean isValid(){
        // False when the constructor found no remote procedure with the requested name.
        return m_procedure != null;
    }


    /* @see com.norlabex.pk.tpl.ecmas.ArgumentHandlingTplProcedure#getRemoteParameterStringValue(com.norlabex.common.bpd.base.RemoteParameter) */
    protected String getRemoteParameterStringValue(RemoteParameter parameter) {
        // The string value of a remote parameter is the name of its value object.
        return parameter.getValue().getName();
    }

}

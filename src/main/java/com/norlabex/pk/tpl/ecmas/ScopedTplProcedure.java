package com.norlabex.pk.tpl.ecmas;

import FESI.Data.ESNull;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.Procedure;
import com.norlabex.pk.ecmas.extensions.ITplScopingContext;
import com.norlabex.pk.tpl.dictionary.IDictionaryItem;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.interfaces.ITplProcedure;
import com.norlabex.pk.tpl.types.TplException;

/**
 * This TPL procedure is used where the Tpl procedure belongs to a scripted object - ie process or record script
 *
 */
public class ScopedTplProcedure implements ITplProcedure{

    private int  m_index;

    private ITplScopingContext m_procedureRunner;

    private Procedure m_procedureDefinition;

    public ScopedTplProcedure(int index, Procedure proc)
    {
        m_index = index;

        m_procedureDefinition = proc;
    }


    public String getName() {
        return m_procedureDefinition.getName();
    }

    /**
     * Must be called before callProcedure, otherwise that call throws NullPointerException.
     */
    public void setRunner(ITplScopingContext procedureRunner)
    {
        m_procedureRunner = procedureRunner;
    }

    public String callProcedure(ITplContext context, ESValue[] arguments) throws TplException {

        // If the call throws EcmaScriptException, it is thrown on as a TplException and
        // EXIT_VALUE stays unchanged.
        ESValue result = ESNull.theNull;
        try {
            result=m_procedureRunner.callProcedure(m_index,m_procedureDefinition,arguments);
            
            // SYSTEM.EXIT_VALUE is overwritten with the result of every successful call.
            IDictionaryItem item = context.getDictionary().getItem("SYSTEM", "EXIT_VALUE");
            item.setValue(result);
            
        } catch (EcmaScriptException e) {
            throw new TplException("Error while calling " + getName(), e);
        }
            
        return result.toString();
    }

}

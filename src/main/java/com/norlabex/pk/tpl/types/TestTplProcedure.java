package com.norlabex.pk.tpl.types;

import FESI.Data.ESValue;

import com.norlabex.pk.ecmas.extensions.ITplScopingContext;
import com.norlabex.pk.tpl.dictionary.IDictionaryItem;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.interfaces.ITplProcedure;

/**
 * Simple TPL procedure for use by tests of procedure execution.
 * Records arguments and context passed to {@link #callProcedure(ITplContext, ESValue[])},
 * and returns the string returnValue.
 */
public class TestTplProcedure implements ITplProcedure
{
    public static final String NAME = "testProcedureName";
	public boolean m_called = false;
	public ESValue[] m_arguments = null;
	public ITplContext m_context = null;
	/**
	 * Empty unless a test sets it; returned from every call.
	 */
	public String m_returnValue = "";
	public ITplScopingContext m_scopingObject;
	public IDictionaryItem m_scriptLocal;

	public String callProcedure(ITplContext context, ESValue[] arguments)
	{
		m_called = true;
		m_arguments = arguments;
		m_context = context;
		// Captured during the call so tests can check which scoping context was active.
		m_scopingObject = context.getExecutionContext();
		try
		{
			// A failed lookup only prints its trace. The call still returns m_returnValue, and
			// m_scriptLocal keeps its previous value.
			m_scriptLocal = context.getDictionary().getItem("SCRIPT_LOCAL", "localField");
		} catch (TplException e)
		{
			e.printStackTrace();
		}
		return m_returnValue;
	}

	/**
         * @see com.norlabex.pk.tpl.interfaces.ITplProcedure#getName()
         */
        public String getName() {
            return NAME;
        }

}

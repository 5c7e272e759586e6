package com.norlabex.pk.tpl.functions;

import FESI.Exceptions.EcmaScriptException;

import com.norlabex.pk.tpl.ecmas.IFormFinder;
import com.norlabex.pk.tpl.ecmas.IFormLocation;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.CallStatement;
import com.norlabex.pk.tpl.types.TplException;

/**
 * Implementation of the POPDOWN_FORM statement.  This locates the passed
 * in form name via the form finder and, if found, pops down that form.
 *
 */

public class PopdownFormStatement extends CallStatement {

    /**
     * Constructor
     */
    public PopdownFormStatement() {
        super("POPDOWN_FORM");
    }

    /**
     * @see com.norlabex.pk.tpl.types.CallStatement#execute(ITplContext)
     */
    public void execute(ITplContext context) throws TplException {
        String formName = getParamAsString(context, 0);
		IFormFinder finder = context.getFormFinder();
		try {
            IFormLocation location = finder.findForm(formName, context);
			// An unknown form is not an error; nothing is popped down.
			if (location != null) 
			{
            	location.getFormInstance().popdown();
			}
		} catch (EcmaScriptException e) {
			// The script error is printed and rethrown, so the statement does not report success.
			e.printStackTrace();
			throw createTplException(e);
		}
	}
}

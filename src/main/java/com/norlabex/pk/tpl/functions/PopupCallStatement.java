package com.norlabex.pk.tpl.functions;

import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.pk.ecmas.extensions.IFormInstance;
import com.norlabex.pk.ecmas.extensions.RecordDefinitionPrototype;
import com.norlabex.pk.tpl.ecmas.IFormFinder;
import com.norlabex.pk.tpl.ecmas.IFormLocation;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.CallStatement;
import com.norlabex.pk.tpl.types.TplException;

/**
 * Class representing the POPUP_FORM and POPUP_FORM_IN_FRAME statements.
 *
 */

public abstract class PopupCallStatement extends CallStatement {

	/**
	 * Constructor
	 * @param functionName the name of the function (i.e. POPUP_FORM etc)
	 */
	public PopupCallStatement(String functionName) {
		super(functionName);
	}

	/**
	 * For subclasses, a list of extra parameters to be passed in when the
	 * form instance is popped up.
    * @param context TPL Context
	 * @return ESValue array of extra parameters
	 * @throws TplException
	 */
	protected abstract ESValue[] getExtraParameters(ITplContext context) throws TplException;
	/**
	 * @see CallStatement#execute(ITplContext)
	 */
	public void execute(ITplContext context) throws TplException {
		String formName = getParamAsString(context, 0);
		// Converted before lookup, so the not-found message shows the converted name.
		formName = convertV6ToV7Identifier(formName);
		IFormFinder finder = context.getFormFinder();
		try {
			IFormLocation location = finder.findForm(formName, context);
			// Unlike POPDOWN_FORM, a missing form is an error here.
			if (location == null) {
				throw new TplException("Could not find form \"" + formName + "\"");
			}
			IFormInstance formInstance = location.getFormInstance();
			// The scoping context is set before popupInScope; the deferred event processor is only
			// set after it returns.
			formInstance.setTplScopingContext(location.getScopingContext());
			// Extra arguments come from the subclass: none for POPUP_FORM, the frame name for
			// POPUP_FORM_IN_FRAME.
			formInstance.popupInScope((RecordDefinitionPrototype) context.getEvaluator().getCallingEcmaProcess(), location.getFormField(), getExtraParameters(context));
			formInstance.setDeferredEventProcessor(context.getDeferredEventProcessor());
		} catch (TplException tplException) {
		    // Caught first and rethrown unchanged, so the EcmaScriptException handler never wraps
		    // it.
		    throw tplException;
		} catch (EcmaScriptException e) {
            throw createTplException(e);
		}
	}
}

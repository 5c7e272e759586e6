/*
 * Implements POPUP_FORM, which pops up a form with no extra arguments; PopupCallStatement.execute
 * does the form lookup and display.
 */
package com.norlabex.pk.tpl.functions;

import FESI.Data.ESValue;

import com.norlabex.pk.ecmas.extensions.ArgumentsValidator;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.TplException;

/**
 * Class representing the POPUP_FORM statement.
 *
 */
public class PopupFormStatement extends PopupCallStatement {

	/**
	 * Constructor
	 */
	public PopupFormStatement() {
		super("POPUP_FORM");
	}

	/**
	 * @see PopupCallStatement#getExtraParameters(ITplContext)
	 */
	protected ESValue[] getExtraParameters(ITplContext context)
		throws TplException {
		// Returns the shared empty argument array from ArgumentsValidator instead of building a
		// new array on each call.
		return ArgumentsValidator.NO_ARGS;
	}

}

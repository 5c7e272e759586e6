/*
 * Implements POPUP_FORM_IN_FRAME by supplying the frame name as the only extra popup argument; the
 * inherited execute finds and shows the form.
 */
package com.norlabex.pk.tpl.functions;

import FESI.Data.ESString;
import FESI.Data.ESValue;

import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.TplException;

/**
 * POPUP_FORM_IN_FRAME call statement
 *
 */

public class PopupFormInFrameStatement extends PopupCallStatement {

    /**
     * Constructor
     */
    public PopupFormInFrameStatement() {
        super("POPUP_FORM_IN_FRAME");
    }

	/**
	 * @see PopupCallStatement#getExtraParameters(ITplContext)
	 */
	protected ESValue[] getExtraParameters(ITplContext context)
		throws TplException {
		// Index 1 is used because parameter 0 is the form name, which PopupCallStatement.execute
		// reads.
		String frameName = getParamAsString(context, 1);
		ESValue[] values = new ESValue[1];
		values[0] = new ESString(frameName);
		return values;
	}

}

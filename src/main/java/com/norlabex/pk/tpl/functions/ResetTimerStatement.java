/*
 * Runs RESET_TIMER by resetting the value behind the SYSTEM.TIMER_VALUE dictionary item.
 */
package com.norlabex.pk.tpl.functions;

import com.norlabex.pk.tpl.dictionary.IDictionaryItem;
import com.norlabex.pk.tpl.dictionary.system.TimerValueDictionaryValue;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.CallStatement;
import com.norlabex.pk.tpl.types.TplException;

public class ResetTimerStatement extends CallStatement {
	public ResetTimerStatement() {
		super("RESET_TIMER");
	}

	public void execute(ITplContext context) throws TplException {
		// The item's underlying value is cast to TimerValueDictionaryValue, so SYSTEM.TIMER_VALUE
		// must be backed by that type or a ClassCastException results.
		TimerValueDictionaryValue value = 
			(TimerValueDictionaryValue)getTimerValue(context).getUnderlyingValue();
		
		value.reset();
	}
	
	private IDictionaryItem getTimerValue(ITplContext context) throws TplException {
		return context.getDictionary().getItem("SYSTEM", "TIMER_VALUE");
	}
}

/*
 * Hides a control: execute passes the attribute VISIBLE and the value FALSE to the inherited
 * setControlFromParameters helper.
 */
package com.norlabex.pk.tpl.functions;

import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.TplException;

public class HideControlStatement extends ControlStatement
{

    public HideControlStatement()
    {
        super("HIDE_CONTROL");
    }

    public void execute(ITplContext context) throws TplException
    {
        setControlFromParameters(context, "VISIBLE", "FALSE");
    }
}

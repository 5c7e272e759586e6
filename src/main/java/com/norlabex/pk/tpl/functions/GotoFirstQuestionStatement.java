package com.norlabex.pk.tpl.functions;

import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.TplException;

public class GotoFirstQuestionStatement extends EventGeneratingCallStatement
{

    public GotoFirstQuestionStatement()
    {
        super("GOTO_FIRST_QUESTION");
    }
        
    public void execute(ITplContext context) throws TplException
    {
        // Calls SystemEventGenerator directly with null for both remaining arguments, so no
        // statement parameter goes with TplGotoFirstQuestionEvent.
        SystemEventGenerator.generate(context, "TplGotoFirstQuestionEvent", null,null);
    }

}

package com.norlabex.pk.tpl.functions;

import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.TplException;

/**
 * Exits to a named script by generating an exit event.
 */
public class ExitToScriptStatement extends EventGeneratingCallStatement
{

    /**
     * Constructor for ExitToScriptStatement
     */
    public ExitToScriptStatement()
    {
        // Registers under the function name EXIT_TO_SCRIPT. Running it raises a
        // TplExitToNamedScriptEvent, and scriptName is the argument name given to the shared
        // event-generation helper.
        super("EXIT_TO_SCRIPT");
    }

    /**
     * @see com.norlabex.pk.tpl.types.CallStatement#execute(ITplContext)
     */
    public void execute(ITplContext context) throws TplException
    {
        executeEventGeneration(context, "TplExitToNamedScriptEvent", "scriptName");
    }
}

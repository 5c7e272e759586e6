package com.norlabex.pk.tpl.functions;

import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.TplException;

/**
 * Function to go back N questions.
 */
public class GoBackNQuestionsStatement extends EventGeneratingCallStatement
{

    /**
     * Constructor for GoBackNQuestionsStatement
     */
    public GoBackNQuestionsStatement()
    {
        super("GO_BACK_N_QUESTIONS");
    }

    /**
     * @see com.norlabex.pk.tpl.types.CallStatement#execute(ITplContext)
     */
    public void execute(ITplContext context) throws TplException
    {
        // Hands the inherited event helper the event type TplGoBackEvent and the argument name
        // count, the same pattern ExitToScriptStatement uses with its own event and scriptName.
        executeEventGeneration(context, "TplGoBackEvent", "count");
    }

}

/*
 * Base class for the top-level dialogue extensions. It keeps the owning component, which receives
 * the control messages the subclasses send, and the evaluator, which subclasses hand on when they
 * create nested property objects. It also provides the exact argument-count check used by the
 * subclasses' setters.
 */
package com.norlabex.pk.ecmas.extensions.dialogue;

import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.pk.ecmas.extensions.IDialogueComponent;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionPrototype;

/**
 * @class GTDialogueExtension
 */
public class GTDialogueExtension
	extends TypeDefinitionPrototype
{
    private static final long serialVersionUID = -2344052656215896830L;

    protected Evaluator ev = null;
    protected IDialogueComponent owner = null;

    /**
     * @constructor GTDialogueExtension
     * @param owner
     * @param ev
     */
    public GTDialogueExtension(IDialogueComponent owner, Evaluator ev)
    {
        super(ev);

        this.ev = ev;
        this.owner = owner;
    }

    /* (non-Javadoc)
     * @see com.norlabex.pk.ecmas.extensions.TypeDefinitionPrototype#isCallAgainstMasterPrototype()
     */
    public boolean isCallAgainstMasterPrototype()
    {
        return false;
    }

	/**
	 * @method protected void checkArgumentsLength(ESValue[], int)
	 * @param arguments
	 * @param length
	 */
	protected void checkArgumentsLength(ESValue[] arguments, int length) throws EcmaScriptException
	{
    	// The count must match exactly, so both too few and too many arguments fail with the same
    	// message.
    	if (arguments.length != length)
    		throw new EcmaScriptException("Wrong Number of arguments supplied");
    }
}

/*
 * Base class for the nested property objects such as prompts and platform properties. It holds
 * only the owning component that their setters send controls to; it passes the evaluator to the
 * parent without keeping it. It repeats the exact argument-count check used by the top-level
 * extensions.
 */
package com.norlabex.pk.ecmas.extensions.dialogue;

import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.pk.ecmas.extensions.IDialogueComponent;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionPrototype;

/**
 * @class GTDialogueExtensionInnerProperties
 */
public class GTDialogueExtensionInnerProperties
	extends TypeDefinitionPrototype
{
    private static final long serialVersionUID = 3113783301198382359L;

    protected IDialogueComponent owner = null;

    /**
     * @constructor GTDialogueExtensionInnerProperties
     * @param owner
     * @param ev
     */
    public GTDialogueExtensionInnerProperties(IDialogueComponent owner, Evaluator ev)
    {
        super(ev);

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
    	// A mismatch in either direction throws before any argument is read, so subclasses can
    	// index the arguments freely after this call.
    	if (arguments.length != length)
    		throw new EcmaScriptException("Wrong Number of arguments supplied");
    }
}

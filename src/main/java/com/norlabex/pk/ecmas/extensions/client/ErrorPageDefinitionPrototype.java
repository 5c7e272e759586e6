/*
 * Specialises the standard page prototype for error pages by creating ErrorPageDefinition
 * instances and exposing them with their own type.
 */
package com.norlabex.pk.ecmas.extensions.client;

import FESI.Data.ESObject;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.ErrorPageDefinition;
import com.norlabex.common.bpd.base.StandardPageDefinition;

/**
* @see StandardPageDefinitionPrototype
* @see ErrorPageDefinition
*/
 public class ErrorPageDefinitionPrototype extends StandardPageDefinitionPrototype
{
    private static final long serialVersionUID = 3710865429027192785L;

    public ErrorPageDefinitionPrototype(ErrorPageDefinitionConstructor constructor, ESObject prototype, Evaluator evaluator)
    {
        super(constructor, prototype, evaluator);
    }

    public ErrorPageDefinitionPrototype(ESObject prototype, Evaluator evaluator)
    {
        super(prototype, evaluator);
    }

    /**
     * Each call builds a new ErrorPageDefinition, and nothing here caches it.
     */
    StandardPageDefinition createPage()
	{
	    return new ErrorPageDefinition();
	}

    public ErrorPageDefinition getErrorPage()
    {
        // The cast depends on getPage() returning an ErrorPageDefinition, such as the page made by
        // createPage above.
        return (ErrorPageDefinition)getPage();
    }
}

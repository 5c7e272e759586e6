/*
 * Narrows the standard page prototype to end pages by supplying EndPageDefinition instances and a
 * typed accessor for them.
 */
package com.norlabex.pk.ecmas.extensions.client;

import FESI.Data.ESObject;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.EndPageDefinition;
import com.norlabex.common.bpd.base.StandardPageDefinition;

/**
 * @see StandardPageDefinitionPrototype
 * @see EndPageDefinition
 */
public class EndPageDefinitionPrototype extends StandardPageDefinitionPrototype
{
    private static final long serialVersionUID = 4830708443464942634L;

    public EndPageDefinitionPrototype(EndPageDefinitionConstructor constructor, ESObject prototype, Evaluator evaluator)
    {
        super(constructor, prototype, evaluator);
    }

    public EndPageDefinitionPrototype(ESObject prototype, Evaluator evaluator)
    {
        super(prototype, evaluator);
    }

    /**
     * Package-private override of the base factory. Each call returns a new, separate
     * EndPageDefinition.
     */
    StandardPageDefinition createPage()
    {
        return new EndPageDefinition();
    }

    public EndPageDefinition getEndPage()
    {
        // This cast holds only while getPage() returns an EndPageDefinition, such as the one made
        // by createPage.
        return (EndPageDefinition)getPage();
    }
}

/*
 * Exposes interface definitions to scripts as a constructor type built on GTObjectTypeConstructor.
 * initializeConstructor wires the evaluator's function prototype, a new master prototype parented
 * by the given object prototype, and a new GTInterfaceDefinitionType. The doConstruct taking an
 * InterfaceDefinition returns a prototype that has already collected that definition's field and
 * procedure signatures. The no-argument doConstruct returns a prototype with no signatures
 * collected.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.GTInterfaceDefinitionType;
import com.norlabex.common.bpd.base.InterfaceDefinition;
import com.norlabex.common.bpd.base.ObjectDefinition;

public class GTInterfaceDefinitionTypeConstructor extends GTObjectTypeConstructor
{

    private static final long serialVersionUID = -4871056550841717043L;

    public GTInterfaceDefinitionTypeConstructor(final ESObject functionPrototype, final Evaluator evaluator,
            final ESObject userp, final ObjectDefinition odef)
    {
        super(functionPrototype, evaluator, userp, odef);
    }

    public static boolean matchesTypename(final String propertyName, final int hash)
    {
        // Compares the hash first, so the string equals runs only on a hash match.
        return ((GTInterfaceDefinitionType.getESClassname().hashCode() == hash) && GTInterfaceDefinitionType
                .getESClassname().equals(propertyName));
    }

    public static ESValue initializeConstructor(final GtEvaluator evaluator, final ESObject objectPrototype)
    {
        return new GTInterfaceDefinitionTypeConstructor(evaluator.getFunctionPrototype(), evaluator,
                new GTInterfaceDefinitionTypePrototype(objectPrototype, evaluator), new GTInterfaceDefinitionType());
    }

    public static GTEntityInterfaceTypeConstructor initializeConstructor(final GtEvaluator evaluator,
            final ObjectPrototype objectPrototype)
    {
        return null;
    }

    /**
     * Signatures of the definition and of all its resolvable parent interfaces are gathered inside
     * the prototype's constructor, so the returned object is complete.
     */
    public GTInterfaceDefinitionTypePrototype doConstruct(final InterfaceDefinition interfaceDef)
            throws EcmaScriptException
    {
        return new GTInterfaceDefinitionTypePrototype(this, this.getMasterPrototype(), this.getEvaluator(),
                interfaceDef);
    }

    @Override
    public ESObject doConstruct() throws EcmaScriptException
    {
        return new GTInterfaceDefinitionTypePrototype(this, this.getMasterPrototype(), this.getEvaluator());
    }
}

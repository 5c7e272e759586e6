/*
 * Process definition prototype that can route placeholder expansion through the TPL context held
 * by the evaluator. This happens only when the system property "kernel.tpl.questionexpand" is
 * true; otherwise the inherited expansion applies unchanged.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.systemProperties.SystemProperties;

/**
 * This class represents a TplAwareProcessDefinition in javascript.
 */
public abstract class TplAwareProcessDefinitionPrototype extends
        ProcessDefinitionPrototype {

    private static final long serialVersionUID = 4201878695387995748L;

    public TplAwareProcessDefinitionPrototype(
            ProcessDefinitionConstructor constructor, ESObject protoFunction,
            Evaluator evaluator, ESValue[] sessionValues)
            throws EcmaScriptException {
        super(constructor, protoFunction, evaluator, sessionValues);
    }

    public TplAwareProcessDefinitionPrototype(ESObject proto, Evaluator evaluator) {
        super(proto, evaluator);
    }

    /**
     * Return the string representation of the object but use place holder
     * expansion.  If this system property is NOT set, then call the super.
     * 
     */
    public String expandPlaceHolders(String s) {
        // The property is read on every call, so changing it affects later expansions without
        // rebuilding the object.
        if (SystemProperties.getInstance().getValueAsBoolean(
                "kernel.tpl.questionexpand")) {
            // The evaluator must be a GtEvaluator; any other type makes this cast throw
            // ClassCastException.
            GtEvaluator e = (GtEvaluator) getEvaluator();
            ITplContext tplContext = e.getTplContext();
            // With no context, the input is returned unexpanded after a warning, rather than
            // falling back to the superclass expansion.
            if (tplContext == null) {
                ShipsLog.out.asWarning("Attempting to use TPL place holder " +
                    "expansion but no dictionary has been created.");
                return s;
            }
            return tplContext.expand(s);
        } else {
            return super.expandPlaceHolders(s);
        }
    }

}

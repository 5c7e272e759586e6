package com.norlabex.pk.nav;

import com.norlabex.common.bpd.base.ProcedureCall;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IEcmascriptProcess;

/**
 * Reference class for {@link ProcedureCall} navigation nodes This class provides
 * all the behaviour for processes via its parent classes
 * 
 */
public class ProcedureCallNodeReference extends ExecutableFunctionReference {

    /**
     * Serial version uid for java serialisation
     */
    private static final long serialVersionUID = -8627047573662839347L;

    /**
     * Constructor - initialises the super class with the provided details and
     * leaves everything else to the superclass.
     * 
     * @param procedureCallNode
     *            Model instance for a procedure call navigation node
     * @param ownerProcess
     *            Process that owns this navigation node
     * @param evaluator
     *            the evaluator in which this node instance resides
     */
    public ProcedureCallNodeReference(ProcedureCall procedureCallNode, IEcmascriptProcess ownerProcess,
            IEcmascriptInterpreter evaluator) {
        // All behaviour comes from ExecutableFunctionReference. This constructor only narrows the
        // model type to ProcedureCall.
        super(procedureCallNode, ownerProcess, evaluator);
    }
}

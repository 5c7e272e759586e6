package com.norlabex.pk.nav;

import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.pk.ecmas.common.GTXException;
import com.norlabex.pk.ecmas.common.IEcmascriptEvent;
import com.norlabex.pk.ecmas.common.IEvent;
import com.norlabex.pk.ecmas.common.IEventTranslator;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;

/**
 * Event carrying an exception to be thrown by a process tree node.
 */
public class ThrowExceptionEvent implements IEvent,IEventTranslator {

    /**
     * @param throwingNode the node throwing the exception
     * @param exceptionName the name of the new exception to throw
     * @param reason the reason for the exception
     */
    public ThrowExceptionEvent(ProcessTreeNode throwingNode, String exceptionName, String reason) {
        // Nothing is thrown here; throwException creates and throws it later.
        this.throwingNode = throwingNode;
        this.exceptionName = exceptionName;
        this.reason = reason;
    }

    public IEventTranslator getEventTranslator() {
        return this;
    }


    public ProcessTreeNode getThrowingNode() {
        return this.throwingNode;
    }

    public void throwException(GtEvaluator evaluator) {
        GTXException exception = ExceptionService.createException(exceptionName, reason, evaluator, null);
        
        // Always throws, so callers never continue past this call; the GTXException needs no
        // throws clause.
        throw exception;
    }

    @Override
    public boolean hasModifiedData() {
        return false;
    }

    @Override
    public boolean isDataModificationEvent() {
        return false;
    }

    @Override
    public IEcmascriptEvent translateEvent(IEvent postedEvent) throws EcmaScriptException {
        // Yields no script event, and neither flag reports modified data.
        return null;
    }

    @Override
    public TypeDefinition getTypeDefinition() {
        return null;
    }

    private String exceptionName;
    private String reason;
    private ProcessTreeNode throwingNode;

}

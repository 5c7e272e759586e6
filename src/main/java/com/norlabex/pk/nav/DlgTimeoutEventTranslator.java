package com.norlabex.pk.nav;

import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.pk.ecmas.common.IClientInterfaceEvent;
import com.norlabex.pk.ecmas.common.IEcmascriptEvent;
import com.norlabex.pk.ecmas.common.IEvent;
import com.norlabex.pk.ecmas.common.IEventTranslator;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.ProcessDefinitionPrototype;

/**
 * Translates a posted client interface event into a client event instance of the top process.
 */
public class DlgTimeoutEventTranslator implements IEventTranslator {

    private ProcessDefinitionPrototype topProcess;
    private GtEvaluator evaluator;

    /**
     * @param evaluator
     * @param topProcess - the highest level process (container for this one)
     */
    public DlgTimeoutEventTranslator(GtEvaluator evaluator, ProcessDefinitionPrototype topProcess){
        this.topProcess =  topProcess;
        this.evaluator = evaluator;
    }

    /**
     * Translate a posted client interface event into an event object that this process understands
     * @param postedEvent
     * @return the translated event
     * @throws EcmaScriptException
     */
    public IEcmascriptEvent translateEvent(IEvent postedEvent) throws EcmaScriptException {
        // No special processing for the dialogue event
        IEcmascriptEvent event = evaluator.newClientEventInstance((IClientInterfaceEvent) postedEvent, topProcess, topProcess);
        // The posted event must be an IClientInterfaceEvent, or the cast throws
        // ClassCastException. The top process is passed as both process arguments.
        return event;
    }

    /**
     * Returns itself, so this object is its own translator.
     */
    public IEventTranslator getEventTranslator() {
        return this;
    }

    /**
     * Dialogue timeout events never count as data modifications.
     */
    public boolean isDataModificationEvent(){
        return false;
    }

	/**
	 * No type definition is attached to this event, so callers get null.
	 */
	@Override
	public TypeDefinition getTypeDefinition() {
		return null;
	}
}

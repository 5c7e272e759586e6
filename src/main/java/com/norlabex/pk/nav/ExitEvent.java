/*
 * An event with no definition, process, type or properties that acts as its own translator and
 * source. Property writes are ignored, reads give null, and calling any procedure throws
 * NoSuchMethodException.
 */
package com.norlabex.pk.nav;

import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.EventDefinition;
import com.norlabex.common.bpd.base.Procedure;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.pk.bpd.base.BaseEvent;
import com.norlabex.pk.ecmas.common.IEcmascriptEvent;
import com.norlabex.pk.ecmas.common.IEcmascriptProcess;
import com.norlabex.pk.ecmas.common.IEcmascriptType;
import com.norlabex.pk.ecmas.common.IEvent;
import com.norlabex.pk.ecmas.common.IEventTranslator;

import java.io.Serializable;

public class ExitEvent extends BaseEvent implements IEcmascriptEvent,IEvent,IEventTranslator, Serializable{
	private static final long serialVersionUID = 410686576529323866L;
	
	public String toString(){
		return "ExitEvent";
	}
	
	/**
	 * Always fails, with the procedure's name as the exception message.
	 */
	public ESValue callProcedure(Procedure proc, ESValue args[]) throws EcmaScriptException,NoSuchMethodException{
		throw new NoSuchMethodException(proc.getName());
	}

    public EventDefinition getEventDefinition() {
        return null;
    }

    /**
     * Returns itself whatever event is passed in, so translation never changes it.
     */
    public IEcmascriptEvent translateEvent(IEvent event) {
        return this;
    }
    public IEventTranslator getEventTranslator() {
    	return this;
    }

    public IEcmascriptType getSource() {
        return this;
    }

    /**
     * Every property reads as null, whatever its name or hash.
     */
    public ESValue getProperty(String propertyName, int hash) throws EcmaScriptException {
        return null;
    }

    public void putProperty(String propertyName, ESValue propertyValue, int hash) throws EcmaScriptException {
        return;
    }
    public IEcmascriptProcess getProcess(){
        return null;
    }
    public void setProcess(IEcmascriptProcess p) {
        return;
    }
    public TypeDefinition getTypeDefinition() {
        return null;
    }

    public ProcessTreeNode getProcessTreeNode() {
        return null;
    }
}

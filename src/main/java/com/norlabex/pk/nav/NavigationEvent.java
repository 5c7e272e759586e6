package com.norlabex.pk.nav;

import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.EventDefinition;
import com.norlabex.common.bpd.base.Procedure;
import com.norlabex.pk.bpd.base.BaseEvent;
import com.norlabex.pk.ecmas.common.IEcmascriptEvent;
import com.norlabex.pk.ecmas.common.IEcmascriptProcess;
import com.norlabex.pk.ecmas.common.IEcmascriptType;
import com.norlabex.pk.ecmas.common.IEvent;
import com.norlabex.pk.ecmas.common.IEventTranslator;

import java.io.Serializable;

/**
 * Represents an evaluation of a node at a point in time.
 * 
 * When a event is posted, the processTree listener evaluates the 
 * active nodes (those on the active vertex branches) and if saying 
 * true to any of them, produces one or more NavigationEvents with 
 * which the client can invoke on. This process produce an event->node
 * mapping.
 */
public abstract class NavigationEvent extends BaseEvent implements
IEcmascriptEvent, IEventTranslator,Serializable {

	private static final long serialVersionUID = -3035762056430231118L;
	/**
	 * build the result
	 * @param processTree 
	 */
	abstract public void produceResult(ProcessTree processTree, FireResult result)
												throws EcmaScriptException;
	
	public NavigationEvent() {
	}

	
	public IEventTranslator getEventTranslator() {
		// A navigation event is its own translator and its own source.
		return this;
	}
	
	public EventDefinition getEventDefinition() {
		// No event definition stands behind a navigation event.
		return null;
	}

	public IEcmascriptType getSource() {
		return this;
	}
	
	/**
	 * Procedure calls are not supported on navigation events.
	 * @throws NoSuchMethodException always, naming the procedure
	 */
	public ESValue callProcedure(Procedure proc, 
							ESValue[] arguments) 
				throws EcmaScriptException, NoSuchMethodException {
		throw new NoSuchMethodException(proc.getName());
	}

	public ESValue getProperty(String propertyName, int hash) 
									throws EcmaScriptException {
		// Properties are not supported: reads give null and writes are dropped without error.
		return null;
	}	
	
	public void putProperty(String propertyName, ESValue propertyValue, int hash) throws EcmaScriptException {
	}
	
	/**
	 * Translate a posted event ("form Event"). This event is already
	 * a translated event so no mapping is required.
	 * @param postedEvent to be translated
	 * @return this event
	 * @throws EcmaScriptException 
	 */
	public IEcmascriptEvent translateEvent(IEvent postedEvent) throws EcmaScriptException {
		//posted event is treated as translated event
		return this;
	}	

	// ************************************************************ //
	// Routines for storing and retrieving the session id associated
	// with this navigation event
	// ************************************************************ //
	
	// The session assigned to the process tree on which processing is occurring
	// when this navigation event arrives.
	private Object sessionID = null;

	/**
	 * Set the session ID
	 * 
	 * @param sessionID
	 */
	public void setSessionID(Object sessionID) {
		// Stays null until set; nothing here sets it.
		this.sessionID = sessionID;
	}

	/**
	 * Retrieve the session ID
	 * 
	 * @return sessionID
	 */
	public Object getSessionID() {
		return sessionID;
	}

	@Override
	public ProcessTreeNode getProcessTreeNode() {
		IEcmascriptProcess process = getProcess();
		// Null when the event is not attached to a process; otherwise the process's child
		// reference.
		if (process == null) { return null;	}
		return process.getChildReference();
	}

}

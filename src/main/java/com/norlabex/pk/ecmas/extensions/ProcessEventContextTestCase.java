package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.bpd.runtime.EditDebugLocator;
import com.norlabex.common.bpd.base.Definition;
import com.norlabex.common.bpd.base.EventDefinitionReference;
import com.norlabex.common.bpd.base.EventProcedure;
import com.norlabex.common.bpd.base.ILocator;
import com.norlabex.common.bpd.base.KernelPackage;
import com.norlabex.common.bpd.base.PackageEntry;
import com.norlabex.common.bpd.base.ProcessDefinition;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.bpd.implementation.EventDefinition;

/**
 * A set of utility methods to make testing some ProcessDefinitionPrototype and EventMethod scenarios easier
 */
public abstract class ProcessEventContextTestCase extends LocatorTestCase {
	
	/**
	 * Stub locator that returns every definition unchanged, so tests need no repository lookup or
	 * validation.
	 */
	static class StubLocator extends EditDebugLocator {

		@Override
		public Definition validateDefinition(Definition def) {
			return def;
		}

		@Override
		public TypeDefinition findQualified(TypeDefinition def) {
			return def;
		}
		
	}
	
	public ProcessEventContextTestCase(String name) {
		super(name);
	}
	
	/**
	 * Create a dummy ProcessDefinitionPrototype as the receiver of events and register it with the parent
	 * through its addEventProcessor method.
	 * @param addEventHandler whether the receiving process gets an event handler for the given event type
	 */
	protected ProcessDefinitionPrototype addEventProcessor(ProcessDefinitionPrototype parent, EventDefinition toFind,
			GtEvaluator evaluator, boolean addEventHandler) throws EcmaScriptException, NoSuchMethodException {
		// set up a process to receive the event
		ProcessDefinition handlerDefinition = createProcessDefinition("HandlerProcess");
		// Without handlers, the receiving process is still registered but has no handler for the
		// event type, so tests can cover both cases.
		if (addEventHandler) {
			EventProcedure[] handlerEventProcedures = createEventHandlers(toFind);
			handlerDefinition.setEventHandlers(handlerEventProcedures);
		}
		ProcessDefinitionPrototype handlerPrototype = createProcessInstance(handlerDefinition, evaluator);
		
		// Registration goes through the script-level addEventProcessor method, invoked on the
		// parent with the new handler as its only argument.
		parent.doIndirectCall(evaluator, parent, "addEventProcessor", new ESValue[] {handlerPrototype});
		return handlerPrototype;
	}
	
	@Override
	protected ILocator getLocator() {
		return new StubLocator();
	}

	/**
	 * Set up an array of (1) event handlers for the given event type. 
	 */
	protected EventProcedure[] createEventHandlers(EventDefinition toFind) {
		EventProcedure[] handlerEventProcedures = new EventProcedure[1];
		handlerEventProcedures[0] = new EventProcedure();
		EventDefinitionReference eventTypeRef = new EventDefinitionReference();
		eventTypeRef.setObject(toFind);
		handlerEventProcedures[0].setEventType(eventTypeRef);
		return handlerEventProcedures;
	}

	/**
	 * Create a simple EventDefinition
	 */
	protected EventDefinition createEventDefinition(String name) {
		EventDefinition toFind = new EventDefinition();
		toFind.setName(name);
		// The hash must equal name.hashCode(), the same hash used when properties are looked up by
		// name.
		toFind.setNameHash(name.hashCode());
		toFind.setLogicalUrl("/Events/" + name);
		return toFind;
	}

	/**
	 * Create a ProcessDefinitionPrototype instance for the given definition
	 */
	protected ProcessDefinitionPrototype createProcessInstance(ProcessDefinition def, GtEvaluator evaluator) throws EcmaScriptException {
		ProcessDefinitionConstructor constructor = (ProcessDefinitionConstructor)
			ProcessDefinitionConstructor.initializeConstructor(def, evaluator);
		// Constructed with no this object and no arguments.
		return (ProcessDefinitionPrototype) constructor.doConstruct(null, null);
	}

	/**
	 * Set up a ProcessDefinition for the receiving process
	 */
	protected ProcessDefinition createProcessDefinition(String name) {
		ProcessDefinition def = new ProcessDefinition();
		def.setName(name);
		// Each definition gets its own new package entry holding an empty kernel package; no two
		// definitions share one.
		PackageEntry pkgEntry = new PackageEntry();
		pkgEntry.setKernelPackage(new KernelPackage());
		def.setContainingEntry(pkgEntry);
		return def;
	}

}

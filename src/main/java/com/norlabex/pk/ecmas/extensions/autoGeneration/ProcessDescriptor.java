/*
 * Wraps a process definition for code generation. It reads the definition's parameters, results,
 * event signatures, form field and child process nodes, and writes event handlers and the form
 * back into it. Field references are resolved through the inherited record support and returned as
 * FieldDescriptor lists. Before a handler is added, the existing handlers are searched by event
 * type name and source, and a pair already handled is skipped. The Action event is rebuilt with
 * its own package chain each time it is needed, including by TransitionDescriptor.
 */
package com.norlabex.pk.ecmas.extensions.autoGeneration;

import com.norlabex.common.auto.EventProcedureDescriptor;
import com.norlabex.common.auto.ICommonChildProcess;
import com.norlabex.common.auto.ICommonFormDescriptor;
import com.norlabex.common.auto.ICommonFormFieldDescriptor;
import com.norlabex.common.auto.ICommonProcessDescriptor;
import com.norlabex.common.autogeneration.FieldDescriptor;
import com.norlabex.common.autogeneration.RecordDescriptor;
import com.norlabex.common.bpd.base.ChildProcess;
import com.norlabex.common.bpd.base.EventDefinition;
import com.norlabex.common.bpd.base.EventDefinitionReference;
import com.norlabex.common.bpd.base.EventProcedure;
import com.norlabex.common.bpd.base.EventSignatureList;
import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.FieldDefinitionReference;
import com.norlabex.common.bpd.base.Form;
import com.norlabex.common.bpd.base.FormField;
import com.norlabex.common.bpd.base.FormProcess;
import com.norlabex.common.bpd.base.KernelPackage;
import com.norlabex.common.bpd.base.NavigationNode;
import com.norlabex.common.bpd.base.PackageEntry;
import com.norlabex.common.bpd.base.Procedure;
import com.norlabex.common.bpd.base.ProcessDefinition;
import com.norlabex.common.bpd.base.RecordDefinition;
import com.norlabex.common.bpd.base.UIEvent;
import com.norlabex.common.util.logging.ShipsLog;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class ProcessDescriptor extends RecordDescriptor implements ICommonProcessDescriptor {
	private final ProcessDefinition processDefinition;

	/**
	 * Name of the instance field that holds the form, and the prefix of generated event sources
	 * such as form.saveButton.
	 */
	private static final String FORM_NAME_STRING = "form";

	public ProcessDescriptor(ProcessDefinition process) {
		super(process);

		processDefinition = process;
	}

	/**
	 * Resolves each reference to its definition through the inherited getDefinitionForReference
	 * and wraps it, keeping the array order.
	 */
	private List getTypeDefinitions(FieldDefinitionReference[] fields) {
		List typeDefinitions = new Vector();

		for (int i = 0; i < fields.length; i++) {
			typeDefinitions.add(new FieldDescriptor(getDefinitionForReference(fields[i])));
		}

		return typeDefinitions;
	}

	public String getDescription() {
		return processDefinition.getDescription();
	}

	public List getParameters() {
		return getTypeDefinitions(processDefinition.getParameters());
	}

	public List getResults() {
		return getTypeDefinitions(processDefinition.getResults());
	}

	/**
	 * Keeps the parameters whose name also appears among the results. A parameter is added once
	 * for each result with that name, so parameters a and c with results a and b give [a].
	 */
	public List getInOutFields() {
		List both = new Vector();
		List params = getTypeDefinitions(processDefinition.getParameters());
		List results = getTypeDefinitions(processDefinition.getResults());
		for (Iterator iter = params.iterator(); iter.hasNext();) {
			FieldDescriptor field = (FieldDescriptor) iter.next();
			for (int i = 0; i < results.size(); i++) {
				if (((FieldDescriptor) results.get(i)).getName().equals(field.getName()))
					both.add(field);
			}
		}
		return both;
	}

	public List getEventSignatureList() {
		List eventSignatureList = new Vector();

		EventSignatureList list = processDefinition.getEventSignatureList();

		// A process without a signature list yields an empty list, not null.
		if (list != null) {
			for (int i = 0; i < list.getNumberEventSignatures(); i++) {
				EventDescriptor signatureDescriptor = new EventDescriptor(processDefinition.getEventSignatureList().getEventSignature(i));

				eventSignatureList.add(signatureDescriptor);
			}
		}

		return eventSignatureList;
	}

	/**
	 * Builds a new Action UI event on every call, placed in a new GT.Runtime.Events package chain
	 * whose path matches its logical URL. The name hash is the String hashCode of the name.
	 */
	public static EventDefinition createActionEvent() {
		final UIEvent actionEvent = new UIEvent();
		actionEvent.setCode(4);

		final String name = "Action";
		actionEvent.setName(name);
		actionEvent.setNameHash(name.hashCode());

		actionEvent.setLogicalUrl("GT.Runtime.Events.Action");

		PackageEntry packageEntry = createEventsPackage(actionEvent);
		actionEvent.setContainingEntry(packageEntry);

		return actionEvent;
	}

	/**
	 * Each package in the chain is marked loaded, and the innermost Events package becomes the
	 * entry's kernel package.
	 */
	private static PackageEntry createEventsPackage(UIEvent actionEvent) {
		PackageEntry packageEntry = new PackageEntry();
		packageEntry.setTypeDefinition(actionEvent);
		KernelPackage gtPackage = new KernelPackage("GT");
		gtPackage.setLoaded(true);
		KernelPackage runtimePackage = gtPackage.getOrCreatePackage("Runtime");
		runtimePackage.setLoaded(true);
		KernelPackage eventsPackage = runtimePackage.getOrCreatePackage("Events");
		eventsPackage.setLoaded(true);
		packageEntry.setKernelPackage(eventsPackage);
		return packageEntry;
	}

	/*
	 * creates an Event Procedure for the given event signature, unless a
	 * handler for its button already exists
	 */
	public void addEventProcedure(String eventSignature, String propagatingEvent) {
		// For eventSignature save and propagatingEvent SaveEvent, the handler is named savePressed
		// and listens to form.saveButton. Its text is postEvent( new SaveEvent() ); followed by
		// gtEvent = "save"; on the next line.
		final String procedureName = eventSignature + "Pressed";
		final String eventType = "Action";

		final String eventSource = FORM_NAME_STRING + "." + eventSignature + "Button";
		// If an Action handler for this source already exists, the process is left unchanged.
		if (eventHandlerExists(eventType, eventSource)) {
			return;
		}

		// The script is null here, so no procedure is built yet; the procedure set below supplies
		// it.
		final EventProcedure eventProcedure = createEventProcedure(procedureName, eventSource, null);

		Procedure eventToAction = createProcedureForEvent(propagatingEvent, procedureName);
		// The appended assignment starts on a new line because createProcedure ends the postEvent
		// text with a newline.
		eventToAction.setText(eventToAction.getText() + "gtEvent = \"" + eventSignature + "\"; \n");
		eventProcedure.setProcedure(eventToAction);

		processDefinition.addEventHandler(eventProcedure);
	}

	private EventProcedure createEventProcedure(EventProcedureDescriptor eventProcedureDescriptor) {
		return createEventProcedure(eventProcedureDescriptor.getName(), eventProcedureDescriptor.getSource(), eventProcedureDescriptor.getJavaScript());
	}

	/**
	 * Each handler built here refers to a newly built Action event, and its name hash is the
	 * String hashCode of the procedure name. With a null script the handler has no procedure until
	 * the caller sets one.
	 */
	private EventProcedure createEventProcedure(String procedureName, String eventSource, String script) {
		final EventProcedure eventProcedure = new EventProcedure();

		final EventDefinitionReference eventReference = new EventDefinitionReference();
		final EventDefinition actionEvent = createActionEvent();

		final String name = "Action";
		eventReference.setObject(actionEvent);
		eventReference.setName(name);

		eventProcedure.setEventType(eventReference);

		eventProcedure.setName(procedureName);
		eventProcedure.setNameHash(procedureName.hashCode());

		eventProcedure.setEventSource(eventSource);

		if (script != null) {
			final Procedure procedure = createProcedure(procedureName, script);
			eventProcedure.setProcedure(procedure);
		}

		return eventProcedure;
	}

	/**
	 * Adds one handler for each descriptor, unless a handler with the same event type name and
	 * source already exists on the process.
	 */
	public void addEventProcedures(Collection eventProcedureDescriptors) {
		for (Iterator iter = eventProcedureDescriptors.iterator(); iter.hasNext();) {
			EventProcedureDescriptor eventProcedureDescriptor = (EventProcedureDescriptor) iter.next();
			if (!eventHandlerExists(eventProcedureDescriptor)) {
				final EventProcedure eventProcedure = createEventProcedure(eventProcedureDescriptor);
				processDefinition.addEventHandler(eventProcedure);
			}
		}
	}

	/**
	 * A handler matches when its source equals eventSource and its event type's name equals
	 * eventType. A null eventSource never matches, so the result is then false.
	 */
	private boolean eventHandlerExists(String eventType, String eventSource) {
		final int numberOfHandlers = processDefinition.getNumberEventHandlers();

		for (int i = 0; i < numberOfHandlers; i++) {
			EventProcedure eventHandler = processDefinition.getEventHandler(i);
			if (eventSource != null && eventSource.equals(eventHandler.getEventSource())) {
				if (eventHandler.getEventType().getName().equals(eventType)) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean eventHandlerExists(EventProcedureDescriptor eventProcedure) {
		return eventHandlerExists(eventProcedure.getEventType(), eventProcedure.getSource());
	}

	private Procedure createProcedure(String procedureName, String procedureText) {
		final Procedure procedure = new Procedure();
		procedure.setName(procedureName);
		procedure.setNameHash(procedureName.hashCode());

		ShipsLog.out.asDebug("Calling " + procedureName + "\n");
		// The trailing newline lets text appended later start on its own line.
		procedure.setText(procedureText + "\n");

		procedure.setLoaded(true);
		return procedure;
	}

	private Procedure createProcedureForEvent(String event, String procedureName) {
		// The event name is inserted as written, as a class name in the generated script.
		final String procedureText = "postEvent( new " + event + "() );";
		return createProcedure(procedureName, procedureText);

	}

	/**
	 * True only when a signature list exists and holds at least one signature.
	 */
	public boolean eventSignaturesDefined() {
		if (processDefinition.getEventSignatureList() == null) {
			return false;
		} else if (processDefinition.getEventSignatureList().getNumberEventSignatures() == 0) {
			return false;
		} else {
			return true;
		}
	}

	public ProcessDefinition getProcessDefinition() {
		return processDefinition;
	}

	public ICommonFormFieldDescriptor getFormField() {
		final FormField formField = getFormFieldImplementation();
		if (formField == null) {
			return null;
		}
		return new FormFieldDescriptor(formField);
	}

	/**
	 * Returns the first instance field named form, cast to FormField, or null when the process has
	 * no instance fields or no such field.
	 */
	private FormField getFormFieldImplementation() {
		RecordDefinition.InstanceFields iFields = processDefinition.getInstanceFields();
		if (iFields == null) {
			return null;
		}

		FieldDefinition[] fields = iFields.getFields();

		for (int i = 0; i < fields.length; i++) {
			String fieldname = fields[i].getName();
			if (FORM_NAME_STRING.equals(fieldname)) {
				return (FormField) fields[i];
			}

		}
		return null;
	}

	public void setForm(ICommonFormDescriptor formDescriptor) {
		// Only a FormProcess takes a form, and for other processes the call does nothing. The
		// descriptor must be a FormDescriptor, because it is cast to reach the form.
		if (processDefinition instanceof FormProcess) {
			final Form form = ((FormDescriptor) formDescriptor).getForm();
			((FormProcess) processDefinition).getFormReference().setObject(form);
		}
	}

	/**
	 * Returns the first navigation node with this name, cast to ChildProcess; nodes without a name
	 * are skipped. The descriptor's parent is this process.
	 */
	public ICommonChildProcess getChildProcessDescriptor(String toProcessName) {
		NavigationNode[] navNodes = processDefinition.getNavigationNodes();
		for (int i = 0; i < navNodes.length; i++) {
			NavigationNode node = navNodes[i];
			if ((node.getName() != null) && node.getName().equals(toProcessName)) {
				return new ChildProcessDescriptor((ChildProcess) node, processDefinition);
			}
		}
		return null;
	}
}

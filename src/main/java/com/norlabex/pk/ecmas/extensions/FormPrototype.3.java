package com.norlabex.pk.ecmas.extensions;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.bpd.runtime.BusinessProcess;
import com.norlabex.bpd.runtime.GtBpdContentException;
import com.norlabex.bpd.runtime.IncrementalLoader;
import com.norlabex.common.bpd.base.Bind;
import com.norlabex.common.bpd.base.Button;
import com.norlabex.common.bpd.base.CheckBox;
import com.norlabex.common.bpd.base.ChildProcess;
import com.norlabex.common.bpd.base.Combo;
import com.norlabex.common.bpd.base.DataComponent;
import com.norlabex.common.bpd.base.DataFlow;
import com.norlabex.common.bpd.base.DataFlowEntry;
import com.norlabex.common.bpd.base.EventDefinition;
import com.norlabex.common.bpd.base.EventDefinitionReference;
import com.norlabex.common.bpd.base.EventHandler;
import com.norlabex.common.bpd.base.FieldDefinitionReference;
import com.norlabex.common.bpd.base.Fork;
import com.norlabex.common.bpd.base.FormField;
import com.norlabex.common.bpd.base.FormHolder;
import com.norlabex.common.bpd.base.FormHolderBind;
import com.norlabex.common.bpd.base.FormItem;
import com.norlabex.common.bpd.base.FormParagraph;
import com.norlabex.common.bpd.base.FromNode;
import com.norlabex.common.bpd.base.KernelPackage;
import com.norlabex.common.bpd.base.ListBox;
import com.norlabex.common.bpd.base.ListDefinition;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.Menu;
import com.norlabex.common.bpd.base.ObjectDefinition;
import com.norlabex.common.bpd.base.ObjectDefinitionReference;
import com.norlabex.common.bpd.base.ObjectField;
import com.norlabex.common.bpd.base.ObjectViewDefinition;
import com.norlabex.common.bpd.base.ObjectViewField;
import com.norlabex.common.bpd.base.ObjectViewItem;
import com.norlabex.common.bpd.base.ProcedureReference;
import com.norlabex.common.bpd.base.ProcessDefinition;
import com.norlabex.common.bpd.base.ProcessDefinitionReference;
import com.norlabex.common.bpd.base.RadioButton;
import com.norlabex.common.bpd.base.StartNode;
import com.norlabex.common.bpd.base.StartNodeReference;
import com.norlabex.common.bpd.base.TextLabel;
import com.norlabex.common.bpd.base.ToNode;
import com.norlabex.common.bpd.base.Transition;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.bpd.base.ViewDefinition;
import com.norlabex.common.bpd.base.ViewDefinitionReference;
import com.norlabex.common.bpd.base.WebLink;
import com.norlabex.common.bpd.base.initialise.Initialiser;
import com.norlabex.common.bpd.base.initialise.ProcessDefinitionInitialiser;
import com.norlabex.common.channel.IConstants;
import com.norlabex.common.client.grasp.ClientCommunicationException;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IEcmascriptForm;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IEventTranslator;
import com.norlabex.pk.ecmas.common.IFormatContext;
import com.norlabex.pk.ecmas.extensions.util.FormHolderBindDescriptor;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.util.ObjectViewDescriptor;
import com.norlabex.pk.nav.ChildReference;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Represents a Form ECMAScript Class. 
 */
public class FormPrototype
	extends GTFormControl
	implements IEventTranslator, IConstants, IEcmascriptForm, IFormatContext {
	
	private GTObjectHolderControl parentObjectHolder;
	private int lastRefreshed;
	protected RecordDefinitionPrototype parentObject;
	private ITplScopingContext m_tplScopingContext;
	
	private boolean forceRefresh = false;

	private ViewDefinition getLatestViewDefinition(DataComponent dataComponent, ViewDefinitionReference vdr) {
		ViewDefinition viewDefinition = vdr.getViewDefinition();
		// A deprecated view is reloaded, and the reference is repointed to the new definition.
		// ListBox, Combo and Menu components also get the updated reference; other components are
		// left unchanged.
		if (viewDefinition != null && viewDefinition.getDeprecated()) {
			ShipsLog.out.asDebug("The View '" + vdr.getName() + "' referenced by Form component '" + dataComponent.getName() + "' is DEPRECATED - needs re-loading");
			viewDefinition = (ViewDefinition)IncrementalLoader.loadDeprecatedTypeDefinition(viewDefinition);
			vdr.setObject(viewDefinition);
			if (dataComponent instanceof ListBox) {
				((ListBox)dataComponent).setViewDefinition(vdr);
			} else if (dataComponent instanceof Combo) {
				((Combo)dataComponent).setViewDefinition(vdr);
			} else if (dataComponent instanceof Menu) {
				((Menu)dataComponent).setViewDefinition(vdr);
			}
		}
		// Null when the reference does not resolve.
		return viewDefinition;
	}

	public List conditionalRefresh() {
		int modificationNumber = getGtEvaluator().getModificationNumber();

		// Data is sent only when the evaluator's modification number differs from the last one
		// seen, or when a refresh is forced. Null means nothing was sent.
		if (lastRefreshed != modificationNumber || forceRefresh) {

			try {
				return sendAllData(lastRefreshed);				
			} catch (ClientCommunicationException e) {
				// nothing to send
			} catch (EcmaScriptException e) {
				ShipsLog.out.asError(e);
			}
			
		}

		return null;
	}

	/**
	 * Holds the combo's bound value field separately from the list reference kept in data.
	 */
	class ComboRecordFieldReference extends RecordFieldReference {
		private static final long serialVersionUID = 659384894244159609L;
		private IBoundFieldReference field;

		public ComboRecordFieldReference(IBoundFieldReference field, IBoundFieldReference list) {
			super(list);
			this.field = field;
		}

		/**
		 * @return Returns the bound field.
		 */
		public IBoundFieldReference getField() {
			return field;
		}

		/**
		 * @param field The combo bound field to set.
		 */
		public void setField(IBoundFieldReference field) {
			this.field = field;
		}
	}

	static class RecordFieldReference implements Serializable {
		private static final long serialVersionUID = -7077276590877536198L;
		private IBoundFieldReference data;

		public RecordFieldReference() {
			// For testing purposes.
			System.out.println("FOR TESTING PURPOSES ONLY ! ");
		}

		public RecordFieldReference(IBoundFieldReference data) {
			this.data = data;
		}

		/**
		 * @return Returns the data.
		 */
		public IBoundFieldReference getData() {
			return data;
		}

		/**
		 * @param data The data to set.
		 */
		public void setData(IBoundFieldReference data) {
			this.data = data;
		}
	}

	protected List getBoundFieldsToLabels(FormItem formItem) {
		String label = null;
		List components = null;
		if (formItem instanceof Button) {
			Button.Locale textButtonLocale = (Button.Locale) formItem.getLocale();	
			// Each label is taken from the locale variant that matches the client's form locale.
			textButtonLocale = textButtonLocale.matchButtonVariant(client.getFormLocale());
			label = textButtonLocale.getLabel();
			components = PlaceHoldExpander.parse(label);
		} else if (formItem instanceof RadioButton) {
			RadioButton.Locale radioButtonLocale = (RadioButton.Locale) formItem.getLocale();	
			radioButtonLocale = radioButtonLocale.matchRadioButtonVariant(client.getFormLocale());
			label = radioButtonLocale.getLabel();
			components = PlaceHoldExpander.parse(label);
		} else if (formItem instanceof CheckBox) {
			CheckBox.Locale checkBoxLocale = (CheckBox.Locale) formItem.getLocale();
			checkBoxLocale = checkBoxLocale.matchCheckBoxVariant(client.getFormLocale());
			label = checkBoxLocale.getLabel();
			components = PlaceHoldExpander.parse(label);
		} else if (formItem instanceof TextLabel) {
			TextLabel.Locale textLabelLocale =  (TextLabel.Locale) formItem.getLocale();
			textLabelLocale = textLabelLocale.matchTextLabelVariant(client.getFormLocale());
			label = textLabelLocale.getLabel();
			components = PlaceHoldExpander.parse(label);
		}
		
		if (components != null) {
			List recordFieldReferences = new ArrayList();
			for (int i = 0; i < components.size(); i++) {
				// Only placeholder parts of the label become bound field references; literal text
				// is skipped.
				if (components.get(i) instanceof PlaceHolder) {
					String placeHolderName = components.get(i).toString();
                    recordFieldReferences.add(new RecordFieldReference(createFieldReference(placeHolderName)));
				}
			}
			// Empty when the label has no placeholders. Null is returned for item types other than
			// Button, RadioButton, CheckBox and TextLabel.
			return recordFieldReferences;
		}
		
		return null;
	}

	private IBoundFieldReference createFieldReference(String boundName) {
		return FieldInRecordReference.createFieldInRecordReference(boundName, parentObject, m_tplScopingContext);
	}

	private void sendBoundProcessForFormHolder(FormHolder holder) throws EcmaScriptException {
		FormField formField = getFormField();

		if (formField != null) {
			Bind[] binds = formField.getBinds();
			processFormHolderBinds(binds, holder.getName());
		}
		
	}

	private void processFormHolderBinds(Bind[] binds, String componentName) throws EcmaScriptException {
		for (int i = 0; i < binds.length;i++) {
			// Only form holder binds on the named component are handled; other binds are ignored.
			if (componentName.equals(binds[i].getDataComponent())) {
				if (binds[i] instanceof FormHolderBind) {
					processFormHolderBind((FormHolderBind) binds[i]);
				}
			}
		}
	}
	
	
	private void processFormHolderBinds(Collection binds) throws EcmaScriptException {
		Iterator iter = binds.iterator();
		while(iter.hasNext()) {
			FormHolderBindDescriptor bind = (FormHolderBindDescriptor)iter.next();
			processFormHolderBind(bind.getFormHolderBind());
		}
	}
	
	private void processFormHolderBind(FormHolderBind bind) throws EcmaScriptException {
		String boundProcessName = null;
		boundProcessName = bind.getProcess();
		// Form holder binds are processed only when the parent is a process prototype.
		if (parentObject instanceof ProcessDefinitionPrototype) {
			ProcessDefinition childDefinition = (ProcessDefinition)findProcess(((ProcessDefinitionPrototype)parentObject).getProcessDefinition(), boundProcessName);
			if (childDefinition != null) {
				
				ChildProcess cp = new ChildProcess();
				ProcessDefinitionReference pdr = new ProcessDefinitionReference();
				
				// Set the ChildProcess.
				String nodeName = bind.getDataComponent() + "NODE";
				cp.setName(nodeName);
				cp.setNameHash(nodeName.hashCode());
				
				// Set the ProcessDefinitionReference.
				pdr.setName(childDefinition.getName());
				pdr.setObject(childDefinition);				
				
				// Set the parameters.
				cp.setTransitions(new Transition[0]);
								
				// Add the Process Definition Reference to the Child Process.
				cp.setProcessDefinition(pdr);
				
				// Set Data Flow.
				processDataFlowForFormHolderBind(bind, cp);
									
				// Insert the process.
				insertProcess(cp);
				
				// A failure here is printed only; the child process stays inserted without the
				// missing capabilities.
				try {
					setEventCapabilities(cp, childDefinition);
				} catch (GtBpdContentException e) {
					e.printStackTrace();
				}
			}
		} else {
			ShipsLog.out.asError("Could not find process "+boundProcessName+" in form holder bind on process " + ((ProcessDefinitionPrototype) parentObject).getProcessDefinition().getName());
		}
	}
	
	private void processDataFlowForFormHolderBind(FormHolderBind bind, ChildProcess childProcess) {
		DataFlow bindDataFlow = bind.getDataFlow();
		
		DataFlowEntry[] dataFlowEntries = bindDataFlow.getDataFlows();
		
		for (int i =0;i<dataFlowEntries.length;i++) {
			// The bind's own DataFlowEntry objects are marked and re-indexed in place, then handed
			// to the child.
			dataFlowEntries[i].setFromThis(true);
			
			// create the field member, set the index
			// obtain the fdr from the from field
			FieldDefinitionReference fromFDR = dataFlowEntries[i].getFromField().getField();
			
			if (fromFDR != null) {
				// lookup the prototype's instance index
				int index = ((ProcessDefinitionPrototype) parentObject).findInstanceAttributeIndex(fromFDR.getName().hashCode(), fromFDR.getName());
			
				// set the index in fromFDR
				fromFDR.setIndex(index);
			}
			
						
			// add bind's data flow entries to the child process
			childProcess.addInwardDataFlow(dataFlowEntries[i]);
		}
		
	}
	
	private void insertProcess(ChildProcess childProcess) throws EcmaScriptException {

		ProcessDefinitionPrototype processDefinitionPrototype  = (ProcessDefinitionPrototype) parentObject;

		ChildReference childRef = new ChildReference(childProcess,
				processDefinitionPrototype, (IEcmascriptInterpreter) getEvaluator());

		childRef.setParent(processDefinitionPrototype.childReference);

		// Wait on parent.
		childProcess.setWaitOnParent(true);
		
		// Place the child process between the start node and the next process.					
		// Get the parent's start node.
		StartNode  startNode = new StartNode();
		// Copy the start node and install the copy as this instance's start node, so that rewiring
		// transitions below does not change the start node shared through the process definition.
		StartNode  origStartNode = processDefinitionPrototype.getStartNode();
		startNode.copyFrom(origStartNode);
		processDefinitionPrototype.setPerInstanceStartNode(startNode);

		// Get the transition, check if fork exists on next transition.
		Transition transition = startNode.getTransition(0);
		
		Fork   fork = null;
		// If the first transition already sits in a fork, that fork is reused, so each later form
		// holder bind adds one more branch to the same fork.
		if(transition.getContainer() instanceof Fork)		
			fork = (Fork) transition.getContainer();
		else
		{
			// Otherwise rewire as start node -> fork pre transition -> fork post transitions, with
			// the old transition's target becoming one post transition.
			fork = new Fork();
			// Copy contents of transition into a new one for the fork.
			// Remove contents from original transition.
			Fork.PreTransition preTransition = fork.new PreTransition();
			
			// Redirect the Start node transition's to go to a pre transition in the fork.
			// Configure Transition.
			FromNode start = new StartNodeReference();
			start.setName("");
			start.setObject(startNode);
			
			Transition inTrans = new Transition();
			inTrans.setFromProcess(start);
			inTrans.setContainer(fork);
			preTransition.setTransition(inTrans);
			fork.setPreTransition(preTransition);
			
			// Configure the post transitions.
			Transition postTransition = new Transition();
			// The post transition keeps the original target but drops its source, because the fork
			// is now its origin.
			postTransition.copyFrom(transition);
			
			// Remove from old transition.
			postTransition.setFromProcess(null);
			postTransition.setContainer(fork);
			fork.addPostTransition(postTransition);
			
			// Configure start node.
			startNode.setTransitions(new Transition[0]);
			startNode.addTransition(inTrans);
			
		}
		
		// Add a new transition from the fork to the child node.
		ToNode toNode = new ToNode();
		toNode.setName(childRef.getName());
		toNode.setObject(childProcess);
		Transition outTrans = new Transition();
		outTrans.setToProcess(toNode);
		outTrans.setContainer(fork);
		fork.addPostTransition(outTrans);
	}
	
	/**
	 * Sets the capabilities for the form client
	 * to register for events and block when waiting
	 * on those events.
	 */
	void setEventCapabilities(ChildProcess childProcess, ProcessDefinition processDef)
		throws GtBpdContentException {
		// Event handlers declared on the child's definition each register a capability for their
		// event.
		ProcessDefinition childPD = childProcess.getProcessDefinition().getProcessDefinition();
		// Add the event handlers.
		EventHandler[] ehArray = childPD.getEventHandlers();
		for(int i = 0; i < ehArray.length; i++) {
			ProcessDefinitionInitialiser.addEventCapability(childProcess, ehArray[i].getEventType().getEventDefinition());
		}

		// Add the capabilities for the transitions.
		Transition[] trArray = childProcess.getTransitions();

		if (trArray != null) {
			for (int i = 0; i < trArray.length; i++) {
				if (trArray[i].getEventType() != null) {
					initializeEventReference(trArray[i].getEventType(), processDef);
					ProcessDefinitionInitialiser.addEventCapability(childProcess, trArray[i].getEventType().getEventDefinition());
				}
			}
		}
	}
	
	/**
	 * This method maps event definition references
	 * to the event definition.
	 * @param edr the event definition reference.
	 * @throws GtBpdContentException
	 */
	void initializeEventReference(EventDefinitionReference edr, ObjectDefinition obj) 
		throws GtBpdContentException {

		// A null reference is skipped silently.
		if (Initialiser.nonNullReference(edr)) {

			Object ed =
				Locator.getInstance().resolveEventDefinitionReference(
					edr,
					obj);
			
			// Resolution tries the given definition's scope first, then falls back to the business
			// process events package.
			if (ed == null) {
				KernelPackage eventsPackage = BusinessProcess.getBusinessProcess().getEventsPackage();
				ed = Locator.getInstance().findInPackage(eventsPackage, edr.getName());
			}
			
			if (ed == null) {
				throw new GtBpdContentException(
					"Could not find event definition "
						+ edr.getName(),
					null);
			}
			
			// A name found but bound to some other type is rejected as well as an unknown name.
			if (!(ed instanceof EventDefinition)) {
				throw new GtBpdContentException(
					"Type named "
						+ edr.getName()
						+ " incorrectly referenced as an EventDefinition",
					null);
			}

			// set the reference to the event definition
			edr.setObject(ed);			
		}
	}

	private TypeDefinition findProcess(ProcessDefinition process,
			String childName) {
		
		GtEvaluator eval = (GtEvaluator) getEvaluator();

		TypeDefinition td = eval.lookupProcess(childName, process);

		if (td == null) {
			// A blank name is logged as "<unnamed>".
			ShipsLog.out.asError("Could not find process " + (childName.trim().length() == 0 ? "<unnamed>" : childName));
			return null;
		}

		if (!(td instanceof ProcessDefinition)) {
			ShipsLog.out.asError(childName + " is not a process");
			return null;
		}

		return td;
	}

	protected RecordFieldReference getBoundFields(DataComponent dataComponent) {
		// Inside an object holder, bindings come from the holder, whatever the component type.
		if (parentObjectHolder != null) {
			return getObjectHolderBoundFields(dataComponent);
		} 
		
		if (dataComponent instanceof Combo) {
			return getBoundFieldsForDataComponent((Combo)dataComponent);
		} else if (dataComponent instanceof RadioButton) {
			return getBoundFieldsForDataComponent((RadioButton)dataComponent);
		} else if (dataComponent instanceof FormParagraph) {
			return getBoundFieldsForDataComponent((FormParagraph) dataComponent);
		} else if (dataComponent instanceof WebLink) {
			return getBoundFieldsForDataComponent((WebLink) dataComponent);
		} else {
			return getBoundFieldsForDataComponent(dataComponent);
		}
	}

	RecordFieldReference getObjectHolderBoundFields(DataComponent dataComponent) {
		String parentField = parentObjectHolder.getFullFieldName();
		// Bound name is the holder's full field name plus the component's binding, e.g. "customer"
		// and "street" give "customer.street".
		String boundName = parentField + "." + parentObjectHolder.getBindingForComponent(dataComponent.getName());
		if (dataComponent instanceof Combo) {
			// For a combo, the holder binding names the list; the combo's own bound field is left
			// null.
			return new ComboRecordFieldReference(null, createFieldReference(boundName));
		} else {
			return new RecordFieldReference(createFieldReference(boundName));
		}		
	}

	private String getBoundFieldNameForDataComponent(String componentName) {
		String boundFieldName = componentName;
	
		FormField formField = getFormField();

		if (formField != null) {
			Bind[] binds = formField.getBinds();
			
			for (int i = 0; i < binds.length;i++) {
				// The first bind whose data component matches wins. Without a match the component
				// name itself is used.
				if (componentName.equals(binds[i].getDataComponent())) {
					boundFieldName = binds[i].getData();
					return boundFieldName;
				}
			}
			

		} else if (parentObjectHolder != null) {
			// The object holder path is used only when there is no form field.
			boundFieldName = parentObjectHolder.getFullFieldName() + "." + parentObjectHolder.getBindingForComponent(componentName);
		}

		return boundFieldName;
	}

	private ListDefinition getListDefinitionForDataComponent(DataComponent dataComponent) throws EcmaScriptException {

		// Inside an object holder, a list defined in the object view takes precedence. Next comes
		// the list bound through the holder, then one bound by the component's own name.
		if (getParentObjectHolder() != null) {
			// check for list defined in objectview and return it
			ListDefinition listDef = getBoundListDefinitionForDataComponent(dataComponent.getName());
			if (listDef != null) {
				return listDef;
			}
			
			// otherwise check for list defined against obj holder, if such exists
			RecordFieldReference ref =  getObjectHolderBoundFields(dataComponent);
			if(ref != null) {
				return getListDefinitionForDataComponent(ref.getData().getComponentName());
			}
		} 
		return getListDefinitionForDataComponent(dataComponent.getName());

	}

	private ListDefinition getListDefinitionForDataComponent(String dataComponentName) {

		ObjectField field = getBoundFieldForDataComponent(dataComponentName);

		TypeDefinition typeDef = null;
		if (field != null) {
			typeDef = field.getTypeDefinition().getTypeDefinition();

			// Only a field whose type is a list definition yields a result.
			if (typeDef instanceof ListDefinition) {
				return (ListDefinition) typeDef;
			}
		} 

		return null;

	}

	/**
	 * Returns a list definition object from the parent objectHolder object
	 * @param dataComponentName the name of the data component
	 * @return ListDefinition for the data component provided
	 * @throws EcmaScriptException
	 */
	private ListDefinition getBoundListDefinitionForDataComponent(String dataComponentName) throws EcmaScriptException {
		if (getParentObjectHolder() != null) {
			RecordDefinitionPrototype ldp = getLDPForListInObjectHolder(dataComponentName);
			if (ldp != null) {
				return (ListDefinition)ldp.getTypeDefinition();
			}
		}
		return null;
	}

	private final Map objectViewLists = new Hashtable();

	/**
	 * Returns a list definition prototype for the listing contained within the specified object view
	 * @param dataComponentName the name of the data component
	 * @return ListDefinitionPrototype
	 * @throws EcmaScriptException
	 */
	private ListDefinitionPrototype getLDPForListInObjectHolder(String dataComponentName) throws EcmaScriptException {
		// Results are cached per list name in objectViewLists. Only a ListDefinitionPrototype is
		// cached, so a lookup that yields null is repeated on every call.
		String listName = getListNameForObjectViewComp(dataComponentName);
		if (objectViewLists.containsKey(listName)) {
			Object val = objectViewLists.get(listName);
			if (val != null) {
				if(val instanceof ListDefinitionPrototype) {
					return (ListDefinitionPrototype)val;
				}
			}
		}
		ObjectViewDescriptor objViewDesc = (ObjectViewDescriptor)getParentObjectHolder().getViewDescriptor();
		ObjectViewItem item = objViewDesc.getObjectViewItem(listName);
		if (item != null && item instanceof ObjectViewField) {
			ObjectViewField viewField = (ObjectViewField)item;
			ObjectDefinitionReference objRef = viewField.getListObjectRef();
			ProcedureReference procRef = viewField.getListProcRef();
			// Both the list object and the list procedure must be set on the view field, or there
			// is no list.
			if (objRef == null || procRef == null) {
				return null;
			} else {
				ObjectViewDefinition objView = objViewDesc.getObjectView();
				Locator.getInstance().resolveReference(objRef,objView);
				ObjectDefinition objectDef;
				try {
					objectDef = objRef.getObjectDefinition();
					if (objectDef == null) {
						// A missing definition is routed into the same handler as a wrong type, so
						// both are logged and ignored.
						throw new ClassCastException();
					}
				} catch (ClassCastException cce) {
					ShipsLog.out.asError("The ObjectDefinition '" + objRef.getName()+ "' referenced by View '" + objView.getName() + "' is not a ObjectDefinition or cannot be found, referenced type IGNORED");
					return null;
				}
				ObjectDefinitionConstructor objConstructor =
					(ObjectDefinitionConstructor)ObjectDefinitionConstructor.initializeConstructor(objectDef,((GtEvaluator)getGtEvaluator()));
				try {
					// The list is obtained by calling the view field's list procedure on the
					// object's constructor. Any result that is not a ListDefinitionPrototype gives
					// null.
					ESValue esValue = objConstructor.doIndirectCall((GtEvaluator)getGtEvaluator(),objConstructor,procRef.getName(),null);
					if (esValue != null) {
						if (esValue instanceof ListDefinitionPrototype) {
							objectViewLists.put(listName,esValue);
							return (ListDefinitionPrototype)esValue;
						}
					}
				} catch (NoSuchMethodException e) {
					ShipsLog.out.asError("Unable to obtain list for objectView: "+objView.getName()+" using method "+procRef.getName()+" on object "+objConstructor.getESClassName());
					return null;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the relevant listname that the data component name relates to
	 * @param componentName the data component name
	 * @return String representing the list name
	 */
	private String getListNameForObjectViewComp(String componentName) {
		// Drop everything from the last underscore, e.g. "orders_3" gives "orders" and "a_b_c"
		// gives "a_b". A name with no underscore is returned unchanged.
		String result = componentName;
		int lastIndex = componentName.lastIndexOf('_');
		if (lastIndex!=-1) {
			result = componentName.substring(0,lastIndex);
		}
		return result;
	}

}

/*
 * Script object for a ProcessRunner, a process whose children are named at run time. Assigning
 * toRun (one process name) or toRunList (a list of names) through putProperty resolves each name
 * with findProcess and builds a ProcessRunnerStartNode from the results, which getStartNode then
 * returns. initialiseDataFlows pulls the child's inward flows from the parent, expands a
 * parameterMap into one flow per entry, and gives the flows to the start node once it exists.
 * findProcess maps a use case to its generated process and can generate a default form for a form
 * process before returning it.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.bpd.runtime.GtBpdContentException;
import com.norlabex.common.auto.CommonFormGenerator2;
import com.norlabex.common.auto.ICommonFieldDescriptor;
import com.norlabex.common.auto.ICommonProcessDescriptor;
import com.norlabex.common.autogeneration.RecordDescriptor;
import com.norlabex.common.bpd.base.ChildProcess;
import com.norlabex.common.bpd.base.DataFlowEntry;
import com.norlabex.common.bpd.base.FieldDefinitionReference;
import com.norlabex.common.bpd.base.Form;
import com.norlabex.common.bpd.base.FormProcess;
import com.norlabex.common.bpd.base.FormReference;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.PageTemplates;
import com.norlabex.common.bpd.base.PageTemplatesReference;
import com.norlabex.common.bpd.base.ParameterAssignment;
import com.norlabex.common.bpd.base.ProcessDefinition;
import com.norlabex.common.bpd.base.ProcessDefinitionReference;
import com.norlabex.common.bpd.base.ProcessRunner;
import com.norlabex.common.bpd.base.Result;
import com.norlabex.common.bpd.base.StartNode;
import com.norlabex.common.bpd.base.StyleObject;
import com.norlabex.common.bpd.base.Transition;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.bpd.base.TypeDefinitionReference;
import com.norlabex.common.bpd.base.UseCase;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IEcmascriptProcess;
import com.norlabex.pk.ecmas.extensions.autoGeneration.FormDescriptor;
import com.norlabex.pk.ecmas.extensions.autoGeneration.ProcessDescriptor;
import com.norlabex.pk.ecmas.extensions.autoGeneration.TransitionDescriptor;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.util.ObjectViewDescriptor;
import com.norlabex.pk.ecmas.extensions.util.ObjectViewFieldDescriptor;
import com.norlabex.pk.ecmas.extensions.workflow.InteractiveProcessRunnerPrototype;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ProcessRunnerPrototype extends ProcessDefinitionPrototype {
	
	private static final long serialVersionUID = -6772852291180926906L;
	
	/**
	 * Property names with precomputed hashes; createProcessRunnerProcess compares the hash first
	 * and then the string, so a hash collision alone cannot select a branch.
	 */
	public static final String TO_RUN_STR = "toRun".intern();
	public static final int TO_RUN_HASH = TO_RUN_STR.hashCode();
	public static final String TO_RUN_LIST_STR = "toRunList".intern();
	public static final int TO_RUN_LIST_HASH = TO_RUN_LIST_STR.hashCode();
	public static final String PARAMETER_MAP_STR = "parameterMap".intern();
	public static final int PARAMETER_MAP_HASH = PARAMETER_MAP_STR.hashCode();
	
	public static final String USE_AND_JOIN_STR = "useANDJoin".intern();
	public static final int USE_AND_JOIN_HASH = USE_AND_JOIN_STR.hashCode();
	/**
	 * Script class name that marks a Map object in handleParameterMap, whose entries are then also
	 * read from its mapData property.
	 */
	public static final String MAP_ES_CLASS_NAME_STR = "Map".intern();
    public static final String MAP_DATA_STR = "mapData".intern();
    public static final int MAP_DATA_HASH = MAP_DATA_STR.hashCode();
	
	protected boolean useANDJoin = false;
	
	/**
	 * Stays null until the first non-null assignment of toRun or toRunList; until then
	 * getStartNode returns null.
	 */
	protected ProcessRunnerStartNode processRunnerStartNode; 
	
	public ProcessRunnerPrototype(
			ProcessRunnerConstructor constr, 
			ESObject objectPrototype, 
			Evaluator evaluator, 
			ESValue[] arguments) throws EcmaScriptException {
		
		super (constr, objectPrototype, evaluator, arguments);
	}

  /**
   * Bare prototype used by ProcessRunnerConstructor.initializeConstructor, with no construction
   * arguments.
   */
  public ProcessRunnerPrototype(ESObject op, Evaluator evaluator) {
	super(op, evaluator);
  }
	
	public final ProcessRunner getProcessRunner() {
		return (ProcessRunner)getTypeDefinition();
	}
	
	@Override
	public void putProperty(String propertyName, ESValue value, int hash) 
		throws EcmaScriptException {
		
		// A null value is dropped: it neither reaches the superclass nor triggers start node
		// creation, so assigning null leaves any earlier value in place.
		if (value instanceof ESNull) {
			return;
		}
		
		// Assignments are inspected only until a start node exists; after that, a new toRun or
		// toRunList is stored but does not rebuild the node.
		if (processRunnerStartNode == null) {
			createProcessRunnerProcess(propertyName, value, hash);
		}
		
		super.putProperty(propertyName, value, hash);
	}

	protected void createProcessRunnerProcess(String propertyName, ESValue value, int hash) throws EcmaScriptException {
		
		// Stays null for any other property name, and then no start node is built.
		ProcessDefinition[] processList = null;
		if (hash == TO_RUN_HASH && propertyName.equals(TO_RUN_STR)) {
			
			//Get the name.
			String toRunString = value.toString();
			// One slot is allocated even when the name does not resolve, so the start node can
			// receive a null entry.
			processList = new ProcessDefinition[1];
			
			//Find the process and add it to the toRun list.
			TypeDefinition childDefinition = findProcess(getProcessDefinition(), toRunString);
			if (childDefinition != null) {
				processList[0] = (ProcessDefinition)childDefinition;
			}
		
		} else if (hash == TO_RUN_LIST_HASH && propertyName.equals(TO_RUN_LIST_STR)) {
			
			//How many items are in the array.
			ESNumber numProcs = (ESNumber)((RecordDefinitionPrototype)value).callInstanceBuiltInMethod(
					this.getEvaluator(), (ESObject)value, "size", "size".hashCode(), null);
			// The size comes from the list's script-level size method, e.g. three names give a
			// three-slot array.
			int procs = numProcs.toInt32();
			processList = new ProcessDefinition[procs];
			if (procs > 0) {

				//Iterate through the list. All the items should be process names.
				Iterator iter = ((ListDefinitionPrototype)value).toJavaIterator();
				// count advances only for names that resolve, so for names A, B, C with B unknown,
				// slots 0 and 1 hold A and C and slot 2 stays null.
				int count = 0;
				while (iter.hasNext()) {
					// Each element is cast to ESString, so a list holding anything but strings
					// fails here with a ClassCastException.
					ESString process = (ESString)iter.next();
					
					//Find the process and add it to the list.
					TypeDefinition childDefinition = findProcess(getProcessDefinition(), process.toString());
					if (childDefinition != null) {
						processList[count++] = (ProcessDefinition)childDefinition;
					}
				}
			}
		}
		
		try {
			if (processList != null) {
				// The join mode comes from the ProcessRunner definition, not from the useANDJoin
				// field.
				processRunnerStartNode = new ProcessRunnerStartNode(processList, getProcessRunner().getUseANDJoin(), getProcessDefinition());
			}
		} catch(GtBpdContentException gtbce) {
			// A content failure while building the start node is rethrown as a script exception
			// with the original as its cause.
			throw new EcmaScriptException("Cannot set the event capabilities of the toRun process", gtbce);
		}
	}

	@Override
	public StartNode getStartNode() {
		return processRunnerStartNode;
	}

	/**
	 * Looks the name up through the GtEvaluator against the given definition. It logs and returns
	 * null when nothing is found or the result is not a process. A use case resolves to its
	 * generated process, and a form process is returned as found.
	 */
	protected TypeDefinition findProcess(ProcessDefinition define, String name) {
		//Get the evaluator to locate the process.
		GtEvaluator eval = (GtEvaluator)this.getEvaluator();
		TypeDefinition td = eval.lookupProcess(name, define);
		if (td == null) {
			ShipsLog.out.asError("Could not find process " + ((name.trim().length() == 0) ? "<unnamed>" : name));
			return null;
		} else if (td instanceof UseCase) {
			ShipsLog.out.asInfo("Found use case need to lookup generated process");
			UseCase ucd = (UseCase)td;
			ProcessDefinitionReference processReference = ucd.getGeneratedProcess();
			// The generated process name has its slashes turned into dots, e.g. a/b/c becomes
			// a.b.c, and is looked up without the defining process.
			return (ProcessDefinition)((GtEvaluator)this.getEvaluator()).lookupProcess(processReference.getName().replace('/', '.'));
		} else if (!(td instanceof ProcessDefinition)) {
			ShipsLog.out.asError(name + " is not a process");
			return null;
		} else if (td instanceof FormProcess ) {
			FormProcess fp = (FormProcess)td;
			TypeDefinitionReference tdr
              = FormProcessPrototype.getFormFieldReference(fp);
			if (tdr != null) {
				// A form is generated only when the form field's type is named GTForm and the
				// process has exactly one transition.
				if (tdr.getName().equals("GTForm")) {
					ShipsLog.out.asDebug("CR005", fp.getName(), "Generating default form for ChildProcess [{0}]");
				    Transition[] transitions = fp.getTransitions();
				    if (transitions.length == 1) {
				    	CommonFormGenerator2 formGenerator =
				    		new CommonFormGenerator2();
			            TransitionDescriptor transitionDesc =
			                new TransitionDescriptor(transitions[0]);
			            // Interactive runners make the single transition fire on any non-null
			            // gtEvent; other runners get a default Action event instead.
			            if (this instanceof InteractiveProcessRunnerPrototype) {
			            	transitionDesc.setCondition("gtEvent != null");
			            } else {
			                transitionDesc.addDefaultEvent("Action", null, null);
			            }
				        ICommonProcessDescriptor processDescriptor =
			                new ProcessDescriptor(fp);
			            StyleObject style = null;
			            if (fp.getStyleObjectRef() != null) {
			            	style = fp.getStyleObjectRef().getStyleObject();
			            }
			            FormDescriptor formDescriptor =
			                new FormDescriptor(fp, style);
			            FormReference fr = new FormReference();
			            fr.setName ("DefaultPanes");
			            // The default panes form is the first template form of the DefaultTemplate
			            // page templates found through the global Locator, and the same object
			            // serves as the page template reference.
			            Object obj = Locator.getInstance().findQualifiedObject("GT.Runtime.DefaultDocuments.DefaultTemplate");
			    		Form form = ((PageTemplates)obj).getTemplateForm(0);
			    		fr.setObject(form);
			    		PageTemplatesReference ptr = new PageTemplatesReference();
			    		ptr.setName("DefaultTemplate");
			    		ptr.setObject(obj);
			    		RecordDescriptor childDescriptor =
			                new RecordDescriptor(fp);
			    		ObjectViewDescriptor viewDescriptor =
			                new ObjectViewDescriptor(childDescriptor, fr);
			    		viewDescriptor.setPageTemplateReference(ptr);
			    		// Each in/out field of the process becomes one object view item, in
			    		// descriptor order.
			    		List<ICommonFieldDescriptor> inOutFields =
                            processDescriptor.getInOutFields();
			    		for (int i = 0; i < inOutFields.size(); i++) {
                            ObjectViewFieldDescriptor viewField =
                                new ObjectViewFieldDescriptor(inOutFields.get(i));
                            viewDescriptor.addObjectViewItem(viewField);
			    		}
			            formGenerator.generateDefaultFormForSingleProcess(
			                formDescriptor, processDescriptor, viewDescriptor);
				    }
				}
			}
		}
		
		return td;
	}

	@Override
	public void setResults(Result[] results, ESValue[] resultValues) throws EcmaScriptException {
		ProcessDefinition pd = getProcessDefinition();
		// Values are matched by position: value t is stored at result t's instance variable index.
		// Results beyond the array's length, or every result when the array is null, are left
		// unchanged.
		for (int t = 0; t < pd.getNumberResults(); t++) {
			if (resultValues != null && t < resultValues.length) {
				this.setInstanceVariableValue(pd.getResult(t).getIndex(), resultValues[t]);
			}
		}
	}

	@Override
	public ProcessDefinition resolveReference(ProcessDefinitionReference childDefinitionReference) {
		// No child definition is resolved through this prototype; every reference gives null.
		return null;
	}
	
	@Override
	public ESValue pullDataFlowEntry(DataFlowEntry dataFlowEntry, TypeDefinitionPrototype target) throws EcmaScriptException {
		// Flows marked fromThis read from the runner's parent, not from this object. A field
		// reference takes the parent's instance variable at that index; otherwise the literal
		// assignment is evaluated in the parent. The value is also stored on target under the
		// to-field name before being returned.
		if (dataFlowEntry.getFromThis()) {
			ESValue fromValue = null;
			DataFlowEntry.FromField fromField = dataFlowEntry.getFromField();
			FieldDefinitionReference fieldRef = fromField.getField();
			
			IEcmascriptProcess parent =
				(IEcmascriptProcess) getProperty("parent", ProcessDefinition.esIFparentHash);

			if (fieldRef != null) {
				int fromIndex = fieldRef.getIndex();
				fromValue = ((ProcessDefinitionPrototype) parent)
					.getInstanceVariableValue(fromIndex);
			}
			else {
				ParameterAssignment pa = fromField.getLiteralValue();
				fromValue = ((ProcessDefinitionPrototype) parent).evaluateAssignment(pa);
			}

			String toFieldName = dataFlowEntry.getToField().getField().getName();
			target.putProperty(toFieldName, fromValue, toFieldName.hashCode());
			return fromValue;
		}
		
		// Other flows use the inherited handling.
		return super.pullDataFlowEntry(dataFlowEntry, target);
	}

	/**
	 * Initialise the inward flows of the child. If the ProcessRunnerPrototype already contains a start node
	 * then the inward flow is added to the start node, otherwise it is kept in a pending list which is added
	 * to the start node once it exists. Flows for the "toRun" property are not added to the start node, and a
	 * "parameterMap" value is expanded into one flow per map entry.
	 * The outward flows of the child, except those from "toRun", are added as end flows of the start node.
	 */
	@Override
	protected void initialiseDataFlows() throws EcmaScriptException {
		// The map is rebuilt on each call, so entries from an earlier call are discarded.
		dataFlowEntriesMap = new HashMap<>();
		ChildProcess cp = childReference.getChildProcess();
		List pendingDataflows = new ArrayList();
		for (int t = 0; t < cp.getNumberInwardDataFlows(); t++) {
			DataFlowEntry df = cp.getInwardDataFlow(t);
			IEcmascriptProcess parent =
				(IEcmascriptProcess) getProperty("parent", ProcessDefinition.esIFparentHash);
			// A flow is skipped entirely when there is no parent.
			if (parent != null) {
				// Pulling may assign toRun or toRunList on this object through putProperty,
				// creating the start node partway through the loop; flows seen before that are
				// queued in pendingDataflows.
				ESValue value = parent.pullDataFlowEntry(df, this);
				String toFieldName = df.getToField().getField().getName();
				// A parameterMap holding an object is not stored as one value; each of its entries
				// becomes its own property and queued flow.
				if (toFieldName.equals(PARAMETER_MAP_STR) && value instanceof ESObject) {
					handleParameterMap(pendingDataflows, value);
				} else {
     				putDataFlowEntry(df, value);
					// The toRun flow is recorded in the map but kept off the start node's start
					// flows.
					if (!toFieldName.equals(TO_RUN_STR)) {
						if (processRunnerStartNode != null) {
							processRunnerStartNode.addStartDataFlowEntry(df);
						} else {
							pendingDataflows.add(df);
						}
					}
				}
			}
		}
		// Without a start node, neither queued nor outward flows are passed on in this call.
		if (processRunnerStartNode != null) {
			for (int t = 0; t < pendingDataflows.size(); t++) {
				processRunnerStartNode.addStartDataFlowEntry((DataFlowEntry)pendingDataflows.get(t));
			}
			for (int t = 0; t < cp.getNumberOutwardDataFlows();t++) {
				String fromFieldName = null;
				DataFlowEntry df = cp.getOutwardDataFlow(t);
				DataFlowEntry.FromField ff = df.getFromField();
				// The source name comes from the field, or from a literal's text when there is no
				// field; flows with neither, and flows from toRun, are not added as end flows.
				if (ff.getField() == null) {
					if (ff.getLiteralValue() != null) {
						fromFieldName = ff.getLiteralValue().getText();
					}
				} else {
					fromFieldName = ff.getField().getName();	
				}
				if (fromFieldName != null && !fromFieldName.equals(TO_RUN_STR)) {
					processRunnerStartNode.addEndDataFlowEntry(cp.getOutwardDataFlow(t));
			    }
			}
		}
	}

	/**
	 * Handle a parameter map which is passed to the ProcessRunnerPrototype.
	 * @param pendingDataflows The list to which a data flow for each map entry is added.
	 * @param value The parameter map object.
	 * @throws EcmaScriptException 
	 */
	private void handleParameterMap(List pendingDataflows, ESValue value) throws EcmaScriptException {
		ESObject esObject = (ESObject)value;
		// A Map object contributes the entries of its mapData property when that is defined; the
		// object's own properties are processed as well, for a Map and for a plain object alike.
		if (MAP_ES_CLASS_NAME_STR.equals(esObject.getESClassName())) {
			ESValue mapData = esObject.getProperty(MAP_DATA_STR, MAP_DATA_HASH);
			if (!ESUndefined.theUndefined.equals(mapData)) {
				handleParameterMapDataObject(pendingDataflows, (ESObject)mapData);
			}
		}
		handleParameterMapDataObject(pendingDataflows, esObject);
	}

	private void handleParameterMapDataObject(List pendingDataflows, ESObject esObject) throws EcmaScriptException {
		Enumeration enumeration = esObject.getProperties();
		while(enumeration.hasMoreElements()) {
			Object next = enumeration.nextElement();
			// Property names are cast to String, one flow per name.
			String name = (String)next;
			ESValue parameterValue = esObject.getProperty(name, name.hashCode());
			// A null entry value is skipped by putProperty, yet its flow is still created and
			// queued.
			putProperty(name, parameterValue, name.hashCode());
			// The flow reads the name and writes the same name, e.g. an entry limit=5 sets limit
			// to 5 and queues a flow from limit to limit.
			DataFlowEntry entry = new DataFlowEntry();
			DataFlowEntry.FromField fromField = entry.new FromField();
			FieldDefinitionReference fieldref = new FieldDefinitionReference();
			fieldref.setName(name);
			fromField.setField(fieldref);
			entry.setFromField(fromField);
			DataFlowEntry.ToField toField = entry.new ToField();
			fieldref = new FieldDefinitionReference();
			fieldref.setName(name);
			toField.setField(fieldref);
			entry.setToField(toField);
			putDataFlowEntry(entry, parameterValue);
			pendingDataflows.add(entry);
		}
	}
}

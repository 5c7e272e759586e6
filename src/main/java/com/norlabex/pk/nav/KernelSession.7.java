package com.norlabex.pk.nav;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.ValueDescription;
import FESI.Exceptions.EcmaScriptException;
import FESI.Util.IAppendable;
import com.norlabex.bpd.runtime.BusinessProcess;
import com.norlabex.common.bpd.base.ChildProcess;
import com.norlabex.common.bpd.base.DataFlowEntry;
import com.norlabex.common.bpd.base.EventDefinition;
import com.norlabex.common.bpd.base.EventDefinitionReference;
import com.norlabex.common.bpd.base.ExecutableNavigationNode;
import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.FieldDefinitionReference;
import com.norlabex.common.bpd.base.Fork;
import com.norlabex.common.bpd.base.Join;
import com.norlabex.common.bpd.base.ParameterAssignment;
import com.norlabex.common.bpd.base.PluginStructureGraphNode;
import com.norlabex.common.bpd.base.ProcessRunner;
import com.norlabex.common.bpd.base.RemoteTopic;
import com.norlabex.common.bpd.base.Result;
import com.norlabex.common.bpd.base.SimpleAssignment;
import com.norlabex.common.bpd.base.SoapDeploymentDescriptor;
import com.norlabex.common.bpd.base.SoapValue;
import com.norlabex.common.bpd.base.StartNode;
import com.norlabex.common.bpd.base.Topic;
import com.norlabex.common.bpd.base.TopicNode;
import com.norlabex.common.bpd.base.TopicPublication;
import com.norlabex.common.bpd.base.Transition;
import com.norlabex.common.bpd.base.WorkflowNavigationNode;
import com.norlabex.common.kdi.locations.Location;
import com.norlabex.common.kdi.requests.ProcessState;
import com.norlabex.common.util.AppendableFactory;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IEcmascriptEvent;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IEcmascriptProcess;
import com.norlabex.pk.ecmas.common.IKernelSession;
import com.norlabex.pk.ecmas.common.NavigationRequestInterrupt;
import com.norlabex.pk.ecmas.common.ProcessingTypeState;
import com.norlabex.pk.ecmas.extensions.EventDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.ModificationListener;
import com.norlabex.pk.ecmas.extensions.ObjectDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.ProcessDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.RecordDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.TopicScopePrototype;
import com.norlabex.pk.ecmas.extensions.util.MapUtil;
import com.norlabex.pk.kdi.DebuggerSession;
import com.norlabex.pk.kdi.stack.IStackFrame;
import com.norlabex.systemProperties.SystemProperties;
import com.soltedex.aspects.IAspectManagerListener;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import javax.swing.tree.TreeModel;

//  Routines related to submitting events to the processTree
public class KernelSession implements IKernelSession, Serializable,
		ModificationListener, IAspectManagerListener {
	private DebuggerSession debuggerSession = null;
	// The interpreter associated with this session
	public IEcmascriptInterpreter interpreter;
	// The processive state of this kernel
	protected ProcessTree processTree;
	// The id of the current session
	private String sessionID = null;
	// Coverage Map containing the lines/characters encountered by this process
	private CoverageMap coverageMap;

	// Continuation of the current processing state
	private ProcessingTypeState state;

	/**
	 * Returns the process of the current target node, or null if there is no
	 * target node.
	 * 
	 * @return the calling process
	 */
	@Override
	public IEcmascriptProcess getCallingEcmaProcess() {
		ProcessTreeNode targetNode = processTree.getTargetNode();
		if (targetNode == null) {
			return null;
		}
		return processTree.getTargetNode().getCurrentProcessPrototype();
	}

	/**
	 * Returns the topProcess present in the processTree.
	 * 
	 * @return the top child reference, or null if there is no processTree
	 */
	private ChildReference topProcessFromTree() {
		// No process tree means no top process; callers get null rather than an exception.
		if (processTree == null) {
			return null;
		} 
		return (ChildReference) processTree.topProcess();
	}


	/**
	 * Returns the process of the top child reference in the processTree.
	 * 
	 * @return the top process, or null if there is none
	 */
	@Override
	public IEcmascriptProcess getTopProcess() {
		ChildReference topProcess = topProcessFromTree();
		if (topProcess == null) {
			return null;
		} else
			return topProcess.getProcess();
	}
	/**
	 * Check to see if debugger has specified debug requester
	 * If either a step or breakpoint is requested, handle it.
	 * Use processTree to find the current state of process
	 * traversal.
	 * 
	 * Audit checks/records line coverage.
	 * 
	 * @param location Location of callback.
	 * @param processState processState.
	 */
	@Override
	public void checkDebugRequests(Location location, ProcessState processState) {
		// The location is stored before any debugger check, so it is current if the debugger stops
		// here.
		this.setCurrentLocation(location);

		// Debug requests are checked only when debugging is enabled. Coverage is recorded whenever
		// a coverage map exists, independent of debugging.
		if (debugEnabled()) {
			ProcessState thisState = (ProcessState) processTree.branchingNode();
			debuggerSession.checkDebugRequests(location, thisState,
					interpreter);
		}
		if (coverageMap != null) {
			coverageMap.recordVisit(location);
		}
	}


	/**
	 * Evaluates the expression and returns the result as a string.
	 * 
	 * @return java.lang.String
	 */
	public String evaluateExpression(String expression) {
		ESValue result = null;
		String evaluated = "";
		try {
			// An empty expression dumps the global object, "this" and "arguments" together. It
			// returns early without going through the stack frame.
			if (expression.equals("")) {
				evaluated = "global + this + arguments:";
				ESValue globalResult = interpreter.getGlobalObject();
				ESValue thisResult = interpreter.evaluateExpression("this");
				ESValue argsResult = interpreter.evaluateExpression("arguments");

				evaluated += "\nglobal:" + getESValueAsString(globalResult);
				evaluated += "\nthis:" + getESValueAsString(thisResult);
				evaluated += "\narguments:" + getESValueAsString(argsResult);
				return evaluated;
			} else if (expression.equals("global")) {
				result = interpreter.getGlobalObject();
			} else {
				IStackFrame frame = peekStackFrame();
				// A frame of type "DataGraph" evaluates the expression itself, bypassing the
				// interpreter.
				if (frame != null && frame.getType().equals(
						"DataGraph")) {
					return frame.evaluateExpression(expression);
				}
				result = interpreter.evaluateExpression(expression);
			}
			evaluated = getESValueAsString(result);
		} catch (Exception e) {
			ShipsLog.out.asError(e.toString());
		}
		return evaluated;
	}

	// Describes the value and, for composite values, its properties sorted by name
	protected String getESValueAsString(ESValue result) {
		IAppendable evaluated = AppendableFactory.createAppendable(10, 100);
		String value = result.toString();
		if (result instanceof ESObject) {
			// Objects get their object id appended, so two objects with the same text can be told
			// apart.
			value += " [" + ((ESObject) result).getObjectId() + "]";
		}
		evaluated.append(value);
		if (result.isComposite()) {
			List<ValueDescription> descriptions = new ArrayList<ValueDescription>();
			for (Enumeration e = result.getAllDescriptions(); e
					.hasMoreElements();) {
				descriptions.add((ValueDescription) e.nextElement());
			}
			// Properties are sorted by name, so the listing order does not depend on the
			// enumeration order.
			Collections.sort(descriptions, new Comparator<ValueDescription>() {
				@Override
				public int compare(ValueDescription arg0, ValueDescription arg1) {
					return arg0.name.compareTo(arg1.name);
				}
			});
			for (ValueDescription description : descriptions) {
				evaluated.append("\n   ").append(description.name)
						.append(" : ").append(description.value);
			}
		}
		return evaluated.toString();
	}


	/**
	 * Returns the displayable tree of the processTree.
	 */
	public TreeModel getProcessState() {
		return processTree.getDisplayableTree();
	}


	/**
	 * Returns whether the processTree is stable.
	 */
	public boolean getTreeStableState() {
		return processTree.isStable();
	}


	/**
	 * Creates an interrupt carrying a restart event for the calling process.
	 */
	public NavigationRequestInterrupt createRestartEvent() {
		String reason = "Session restart";
		// Toss the restart event
		return new NavigationRequestInterrupt(reason, new RestartEvent(
				getCallingEcmaProcess(), getInterpreter()));
	}


	/**
	 * Restarts a running, or stalled session.
	 * Creates a RestartEvent and routes it through handleEvent() same as a
	 * handleEvent call from a target source.
	 */
	public void restart() {
		// A restart goes through handleEvent like any event from a target source. The session id
		// is set first so the event carries this session's id.
		RestartEvent re = new RestartEvent(getCallingEcmaProcess(),
				getInterpreter());
		re.setSessionID(getSessionID());
		handleEvent(re);
	}


	/**
	 * The long interaction id{@link #sessionID}
	 * 
	 * @return {@link #sessionID}
	 */
	@Override
	public String getSessionID() {
		return sessionID;
	}


	/**
	 * Returns the first soap value matching both local part and namespace URI. Returns null when
	 * there is no deployment descriptor or no match.
	 */
	@Override
	public SoapValue getSoapValue(String namespaceURI, String localPart) {
		SoapDeploymentDescriptor sdd = BusinessProcess.getBusinessProcess()
				.getSoapDeploymentDescriptor();
		if (sdd != null) {
			int soapValuesCount = sdd.getNumberSoapValues();
			for (int i = 0; i < soapValuesCount; i++) {
				SoapValue sv = sdd.getSoapValue(i);
				if (sv.getLocalPart().equals(localPart)
						&& sv.getNamespaceURI().equals(namespaceURI)) {
					return sv;
				}
			}
		}
		return null;
	}


	@Override
	public SoapValue getSoapValue(String logicalUrl) {
		SoapDeploymentDescriptor sdd = BusinessProcess.getBusinessProcess()
				.getSoapDeploymentDescriptor();
		if (sdd != null) {
			int soapValuesCount = sdd.getNumberSoapValues();
			for (int i = 0; i < soapValuesCount; i++) {
				SoapValue sv = sdd.getSoapValue(i);
				// The first soap value with an equal logical URL wins. Returns null when there is
				// no deployment descriptor or no match.
				if (sv.getLogicalUrl().equals(logicalUrl)) {
					return sv;
				}
			}
		}
		return null;
	}


	/**
	 * Set the values specified in the transition's simple assignments on the
	 * target of the transition
	 */
	private static void makeSimpleAssignments(Transition transition,
			ChildReference parent) throws EcmaScriptException {
		SimpleAssignment[] simpleAssignments = transition
				.getSimpleAssignments();
		if (simpleAssignments != null) {
			ProcessDefinitionPrototype parentProcess = (ProcessDefinitionPrototype) parent
					.getProcess();
			for (int k = 0; k < simpleAssignments.length; k++) {
				int index = simpleAssignments[k].getFieldIndex();
				// A field index of -1 marks an assignment with no target field, and it is skipped.
				if (index != -1) {
					String value = simpleAssignments[k].getValue();
					parentProcess.setInstanceVariableValue(index, value);
				}
			}

		}
	}


	/**
	 * Push the dataflows of the transition, or of the transitions of its fork
	 * or join, from fromNode to parent
	 */
	private void makeTransitionDataFlows(Transition transition,
			ProcessTreeNode parent, ProcessTreeNode fromNode)
			throws EcmaScriptException {

		// The transition's container decides the source of the data flows. For a fork, every post
		// transition of the fork is pushed; for a join, only the matching pre-transitions are;
		// otherwise the transition's own data flows are.
		if (transition.getContainer() instanceof Fork) {
			// Dealing with a transition originating from the post transitions
			// of a fork
			Fork fork = (Fork) transition.getContainer();
			for (int i = 0; i < fork.getNumberPostTransitions(); i++) {
				// fromNode could be a forkReference node; in this case, use
				// the fork reference's parent
				Transition postTransition = fork.getPostTransition(i);
				for (int j = 0; j < postTransition.getNumberDataFlows(); j++) {
					ProcessTreeNode realNode = fromNode;
					// A fork reference carries no process of its own, so the data flows are taken
					// from the process of its parent. Any other fromNode is cast to ChildReference
					// directly.
					if (fromNode instanceof ForkReference) {
						realNode = fromNode.getParent();
					}
					pushDataFlow(((ChildReference) parent).getProcess(),
							((ChildReference) realNode).getProcess(),
							postTransition.getDataFlow(j));
				}
			}
		} else if (transition.getContainer() instanceof Join) {
			// Dealing with a transition leading to a join
			Join join = (Join) transition.getContainer();
			for (int i = 0; i < join.getNumberPreTransitions(); i++) {
				// Only interested in datflows relating to transition which
				// leads from the originating process.
				Transition preTransition = join.getPreTransition(i);
				// Only the join's pre-transitions whose source process has the same name as
				// fromNode contribute data flows. Pre-transitions from other branches of the join
				// are skipped here.
				if (preTransition.getFromProcess().getName().equals(
						fromNode.getName())) {
					for (int j = 0; j < preTransition.getNumberDataFlows(); j++) {
						pushDataFlow(((ChildReference) parent).getProcess(),
								((ChildReference) fromNode).getProcess(),
								preTransition.getDataFlow(j));
					}
				}
			}
		} else { // dealing with a transition involving no forks or joins
			// The first matching instanceof branch wins, and a node of any other type pushes
			// nothing. The parent is always cast to ChildReference.
			if (fromNode instanceof ChildReference) {
				for (int i = 0; i < transition.getNumberDataFlows(); i++) {
					pushDataFlow(((ChildReference) parent).getProcess(),
							((ChildReference) fromNode).getProcess(),
							transition.getDataFlow(i));
				}
			} else if (fromNode instanceof WorkflowChildReference) {
				for (int i = 0; i < transition.getNumberDataFlows(); i++) {
					pushDataFlow(((ChildReference) parent).getProcess(),
							((WorkflowChildReference) fromNode).getProcess(),
							transition.getDataFlow(i));
				}
			} else if (fromNode instanceof UseCaseChildReference) {
				for (int i = 0; i < transition.getNumberDataFlows(); i++) {
					pushDataFlow(((ChildReference) parent).getProcess(),
							((UseCaseChildReference) fromNode).getProcess(),
							transition.getDataFlow(i));
				}
			} else if (fromNode instanceof ExecutableReference) {
				for (int i = 0; i < transition.getNumberDataFlows(); i++) {
					pushDataFlow(((ChildReference) parent).getProcess(),
							(ExecutableReference) fromNode, transition
									.getDataFlow(i));
				}
			}
		}
	}


	private static Map getEventDataFromEventPrototype(
			EventDefinitionPrototype eventProto) {
		Map eventData = new HashMap();
		List allFields = eventProto.getAllFields();
		Iterator iter = allFields.iterator();
		while (iter.hasNext()) {
			FieldDefinition fieldDef = (FieldDefinition) iter.next();
			String fieldName = fieldDef.getName();
			ESValue fieldValue = null;
			try {
				// The property hash is the field name's hashCode. A field whose lookup throws is
				// left out of the map rather than stored as null.
				fieldValue = eventProto.getProperty(fieldName, fieldName
						.hashCode());
				eventData.put(fieldName, fieldValue);
			} catch (EcmaScriptException err) {
				// ignore
			}
		}
		return eventData;
	}


	/**
	 * Routine to get a handle on the event being fired from the cached events
	 * list that hasn't been published to the topic yet. If we don't find a
	 * match for the eventName, then we'll use the current event being fired
	 * (passed to the location, which matches the incoming eventName). Returns
	 * null if can't find the event.
	 */
	protected EventDefinitionPrototype findEventInCachedEvents(
			String eventName, String topicURL) {
		EventCache theCachedEventCache = getCachedEventCache();
		if (theCachedEventCache != null) {
			int size = theCachedEventCache.getSize();
			for (int i = 0; i < size; i++) {
				IEcmascriptEvent event = theCachedEventCache.peek(i);
				EventDefinitionPrototype prototype = getEventDefinitionPrototypeForEvent(
						eventName, event, topicURL);
				if (prototype != null) {
					return prototype;
				}
			}
		}
		// If nothing in the cache matches, the interpreter's current event is tried. The result is
		// null if that one does not match either.
		return getEventDefinitionPrototypeForEvent(eventName, interpreter
				.getCurrentEvent(), topicURL);
	}


	private static EventDefinitionPrototype getEventDefinitionPrototypeForEvent(
			String eventName, IEcmascriptEvent event, String topicURL) {
		if (event instanceof EventDefinitionPrototype) {
			EventDefinitionPrototype eventProto = (EventDefinitionPrototype) event;
			// An event matches only if it has not yet been published to this topic and its
			// definition's logical URL equals eventName.
			if (!eventProto.hasBeenPublishedToTopic(topicURL)
					&& event.getEventDefinition().getLogicalUrl().equals(
							eventName)) {
				return eventProto;
			}
		}
		return null;
	}


	/**
	 * <p>
	 * Create an InternalPublishEvent for each event published by fromNode to
	 * a topic and pass it to the current processing state.
	 * </p>
	 * 
	 * @param fromNode
	 */
	void publishEventsToTopics(ProcessTreeNode fromNode) {
		TopicPublication[] topicPublications = null;
		// Only child references and executable references supply topic publications. For any other
		// node, nothing is published.
		if (fromNode instanceof ChildReference) {
			ChildProcess cp = ((ChildReference) fromNode).getChildProcess();
			topicPublications = cp.getTopicPublications();
		} else if (fromNode instanceof ExecutableReference) {
			ExecutableNavigationNode enn = ((ExecutableReference) fromNode)
					.getExecutablenavigationNode();
			topicPublications = enn.getTopicPublications();
		}
		IEcmascriptProcess process = fromNode.getCurrentProcessPrototype();
		TopicScopePrototype topicScopePrototype = process
				.getTopicScopePrototype();
		if (topicPublications != null) {
			for (int i = 0; i < topicPublications.length; i++) {
				TopicPublication topicPublication = topicPublications[i];
				TopicNode topicNode = (TopicNode) (Object) topicPublication.getSource()
						.getNavigationNode();
				Topic topic = (Topic) topicNode.getTopicReference().getObject();
				String topicURL = topic.getLogicalUrl();
				boolean isRemote = false;
				// The publish event is marked remote only when the topic is a RemoteTopic and the
				// "remoteEventTopic.enabled" system property is true.
				if ((Object) topic instanceof RemoteTopic) {
					isRemote = SystemProperties.getInstance().getValueAsBoolean(
							"remoteEventTopic.enabled");
				}
				for (int j = 0; j < topicPublication
						.getNumberInteractionEvents(); j++) {
					EventDefinitionReference event = topicPublication
							.getInteractionEvent(j);
					EventDefinition eventDefn = event.getEventDefinition();
					if (eventDefn != null) {
						EventDefinitionPrototype eventProto = null;
						if ((eventProto = findEventInCachedEvents(eventDefn
								.getLogicalUrl(), topicURL)) != null) {
							Map eventData = getEventDataFromEventPrototype(eventProto);
							// This entry is added after the field values, so a field named
							// "eventProto" would be replaced by the prototype itself.
							eventData.put("eventProto", eventProto);
							eventProto
									.setTopicScopePrototype(topicScopePrototype);
							// The event is marked as published before the publish event is handed
							// on. A later lookup for this topic then skips it, so the same cached
							// event is not published twice to one topic.
							eventProto.publishedToTopic(topicURL);//This event has been, or will be, published to this topic
							state
									.handleInternalPublishEvent(new InternalPublishEvent(
											topicURL, eventDefn.getLogicalUrl(),
											eventData, this, isRemote, eventProto
													.getGtTargetSessionId()));
						}
					}
				}
			}
		}
	}

	
	
	/**
	 * Given a parent and fromNode where parent points to the STALLED child
	 * reference and fromNode could point to either a stalled or a terminated
	 * child reference(if coming from a fork), push any dataflows from the
	 * fromNode to the parent.
	 */
	void pushDataFlows(ProcessTreeNode parent, ProcessTreeNode fromNode)
			throws EcmaScriptException {

		// A start node pushes its outward data flows from the parent process into that same
		// process.
		if (fromNode instanceof StartNode) {
			StartNode startNode = (StartNode) fromNode;
			for (int i = 0; i < startNode.getNumberOutwardDataFlows(); i++) {
				pushDataFlow(((ChildReference) parent).getProcess(),
						((ChildReference) parent).getProcess(), startNode
								.getOutwardDataFlow(i));
			}
		} else if (fromNode instanceof ChildReference) {
			ChildProcess cp = ((ChildReference) fromNode).getChildProcess();
			IEcmascriptProcess parentProcess = null;
			// parentProcess stays null when parent is not a ChildReference. pushDataFlow then logs
			// an error for each data flow instead of pushing it.
			if (parent != null && parent instanceof ChildReference) {
				parentProcess = ((ChildReference) parent).getProcess();
			}
			IEcmascriptProcess fromProcess = ((ChildReference) fromNode)
					.getProcess();

			// The result map is handed on before the outward data flows are pushed.
			handResultMap(fromNode, parentProcess, fromProcess);
			for (int i = 0; i < cp.getNumberOutwardDataFlows(); i++) {
				pushDataFlow(parentProcess, fromProcess, cp
						.getOutwardDataFlow(i));
			}
		} else if (fromNode instanceof WorkflowChildReference) {
			WorkflowNavigationNode wnn = ((WorkflowChildReference) fromNode)
					.getWorkflowNavigationNode();
			for (int i = 0; i < wnn.getNumberOutwardDataFlows(); i++) {
				pushDataFlow(((ChildReference) parent).getProcess(),
						((WorkflowChildReference) fromNode).getProcess(), wnn
								.getOutwardDataFlow(i));
			}
		} else if (fromNode instanceof ExecutableReference) {
			ExecutableNavigationNode enn = ((ExecutableReference) fromNode)
					.getExecutablenavigationNode();
			for (int i = 0; i < enn.getNumberOutwardDataFlows(); i++) {
				pushDataFlow(((ChildReference) parent).getProcess(),
						(ExecutableReference) fromNode, enn
								.getOutwardDataFlow(i));
			}
		} else if (fromNode instanceof PluginStructureReference) {
			PluginStructureGraphNode psn = (PluginStructureGraphNode) fromNode
					.getNavNode();
			for (int i = 0; i < psn.getNumberOutwardDataFlows(); i++) {
				pushDataFlow(((ChildReference) parent).getProcess(),
						(PluginStructureReference) fromNode, psn
								.getOutwardDataFlow(i));
			}
		}
	}


	/**
	 * Hands the result map on when the parent is a process runner or the
	 * from node is a verb runner reference.
	 * 
	 * @param fromNode
	 * @param parentProcess
	 * @param fromProcess
	 * @throws EcmaScriptException
	 */
	private void handResultMap(ProcessTreeNode fromNode,
			IEcmascriptProcess parentProcess, IEcmascriptProcess fromProcess)
			throws EcmaScriptException {
		// Both cases can apply to the same call: a process runner parent and a verb runner
		// reference source each get the result map.
		if (parentProcess != null
				&& parentProcess.getProcessDefinition() instanceof ProcessRunner) {
			handleResultMapFromProcessRunner(parentProcess,
					fromProcess);
		}
		if (fromNode instanceof VerbRunnerReference) {
			VerbRunnerReference verbRunnerReference = (VerbRunnerReference) fromNode;
			verbRunnerReference.pushResultMap(fromProcess);
		}
	}


	/**
	 * Collects the result fields of fromProcess into a map and stores it as
	 * "resultMap" on the grandparent of parentProcess.
	 * 
	 * @param parentProcess
	 * @param fromProcess
	 * @throws EcmaScriptException
	 */
	private void handleResultMapFromProcessRunner(
			IEcmascriptProcess parentProcess, IEcmascriptProcess fromProcess)
			throws EcmaScriptException {
		ObjectDefinitionPrototype map = MapUtil
				.createMap((GtEvaluator) interpreter);
		Result[] resultFields = fromProcess.getResultFields();
		// Each result field's current value is copied into the map under the field's name.
		for (Result result : resultFields) {
			String fieldName = result.getName();
			ESValue property = fromProcess.getProperty(fieldName, fieldName
					.hashCode());
			MapUtil.callPut(map, fieldName, property);
		}
		// The map lands on the grandparent of parentProcess, not on parentProcess itself. Each
		// call replaces any earlier "resultMap" there.
		getGrandParent(parentProcess).putProperty("resultMap", map,
				"resultMap".hashCode());
	}


	/**
	 * This method takes the data flow from the specified process and puts it to
	 * the parent process
	 * 
	 * @param parentProcess
	 *            the process that will receive the data flow
	 * @param fromProcess
	 *            the process that will send the data flow
	 * @param dataFlowEntry
	 *            the data flow to push between the 2 processes
	 * @throws EcmaScriptException
	 */
	private void pushDataFlow(IEcmascriptProcess parentProcess,
			IEcmascriptProcess fromProcess, DataFlowEntry dataFlowEntry)
			throws EcmaScriptException {
		// A missing source or target process is logged and the data flow is dropped without
		// throwing.
		if (fromProcess != null) {
			if (parentProcess != null) {
				String fromString = "unknown";
				ESValue fromValue = null;
				FieldDefinitionReference fdr = dataFlowEntry.getFromField()
						.getField();
				// A field reference reads the value from the source process's instance variables
				// by index. Without one, the literal parameter assignment is evaluated in the
				// source process. In that case fromString is the literal text, not a field name.
				if (fdr != null) {
					int fieldIndex = fdr.getIndex();
					fromString = fdr.getName();
					fromValue = ((RecordDefinitionPrototype) fromProcess)
							.getInstanceVariableValue(fieldIndex);
				} else {
					ParameterAssignment pa = dataFlowEntry.getFromField()
							.getLiteralValue();
					fromString = pa.getText();
					fromValue = fromProcess.evaluateAssignment(pa);
				}
				// When the process runner handling returns true, the value has already been
				// delivered, and the normal push to the parent is skipped.
				boolean pushToProcRunner = handleProcessRunner(parentProcess,
						fromProcess, dataFlowEntry, fromString);
				if (!pushToProcRunner) {
					String fromNodeName = fromProcess.toString();
					pushDataFlowToProcess(parentProcess, fromNodeName,
							dataFlowEntry, fromString, fromValue);
				}
			} else {
				ShipsLog
						.out
						.asError(
								"KEY",
								"Failed to push dataflow because the parent of ["
										+ fromProcess.getProcessDefinition()
												.getName() + "] was null!");
			}
		} else {
			ShipsLog.out.asError("KEY",
					"Failed to push dataflow because the from process was null!");
		}
	}

	
}

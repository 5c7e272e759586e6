package com.norlabex.pk.nav;

import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.bpd.runtime.BusinessProcess;
import com.norlabex.common.bpd.base.ChildProcess;
import com.norlabex.common.bpd.base.EventDefinition;
import com.norlabex.common.bpd.base.EventSignatureList;
import com.norlabex.common.bpd.base.Join;
import com.norlabex.common.bpd.base.KernelPackage;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.NavigationNode;
import com.norlabex.common.bpd.base.ProcessDefinition;
import com.norlabex.common.bpd.base.ProcessDefinitionReference;
import com.norlabex.common.bpd.base.StartNode;
import com.norlabex.common.bpd.base.Transition;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.security.SecurityViolationException;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IESException;
import com.norlabex.pk.ecmas.common.IEcmascriptEvent;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IEcmascriptProcess;
import com.norlabex.pk.ecmas.common.IEvent;
import com.norlabex.pk.ecmas.common.IGtEvaluatorClient;
import com.norlabex.pk.ecmas.extensions.AsyncProcessingSupport;
import com.norlabex.pk.ecmas.extensions.EventDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.ModificationListener;
import com.norlabex.pk.ecmas.extensions.soap.SoapProcessPrototype;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The process tree node of a child process: it instantiates the process named by its navigation
 * node, runs its entry and exit procedures, passes its results on, and keeps the joins, the
 * sleeping state and the security check of that process instance.
 */
public class ChildReference extends StackBaseReference
		implements ModificationListener, IMetricReference, ProcessTreeExceptionNode, IHaveProcessDefinition
{
	private static final long serialVersionUID = -2846373218412331375L;

	/** Shared empty argument array. */
	private static final ESValue[] noArgs = new ESValue[0];

	/** The session this node runs in. */
	protected IGtEvaluatorClient session;

	/** The address of this node in the tree, built on first use by getChildAddress. */
	protected String childAddress = null;

	/** One JoinReference per Join reached from this process. */
	protected Map joinRefMap;

	/** Guards onExit against running twice for one entry. */
	protected boolean exitMethodFired;

	/** True when the user may not run the child process; it is then never instantiated. */
	protected boolean violatedSecurity = false;

	private IEcmascriptProcess process;

	/** The process of the caller, kept while the node is built. */
	private transient IEcmascriptProcess callingProcess;

	private boolean sleeping = false;

	private final String uniqueID = UUID.randomUUID().toString();

	private String toString = null;

	/**
	 * Only for subclasses that set everything up themselves.
	 */
	public ChildReference() {
	}

	/**
	 * A node for the navigation node with no process yet.
	 */
	public ChildReference(NavigationNode navNode) {
		super(navNode);
	}

	/**
	 * Creates the node of a child process (or verb runner) and instantiates its process.
	 * 
	 * @param navNode
	 *        the ChildProcess or VerbRunner node of the parent's navigation
	 * @param parentProcess
	 *        the process that calls the child, null for the session's first process
	 * @param interpreter
	 *        the session's GtEvaluator
	 */
	public ChildReference(NavigationNode navNode, IEcmascriptProcess parentProcess,
			IEcmascriptInterpreter interpreter) throws EcmaScriptException
	{
		super(navNode);
		session = ((GtEvaluator) interpreter).getKernelSession();
		callingProcess = parentProcess;
		joinRefMap = new HashMap();
		exitMethodFired = false;

		ProcessDefinition childDefinition = getProcessDefinitionFromReference();
		if (childDefinition != null)
		{
			// A process the user may not run is never instantiated.
			violatedSecurity = checkSecurity() && !session.isAuthorised(childDefinition);
			if (violatedSecurity)
			{
				ShipsLog.out.asError("ROLEREQUIRED", navNode.getName(), "Cannot enter process {0}, permission denied");
			}
			else
			{
				IEcmascriptProcess newProcess = instantiateProcess(navNode, parentProcess, interpreter, childDefinition);
				if (newProcess != null)
				{
					newProcess.setChildReference(this);
				}
				setProcess(newProcess);
			}
		}
		callingProcess = null;
	}

	/**
	 * Makes a new instance of the process definition. Its arguments are the session's initial
	 * arguments for the first process, else the parent's assignments, else the parent itself.
	 */
	protected IEcmascriptProcess instantiateProcess(NavigationNode navNode, IEcmascriptProcess parentProcess,
			IEcmascriptInterpreter interpreter, ProcessDefinition definition) throws EcmaScriptException
	{
		ESValue[] parameters = noArgs;
		if (parentProcess == null)
		{
			parameters = session.getInitialArguments();
			// An asynchronous session's first process takes its parent's values by parameter name.
			Map<String, ESValue> fields = session.getInitialArgumentsMap();
			if (fields != null)
			{
				parameters = new ESValue[definition.getParameters().length];
				for (int i = 0; i < parameters.length; i++)
				{
					parameters[i] = fields.get(definition.getParameter(i).getName());
				}
			}
		}
		else
		{
			parameters = parentProcess.evaluateAssignments(null);
			if (parameters == null)
			{
				parameters = new ESValue[1];
				parameters[0] = (ESValue) parentProcess;
			}
		}

		IEcmascriptProcess newProcess = (IEcmascriptProcess) interpreter.newInstance(definition, parameters);

		// The session's initial process, and a process started by a SOAP process, keep their
		// arguments as initial parameters.
		try
		{
			ProcessDefinition initialProcess = BusinessProcess.getBusinessProcess().getInitialProcess(session.getSessionID());
			String initialProcessAddress = Locator.getTypeDefinitionAddress(initialProcess);
			String processAddress = Locator.getTypeDefinitionAddress(definition);
			if ((initialProcessAddress != null && initialProcessAddress.equals(processAddress))
					|| parentProcess instanceof SoapProcessPrototype)
			{
				newProcess.setInitialParameters(parameters);
			}
		}
		catch (Throwable t)
		{
			ShipsLog.out.asError(t);
		}
		return newProcess;
	}

	/**
	 * Finds the process definition a child process node names.
	 * 
	 * @return the definition, or null when the node names none or the name does not resolve to a
	 *         process definition
	 */
	protected ProcessDefinition getProcessDefinitionFromReference()
	{
		ChildProcess childProcess = getChildProcess();
		if (childProcess == null)
		{
			return null;
		}
		return validateProcessDefinition(callingProcess, childProcess.getProcessDefinition());
	}

	/**
	 * Resolves a process definition reference, through the parent process where there is one.
	 * 
	 * @return the definition, or null (logged) when the reference does not name one
	 */
	protected ProcessDefinition validateProcessDefinition(IEcmascriptProcess parentProcess,
			ProcessDefinitionReference reference)
	{
		if (reference == null)
		{
			return null;
		}
		Object definition = null;
		if (parentProcess != null)
		{
			definition = parentProcess.resolveReference(reference);
		}
		if (definition == null)
		{
			definition = reference.getObject();
		}
		if (definition instanceof ProcessDefinition)
		{
			return (ProcessDefinition) definition;
		}
		ShipsLog.out.asError("CR000", reference.getName(), "Child [{0}] does not reference a ProcessDefinition");
		return null;
	}

	/**
	 * @return true when the user's permission to run the child process is checked.
	 */
	protected boolean checkSecurity()
	{
		return true;
	}

	public IEcmascriptProcess getProcess()
	{
		return process;
	}

	public void setProcess(IEcmascriptProcess process)
	{
		this.process = process;
		this.toString = null;
	}

	/**
	 * @return the child process node, or null when the node is of another kind.
	 */
	public ChildProcess getChildProcess()
	{
		return (navNode instanceof ChildProcess) ? (ChildProcess) navNode : null;
	}

	public ProcessDefinition getProcessDefinition()
	{
		if (process != null)
		{
			return process.getProcessDefinition();
		}
		return getProcessDefinitionFromReference();
	}

	public TypeDefinition getScopingType()
	{
		return process != null ? process.getTypeDefinition() : null;
	}

	public IEcmascriptProcess getCurrentProcessPrototype()
	{
		return process;
	}

	@Override
	public void setParent(ProcessTreeNode parent)
	{
		super.setParent(parent);
		// The process's call stack and its "parent" field follow the enclosing process.
		ChildReference parentReference = getParentProcess(true);
		if (process != null && parentReference != null)
		{
			process.setParent(parentReference);
		}
	}

	/**
	 * Built on the first call and cached. With ancestors "Main" and "Order" and this node "Ship",
	 * it gives "Main.Order.Ship".
	 */
	public String getChildAddress()
	{
		if (childAddress == null)
		{
			childAddress = getName();
			ProcessTreeNode currentChildReference = this;
			while (currentChildReference.getParent() != null)
			{
				currentChildReference = currentChildReference.getParent();
				childAddress = currentChildReference.getName() + "." + childAddress;
			}
		}
		return childAddress;
	}

	public String getName()
	{
		return navNode != null ? navNode.getName() : null;
	}

	public String getNodeName()
	{
		return getName();
	}

	/**
	 * @return the address of the child's process definition.
	 */
	public String getProcessName()
	{
		if (violatedSecurity)
		{
			return "Security Constraint violated!";
		}
		ProcessDefinition definition = getProcessDefinition();
		if (definition == null)
		{
			return "<Empty>";
		}
		return Locator.getTypeDefinitionAddress(definition);
	}

	public String getUniqueID()
	{
		return uniqueID;
	}

	/**
	 * @return true when the child process node is marked asynchronous and its process can be sent
	 *         to run apart.
	 */
	public boolean isAsynchronous()
	{
		ChildProcess childProcess = getChildProcess();
		return childProcess != null && childProcess.getAsynchronous() && process instanceof AsyncProcessingSupport;
	}

	public boolean isSleeping()
	{
		return sleeping;
	}

	/**
	 * A sleeping child waits for an asynchronous result and takes no transitions.
	 */
	public void setSleeping(boolean sleeping)
	{
		this.sleeping = sleeping;
	}

	/**
	 * @return true when the process definition is cyclic: reaching it again in history goes back
	 *         to its earlier entry.
	 */
	public boolean isCyclic()
	{
		ProcessDefinition definition = getProcessDefinition();
		return definition != null && definition.getCyclic();
	}

	public void putPropertyInProcess(String name, ESValue value, int hash) throws EcmaScriptException
	{
		if (process != null)
		{
			process.putProperty(name, value, hash);
		}
	}

	@Override
	public void addChild(ProcessTreeNode child)
	{
		// A join already running for this process is not added again.
		if (child instanceof JoinReference && children.contains(child))
		{
			ShipsLog.out.asDebug("CR004", child, this, "Join [{0}] is already running for ChildProcess [{1}]");
			return;
		}

		children.add(child);

		try
		{
			// A child's process becomes a field of this process, under the child's node name.
			if (process != null && child instanceof ChildReference)
			{
				ChildReference cr = (ChildReference) child;
				if (cr.getProcess() != null && cr.getName() != null)
				{
					process.putProperty(cr.getName(), (ESValue) cr.getProcess(), cr.getName().hashCode());
				}
			}
		}
		catch (EcmaScriptException ese)
		{
			ShipsLog.out.asError(ese);
		}
	}

	public Transition[] exitTransitions()
	{
		return ((NavigationNode) navNode).getTransitions();
	}

	public int numberExits()
	{
		return ((NavigationNode) navNode).getNumberTransitions();
	}

	public boolean appearsInHistory()
	{
		ProcessDefinition definition = getProcessDefinition();
		return definition != null && definition.getAppearsInHistory();
	}

	public boolean canAddToHistory()
	{
		return true;
	}

	public boolean waitOnChildren()
	{
		ProcessDefinition definition = getProcessDefinition();
		return definition != null && definition.getWaitOnChildren();
	}

	public boolean waitOnParent()
	{
		ChildProcess childProcess = getChildProcess();
		return childProcess != null && childProcess.getWaitOnParent();
	}

	@Override
	public int getExceptionStrategy()
	{
		return process != null ? process.getExceptionStrategy() : 0;
	}

	@Override
	public boolean isProcessReference()
	{
		return true;
	}

	/**
	 * Runs the onEntry procedure of the process; for a process the user may not run, posts the
	 * SecurityViolation event to the parent process instead.
	 */
	public void enteringTree(boolean enterStartNode) throws SecurityViolationException
	{
		ShipsLog.out.asTrace("CR003", getName(), "Attempting to call onEntry for ChildProcess [{0}]");
		exitMethodFired = false;

		session.getInterpreter().incrementModificationNumber();

		if (!violatedSecurity)
		{
			if (process != null)
			{
				try
				{
					if (isAsynchronous())
					{
						// The process is sent, with what its inward data flows give it, to run
						// apart; this node sleeps until its results wake it.
						setSleeping(true);
						((AsyncProcessingSupport) process).sendAsyncProcessToClient(getUniqueID(), getProcessName());
					}
					else
					{
						process.onEntry();
						// The process runs from its start node, which is scheduled as this node's
						// first child; history navigation re-enters nodes without starting again.
						StartNode startNode = process.getStartNode();
						if (enterStartNode && startNode != null)
						{
							session.scheduleProcess(new StartReference(startNode), true);
						}
					}
				}
				catch (EcmaScriptException ese)
				{
					ShipsLog.out.asError(ese);
				}
			}
			else
			{
				ShipsLog.out.asError("KEY", "The ecmascript process was null for " + getName());
			}
		}
		else
		{
			String processURL = null;
			ProcessDefinition definition = getProcessDefinitionFromReferenceOrNull();
			if (definition != null)
			{
				processURL = Locator.getTypeDefinitionAddress(definition);
			}
			ShipsLog.out.asError("ROLEREQUIRED", processURL, "Cannot enter child process of {0}, permission denied");

			if (fireSecurityViolationEvent(processURL))
			{
				ShipsLog.out.asTrace("KEY", "SecurityViolation event fired!");
			}
			else
			{
				ShipsLog.out.asTrace("KEY", "Unable to fire SecurityViolation Event due to parent being null!");
			}
		}
	}

	private ProcessDefinition getProcessDefinitionFromReferenceOrNull()
	{
		ChildProcess childProcess = getChildProcess();
		if (childProcess == null || childProcess.getProcessDefinition() == null)
		{
			return null;
		}
		Object definition = childProcess.getProcessDefinition().getObject();
		return (definition instanceof ProcessDefinition) ? (ProcessDefinition) definition : null;
	}

	public void exitingTree(IESException exceptionCurrentlyBeingThrown)
	{
		ShipsLog.out.asDebug("CR001", getName(), "Attempting to call onExit for ChildProcess [{0}]");

		if (violatedSecurity)
		{
			return;
		}

		try
		{
			fireOnExitMethod();
		}
		catch (EcmaScriptException ese)
		{
			ShipsLog.out.asError(ese);
		}
	}

	private void fireOnExitMethod() throws EcmaScriptException
	{
		if (!exitMethodFired)
		{
			exitMethodFired = true;
			// An asynchronous process ran its exit procedure where it ran.
			if (process != null && !isAsynchronous())
			{
				session.getInterpreter().incrementModificationNumber();
				process.onExit();

				// The transaction is committed on exit when the process definition asks for it.
				ProcessDefinition definition = process.getProcessDefinition();
				if (definition != null && definition.getTransactionBehaviour() == 1)
				{
					session.commitTransaction(process);
				}
			}
		}
	}

	public void callOnUncaughtExceptionProcedure(IESException exceptionCurrentlyBeingThrown)
	{
		if (process != null)
		{
			try
			{
				process.onUncaughtException(exceptionCurrentlyBeingThrown);
			}
			catch (EcmaScriptException ese)
			{
				ShipsLog.out.asError(ese);
			}
		}
	}

	/**
	 * Passes the results of the child process to the parent process, or to the session when this
	 * is the first process.
	 */
	public void transferResults()
	{
		try
		{
			if (process != null)
			{
				ProcessTreeNode parentNode = getParent();
				if (parentNode == null)
				{
					session.setFinalResults(process.getResults(), process.getResultFields());
				}
				else
				{
					ChildReference parentChild = getParentProcess(true);
					if (parentChild != null && parentChild.getProcess() != null)
					{
						parentChild.getProcess().setResults(null, process.getResults());
					}
				}
			}
		}
		catch (EcmaScriptException ese)
		{
			ShipsLog.out.asError(ese);
		}
	}

	public boolean represents(Object obj)
	{
		return obj == process;
	}

	public boolean canPostEvent(IEcmascriptEvent event)
	{
		boolean canPostEvent = true;
		if (process != null && process.getProcessDefinition() != null)
		{
			EventSignatureList eventSignatureList = process.getProcessDefinition().getEventSignatureList();
			// With no event signature list, every event is accepted.
			if (eventSignatureList != null && !KernelSession.containsEvent(eventSignatureList, event))
			{
				canPostEvent = false;
			}
		}
		return canPostEvent;
	}

	public boolean hasEventCapability(EventDefinition event)
	{
		return true;
	}

	public JoinReference getJoinReference(Join join)
	{
		if (joinRefMap == null)
		{
			joinRefMap = new HashMap();
		}
		JoinReference joinRef = (JoinReference) joinRefMap.get(join);
		if (joinRef == null)
		{
			joinRef = new JoinReference(join);
			joinRefMap.put(join, joinRef);
		}
		return joinRef;
	}

	/**
	 * Removes the JoinReference once it has finished executing.
	 */
	public final void destroyJoinReference(JoinReference joinRef)
	{
		if (joinRefMap != null)
		{
			joinRefMap.remove(joinRef.getJoin());
		}
	}

	@Override
	public void completed()
	{
		if (joinRefMap != null)
		{
			joinRefMap.clear();
		}
		if (process != null)
		{
			process.setChildReference(null);
		}
		super.completed();
	}

	private boolean fireSecurityViolationEvent(String processURL)
	{
		ChildReference parentReference = getParentProcess(true);
		IEcmascriptProcess parentProcess = parentReference != null ? parentReference.getProcess() : null;
		if (parentProcess == null)
		{
			return false;
		}
		IEvent securityViolationEvent = createSecurityViolationEvent(parentProcess, processURL, getChildAddress());
		if (securityViolationEvent == null)
		{
			return false;
		}
		((KernelSession) session).postEventToFront(securityViolationEvent);
		return true;
	}

	private EventDefinitionPrototype createSecurityViolationEvent(IEcmascriptProcess parentProcess,
			String processURL, String processPath)
	{
		KernelPackage eventsPackage = BusinessProcess.getBusinessProcess().getEventsPackage();
		EventDefinition eventDef = (EventDefinition) Locator.getInstance().findInPackage(eventsPackage, "SecurityViolation");
		EventDefinitionPrototype svEvent = null;
		try
		{
			svEvent = (EventDefinitionPrototype) session.getInterpreter().newInstance(eventDef, null);
		}
		catch (EcmaScriptException e)
		{
			ShipsLog.out.asError(e.getMessage());
		}
		if (svEvent != null)
		{
			svEvent.setField("processName", new ESString(processURL));
			svEvent.setField("processPath", new ESString(processPath));
			svEvent.setProcess(parentProcess);
			svEvent.setSource(parentProcess);
			return svEvent;
		}
		ShipsLog.out.asError("Could not find SecurityViolation in list of events");
		return null;
	}

	public void updateModificationNumber(Object modifiedObject)
	{
	}

	public IEcmascriptInterpreter getGtEvaluator()
	{
		return session.getInterpreter();
	}

	public String toString()
	{
		if (toString == null)
		{
			toString = "ChildReference: " + Integer.toHexString(hashCode()) + ":" + getName() + "(" + getProcessName() + ")";
		}
		return toString;
	}
}

/*
 * Represents one workflow node in the execution tree and owns the Ecmascript process created for
 * that node. The constructor resolves the node's workflow definition, builds its arguments from
 * the session or from the parent process, and asks the interpreter for a new process instance.
 * Later, enteringTree and exitingTree run the process's onEntry and onExit hooks, logging metrics
 * around both. Between them, addChild exposes child processes to this process by name, and
 * transferResults passes results to the parent process or to the session. A security flag
 * short-circuits entry and exit, and on entry a SecurityViolation event is posted to the parent
 * process.
 */
package com.norlabex.pk.nav;

import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.bpd.runtime.BusinessProcess;
import com.norlabex.common.bpd.base.EventDefinition;
import com.norlabex.common.bpd.base.EventSignatureList;
import com.norlabex.common.bpd.base.Join;
import com.norlabex.common.bpd.base.KernelPackage;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.ProcessDefinition;
import com.norlabex.common.bpd.base.Result;
import com.norlabex.common.bpd.base.Transition;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.bpd.base.WorkflowNavigationNode;
import com.norlabex.common.bpd.base.WorkflowReference;
import com.norlabex.common.metrics.MetricRuntimeUtilities;
import com.norlabex.common.security.SecurityViolationException;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IESException;
import com.norlabex.pk.ecmas.common.IEcmascriptEvent;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IEcmascriptProcess;
import com.norlabex.pk.ecmas.common.IEvent;
import com.norlabex.pk.ecmas.common.IGtEvaluatorClient;
import com.norlabex.pk.ecmas.extensions.EventDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.ModificationListener;
import com.norlabex.pk.ecmas.extensions.soap.SoapProcessPrototype;
import com.norlabex.pk.ecmas.extensions.workflow.WorkflowPrototype;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Identifies a Workflow node in the Execution Tree
 * 
 */
public class WorkflowChildReference extends StackBaseReference
		implements ModificationListener,
			IMetricReference,
			ProcessTreeExceptionNode
{
	private static final long serialVersionUID = 8133908834090981367L;
	private static final ESValue[] noArgs = new ESValue[0];
	private WorkflowNavigationNode workflowNavigationNode;
	private IEcmascriptProcess process;

	/**
	 * Taken from the interpreter cast to GtEvaluator, so any other interpreter type makes the
	 * constructor throw ClassCastException. Arguments, metrics, transactions and event posting all
	 * go through it.
	 */
	private IGtEvaluatorClient session;
	/**
	 * Guards fireOnExitMethod so onExit runs at most once per entry; enteringTree resets it.
	 */
	boolean exitMethodFired;
	/**
	 * Cached lazily by getChildAddress and never cleared, so the path reflects the ancestors
	 * present at its first call.
	 */
	String childAddress = null;
	
	/**
	 * Create a new Workflow node reference in the Process Tree.
	 * 
	 * @param wnn
	 *            the WorkflowNavigationNode to reference
	 * @param parentProcess
	 * 		  the parent Ecmascript process
	 * @param interpreter
	 *            the owning GtEvaluator
	 * @throws EcmaScriptException 
	 */
	public WorkflowChildReference(WorkflowNavigationNode wnn,
								  IEcmascriptProcess parentProcess,
						 	      IEcmascriptInterpreter interpreter) 
		throws EcmaScriptException
	{
		super(wnn);
		session = ((GtEvaluator)interpreter).getKernelSession();
		violatedSecurity = false;
		if ( !violatedSecurity )
		{
			WorkflowReference workflowReference = wnn.getWorkflowDefinition();
			
			// This local shadows the field and is copied into it below; it stays null if the node
			// has no workflow reference or the referenced object is not a TypeDefinition.
			IEcmascriptProcess process = null;
			if (workflowReference != null)
			{
				TypeDefinition workflow = null;
				try
				{
					// When the referenced object is not a TypeDefinition, the cast fails, the
					// error is logged and workflow stays null, so no process is created.
					workflow = (TypeDefinition)workflowReference.getObject();
				}
				catch (ClassCastException cce)
				{
					ShipsLog.out.asError("CR000", workflowReference.getName(), "Child [{0}] does not reference a ProcessDefinition");
	
				}
				
				if (workflow != null)
				{
					ESValue[] parameters = noArgs;
					// A root node (no parent process) takes the session's initial arguments.
					// Otherwise the parent's assignments are evaluated, and if that yields null
					// the parent process itself becomes the single argument.
					if ( parentProcess == null )
					{
						parameters = session.getInitialArguments();
					}
					else
					{
						parameters = parentProcess.evaluateAssignments(null);
						if ( parameters == null )
						{
							parameters = new ESValue[1];
							parameters[0] = (ESValue)parentProcess;
						}
					}
					process = (IEcmascriptProcess) interpreter.newInstance(workflow, parameters );
					// Links the new process back to this tree node and its parent before any entry
					// hook can run.
					process.setWorkflowChildReference( this, parentProcess );
					
					
					try
					{
						// Assign the initial parameters to the session's initial process or a SOAP-started child
						ProcessDefinition initialProcess = BusinessProcess.getBusinessProcess().getInitialProcess( session.getSessionID() );
						String initialProcessAddress = Locator.getTypeDefinitionAddress( initialProcess );
						String processAddress = Locator.getTypeDefinitionAddress( workflow );
						if ( initialProcessAddress.equals( processAddress ) || parentProcess instanceof SoapProcessPrototype )
						{
							process.setInitialParameters( parameters );
						}
					}
					catch ( Throwable t )
					{
						ShipsLog.out.asError( t );
					}
				}
				// The join cache exists only when the node has a workflow reference; completed()
				// allows for it being null.
				joinRefMap = new HashMap<Join, JoinReference>();
			}

			workflowNavigationNode = wnn;
			this.process = process;
			exitMethodFired = false;
			violatedSecurity = false;
		}
		else
		{
			ShipsLog.out.asError(	"ROLEREQUIRED",
								wnn.getName(),
								"Cannot enter process {0}, permission denied");
			this.process = null;
			workflowNavigationNode = wnn;
			exitMethodFired = false;
			violatedSecurity = true;
		}
	}

	@Override
	public void setParent(ProcessTreeNode parent)
	{
		// The parent must be a ChildReference whenever security is not violated, because the cast
		// is unconditional.
		super.setParent(parent);
		if ( !violatedSecurity )
			getProcess().setParent((ChildReference) parent);
	}

	/**
	 * Builds a dotted path by prefixing each ancestor's name. For example, a root "Main", its
	 * child "Order" and this node "Ship" give "Main.Order.Ship".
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
				childAddress = currentChildReference.getName()
							+ "."
							+ childAddress;
			}
		}
		return childAddress;
	}

	final public IEcmascriptProcess getProcess()
	{
		return process;
	}

	final public WorkflowNavigationNode getWorkflowNavigationNode()
	{
		return workflowNavigationNode;
	}

	/**
	 * Stays -1 until entry metrics are logged, because setTimeIn is called only on that path.
	 */
	private long timestamp = -1L;

	final public void setTimeIn(long timestamp)
	{
		this.timestamp = timestamp;
	}

	final public long getTimeIn()
	{
		return timestamp;
	}

	private boolean _appearsInHistory = false;
	final public boolean appearsInHistory()
	{
		return _appearsInHistory;
	}
	
	@Override
	public void addChild(ProcessTreeNode child)
	{
		// If the join child already exists, then no need to process further
		if (child instanceof JoinReference && children.contains(child))
		{
			ShipsLog.out.asDebug(	"CR004",
									child,
									this,
									"Join [{0}] is already running for ChildProcess [{1}]");
			return;
		}

		// A join child goes in only if it is not already present, as judged by equals; any other
		// child is added unconditionally.
		children.add(child);

		try
		{
			if (process != null && child instanceof WorkflowChildReference)
			{
				WorkflowChildReference cr = (WorkflowChildReference) child;
				if (cr.getProcess() != null)
				{
					// Makes the child's process visible inside this process as a property named
					// after the child node, keyed with its name hash.
					process.putProperty(	cr.getName(),
										(ESValue) cr.getProcess(),
										cr.getNameHash());
				}
			}
		}
		catch (EcmaScriptException ese)
		{
			ShipsLog.out.asError(ese);
		}
	}

	public ProcessTreeNode removeChild(ProcessTreeNode child)
	{
		return null;
	}

	final public int getNumberOfChildren()
	{
		return children.size();
	}

	final public Transition[] exitTransitions()
	{
		return workflowNavigationNode.getTransitions();
	}

	final public int numberExits()
	{
		return workflowNavigationNode.getNumberTransitions();
	}

	final public String getName()
	{
		return workflowNavigationNode.getName();
	}

	/**
	 * Supplies the precomputed hash that putProperty uses alongside the property name.
	 */
	final private int getNameHash()
	{
		return workflowNavigationNode.getNameHash();
	}

	public String getProcessName()
	{
		if ( !violatedSecurity )
		{
			// Reports the workflow's type-definition address, or "<Empty>" when the reference
			// resolves to null.
			TypeDefinition wf = (TypeDefinition) workflowNavigationNode.getWorkflowDefinition().getObject();
			String processName = null;
			if (wf != null)
				processName = Locator.getTypeDefinitionAddress(wf);
			else
				processName = "<Empty>";
			return processName;
		}
		return "Security Constraint violated!";
	}

	public String toString()
	{
		String childName = Integer.toHexString(hashCode()) + ":";
		if (workflowNavigationNode != null)
			childName +=  workflowNavigationNode.getName();
		return "ChildReference: " + childName + "(" + getProcessName() + ")";
	}

	/**
	 * Two references are equal only when they share the same navigation node instance and the same
	 * parent instance. hashCode uses the node alone, so equal objects always hash alike.
	 */
	public boolean equals(Object obj)
	{
		if (obj instanceof WorkflowChildReference)
		{
			WorkflowChildReference child = (WorkflowChildReference) obj;
			return child.getWorkflowNavigationNode() == workflowNavigationNode
					&& child.parent == parent;
		}
		return false;
	}
	
	public int hashCode()
	{
		return workflowNavigationNode != null
				? workflowNavigationNode.hashCode()
				: 0;
	}

	/**
	 * Clears the join cache and detaches the process from this reference before the base class
	 * finishes completion.
	 */
	public void completed()
	{
		if ( joinRefMap != null ) joinRefMap.clear();
		if ( process != null ) process.setChildReference( null );
		super.completed();
	}

    /**
     * A root node hands its results and result fields to the session as final results. A node
     * whose parent is a ChildReference pushes its results into the parent's process with a null
     * Result array. Parents of any other type receive nothing.
     */
    public void transferResults()
	{
		try
		{
			IEcmascriptProcess process = getProcess();
			if ( process != null )
			{
				ESValue[] args = process.getResults();
				ProcessTreeNode parent = getParent();
				if ( parent == null )
					session.setFinalResults( args, process.getResultFields() );
				if ( parent != null)
				{
					if ( parent instanceof ChildReference )
					{
						process = ((ChildReference)parent).getProcess();
						process.setResults( (Result[])null, args );
					}
				}
				else
					session.setFinalResults( args, process.getResultFields() );
			}
		}
		catch (EcmaScriptException ese)
		{
			ShipsLog.out.asError(ese);
		}
	}
	
	final public boolean canAddToHistory(){ return true; }
	
	/**
	 * Turns a dotted name into an XML path, for example "a.b.Flow" into "a/b/Flow.xml".
	 */
	public String convert( String original )
	{
		return original.replace('.', '/').concat(".xml");
	}

	/**
	 * Fires the onEntry of the Ecmascript process. The process is
	 * only entered if entry is allowed
	 * 
	 * @throws SecurityViolationException
	 */
	public void enteringTree(boolean enterStartNode) throws SecurityViolationException
	{
		ShipsLog.out.asTrace(	"CR003",
							getName(),
							"Attempting to call onEntry for Workflow [{0}]");
		// Reset so that onExit can fire again after a re-entry.
		exitMethodFired = false;
		String processURL = "";

		// Bumps the interpreter's modification number before the entry hook runs.
		session.getInterpreter().incrementModificationNumber();

		IEcmascriptProcess process = getProcess();
		if ( !violatedSecurity )
		{

			if (process != null)
			{
				// Determine the URL for the Workflow
				processURL = Locator.getTypeDefinitionAddress( process.getTypeDefinition() );
				if (session.metricLoggingEnabledAndInstantiated())
				{
                    String processDefinitionAddress = process.getProcessDefinitionAddress();

					// Check if process metrics are to logged
					String instanceName = getNodeName();
					// Qualifies the metric instance name with the parent's logical URL. For
					// example, a parent URL "orders.Main" and node "Ship" give "orders.Main.Ship".
					if ( getParentNodeProcessDefinition() != null )
					{
						instanceName = getParentNodeProcessDefinition().getLogicalUrl()
								+ "."
								+ getNodeName();
	            	}
					
					if (MetricRuntimeUtilities.shouldLog(	"WorkflowMetricProvider",
														instanceName,
														processDefinitionAddress))
					{
						// The entry time is recorded only when metrics for this instance are
						// logged; exit later measures duration from it.
						setTimeIn(System.currentTimeMillis());

						List metricsToLog = MetricRuntimeUtilities.getWorkflowMetrics(processDefinitionAddress);
						List metricFlags = MetricRuntimeUtilities.getMetricFlags(	processDefinitionAddress,
																					instanceName );
						session.getMetricProvider().
									   logNavigationNodeIn(	getTimeIn(),
														getChildAddress(),
														session.getSessionID(),
														getName(),
														getProcessName(),
														session.getUsername(),
														process.getMetrics(metricsToLog),
														metricFlags);
					}
	            }

				try
				{
					// Script errors from onEntry are logged and not propagated to the navigator.
					process.onEntry();
				}
				catch (EcmaScriptException ese)
				{
					ShipsLog.out.asError(ese);
				}
			}
			else
			{
				ShipsLog.out.asError("KEY", "The ecmascript process was null for " + workflowNavigationNode.getName());
			}
		}
		else
		{
			processURL = Locator.getTypeDefinitionAddress( workflowNavigationNode.getWorkflowDefinition().getTypeDefinition() );

			ShipsLog.out.asError(	"ROLEREQUIRED",
								processURL,
								"Cannot enter child process of {0}, permission denied");

			// The event can be posted only when the parent is a workflow node with a process;
			// otherwise only a trace is written.
			if ( fireSecurityViolationEvent(processURL) )
			{
				ShipsLog.out.asTrace("KEY", "SecurityViolation event fired!" );
			}
			else
			{
				ShipsLog.out.asTrace("KEY", "Unable to fire SecurityViolation Event due to parent being null!");
			}
		}
	}

	public void exitingTree(IESException exceptionCurrentlyBeingThrown)
	{
		ShipsLog.out.asDebug("CR001", getName(), "Attempting to call onExit for ChildProcess [{0}]");

		// A node whose security check was violated never entered its process, so exit does
		// nothing.
		if ( violatedSecurity )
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
		if ( !exitMethodFired )
		{
			// The flag is set before onExit runs, so a throwing onExit is not retried by a later
			// exit.
			exitMethodFired = true;
			
			IEcmascriptProcess process = getProcess();
			if (process != null)
			{
				session.getInterpreter().incrementModificationNumber();
				process.onExit();
	
				// Auto-commit the transaction on exit when the process definition asks for it
				if ( !(process instanceof WorkflowPrototype ))
				{
					// Only processes that are not WorkflowPrototype instances, and whose
					// definition has transaction behaviour 1, commit on exit.
					if ( process.getProcessDefinition().getTransactionBehaviour() == 1 )
					{
						session.commitTransaction(process);
					}
				}
	
				// Log process metrics
				if (session.metricLoggingEnabledAndInstantiated())
				{
					String processDefinitionAddress = process.getProcessDefinitionAddress();
					
					// Check if process metrics are to logged
					String instanceName = getNodeName();
					if ( getParentNodeProcessDefinition() != null )
					{
						instanceName = getParentNodeProcessDefinition().getLogicalUrl()
								+ "."
								+ getNodeName();
	            	}
					
					if (MetricRuntimeUtilities.shouldLog(	"WorkflowMetricProvider",
														instanceName,
														processDefinitionAddress))
					{
						List metrics = process.getMetrics(MetricRuntimeUtilities.getWorkflowMetrics(processDefinitionAddress));
						List metricFlags = MetricRuntimeUtilities.getMetricFlags(	processDefinitionAddress,
																					instanceName );
                        long timestamp = System.currentTimeMillis();
                        // The duration is measured from the entry timestamp. If entry logging did
                        // not run, getTimeIn is -1 or a value from an earlier entry.
                        long duration = timestamp - getTimeIn();
						session.getMetricProvider().
									   logNavigationNodeOut(timestamp,
															session.getSessionID(),
															getChildAddress(),
															getNodeName(),
															getProcessName(),
															session.getUsername(),
                                                        	duration,
															metrics,
															metricFlags);
					}
	            }
			}
		}
	}

	public boolean represents(Object obj)
	{
		// Matches by identity against the owned process, not by equals.
		return obj == getProcess();
	}

    public boolean canPostEvent(IEcmascriptEvent event)
    {
			// Events are allowed unless the process declares an event signature list that lacks
			// the event; a null process or a null list accepts everything.
			boolean canPostEvent = true;
			IEcmascriptProcess process = getProcess();
			if (process != null)
      {
				EventSignatureList eventSignatureList =	process.getProcessDefinition().getEventSignatureList();
				if ( eventSignatureList != null )
	      {
	        if ( !KernelSession.containsEvent(eventSignatureList, event ))
	        {
	        	canPostEvent = false;
	        }
	      }
      }
			return canPostEvent;
    }


    public boolean hasEventCapability(EventDefinition event)
    {
			return true;
    }
    
    // The HashMap hold all Joins for this WorkflowNavigationNode
    protected Map joinRefMap;
    public JoinReference getJoinReference(Join join)
    {
    	// Creates one JoinReference per Join on first request and returns that same instance until
    	// it is destroyed or the node completes.
    	JoinReference joinRef = (JoinReference)joinRefMap.get(join);
    	if(joinRef == null)
    	{
    		joinRef = new JoinReference(join);
    		joinRefMap.put(join,joinRef);
    	}
    		
    	return joinRef;
    }
    
    /**
     * Removes the JoinReference once it has finished executing.
     */
    public final void destroyJoinReference(JoinReference joinRef)
    {
    	// Removes by the join key, so a later getJoinReference for the same join builds a fresh
    	// reference.
    	joinRefMap.remove(joinRef.getJoin());
    }
    
    // Security violations
    boolean violatedSecurity = false;
    private boolean fireSecurityViolationEvent( String parentProcessURL )
    {
    	// Only a WorkflowChildReference parent yields a process, so other parent types make the
    	// event impossible.
    	IEcmascriptProcess parentProcess = getParentProcess();
    	if ( parentProcess == null )
    	{
    		return false;
    	}
    	IEvent securityViolationEvent = createSecurityViolationEvent( parentProcess, parentProcessURL, getChildAddress() );
    	((KernelSession)session).postEventToFront( securityViolationEvent );
    	return true;
    }
    
    private IEcmascriptProcess getParentProcess()
    {
    	IEcmascriptProcess parentProcess = null;
    	if ( parent instanceof WorkflowChildReference )
    	{
    		WorkflowChildReference pChildReference = (WorkflowChildReference)parent;
    		parentProcess = pChildReference.getProcess();
    	}
    	return parentProcess;
    }
    
    private EventDefinitionPrototype createSecurityViolationEvent( IEcmascriptProcess parentProcess,
    															   String processURL,
    															   String processPath )
    {
    	KernelPackage eventsPackage = BusinessProcess.getBusinessProcess().getEventsPackage();
   		// The event type is looked up by the name "SecurityViolation" in the business process's
   		// events package.
   		EventDefinition eventDef = (EventDefinition)Locator.getInstance().findInPackage(eventsPackage, "SecurityViolation");
   		EventDefinitionPrototype svEvent = null;
		try {
			// An instantiation failure is logged by message only, leaving svEvent null and falling
			// through to the error below.
			svEvent = (EventDefinitionPrototype)session.getInterpreter().newInstance( eventDef, null );
		} catch (EcmaScriptException e) {
			ShipsLog.out.asError(e.getMessage());
		}
    	if ( svEvent != null )
    	{
    		// The event carries the workflow's address and this node's dotted tree path, and
    		// targets the parent process as both process and source.
    		svEvent.setField("processName", new ESString(processURL));
    		svEvent.setField("processPath", new ESString(processPath));
    		svEvent.setProcess(parentProcess);
			svEvent.setSource( parentProcess );
			return svEvent;    	
    	}
    	
    	ShipsLog.out.asError("Could not find SecurityViolation in list of events");
    	return null;
    }

	public void updateModificationNumber(Object modifiedObject)
	{
		// We don't want to do anything here
		return;
	}
	
	
	/* (non-Javadoc)
	 * @see com.norlabex.pk.nav.ProcessTreeExceptionNode#getGtEvaluator()
	 */
	final public IEcmascriptInterpreter getGtEvaluator() {
		return session.getInterpreter();
	}

	public boolean waitOnChildren() {
		// Workflow nodes neither wait for their children nor for their parent to finish.
		return false;
	}

	public boolean waitOnParent() {
		return false;
	}

	public String getNodeName() {
		return getName();
	}
	
	public TypeDefinition getScopingType() {
		// The scope for exception handling is the process's type definition, or null when no
		// process was created.
		return process != null ? process.getTypeDefinition() : null;
	}

	public IEcmascriptProcess getCurrentProcessPrototype() {
		return process;
	}
}

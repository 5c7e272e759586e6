/*
 * Describes one business process: its transitions, start node, event handlers, subscriptions,
 * exception handlers and entry and exit procedures, plus flags and references for form, style,
 * security and platform configuration. Event handlers and transitions grow through add methods
 * that copy into an array one slot longer. getEventHandlers and getSubscriptions turn a null array
 * into an empty one, and getTopicScope creates its value on first call. The other array getters
 * may return null, so callers of those must use the getNumber methods or check for null.
 * initialise hands the whole definition to a ProcessDefinitionInitialiser.
 */
package com.norlabex.common.bpd.base;

import com.norlabex.common.bpd.base.initialise.InitialisationException;
import com.norlabex.common.bpd.base.initialise.ProcessDefinitionInitialiser;
import org.w3c.dom.Node;

/**
 * Definition element <code>ProcessDefinition</code> of the business process model.
 */
public class ProcessDefinition extends BaseProcess
{
	/**
	 * Each constant is the String.hashCode of the quoted name, computed once at class load; equal
	 * strings always give the same hash.
	 */
	public static final int esCFpermissionsHash = "permissions".hashCode();
	public static final int esIFeventHash = "event".hashCode();
	public static final int esIFparentHash = "parent".hashCode();
	public static final int esIFpropagatingEventHash = "propagatingEvent".hashCode();
	public static final int esIMaddEventProcessorHash = "addEventProcessor".hashCode();
	public static final int esIMcallingProcessHash = "callingProcess".hashCode();
	public static final int esIMcommitTransactionHash = "commitTransaction".hashCode();
	public static final int esIMcurrentPathHash = "currentPath".hashCode();
	public static final int esIMgetChildNameHash = "getChildName".hashCode();
	public static final int esIMgetConfigurationHash = "getConfiguration".hashCode();
	public static final int esIMgetTransactionStatusHash = "getTransactionStatus".hashCode();
	public static final int esIMpostEventHash = "postEvent".hashCode();
	public static final int esIMpostExceptionEventHash = "postExceptionEvent".hashCode();
	public static final int esIMpublishEventHash = "publishEvent".hashCode();
	public static final int esIMrollbackTransactionHash = "rollbackTransaction".hashCode();
	public static final int esIMstartTransactionHash = "startTransaction".hashCode();

	private boolean appearsInHistory;
	private boolean cyclic;
	private DataFlow[] dataFlows;
	private String description;
	private DummyDataSetReference dummyDataSetRef;
	private EventProcedure[] eventHandlers;
	private EventSignatureList eventSignatureList;
	private ExceptionHandler[] exceptionHandlers;
	private FormReference formReference;
	private boolean isClientProcess;
	private OnEntryProcedure onEntryProcedure;
	private OnExitProcedure onExitProcedure;
	private OnUncaughtExceptionProcedure onUncaughtExceptionProcedure;
	private GTPermissionEnumeration permissions;
	private boolean pointOfNoReturn;
	private SecurityConstraint securityConstraint;
	private StartNode startNode;
	private StyleObjectReference styleObjectRef;
	private TopicSubscription[] subscriptions;
	private TopicScope topicScope;
	private int transactionBehaviour;
	private Transition[] transitions;
	private UmbrellaTopicSubscription[] umbrellaTopicSubscriptions;
	private boolean waitOnChildren;
	private WebPlatformConfigurationDefinitionReference webPlatformConfigurationDefinitionRef;
	private Whenever[] whenevers;

	public ProcessDefinition()
	{
	}

	/**
	 * Builds this definition from its element.
	 */
	public ProcessDefinition(Node node, Converter converter)
	{
		// Reading the element is left wholly to the superclass constructor; no field of this class
		// is set here.
		super(node, converter);
	}

	public void addEventHandler(EventProcedure value)
	{
		// Copy-and-append: a process with two handlers ends with a fresh array of three, the new
		// handler at index 2. An array earlier passed to setEventHandlers is then no longer the
		// one stored.
		EventProcedure[] grown = new EventProcedure[eventHandlers == null ? 1 : eventHandlers.length + 1];
		if (eventHandlers != null)
		{
			System.arraycopy(eventHandlers, 0, grown, 0, eventHandlers.length);
		}
		grown[grown.length - 1] = value;
		eventHandlers = grown;
	}

	public void addTransition(Transition value)
	{
		// Same growth as event handlers: two addTransition calls on a fresh process leave
		// getNumberTransitions at 2, and getTransition(1) returns the second one added.
		Transition[] grown = new Transition[transitions == null ? 1 : transitions.length + 1];
		if (transitions != null)
		{
			System.arraycopy(transitions, 0, grown, 0, transitions.length);
		}
		grown[grown.length - 1] = value;
		transitions = grown;
	}

	public boolean getAppearsInHistory()
	{
		return appearsInHistory;
	}

	public boolean getCyclic()
	{
		return cyclic;
	}

	public DataFlow[] getDataFlows()
	{
		return dataFlows;
	}

	public String getDescription()
	{
		return description;
	}

	public DummyDataSetReference getDummyDataSetRef()
	{
		return dummyDataSetRef;
	}

	public EventProcedure getEventHandler(int index)
	{
		// Unlike getEventHandlers, this reads the field directly and throws NullPointerException
		// when no handler was ever added.
		return eventHandlers[index];
	}

	public EventProcedure[] getEventHandlers()
	{
		// callers loop over the handlers without a null check: a process with none has an empty array
		return eventHandlers == null ? new EventProcedure[0] : eventHandlers;
	}

	public EventSignatureList getEventSignatureList()
	{
		return eventSignatureList;
	}

	public ExceptionHandler[] getExceptionHandlers()
	{
		return exceptionHandlers;
	}

	public FormReference getFormReference()
	{
		return formReference;
	}

	public boolean getIsClientProcess()
	{
		return isClientProcess;
	}

	public int getNumberEventHandlers()
	{
		return eventHandlers == null ? 0 : eventHandlers.length;
	}

	public int getNumberTransitions()
	{
		return transitions == null ? 0 : transitions.length;
	}

	public int getNumberWhenevers()
	{
		return whenevers == null ? 0 : whenevers.length;
	}

	public OnEntryProcedure getOnEntryProcedure()
	{
		return onEntryProcedure;
	}

	public OnExitProcedure getOnExitProcedure()
	{
		return onExitProcedure;
	}

	public OnUncaughtExceptionProcedure getOnUncaughtExceptionProcedure()
	{
		return onUncaughtExceptionProcedure;
	}

	public GTPermissionEnumeration getPermissions()
	{
		return permissions;
	}

	public boolean getPointOfNoReturn()
	{
		return pointOfNoReturn;
	}

	public SecurityConstraint getSecurityConstraint()
	{
		return securityConstraint;
	}

	public StartNode getStartNode()
	{
		return startNode;
	}

	public StyleObjectReference getStyleObjectRef()
	{
		return styleObjectRef;
	}

	public TopicSubscription[] getSubscriptions()
	{
		// a process that declares no subscription has none, as its callers expect of every process
		return subscriptions == null ? new TopicSubscription[0] : subscriptions;
	}

	/**
	 * @return the topic scope settings; a process whose element names none has the default ones
	 */
	public TopicScope getTopicScope()
	{
		// The new TopicScope is kept in the field, so every later call returns the same object and
		// changes made to it persist.
		if (topicScope == null)
		{
			topicScope = new TopicScope();
		}
		return topicScope;
	}

	public int getTransactionBehaviour()
	{
		return transactionBehaviour;
	}

	public Transition getTransition(int index)
	{
		return transitions[index];
	}

	public Transition[] getTransitions()
	{
		// May return null for a process without transitions, unlike getEventHandlers; loops should
		// use getNumberTransitions.
		return transitions;
	}

	public UmbrellaTopicSubscription[] getUmbrellaTopicSubscriptions()
	{
		return umbrellaTopicSubscriptions;
	}

	public boolean getWaitOnChildren()
	{
		return waitOnChildren;
	}

	public WebPlatformConfigurationDefinitionReference getWebPlatformConfigurationDefinitionRef()
	{
		return webPlatformConfigurationDefinitionRef;
	}

	public Whenever getWhenever(int index)
	{
		return whenevers[index];
	}

	public Whenever[] getWhenevers()
	{
		// May return null; getNumberWhenevers gives 0 in that case.
		return whenevers;
	}

	/**
	 * Makes the definition ready for use after it was read or changed, with the initialiser of its
	 * kind.
	 * @throws InitialisationException when something it names cannot be found
	 */
	public void initialise() throws InitialisationException
	{
		// A fresh initialiser is built on every call, so no state is carried between
		// initialisations.
		new ProcessDefinitionInitialiser().initialise(this);
	}

	public void setEventHandlers(EventProcedure[] value)
	{
		// Stores the caller's array itself; passing null makes getEventHandlers return an empty
		// array again.
		this.eventHandlers = value;
	}

	public void setFormReference(FormReference value)
	{
		this.formReference = value;
	}

	public void setStartNode(StartNode value)
	{
		this.startNode = value;
	}

	public void setStyleObjectRef(StyleObjectReference value)
	{
		this.styleObjectRef = value;
	}
}

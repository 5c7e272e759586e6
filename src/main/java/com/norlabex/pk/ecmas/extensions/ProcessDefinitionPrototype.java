package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.bpd.runtime.BusinessProcess;
import com.norlabex.bpd.runtime.IncrementalLoader;
import com.norlabex.common.bpd.base.Bind;
import com.norlabex.common.bpd.base.ChildProcess;
import com.norlabex.common.bpd.base.Combo;
import com.norlabex.common.bpd.base.ComboBind;
import com.norlabex.common.bpd.base.DataFlow;
import com.norlabex.common.bpd.base.DataFlowEntry;
import com.norlabex.common.bpd.base.DummyDataSetReference;
import com.norlabex.common.bpd.base.EventDefinition;
import com.norlabex.common.bpd.base.EventProcedure;
import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.FieldDefinitionReference;
import com.norlabex.common.bpd.base.Form;
import com.norlabex.common.bpd.base.FormField;
import com.norlabex.common.bpd.base.FormItem;
import com.norlabex.common.bpd.base.KernelPackage;
import com.norlabex.common.bpd.base.ListComponent;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.NavigationNode;
import com.norlabex.common.bpd.base.OnEntryProcedure;
import com.norlabex.common.bpd.base.OnExitProcedure;
import com.norlabex.common.bpd.base.OnUncaughtExceptionProcedure;
import com.norlabex.common.bpd.base.PackageEntry;
import com.norlabex.common.bpd.base.Parameter;
import com.norlabex.common.bpd.base.ParameterAssignment;
import com.norlabex.common.bpd.base.PlatformConfigurationDefinition;
import com.norlabex.common.bpd.base.ProcessDefinition;
import com.norlabex.common.bpd.base.ProcessDefinitionReference;
import com.norlabex.common.bpd.base.RecordDefinition;
import com.norlabex.common.bpd.base.RemoteTopic;
import com.norlabex.common.bpd.base.Result;
import com.norlabex.common.bpd.base.StartNode;
import com.norlabex.common.bpd.base.StyleObjectReference;
import com.norlabex.common.bpd.base.Topic;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.bpd.base.UseCase;
import com.norlabex.common.bpd.base.UseCaseReference;
import com.norlabex.common.bpd.base.WebPlatformConfigurationDefinition;
import com.norlabex.common.bpd.base.WebPlatformConfigurationDefinitionReference;
import com.norlabex.common.bpd.base.Workflow;
import com.norlabex.common.bpd.base.WorkflowReference;
import com.norlabex.common.bpd.base.initialise.InitialisationException;
import com.norlabex.common.channel.dialogue.FormDialogueInfo;
import com.norlabex.common.channel.dialogue.FormHolderComponentDialogueInfo;
import com.norlabex.common.channel.dialogue.ListItemMap;
import com.norlabex.common.channel.dialogue.ThreadIdentifier;
import com.norlabex.common.client.grasp.ClientCommunicationException;
import com.norlabex.common.metrics.MetricData;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.bpd.grasp.GraspWhenevers;
import com.norlabex.pk.ecmas.common.GTXException;
import com.norlabex.pk.ecmas.common.IClient;
import com.norlabex.pk.ecmas.common.IClientInterfaceEvent;
import com.norlabex.pk.ecmas.common.IESException;
import com.norlabex.pk.ecmas.common.IEcmascriptEvent;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IEcmascriptProcess;
import com.norlabex.pk.ecmas.common.IEcmascriptType;
import com.norlabex.pk.ecmas.common.IEvent;
import com.norlabex.pk.ecmas.common.IEventTranslator;
import com.norlabex.pk.ecmas.common.IFormHolder;
import com.norlabex.pk.ecmas.common.IGtEvaluatorClient;
import com.norlabex.pk.ecmas.common.NavigationRequestInterrupt;
import com.norlabex.pk.ecmas.extensions.client.DummyDataSetPrototype;
import com.norlabex.pk.ecmas.extensions.client.PlatformConfigurationDefinitionConstructor;
import com.norlabex.pk.ecmas.extensions.client.PlatformConfigurationDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.client.StyleObjectPrototype;
import com.norlabex.pk.ecmas.extensions.client.WebPlatformConfigurationDefinitionConstructor;
import com.norlabex.pk.ecmas.extensions.client.WebPlatformConfigurationDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.dialogue.ListItemMapBuilder;
import com.norlabex.pk.ecmas.extensions.dialogue.ViewDefinitionsWrapper;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;
import com.norlabex.pk.nav.ChildReference;
import com.norlabex.pk.nav.ESValueDecoderWrapper;
import com.norlabex.pk.nav.ExecutableReference;
import com.norlabex.pk.nav.InternalPublishEvent;
import com.norlabex.pk.nav.KernelProperties;
import com.norlabex.pk.nav.ProcessTreeNode;
import com.norlabex.pk.nav.StackBaseReference;
import com.norlabex.pk.nav.TopicScopeResolver;
import com.norlabex.pk.nav.UseCaseChildReference;
import com.norlabex.pk.nav.WorkflowChildReference;
import com.norlabex.systemProperties.SystemProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

public class ProcessDefinitionPrototype extends EcmascriptProcess implements IEventTranslator, IPushableOnClient, AsyncProcessingSupport {
    private static final long serialVersionUID = 7968910603056227695L;
    /**
     * The value is read once, at class load, into maxCallStackDepth.
     */
    private static final String MAX_CALL_STACK_DEPTH = "kernel.processstack.maxcallstackdepth";

    private ESValue[] constructorArguments;
    protected ChildReference childReference;
    protected WorkflowChildReference workflowChildReference;
    protected UseCaseChildReference useCaseChildReference;
    /** The references above this process; the top process, which setParent never reaches, has none. */
    private List eventProcesses = new LinkedList();

    private ESValue propagatingEvent;
    //our wheneverobjects, 1 per whenever in this process
    WheneverObject[] wheneverObjects;

    //the GraspWhenever object from our extension definition
    //holds our whenever id's and converts them to ints for faster lookup
    GraspWhenevers graspWhenevers = null;

    //our platform configuration
    protected PlatformConfigurationDefinitionPrototype platformConfiguration = null;

    //our style object
    protected StyleObjectPrototype styleObject = null;

    //our Dummy Data set.
    protected DummyDataSetPrototype dummyDataSet = null;

    //The values associated with each dataFlowEntry, keyed by entry.
    protected Map dataFlowEntriesMap;

    //Event processing scope
    private final List m_eventProcessors = new ArrayList();

   /**
     * Holds the prototype for the compound topic scope.
     */
    private TopicScopePrototype topicScopePrototype;

    //Max call stack depth allows for infinitely recursive process detection
    protected static long maxCallStackDepth =
        SystemProperties.getValueAsLong(MAX_CALL_STACK_DEPTH);

    /**
     * When set, this replaces the definition's start node for this instance only.
     */
    private StartNode perInstanceStartNode;

    protected static final String EXCEPTION = "exception";

	/**
     * Constructor.
	 *
	 * @param p_constructor
	 *            Ecmascript parent of this Prototype object.
	 * @param p_prototype
	 *            The eventual prototype of this Prototype object.
	 * @param p_evaluator
	 *            The evaluator.
	 * @exception EcmaScriptException
     */
	public ProcessDefinitionPrototype(ProcessDefinitionConstructor p_constructor, ESObject p_prototype, Evaluator p_evaluator) throws EcmaScriptException {
        super(p_constructor, p_prototype, p_evaluator);
    }

	/**
     * Constructor
	 *
	 * @param p_constructor
	 *            Ecmascript parent of this Prototype object.
	 * @param p_prototype
	 *            The eventual prototype of this Prototype object.
	 * @param p_evaluator
	 *            The evaluator.
	 * @param p_args
	 * @exception EcmaScriptException
     */
    public ProcessDefinitionPrototype(ProcessDefinitionConstructor p_constructor, ESObject p_prototype, Evaluator p_evaluator, ESValue[] p_args) throws EcmaScriptException {
        super(p_constructor, p_prototype, p_evaluator, p_args);

        // One slot per whenever, filled lazily by getWheneverObject. A slot's position equals the
        // whenever's index in the process definition.
        wheneverObjects = new WheneverObject[getProcessDefinition().getNumberWhenevers()];
	}

    /**
     * Constructor.
     *
     * @param prototype
     * @param evaluator
     */
	public ProcessDefinitionPrototype(ESObject prototype, Evaluator evaluator) {
        super(prototype, evaluator);
	}

    /**
     * Constructor.
     */
    public ProcessDefinitionPrototype(Evaluator evaluator) {
        super(evaluator);
    }

    public ProcessDefinitionPrototype() {

    }

    @Override
 	public void putProperty(String pname, ESValue value, int hash) throws EcmaScriptException {
        // "parent" is written only through setParentProcess, which goes to super.putProperty
        // directly. From here, an attempt to set it is logged and ignored. The hash is compared
        // before the string to filter cheaply.
        if (hash == ProcessDefinition.esIFparentHash && pname.equals("parent")) {
            ShipsLog.out.asError("Cannot set a ProcessDefinition's parent field");
		} else {
            // Check read only
            if (super.checkInstanceAttributeIsReadOnly(pname)) {
                //allow set to fail - do not raise exception

                // NB avoid mistaking this for the Javascript warning messages
                ShipsLog.out.asWarning("Attempt to assign value to read-only field has been blocked");
                return;
            }


            super.putProperty(pname, value, hash);
        }
	}

    @Override
    public void initializeProperty(String pname, ESValue value, int hash)
            throws EcmaScriptException {
        // Unlike putProperty, this skips the read-only check because it calls super.putProperty.
        // pullDataFlowEntry relies on this to assign read-only target fields.
        if (hash == ProcessDefinition.esIFparentHash && pname.equals("parent")) {
            ShipsLog.out.asError("Cannot set a ProcessDefinition's parent field");
        } else {
            super.putProperty(pname, value, hash);
        }
    }

    @Override
    protected AbstractProperty findInstanceProperty(String p_propertyName, int p_hash) throws EcmaScriptException
    {
        AbstractProperty retval = null;

        ProcessDefinition pd = getProcessDefinition();
        if (pd != null)
        {
            // A whenever name shadows every other instance property of the same name. The loop
            // does not break, so if names repeat, the last matching whenever is used.
            for (int i = 0; i < pd.getNumberWhenevers(); i++)
            {
                if (pd.getWhenever(i).getNameHash() == p_hash && pd.getWhenever(i).getName().equals(p_propertyName))
                {
                    //make sure we have a wheneverobject instance associated
                    //with this whenever
                    //
                    //i is an index into the proto so we know that this array
                    //is the right length
                    final WheneverObject wheneverObject = getWheneverObject(i);
                    //
                    retval = new ReadOnlyProperty(p_propertyName)
                    {
                        public ESValue getValue() throws EcmaScriptException
                        {
                            return wheneverObject;
                        }
                    };
                }
            }
        }

        //if it is not a whenever, check for the event, propagatingEvent or exception property

        if (retval == null) {

            // Yields null whenever the evaluator's current event is not an ESValue.
            if (p_hash == ProcessDefinition.esIFeventHash && p_propertyName.equals("event")) {
            retval = new ReadOnlyNullCheckedProperty(p_propertyName) {
                public ESValue getUncheckedValue() throws EcmaScriptException {
                    if (getGtEvaluator().getCurrentEvent() instanceof ESValue)
                        return (ESValue) getGtEvaluator().getCurrentEvent();
                    else
                        return null;
                }
            };
            } else if (p_hash == ProcessDefinition.esIFpropagatingEventHash &&
                p_propertyName.equals("propagatingEvent")) {
                retval = new ReadOnlyNullCheckedProperty(p_propertyName) {
                    public ESValue getUncheckedValue() throws EcmaScriptException {
                        return propagatingEvent;
                    }
                };
            } else if (p_propertyName.equals(EXCEPTION)) {
            retval = new ReadOnlyNullCheckedProperty(p_propertyName) {
                public ESValue getUncheckedValue() throws EcmaScriptException {
                    if (getGtEvaluator().getCurrentException() instanceof ESValue)
                        return (ESValue)getGtEvaluator().getCurrentException();
                    else
                        return null;
                }
            };
            }
        }

        // The superclass lookup is used only when neither a whenever nor one of the three special
        // properties matched.
        if (retval == null)
        {
            retval = super.findInstanceProperty(p_propertyName, p_hash);

        }

        return retval;
    }
    @Override
    public boolean hasSuperclass() {

        return false;
    }

        @Override
        public ESValue callInstanceBuiltInMethod(Evaluator evaluator, ESObject target, String functionName, int functionHash, ESValue[] arguments) throws EcmaScriptException {
            // A null result means the name was not handled here, or its arguments did not match.
            // In that case the superclass handles the call instead.
            ESValue retval = callInstanceBuildInMethod(functionName, functionHash, arguments);
            if (retval == null)
            retval = super.callInstanceBuiltInMethod(evaluator, target, functionName, functionHash, arguments);
            return retval;
        }

	/**
     * Sets the whenever id lookup used to translate client object ids.
	 */
    @Override
	public void setGraspWhenevers(GraspWhenevers p_graspWhenevers)
	{
		graspWhenevers = p_graspWhenevers;
	}

	/**
     * Translate a client object id to an index into wheneverObjects.
	 *
     * @param p_objectID the runnable id
     * @return -1 if not found, else index into wheneverObjects array
     */
	private int findWhenever(int p_objectID)
	{
        return graspWhenevers.indexOf(p_objectID);
	}

	/**
     * We keep track of the identity of whenever objects that exist in our process.
     * the whenever object id is not the same as the whenever id, which is just
     * the index of the whenever in the process definition.
     *
	 */
    private static class WheneverObject extends ESObject implements IEcmascriptType {
        private static final long serialVersionUID = 8053175913150851076L;

        public WheneverObject(Evaluator p_evaluator) {
			super(p_evaluator.getObjectPrototype(), p_evaluator);
        }
        @Override
        public TypeDefinition getTypeDefinition() {
            return null;
        }
	}

	/**
	 * Get or create whenever object for this process.
	 *
	 * @param p_index
	 *            whenever index
	 * @return WheneverObject instance representing the whenever
	 */
	private final WheneverObject getWheneverObject(int p_index)
	{
        if (wheneverObjects[p_index] == null) {
            wheneverObjects[p_index] = new WheneverObject(getEvaluator());
        }

        return wheneverObjects[p_index];
	}

    @Override
	protected void onConstruction(ESValue[] p_arguments, ESObject target)
	{
        // Save the arguments; the constructor is called later from callConstructor()
        constructorArguments = p_arguments;
    }

    protected void callConstructor() throws EcmaScriptException {
        super.onConstruction(constructorArguments, this);
    }

    @Override
	public void onEntry() throws EcmaScriptException {
        onEntry(this);
    }

    /**
     * Data flows must be initialised before onEntryOperations. Otherwise the extension constructor
     * and the user onEntry procedure would see fields without the parent's values.
     */
    protected void onEntry(ProcessDefinitionPrototype prototype) throws EcmaScriptException {
        prototype.initialiseDataFlows();

        onEntryOperations();
    }

	private void onEntryOperations() throws EcmaScriptException {
        boolean test = false;

        if (test) {
            Map<String, ESValue> paramsMap = getFieldsAsMap();
            Map<String, ESValue> encodedParamsMap = new HashMap<String, ESValue>();

            for (Iterator<Map.Entry<String, ESValue>> it = paramsMap.entrySet().iterator(); it.hasNext();) {
                Map.Entry<String, ESValue> entry = it.next();
                encodedParamsMap.put(entry.getKey(), createWrapper(entry.getValue()));
            }

            for (Map.Entry<String, ESValue> entry : encodedParamsMap.entrySet()) {
                String s = entry.getKey();
                ESValue esValue = ESValueDecoderWrapper.getESValue(entry.getValue(), getGtEvaluator());
                putProperty(s, esValue, s.hashCode());
            }
        }

		//call the constructor of our extension
        callConstructor();

		//get our process definition
		ProcessDefinition pd = getProcessDefinition();

		//client interface, null when no client is connected
        IClient client = getClientInterface();

        //set up our configuration from the process
        setPlatformConfiguration(client, pd);

        //set up our style object
        setStyleObject(pd);

        //set up our DummyDataSet
        setDummyDataSet(pd);

        //resolve the topic (and other topic scope) scope
        resolveTopicScope();

        //call user onEntry procedure
        callUserOnEntry();

		//if gtx client connected, send over our whenevers
		if (client != null)
		{
			try {
				pushOnClient(client);
			} catch (ClientCommunicationException cce) {
                throw new EcmaScriptException("Client communications error sending Whenevers", cce);
            }
		}
	}

	/**
	 * Does nothing without a client. An explicit configuration reference takes precedence.
	 * Otherwise, GT_WEB and GT_XML clients get a virtual web configuration and GT_WINDOWS clients
	 * get a plain one. Any other family leaves platformConfiguration null, so getConfiguration
	 * uses the parent's.
	 */
	protected void setPlatformConfiguration(IClient client, ProcessDefinition pd) throws EcmaScriptException {
		if (client != null)
		{
            //figure out our configuration from the process
            WebPlatformConfigurationDefinitionReference ref = pd.getWebPlatformConfigurationDefinitionRef();

			//there is a configuration that we should use, use it.
			if (ref != null) {
                PlatformConfigurationDefinition configurationDefinition = (PlatformConfigurationDefinition) ref.getObject();
                GtEvaluator gte = (GtEvaluator) getEvaluator();
                platformConfiguration = (PlatformConfigurationDefinitionPrototype)gte.newInstance(configurationDefinition, new ESValue[0]);
                platformConfiguration.setProcessPath(getCurrentPath());
                platformConfiguration.resolveReferences();
			} else {
                //otherwise we have to create our own configuration.
                String myplatform = client.servesBasicFamily();
				if (myplatform.equals("GT_WEB") || myplatform.equals("GT_XML")) {
					//create an empty one
					constructNewWebConfiguration();
				} else if (myplatform.equals("GT_WINDOWS")) {
					//create an empty one.
					constructNewConfiguration();
				}
			}
		}
	}

    /**
     * An unresolved reference is logged and leaves dummyDataSet null. No exception is thrown.
     */
    protected void setDummyDataSet(ProcessDefinition pd) throws EcmaScriptException {
        DummyDataSetReference dummyDataSetRef = pd.getDummyDataSetRef();
        if (dummyDataSetRef != null) {
            // attempt to resolve DummyDataSet
            if (dummyDataSetRef.getDummyDataSet() != null) {
                dummyDataSet =
                        (DummyDataSetPrototype)((GtEvaluator)getEvaluator()).newInstance(dummyDataSetRef
                            .getDummyDataSet(), new ESValue[0]);
            } else {
                ShipsLog.out.asError("Unable to resolve DummyDataSet for reference: \"" +
                        dummyDataSetRef.getName() + "\"");
            }
        }
    }

	/**
	 * An unresolved reference is logged and leaves styleObject null. No exception is thrown.
	 */
	protected void setStyleObject(ProcessDefinition pd) throws EcmaScriptException {
		StyleObjectReference styleRef = pd.getStyleObjectRef();
		if (styleRef != null) {
            // attempt to resolve Style Object
            if (styleRef.getStyleObject() != null) {
                styleObject = (StyleObjectPrototype)((GtEvaluator)getEvaluator()).newInstance(styleRef.getStyleObject(),
                        new ESValue[0]);
            } else {
                ShipsLog.out.asError("Unable to resolve Style Object for reference: \"" +
                        styleRef.getName() + "\"");
            }
		}
	}

    /**
     * The stored scope is attached to events in publishEvent. The resolver's scope is removed
     * again in onExit.
     */
    void resolveTopicScope() throws EcmaScriptException {
        IGtEvaluatorClient kernelSession = getGtEvaluator().getKernelSession();
        TopicScopeResolver resolver = kernelSession.getTopicScopeResolver();
        topicScopePrototype = resolver.resolveTopicScope();
    }

    void removeTopicScope() {
        IGtEvaluatorClient kernelSession = getGtEvaluator().getKernelSession();
        TopicScopeResolver resolver = kernelSession.getTopicScopeResolver();
        resolver.removeTopicScope();
    }

    @Override
    public TopicScopePrototype getTopicScopePrototype() {
        return topicScopePrototype;
    }

    /**
     * Deleted procedures are not called.
     */
    protected void callUserOnEntry() throws EcmaScriptException {
        ProcessDefinition pd = getProcessDefinition();

        OnEntryProcedure onEntryProcedure = pd.getOnEntryProcedure();
        IncrementalLoader.loadProcedure(pd, onEntryProcedure);
        if (onEntryProcedure != null) {
            if (!onEntryProcedure.getDeleted()) {
                callProcedure(onEntryProcedure, ArgumentsValidator.NO_ARGS);
            }
        }
    }

    /**
     *
     * @return exception strategy for the current process definition
     */
    @Override
    public int getExceptionStrategy() {
        return getProcessDefinition().getExceptionStrategy();
    }

    /**
     * With hot updates enabled, the definition is looked up again so that a revised onExit
     * procedure is used. The method throws if the definition is gone or is no longer a process
     * definition. The cleanup order is: user onExit, platform configuration overrides (unless
     * forms are retained), topic scope, data flow listeners, and finally the client pop.
     */
    @Override
    public void onExit() throws EcmaScriptException {

        // Process definition possible have been fixed (HUP).  Verify.
        ProcessDefinition pd = getProcessDefinition();
        if (KernelProperties.getAllowHotUpdates())
        {
            // Re-resolve the original process definition to see if a revised version of the definition exists.
            TypeDefinition typeDefinition = Locator.getInstance().findQualified(getProcessDefinition());
            if (typeDefinition == null) {
                throw new EcmaScriptException(Locator.getTypeDefinitionAddress(pd) + " is no longer in the repository");
            }
            if ( (typeDefinition instanceof ProcessDefinition) == false) {
                throw new EcmaScriptException(Locator.getTypeDefinitionAddress(pd) + " is no longer a ProcessDefinition");
            }

            // Replace the process definition with it's updated counterpart.
            pd = (ProcessDefinition) typeDefinition;
        }

        //call user onExit procedure
        OnExitProcedure onExitProcedure = pd.getOnExitProcedure();
        IncrementalLoader.loadProcedure(pd, onExitProcedure);
        if (onExitProcedure != null) {
            if (!onExitProcedure.getDeleted()) {
                callProcedure(onExitProcedure, new ESValue[0]);
            }
        }

        IGtEvaluatorClient kernelSession = getGtEvaluator().getKernelSession();
        if (!kernelSession.shouldRetainFormsOnExit()) {
            //remove whatever platform configuration we have set
            removePlatformConfigurationOverrides(platformConfiguration);
        }

        removeTopicScope();

        // clear the data flow entry map and its listeners
        clearDataFlowEntriesMap();

        //if we're in a gtx client, remove our whenevers
        if (getClientInterface() != null)
        {
            try {
                // The instance's own definition is passed here, not the one looked up again above.
                getClientInterface().popProcess(getProcessDefinition(), this);
            } catch (ClientCommunicationException cce) {
                throw new EcmaScriptException("Client communications error sending Whenevers", cce);
            }
        }
	}

    /**
     * Exceptions raised by the user's handler are caught and logged as errors, never rethrown
     * from here.
     */
    @Override
    public void onUncaughtException(IESException exceptionCurrentlyBeingThrown) throws EcmaScriptException {
		try {
            ProcessDefinition processDefinition = getProcessDefinition();

	        OnUncaughtExceptionProcedure onUncaughtExceptionProcedure = processDefinition.getOnUncaughtExceptionProcedure();
	        IncrementalLoader.loadProcedure(processDefinition, onUncaughtExceptionProcedure);
	        if (onUncaughtExceptionProcedure != null) {
	            if (!onUncaughtExceptionProcedure.getDeleted()) {
	                callProcedure(onUncaughtExceptionProcedure, new ESValue[0]);
	            }
	        }

		} catch (EcmaScriptException e) {
            ShipsLog.out.asError(e);
		} catch (GTXException e) {
            ShipsLog.out.asError(e);
		}

	}

	private void clearDataFlowEntriesMap () {
		//clear the datas flow entries - unregister listeners
        if (dataFlowEntriesMap != null) {

            Iterator iter = dataFlowEntriesMap.values().iterator();
	        while (iter.hasNext()) {
	        	DataFlowEntryListener dfel = (DataFlowEntryListener) iter.next();
                dfel.clear();
	        }
	        dataFlowEntriesMap = null;
        }
	}

    /**
     * The definition is named "WEB_PLAT_CONF_" plus the identifiable name; for example, "Order"
     * gives "WEB_PLAT_CONF_Order". It is created once in the virtual kernel package and reused by
     * later calls, while every call constructs a new prototype from it. If initialisation fails,
     * this is logged and the entry stays in the package.
     */
    private void constructNewWebConfiguration() throws EcmaScriptException {
        // Store a definition in the virtual kernel package
        String webDefName = "WEB_PLAT_CONF_" + getIdentifiableName();

        BusinessProcess myExecution = BusinessProcess.getBusinessProcess();
        KernelPackage vkp = myExecution.getVirtualPackage();
        PackageEntry pe = vkp.findPackageEntry(webDefName);
        if (pe == null) {
            WebPlatformConfigurationDefinition wpcd = new WebPlatformConfigurationDefinition();
            wpcd.setName(webDefName);
            wpcd.setLoaded (true);

            pe = new PackageEntry();
            pe.setTypeDefinition(wpcd);
            wpcd.setContainingEntry(pe);
            vkp.addPackageEntry(pe);
        	//finish initialization for compiled object
        	try
        	{
            	// Initialised only after it is linked to its package entry and added to the
            	// package.
            	wpcd.initialise();
        	}
        	catch (InitialisationException e)
        	{
                ShipsLog.out.asError("", wpcd, "InitialisationException initialising [{0}]");
        		ShipsLog.out.asError(e);
        	}
        }

        WebPlatformConfigurationDefinitionConstructor constr =
            (WebPlatformConfigurationDefinitionConstructor)WebPlatformConfigurationDefinitionConstructor.initializeConstructor(
            (WebPlatformConfigurationDefinition)pe.getTypeDefinition(), getEvaluator());
        platformConfiguration =
                (WebPlatformConfigurationDefinitionPrototype)constr.doConstruct(this, new ESValue[0]);
        platformConfiguration.setProcessPath(Locator.getTypeDefinitionAddress(getTypeDefinition()));
        platformConfiguration.resolveReferences();
        // Marked virtual so that getConfiguration prefers a parent's non-virtual configuration
        // over this one.
        platformConfiguration.setVirtual(true);
    }

    private void constructNewConfiguration() throws EcmaScriptException {
        //constructor - for constructing here, fixed constructor.
		ProcessDefinitionConstructor pdConstr = (ProcessDefinitionConstructor)getConstructor();
		PlatformConfigurationDefinitionConstructor constr = pdConstr.getPlatformConfigDefContructor();
        platformConfiguration =
                (PlatformConfigurationDefinitionPrototype)constr.doConstruct(this, new ESValue[0]);
        platformConfiguration.setProcessPath(Locator.getTypeDefinitionAddress(getTypeDefinition()));
    }

	/**
	 * accessor for the configuration accessible from the platform configuration
	 * interface (used in the extension constructor)
	 *
	 * @return platformConfiguration
	 */
	public ESValue getConfiguration()
	{
        PlatformConfigurationDefinitionPrototype pcdp = platformConfiguration;
        if (pcdp == null || pcdp.isVirtual()) {
            PlatformConfigurationDefinitionPrototype parentPCDP =
                    (PlatformConfigurationDefinitionPrototype)getParentConfiguration();
            if (parentPCDP != null && !parentPCDP.isVirtual()) {
                pcdp = parentPCDP;
            }
        }
        return pcdp;
	}

    /**
     * Returns null when there is no parent (null or undefined) or when reading it throws; in the
     * latter case the stack trace is printed.
     */
    private ESValue getParentConfiguration() {
        ESValue parentValue;
        PlatformConfigurationDefinitionPrototype parentConfiguration = null;
        try {
            parentValue = getParent();
            if (parentValue != null && parentValue != ESUndefined.theUndefined) {
                ProcessDefinitionPrototype parent = (ProcessDefinitionPrototype)parentValue;
                parentConfiguration = (PlatformConfigurationDefinitionPrototype)parent.getConfiguration();
            }
        } catch (EcmaScriptException ese) {
            ese.printStackTrace();
        }
        return parentConfiguration;
    }

	/**
	 * accessor for the styleObject accessible from the Runtime (used in the
	 * extension constructor)
	 *
	 * @return styleObject
	 */
	public StyleObjectPrototype getStyleObject()
	{
		return styleObject;
	}

	/**
	 * accessor for the Dummy DataSet accessible from the Runtime (used in the
	 * extension constructor)
	 *
	 * @return DummyDataSet
	 */
	public DummyDataSetPrototype getDummyDataSet()
	{
		return dummyDataSet;
	}

	/**
     * Get an array of parameter (result) values (proc).
	 *
	 *  @return parameter/result values
     */
    @Override
    public ESValue[] getResults() {
        ESValue[] values = null;

        Result[] results = getResultFields();

        if (results != null) {
            int numberResults = results.length;
            if (numberResults != 0) {
                values = new ESValue[numberResults];

                for (int i=0; i < numberResults; i++) {
                    int index = results[i].getIndex();

                    if (index > -1)
                        values[i] = getInstanceVariableValue(index);
                }
            }
        }

        return values;
    }

    @Override
    public Result[] getResultFields() {
        return getProcessDefinition().getResults();
    }

	/**
     * Called on last listener removed (ie no parent or children).
	 */
    @Override
	public void onZeroListeners()
	{
        if (KernelProperties.getDeploymentDescriptor().getPerformInstanceClearup()) {
            // release the whenever objects
            if (wheneverObjects != null) {
            	for (int i=0; i < wheneverObjects.length; i++)                {
               		wheneverObjects[i] = null;
               	}
            }

            if (dataFlowEntriesMap != null) {
                Map entries = dataFlowEntriesMap;
                // clear also the data flow entry listeners
                clearDataFlowEntriesMap();
                entries.clear();
            }
        }
        super.onZeroListeners();
	}

	/**
     * Set parameter (result) values (proc).
	 *
     * @param results process results definitions
     * @param values the results themselves.
	 */
    @Override
    public void setResults(Result[] results, ESValue[] values)
    throws EcmaScriptException {
        //new run will overwrite old results (no need to reset).

        int len = results != null ? results.length : 0;

        for (int i=0; i < len; i++) {
            int index = results[i].getIndex();

            if (index >= 0)
                setInstanceVariableValue(index, values[i]);
		}
	}

    /**
     * Cached updates; not provided here.
     *
     * @param client the client.
     * @return always null
     */
    @Override
    public List refreshClient(IClient client) {
        return null;
    }

    /**
     * Requires formID to equal the hash code of a form held in one of this process's fields.
     */
    public void sendLookAheadEvents(int formID, HashMap componentEvents) {
        FormPrototype formProto = findFormPrototype(formID);
        formProto.sendLookAheadEvents(componentEvents);
    }

    /**
     * Forms are matched by Form.hashCode, and the first match wins. Returns null when none
     * matches.
     */
    public FormPrototype findFormPrototype(int formHashCode) {
        //search the Instance Fields to find the Form.
        FormPrototype formProto = null;

        RecordDefinition.InstanceFields instanceFields = getObjdef().getInstanceFields();
        if (instanceFields != null) {
            for (int i = 0; i < instanceFields.getNumberFields(); i++) {
                ESValue val = getInstanceVariableValue(i);
                if (val instanceof FormPrototypeReference) {
                    // See if this is the form we're looking for.
                    FormPrototype localFormProto = ((FormPrototypeReference)val).getFormInstance();
                    Form form = localFormProto.getForm();
                    if (form.hashCode() == formHashCode) {
                        formProto = localFormProto;
                        break;
                    }
                }
            }
        }
        return formProto;
    }

    public List getDialogueInfo() {
        //search the Instance Fields to find the Forms, convert them to IDialogueInfo objects and add to List.
        List lsForms = new ArrayList();
        RecordDefinition.InstanceFields instanceFields = getObjdef().getInstanceFields();
        if (instanceFields != null) {
            for (int i = 0; i < instanceFields.getNumberFields(); i++) {
                ESValue val = getInstanceVariableValue(i);
                if (val instanceof FormPrototypeReference) {
                    FormPrototype fp = ((FormPrototypeReference)val).getFormInstance();
                    // only forms in state 1
                    if (fp.getState() == 1) {
                        HashMap nvpMap = fp.getBoundFieldNameValuePairs();
                        Form form = fp.getForm();
                        int formKnlID = fp.getClientFormID();
                        boolean isLookAheadForm = false;

                        String locale = fp.getLocale();
                        Bind[] binds = ((FormField)instanceFields.getField(i)).getBinds();
                        HashMap listItemMaps = createFormItemMaps(form, binds, locale, fp);

                        List formHolderDlgInfos = createFormHolderDlgInfos(fp);
                        FormDialogueInfo formDlgInfo =
                                new FormDialogueInfo(form, fp.getAllDynamicPrompts(), nvpMap, formKnlID, isLookAheadForm, listItemMaps, formHolderDlgInfos);
                        lsForms.add(formDlgInfo);
                    }
                }
            }
        }
        return lsForms;
    }

    /**
     * A holder with no displayed form is reported with id -1, the name "NO_PROCESS_DISPLAYED" and
     * an empty thread identifier. Otherwise the details come from the child reference of the
     * process that owns the displayed form.
     */
    private List createFormHolderDlgInfos(FormPrototype fp) {
        List formHolders = fp.getFormHoldersOnForm();
        List dlgInfos = new ArrayList();
        for (Iterator iter = formHolders.iterator(); iter.hasNext();) {
            IFormHolder formHolder = (IFormHolder) iter.next();
            int displayedProcessID = -1;
            String displayedProcessNm = "NO_PROCESS_DISPLAYED";
            ThreadIdentifier displayedProcessThreadID = new ThreadIdentifier();
            FormPrototypeReference displayedFormRef = formHolder.getDisplayedForm();
            if (displayedFormRef != null) {
                FormPrototype displayedForm = displayedFormRef.getFormInstance();
                if (displayedForm != null) {
                    ProcessDefinitionPrototype owningProcess = (ProcessDefinitionPrototype) displayedForm.getParentObject();
                    ProcessTreeNode node = owningProcess.childReference;
                    displayedProcessID = node.getDialogueInfoID();
                    displayedProcessNm = node.getName();
                    displayedProcessThreadID = node.getThreadIdentifier();
                }
            }
            FormItem formItem = formHolder.getFormItem();
            FormHolderComponentDialogueInfo dlgInfo =
                    new FormHolderComponentDialogueInfo(fp.getForm(), formItem, displayedProcessID, displayedProcessNm, displayedProcessThreadID);
            dlgInfos.add(dlgInfo);
        }
        return dlgInfos;
    }

    /**
     * Only Combo and ListComponent items get an entry, keyed by item name, and only when their
     * bind names a list that resolves to a ListDefinitionPrototype. An EcmaScriptException stops
     * the scan, but the partial map is still stored on the form and returned.
     */
    protected HashMap createFormItemMaps(Form form, Bind[] binds, String locale, FormPrototype fp) {
        HashMap map = new HashMap();
        try {
            for (int i = 0; i < form.getItems().length; i++) {
                FormItem item = form.getItem(i);
                String listName = null;
                ViewDefinitionsWrapper wrapper = null;
                if (item instanceof Combo) {
                    Combo combo = (Combo)item;
                    wrapper = new ViewDefinitionsWrapper(combo);
                    ComboBind comboBind = findComboBind(binds, combo);
                    if (comboBind != null) {
                        listName = comboBind.getList();
                    }
                } else if (item instanceof ListComponent) {
                    ListComponent listBox = (ListComponent)item;
                    wrapper = new ViewDefinitionsWrapper(listBox);
                    Bind bind = findBind(binds, listBox);
                    if (bind != null) {
                        listName = bind.getData();
                    }
                }
                if (listName != null && wrapper != null) {
                    ESValue val = getListFromName(listName);
                    if (val instanceof ListDefinitionPrototype) {
                        ListDefinitionPrototype prototype = (ListDefinitionPrototype)val;
                        ListItemMap itemMap = ListItemMapBuilder.buildMap(wrapper, prototype, locale, form);
                        map.put(item.getName(), itemMap);
                    }
                }
            }
        } catch (EcmaScriptException e) {
            ShipsLog.out.asError(e);
        }
        fp.storeListItemMaps(map);
        return map;
    }

    /**
     * The first ComboBind whose data component matches the combo's name wins.
     */
    private ComboBind findComboBind(Bind[] binds, Combo combo) {
        ComboBind comboBind = null;
        for (int j = 0; j < binds.length; j++) {
            if (binds[j] instanceof ComboBind && binds[j].getDataComponent().equals(combo.getName())) {
                comboBind = (ComboBind)binds[j];
                break;
            }
        }
        return comboBind;
    }

    /*
     * Returns the bind corresponding to this list component.
     */
    private Bind findBind(Bind[] binds, ListComponent listComponent) {
        Bind listComponentBind  = null;
        for (int j = 0; j < binds.length; j++) {
            if (binds[j].getDataComponent().equals(listComponent.getName())) {
                listComponentBind = binds[j];
                break;
            }
        }
        return listComponentBind;
    }

    /*
     * Navigates to the list referenced by the supplied listName. This list name
     * may be a field containing a list e.g. list1, or a structure containing a
     * field that holds the list e.g. struct1.list2.
     */
    private ESValue getListFromName(String listName) {
        ObjectDefinitionPrototype current = this;
        StringTokenizer tok = new StringTokenizer(listName, ".", false);
        ESValue val = null;
        while (tok.hasMoreTokens()) {
            RecordDefinition.InstanceFields instanceFields = current.getObjdef().getInstanceFields();
            int index = instanceFields.getFieldIndexByName(tok.nextToken());
            val = current.getInstanceVariableValue(index);
            if (val instanceof ObjectDefinitionPrototype) {
                current = (ObjectDefinitionPrototype)val;
            }
        }
        return val;
    }

    /**
     * Returns null when there are no instance fields or no form has that name.
     */
    public Form getForm(String formNm) {
        Form form = null;
        RecordDefinition.InstanceFields instanceFields = getObjdef().getInstanceFields();
        if (instanceFields == null) return null;
        for (int i = 0; i < instanceFields.getNumberFields(); i++) {
            ESValue val = getInstanceVariableValue(i);
            if (val instanceof FormPrototypeReference) {
                FormPrototype fp = ((FormPrototypeReference)val).getFormInstance();
                Form localForm = fp.getForm();
                String localFormNm = localForm.getName();
                if (localFormNm.compareTo(formNm) == 0) {
                    form = localForm;
                    break;
                }
            }
        }
        return form;
    }

    /**
     * Add value of DataFlowEntry as a <DataFlowEntryListener> object to this
     * class's <tt>dataFlowEntriesMap</tt> of type HashMap.
     *
     * @param entry the DataFlowEntry
     * @param value the value of the Entry
     *
     */
    @Override
    public void putDataFlowEntry(DataFlowEntry entry, ESValue value) {
        DataFlowEntryListener dfel = (DataFlowEntryListener) dataFlowEntriesMap.get(entry);
		if (dfel == null)
			dfel = new DataFlowEntryListener(value);
		else
			dfel.setValue(value);
        dataFlowEntriesMap.put(entry, dfel);
	}

    /**
     *
     * Pulls the value of the supplied <tt>entry</tt>and sets the value onto the
     * ecma process.
     *
     * @param entry the data flow entry
     * @param target the process
     *
     * @return  the value that was pulled
     *
     * @throws EcmaScriptException
     */
    @Override
    public ESValue pullDataFlowEntry(DataFlowEntry entry, ExecutableReference target) throws EcmaScriptException {
        ESValue value = ESNull.theNull;
		String fieldName = entry.getToField().getField().getName();

		if (entry.getFromThis()) {
			ESValue fromValue = null;
			FieldDefinitionReference fdr = entry.getFromField().getField();
			if (fdr != null) {
				int fieldIndex = fdr.getIndex();
				fromValue = getInstanceVariableValue(fieldIndex);
			} else {
				ParameterAssignment pa = entry.getFromField().getLiteralValue();
				fromValue = evaluateAssignment(pa);
			}

            value = fromValue;
            target.setFieldValue(fieldName, value);
		} else {
			//get the value from the map and clear it
			DataFlowEntryListener dfel = (DataFlowEntryListener) dataFlowEntriesMap.remove(entry);
			if (dfel != null) {
				value = dfel.getValue();
				target.setFieldValue(fieldName, value);
				dfel.clear();
			}
		}
        String from;
		// With no source field, the trace shows the literal's text as the source.
		if (entry.getFromField().getField() == null) {
			from = entry.getFromField().getLiteralValue().getText();
		} else {
			from = entry.getFromField().getField().getName();
		}
    	ShipsLog.out.asTrace("PDP000", new Object[] { from, value, fieldName, target }, "Pulling from [{0}], value [{1}], to [{2}], on process [{3}]");

		return value;
	}

    @Override
    public DataFlow[] getDataFlowsToNode(NavigationNode toNode) {
        ProcessDefinition process = getProcessDefinition();
        if (process == null) {
            return null;
        }
        DataFlow[] allFlows = process.getDataFlows();
        List flows = new Vector();
        if (allFlows != null) {
            for (int i = 0; i < allFlows.length; i++) {
                DataFlow flow = allFlows[i];
                if (toNode.equals(flow.getToProcess().getNavigationNode())) {
                    flows.add(flow);
                }
            }
        }

        return (DataFlow[]) flows.toArray(new DataFlow[0]) ;
    }
	/**
	 *
	 * pulls the value of the supplied entry from this process and sets the value
	 * onto the process supplied as parameter
	 *
	 * @param entry
	 * @param target
	 * @throws EcmaScriptException
	 */
    @Override
    public ESValue pullDataFlowEntry(DataFlowEntry entry, TypeDefinitionPrototype target) throws EcmaScriptException {
        ESValue value = ESNull.theNull;
		String fieldName = entry.getToField().getField().getName();

		if (entry.getFromThis()) {
			ESValue fromValue = null;
			FieldDefinitionReference fdr = entry.getFromField().getField();
			if (fdr != null) {
				int fieldIndex = fdr.getIndex();
				fromValue = getInstanceVariableValue(fieldIndex);
			} else {
				ParameterAssignment pa = entry.getFromField().getLiteralValue();
                fromValue = evaluateAssignment(pa);
			}

            // The value pulled from this process passes through the placeholder hook before it is
            // assigned to the target.
            value = handlePlaceHolders(fromValue, target);
            RecordDefinitionPrototype record = (RecordDefinitionPrototype) target;

            // Read-only fields are initialised rather than set
            if (!record.checkInstanceAttributeIsReadOnly(fieldName)) {
                target.putProperty(fieldName, value, fieldName.hashCode());
            } else {
                target.initializeProperty(fieldName, value, fieldName.hashCode());
            }
		} else {
			//get the value from the map and clear it
			DataFlowEntryListener dfel = (DataFlowEntryListener) dataFlowEntriesMap.remove(entry);
			if (dfel != null) {
				value = dfel.getValue();
				target.putProperty(fieldName, value, fieldName.hashCode());
				dfel.clear();
			}
		}
        String from;
		if (entry.getFromField().getField() == null) {
			from = entry.getFromField().getLiteralValue().getText();
		} else {
			from = entry.getFromField().getField().getName();
		}
    	ShipsLog.out.asTrace("PDP000", new Object[] { from, value, fieldName, getChildReference() }, "Pulling from [{0}], value [{1}], to [{2}], on process [{3}]");

		return value;
	}

    protected ESValue handlePlaceHolders(ESValue value, TypeDefinitionPrototype target) {
        return value;
    }

	/**
	 * Starts each call with a fresh map, which discards any values stored earlier. Requires
	 * childReference to be set. This is called from onEntry and from sendAsyncProcessToClient.
	 */
	protected void initialiseDataFlows() throws EcmaScriptException
	{
		dataFlowEntriesMap = new HashMap();

		//get the dataflow entries from the Dflow model (the child process in
		//its parent process def) and fetch the values from the parent process and
		//evaluate the assignments as appropriate
        ChildProcess cp = childReference.getChildProcess();

        // Only pull values if there are inward data flows
        if (cp.getNumberInwardDataFlows() > 0) {
            DataFlowEntry[] inwardDataFlows = cp.getInwardDataFlows();
            initialiseDataFlows(inwardDataFlows);
		}
	}

    /**
     * The parent is read again for every entry. With no parent, nothing is pulled. A failing entry
     * is logged and the remaining entries are still pulled.
     */
    private void initialiseDataFlows(DataFlowEntry[] inwardDataFlows) throws EcmaScriptException {
        for (int i=0; i < inwardDataFlows.length;i++){
            DataFlowEntry entry = inwardDataFlows[i];

        	//which process is providing the value?  Who is parent?
        	IEcmascriptProcess parent = (IEcmascriptProcess) getParent();
        	if (parent != null) {
                try {
                    parent.pullDataFlowEntry(entry, this);
                } catch (EcmaScriptException e) {
                    ShipsLog.out.asError("Unable to get DataFlowEntry [" + entry + "]");
                    ShipsLog.out.asError(e.toString());
                }
        	}
        }
    }

	//get the parent process (the calling process)
    private ESValue getParent() throws EcmaScriptException {
	        return getProperty("parent", ProcessDefinition.esIFparentHash);
	}


	/**
	 *
	 * @param event
	 */
	protected void postEvent(IEcmascriptEvent event) {
		IEcmascriptInterpreter gte = getGtEvaluator();
        ((EventDefinitionPrototype)event).setProcess(this);
        ((EventDefinitionPrototype)event).clearPublishedToTopicList();
		gte.getKernelSession().cacheEvent(event); //post to internal cache

    }

    /**
     * Called whenever an event is published.<br>
     *
     * The eventURL <b>IS NOT</b> required to map to a concrete definition.<br>
     * The topic URL <b>IS</b> required to map to a concrete definition.<br>
     *
     * @param event The event to publish.
     * @param topicURL The topic (URL) to publish to.
     */
    protected void publishEvent(
        EventDefinitionPrototype event,
        String topicURL) {

        GtEvaluator gte = (GtEvaluator) getEvaluator();
        IGtEvaluatorClient kernelSession = gte.getKernelSession();

        // Extract the event URL.
        String eventURL = event.getTypeDefinition().getLogicalUrl();

        // Extract the topic.
        Topic topic = (Topic) gte.lookupScopedType(topicURL, getProcessDefinition());

        TopicScopePrototype topicScopePrototype = getTopicScopePrototype();

        EventDefinitionPrototype eventProto = null;
        // We need an EventDefinitionPrototype
        eventProto = event;

        // We need the list of fields.
        Map eventData = event.getFieldsAsMap();

        if (topic == null) {
            ShipsLog.out.asError(
                    "Could not find topic ["
                    + topicURL
                    + "] from scope of process ["
                    + getProcessDefinition().getLogicalUrl()
                    + "].  Event not published.");
        } else {
            // Remote delivery needs both a RemoteTopic and the remoteEventTopic.enabled system
            // property to be true.
            boolean isRemote = (topic instanceof RemoteTopic) ? SystemProperties.getInstance().getValueAsBoolean("remoteEventTopic.enabled")
                                                              : false;
            if (eventProto != null) {
                eventProto.setTopicScopePrototype(topicScopePrototype);
                eventProto.publishedToTopic(topicURL);

                eventData.put("eventProto", eventProto);
                kernelSession.handleEvent(
                        new InternalPublishEvent(
                            topic.getLogicalUrl(),
                            eventURL,
                            eventData,
                            kernelSession, isRemote, eventProto.getGtTargetSessionId()));
            } else {
                kernelSession.handleEvent(
                        new InternalPublishEvent(
                            topic.getLogicalUrl(),
                            eventURL,
                            eventData,
                            kernelSession,
                            isRemote, event.getGtTargetSessionId()));
            }
        }
    }

    /**
     * Handled calls return ESNull rather than null, so they do not fall through to the superclass.
     * A matching name with wrong arguments returns null and does fall through, except for
     * addEventProcessor, which always returns ESNull.
     */
    public ESValue callInstanceBuildInMethod(String functionName, int functionHash, ESValue[] arguments) throws EcmaScriptException {
        ESValue retval = null;

        if (functionHash == ProcessDefinition.esIMpostEventHash && functionName.equals("postEvent")) {

            if (arguments.length == 1 && arguments[0] instanceof IEcmascriptEvent) {
                postEvent((IEcmascriptEvent) arguments[0]);
                retval = ESNull.theNull; //returning something
            }
        } else if (functionHash == ProcessDefinition.esIMpostExceptionEventHash && functionName.equals("postExceptionEvent")) {

            if (arguments.length == 1 && arguments[0] instanceof EventDefinitionPrototype) {
                EventDefinitionPrototype eventIn = (EventDefinitionPrototype) arguments[0];
                // The event is bound to this process before the interrupt unwinds navigation back
                // towards the parent.
                eventIn.setProcess(this);

                //need to cause the process to go back to the parent..
                throw new NavigationRequestInterrupt("postExceptionEvent", eventIn);
            }

        } else if (functionHash == ProcessDefinition.esIMpublishEventHash && functionName.equals("publishEvent")) {

            if (arguments.length == 2 && arguments[0] instanceof EventDefinitionPrototype && arguments[1].isStringValue()) {
                EventDefinitionPrototype eventIn = (EventDefinitionPrototype) arguments[0];
                String topicURL = arguments[1].toString();
                publishEvent(eventIn, topicURL);
                retval = ESNull.theNull; //returning something
            }
        } else if (functionHash == ProcessDefinition.esIMgetChildNameHash && functionName.equals("getChildName")) {
            // Requires childReference to be set.
            if (childReference.getChildProcess() != null && childReference.getChildProcess().getName() != null) {
                retval = new ESString(childReference.getChildProcess().getName());
            } else {
                retval = ESNull.theNull;
            }
        } else if (functionHash == ProcessDefinition.esIMcurrentPathHash && functionName.equals("currentPath")) {
            String path = getCurrentPath();
            retval = new ESString(path);
        } else if (functionHash == ProcessDefinition.esIMcallingProcessHash && functionName.equals("callingProcess")) {
            //return parent process def (next up the step chain)
            retval = getParent();
        } else if (functionHash == ProcessDefinition.esIMgetConfigurationHash && functionName.equals("getConfiguration")) {
            retval = getConfiguration();
        } else if (functionHash == ProcessDefinition.esIMgetTransactionStatusHash && functionName.equals("getTransactionStatus")) {
            retval =  getTransactionStatus();
        } else if (functionHash == ProcessDefinition.esIMrollbackTransactionHash && functionName.equals("rollbackTransaction")) {
            rollbackTransaction();
            retval = ESNull.theNull; //returning something
        } else if (functionHash == ProcessDefinition.esIMstartTransactionHash && functionName.equals("startTransaction")) {
            startTransaction();
            retval = ESNull.theNull; //returning something
        } else if (functionHash == ProcessDefinition.esIMcommitTransactionHash && functionName.equals("commitTransaction")) {
            commitTransaction();
            retval = ESNull.theNull; //returning something
        } else if (functionName.hashCode() == ProcessDefinition.esIMaddEventProcessorHash && functionName.equals("addEventProcessor")) {
            if (arguments.length == 1 && arguments[0] instanceof ProcessDefinitionPrototype) {
                // Registration order is the order in which canHandleEvent and handleEvent consult
                // the processors. Duplicates are kept.
                m_eventProcessors.add(arguments[0]);
            }
            retval = ESNull.theNull;
        }

        return retval;
    }

    /**
		 * Obtain list of MetricData objects for a particular Process Definition instance so that a list
		 * of all appropriate metrics can be returned based on the set of metrics passed into the method.
		 *
		 * @param metrics List of Strings. Passed in list of metrics to be recorded for this instance
		 * @return List of appropriate MetricData objects
		 */
        @Override
		public List getMetrics(List metrics)
		{
			List metricsList = new ArrayList();

			appendMetricResults(metricsList,
					getProcessDefinition().getParameters(),
					metrics);
			appendMetricResults(metricsList,
					getProcessDefinition().getResults(),
					metrics);

			return metricsList;
		}

		/**
	     * Helper method used by getMetrics method to determine if a MetricData object with a
	     * specific metric name exists within a list of MetricData objects.
	     *
	     * @param list List of MetricData objects.
	     * @param inspectedMetric Name of metric the calling method is interested in.
	     * @return boolean indicating if a MetricData object with that name is contained in list.
	     */
	    private boolean doesListContainMetric(List list, String inspectedMetric)
	    {
	        Iterator iter = list.iterator();

	        while(iter.hasNext())
	        {
	            MetricData data = (MetricData) iter.next();

	            if (data.getName().equals(inspectedMetric))
	                return true;
	        }

	        return false;
	    }

	    /**
	     * Helper method used by getMetrics method to add appropriately formatted
	     * metric data values (to String) to the result List.
	     *
	     * @param resultList List of metric results to be sent back to the calling method.
	     * @param sourceList Array of ParameterField or Result objects.
	     * @param metricsToLog List of metrics (Strings) to be recorded for this object instance.
	     * @return List of appropriate MetricData objects
	     */
	    private List appendMetricResults(List resultList, FieldDefinitionReference[] sourceList, List metricsToLog)
	    {
	        // The result list is returned unchanged when no metrics are requested or there are no
	        // source fields.
	        if (metricsToLog == null || sourceList.length <=0)
	        	return resultList;
	        int metricsCount = metricsToLog.size();
	        String value;

	        //Iterate over array object
	        for (int i = 0; i < metricsCount; i++)
	        {
	            String metric = (String) metricsToLog.get(i);

	            for (int j = 0; j < sourceList.length; j++)
	            {
	                //If the appropriate instance field value corresponds with the parameter
	                //name and there is not already an entry with this metric name in the
	                //result list, then add it.
	                if (sourceList[j].getName().equals(metric) && !doesListContainMetric(resultList, metric))
	                {
	                    ESValue esvalue = getInstanceVariableValue(sourceList[j].getIndex());
	                    // A field with no value is recorded with a null string.
	                    if (esvalue == null)
	                    	value = null;
	                    else
	                    	value = esvalue.toESString().toString();
	                    resultList.add(new MetricData(metric, value));
	                    break;
	                }
	            }
	        }

	        return resultList;
	    }

	/**
	 * This method handles any client interface events (eg whenever events etc).
	 */
    @Override
	public IEcmascriptEvent translateEvent(IEvent event) throws EcmaScriptException
	{
		IClientInterfaceEvent clientEvent = (IClientInterfaceEvent) event;
		IEcmascriptInterpreter interp = getGtEvaluator();
		//
		// Copy the parameters into our field values, with \034 (file
		// separator) separators between fields.
		//
        if (getProcessDefinition().getIsClientProcess()
        		&& clientEvent.getEventType() == 101) {
			String resultsString = clientEvent.getParam1();

            RecordDefinition.InstanceFields instanceFields = getProcessDefinition().getInstanceFields();

			int instanceFieldsCount = 0;
			if (instanceFields != null)
				instanceFieldsCount = instanceFields.getNumberFields();

			// Tokens fill instance fields in index order, and an empty token stores null. The scan
			// stops once every instance field has received a value, so surplus tokens are ignored.
			if (instanceFieldsCount > 0) {
				byte[] b = { 0x1C };
				char delim = new String(b).charAt(0); //\034

				int start = 0;
				int fieldIndex = -1;
				String token = "";
				int resultsStringLength = resultsString.length();
				for (int i = 0; i < resultsStringLength; i++) {
					if (resultsString.charAt(i) == delim || ((resultsStringLength - 1) == i)) {
						token = resultsString.substring(start, resultsString.charAt(i) == delim ? i : i + 1);
						start = i + 1;
						fieldIndex++;
						if (token.length() == 0) {
                            setInstanceVariableValue(fieldIndex, ESNull.theNull);
						} else
                            setInstanceVariableValue(fieldIndex, token);

						if (instanceFieldsCount == fieldIndex + 1)
							break;
					}
				}
			}
			return interp.newClientEventInstance(clientEvent, this, this);
        }

		int objectId = clientEvent.getObjectID();
        // An object id of -1 means the event names no object, so whenever lookup is skipped.
        if (objectId != -1) {
			int index = findWhenever(objectId);
			if (index != -1) {
				IEcmascriptType source = getWheneverObject(index);
				return interp.newClientEventInstance(clientEvent, source, this);
			}
		}

        if (clientEvent.getEventType() == 26) {
			return getGtEvaluator().newClientEventInstance(clientEvent, this, this);
		}

		return null;
	}

    @Override
    public ProcessDefinition resolveReference(ProcessDefinitionReference childDefinitionReference) {
        return (ProcessDefinition) Locator.getInstance().resolveReference(childDefinitionReference, getProcessDefinition());
    }

    @Override
    public Workflow resolveWorkflowReference(WorkflowReference workflowReference) {
        return (Workflow) Locator.getInstance().resolveReference(workflowReference, getProcessDefinition());
    }

    @Override
    public UseCase resolveUseCaseReference(UseCaseReference useCaseReference) {
        return (UseCase) Locator.getInstance().resolveReference(useCaseReference, getProcessDefinition());
    }

    @Override
	public void setPropagatingEvent(ESValue p_propagatingEvent) {
		propagatingEvent = p_propagatingEvent;
        if (propagatingEvent != null && propagatingEvent != ESNull.theNull) {
            ((EventDefinitionPrototype)propagatingEvent).setProcess(this);
        }
    }

    @Override
	public ESValue getPropagatingEvent() {
        return propagatingEvent;
    }

    /**
     * Sets the per instance start node.
     *
     * @param startNode the start node for this instance
     */
    public void setPerInstanceStartNode(StartNode startNode) {
        perInstanceStartNode = startNode;
    }

    /**
     * A start node set for this instance takes precedence over the definition's start node.
     */
    @Override
	public StartNode getStartNode() {
        if (perInstanceStartNode != null) {
            return perInstanceStartNode;
        } else {
            return getProcessDefinition().getStartNode();
        }
    }

    /**
     * Keeps exactly one modification-listener registration, for the current reference. Passing the
     * same reference again does nothing. The workflow and use-case setters below follow the same
     * rule.
     */
    @Override
	public void setChildReference(ChildReference p_childReference) {
        if (p_childReference != childReference) {
            if (p_childReference == null) {
                removeModificationListener(childReference);
            } else {
                if (childReference != null) {
                    removeModificationListener(childReference);
                }
                addModificationListener(p_childReference);
            }
            this.childReference = p_childReference;
        }
	}

    @Override
    public void setWorkflowChildReference(WorkflowChildReference p_workflowChildReference, IEcmascriptProcess ecmaParentProcess) {
        if (p_workflowChildReference != workflowChildReference) {
            if (p_workflowChildReference == null) {
                removeModificationListener(workflowChildReference);
            } else {
                if (workflowChildReference != null) {
                    removeModificationListener(workflowChildReference);
                }
                addModificationListener(p_workflowChildReference);
            }
            this.workflowChildReference = p_workflowChildReference;
        }
    }

    @Override
    public void setUseCaseChildReference(UseCaseChildReference p_useCaseChildReference, IEcmascriptProcess ecmaParentProcess) {
        if (p_useCaseChildReference != useCaseChildReference) {
            if (p_useCaseChildReference == null) {
                removeModificationListener(useCaseChildReference);
            } else {
                if (useCaseChildReference != null) {
                    removeModificationListener(useCaseChildReference);
                }
                addModificationListener(p_useCaseChildReference);
            }
            this.useCaseChildReference = p_useCaseChildReference;
        }
    }

    @Override
	public List getEventProcesses() {
        // Returns a copy, so callers cannot change the stack.
        return new ArrayList(eventProcesses);
	}

    @Override
	public ChildReference getChildReference() {
        return childReference;
	}

    /**
     * Rebuilds eventProcesses from the given reference up through its ancestors, inserting each at
     * index 0 so the outermost ancestor comes first. Each level adds 2 to depth, so a
     * maxCallStackDepth of 100 allows 50 levels: after 50 levels depth is 100, which is not over
     * the limit, and the 51st level makes it 102. A value of 0 or less turns the check off. When
     * the limit is exceeded, the stack built so far is logged and kept, and the parent property is
     * not set.
     */
    @Override
    public void setParent(ChildReference parentReference) {
        // Can be a ChildReference and a WhenRef
        StackBaseReference callStackReference = parentReference;

        // build new
        eventProcesses = new LinkedList();

        // build up the call stack
		long depth = 0;
        while (callStackReference != null) {
            eventProcesses.add(0, callStackReference);
			callStackReference = (StackBaseReference) callStackReference.getParent();
			depth++;
			depth++; //each level counts twice
            // check max depth (if required)
            if (maxCallStackDepth > 0 && depth > maxCallStackDepth) {
                // add extra debugging info to logs to support detection of
				// infinite loop events
                ShipsLog.out.asError("Maximum call stack reference depth exceeded" + " [" + depth + "]");
                ShipsLog.out.asError("Possible causes include: " +
                        "an infinite loop in the process stack, or too small a value for max call stack depth " +
                        "in system properties.");
                Iterator iter = eventProcesses.iterator();
                while (iter.hasNext()) {
                    StackBaseReference ref = (StackBaseReference) iter.next();
                    logStackEntry(ref);
                }
                // Keep the stack as it is, so that we can work out what it is.
                return;
            }
        }

        // Set the parent to be that of the top clientInterest.
        ESValue val = (parentReference.getProcess() != null) ? (ESValue)parentReference.getProcess() : ESNull.theNull;
        setParentProcess(val);
	}

    /**
     * This calls super.putProperty directly because this class's putProperty and
     * initializeProperty refuse "parent". Any exception is ignored, so setParent never fails here.
     */
    protected void setParentProcess(ESValue parentProcess) {
        try {
            super.putProperty("parent", parentProcess, ProcessDefinition.esIFparentHash);
        } catch (EcmaScriptException ex) {
            // ignored
        }
    }

    private void logStackEntry(StackBaseReference ref) {
        String processName = ref.getName();
        if (ref instanceof ChildReference) {
            ChildReference cRef = (ChildReference) ref;
            processName = cRef.getProcessName();
        }
        ShipsLog.out.asError(
            "Stack entry: " + processName);
    }



    @Override
	public String getProcessDefinitionAddress() {
		return getConstructor().getTypeDefinitionAddress();
	}

    @Override
    public ProcessDefinition getProcessDefinition() {
        return (ProcessDefinition) getTypeDefinition();
	}

    /**
     * Does nothing without a client.
     */
    @Override
	public void pushOnClient(IClient p_client) throws ClientCommunicationException, EcmaScriptException {
		if (p_client != null)
		{
            p_client.pushProcess(null, this, getProcessDefinition(), null);
		}
    }

    /**
     * Extra arguments are ignored, and parameters with no argument are left untouched. For
     * example, 3 parameters and 2 arguments give a difference of 1, so only the first 2 are set.
     * Null arguments are skipped. Values go through putProperty, so read-only parameters are
     * blocked with a warning.
     */
    @Override
    public void setInitialParameters(ESValue[] ecmaParams) {
        // Get parameters
        Parameter[] params = getProcessDefinition().getParameters();

        int difference = 0;

        if (ecmaParams.length > params.length) {
            ShipsLog.out.asWarning(
                "Number of initial parameters [" + ecmaParams.length +
                "] is more from number of parameters [" + params.length +
                "] in setInitialParameters");
        } else if (ecmaParams.length < params.length){
            difference = params.length - ecmaParams.length;
            ShipsLog.out.asWarning(
                    "Number of initial parameters [" + ecmaParams.length +
                    "] is less from number of parameters [" + params.length +
                    "] in setInitialParameters");
        }

        for (int i = 0; i < params.length - difference; i++) {
            // Crude protection involving a null in the params list
            ESValue parameterValue = ecmaParams[i];

            if (parameterValue != null) {
                try {
                    putProperty(params[i].getName(), ecmaParams[i], params[i].getName().hashCode());
                } catch (EcmaScriptException ese) {
                    ShipsLog.out.asError(
                            "KEY", "Cannot set initial parameter ["+params[i].getName()+"]");
                }

            }
        }
    }


    private ESValue getTransactionStatus() {
        int status = getGtEvaluator().getKernelSession().getTransactionStatus();
        return ESNumber.valueOf(status);
    }

    private void rollbackTransaction() {
        getGtEvaluator().getKernelSession().rollbackTransaction();
    }

    private void startTransaction() {
        getGtEvaluator().getKernelSession().beginTransaction(this);
    }

    private void commitTransaction() {
        getGtEvaluator().getKernelSession().commitTransaction(this);
    }

    /**
     * names and values are paired by index, so values must be at least as long as names. A
     * property that fails to set is logged and the rest are still set. An unknown event name is
     * logged and nothing is sent.
     */
    @Override
	public void handleSystemEvent(String eventName, String[] names, String[] values) {
		IEcmascriptInterpreter gte = getGtEvaluator();
		EventDefinition eventDefinition = (EventDefinition) gte.findDefinitionInEventsPackage(eventName);
		if (eventDefinition == null) {
			ShipsLog.out.asError("Could not find " + eventName + " event definition in GT/Runtime/Events");
			return;
		}
		IEcmascriptType event = null;
        try {
			event = gte.newEventInstance(eventDefinition, this);
		} catch (EcmaScriptException e) {
            ShipsLog.out.asError(e);
		}
		if (event != null) {
			IEcmascriptEvent ecmaEvent = (IEcmascriptEvent) event;
            for (int i = 0; i < names.length; i++) {
				try {
					ecmaEvent.putProperty(names[i], new ESString(values[i]), names[i].hashCode());
				} catch (EcmaScriptException e) {
                    ShipsLog.out.asError(e);
				}
            }
			ecmaEvent.setProcess(this);
			gte.getKernelSession().handleEvent(ecmaEvent);
        }
	}

	/**
	 * Determines if this process can handle an event in its process definition (ignoring
	 * any eventProcessors).
	 *
     * @param toFind Definition of event being searched for
     * @return boolean indicating if this process contains a handler for the event
	 */
	private boolean canHandleWithinThisProcess(EventDefinition toFind) {
        boolean canHandle = false;

        EventProcedure[] eventProcedures = getProcessDefinition().getEventHandlers();

		if (eventProcedures != null) {
            for (int i = 0; i < eventProcedures.length && !canHandle; i++) {
                if (Locator.eventMatches(toFind, eventProcedures[i].getEventType().getEventDefinition())) {
					canHandle = true;
                }
            }
        }

		return canHandle;
	}

	/**
	 * If the process does not have an event procedure present for this event, the list of
	 * event processors is consulted.
	 *
     * @param toFind Definition of event being searched for
     * @return boolean indicating if this process contains a handler for the event
	 */
    @Override
    public boolean canHandleEvent(EventDefinition toFind) {
		boolean canHandle = canHandleWithinThisProcess(toFind);

		for (Iterator processorsIterator = m_eventProcessors.iterator(); processorsIterator.hasNext() && !canHandle;) {
			ProcessDefinitionPrototype eventProcessor = (ProcessDefinitionPrototype) processorsIterator.next();
			canHandle = eventProcessor.canHandleWithinThisProcess(toFind);
		}

		return canHandle;
	}

	/**
	 * Handle the event by looking in both local and then registered event processors.
	 *
     * @param reportingContext
     * @param event
     * @return boolean which indicates whether this event has been handled
	 * @throws EcmaScriptException
	 * @throws NoSuchMethodException
	 */
    @Override
	public boolean handleEvent(String reportingContext, IEcmascriptEvent event) throws EcmaScriptException,
			NoSuchMethodException {
		boolean handled = super.handleEvent(reportingContext, event);
		for (Iterator processorsIterator = m_eventProcessors.iterator(); processorsIterator.hasNext() && !handled;) {
			ProcessDefinitionPrototype eventProcessor = (ProcessDefinitionPrototype) processorsIterator.next();
			handled = eventProcessor.handleEventInProcess(reportingContext, event);
		}
		return handled;
	}

    /**
     * A monitored form field property that has special handling
     * for {@link FormPrototypeReference} values.
     */
    private class MonitoredFormInstanceProperty extends RecordDefinitionPrototype.MonitoredInstanceProperty {
        private static final long serialVersionUID = 6724810367624483804L;
        private final FormField m_field;

        public MonitoredFormInstanceProperty(FormField field) {
            super();
            m_field = field;
        }

        @Override
        protected void postSetValue(ESValue value) {
            if (value instanceof FormPrototypeReference) {
                FormPrototypeReference reference = (FormPrototypeReference)value;
                reference.setFormField(m_field);
            }
        }
    }

    @Override
    protected RecordDefinitionPrototype.MonitoredInstanceProperty createMonitoredInstanceProperty(int i) {
        final FieldDefinition field = getField(i);
        if (field instanceof FormField) {
            return new MonitoredFormInstanceProperty((FormField)field);
        }
        return super.createMonitoredInstanceProperty(i);
    }

    /**
     * Also refuses "parent". Unlike initializeProperty, it delegates to super.initializeProperty
     * rather than super.putProperty.
     */
    public void initialiseProperty(String pname, ESValue value, int hash) throws EcmaScriptException {
        if (hash == ProcessDefinition.esIFparentHash && pname.equals("parent")) {
            ShipsLog.out.asError("Cannot set a ProcessDefinition's parent field");
        } else {
            super.initializeProperty(pname, value, hash);
        }
    }

	/**
	 * Returns this process prototype as an {@link IEventTranslator}.
	 *
	 * @return {@link IEventTranslator}.
	 */
    @Override
    public IEventTranslator getEventTranslator() {
        return this;
    }

    /**
     * Starts an async task by sending all pre-processing data to the client in order to execute them later.
     *
     * @param childRefId ID of the child reference of the async task
     * @param processURL URL of the process to be executed
     * @throws EcmaScriptException
     */
    @Override
    public void sendAsyncProcessToClient(final String childRefId, final String processURL) throws EcmaScriptException {

        //get the dataflow entries from the Dflow model (the child process in
        //its parent process def) and fetch the values from the parent process and
        //evaluate the assignments as appropriate
        initialiseDataFlows();

        //Get all the input parameters
        Map<String, ESValue> paramsMap = getFieldsAsMap();

        Map<String, ESValue> encodedParamsMap = new LinkedHashMap<String, ESValue>();

        for (Iterator<Map.Entry<String, ESValue>> it = paramsMap.entrySet().iterator(); it.hasNext();) {
            Map.Entry<String, ESValue> entry = it.next();
            encodedParamsMap.put(entry.getKey(), createWrapper(entry.getValue()));
        }

        IClient client = getClientInterface();
        if (client != null) {
            client.sendAsyncToClient(childRefId, processURL, encodedParamsMap);
        }
    }

    /**
     * Creates an {@link ESValueDecoderWrapper} object using the most appropriate implementation based on its type
     *
     * @param esValue object to be wrapped
     * @return an {@link ESValueDecoderWrapper} object that encapsulates the esValue object
     * @throws EcmaScriptException
     */
    protected ESValue createWrapper(ESValue esValue) throws EcmaScriptException {
        return ESValueDecoderWrapper.createWrapper(esValue);
    }

}

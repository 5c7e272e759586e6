/*
 * Hosts a structure of plugin processes as one node of a process tree. It runs them as child
 * processes that share one form holder and a set of plugin context instances. On construction it
 * resolves the structure definition, creates its script instance and fills it from the reserved
 * inward data flows, then builds a form manager from that instance's form holder. On entering the
 * tree it creates every context depth first, shows the UI and starts either the chosen plugin or
 * the autorun plugins in ascending ID order. runPlugin starts, restarts or switches to a plugin,
 * moves the previous foreground process to the background, and keeps running-state maps that
 * pluginExited later trims.
 */
package com.norlabex.pk.nav;

import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.ChildProcess;
import com.norlabex.common.bpd.base.DataFlowEntry;
import com.norlabex.common.bpd.base.EventDefinition;
import com.norlabex.common.bpd.base.FieldDefinitionReference;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.ParameterAssignment;
import com.norlabex.common.bpd.base.PluginContext;
import com.norlabex.common.bpd.base.PluginContextReference;
import com.norlabex.common.bpd.base.PluginProcess;
import com.norlabex.common.bpd.base.PluginStructure;
import com.norlabex.common.bpd.base.PluginStructureGraphNode;
import com.norlabex.common.bpd.base.PluginStructureNode;
import com.norlabex.common.bpd.base.Transition;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.bpd.base.TypeDefinitionReference;
import com.norlabex.common.security.SecurityViolationException;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IClient;
import com.norlabex.pk.ecmas.common.IESException;
import com.norlabex.pk.ecmas.common.IEcmascriptDataSource;
import com.norlabex.pk.ecmas.common.IEcmascriptEvent;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IEcmascriptProcess;
import com.norlabex.pk.ecmas.common.IFormHolder;
import com.norlabex.pk.ecmas.common.IGtEvaluatorClient;
import com.norlabex.pk.ecmas.extensions.ContextPopulator;
import com.norlabex.pk.ecmas.extensions.FormPrototypeReference;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.IPluginContextOwner;
import com.norlabex.pk.ecmas.extensions.PluginContextFactory;
import com.norlabex.pk.ecmas.extensions.PluginContextPrototype;
import com.norlabex.pk.ecmas.extensions.PluginProcessPrototype;
import com.norlabex.pk.ecmas.extensions.PluginStructureFormManager;
import com.norlabex.pk.ecmas.extensions.PluginStructurePrototype;
import com.norlabex.pk.ecmas.extensions.TopicScopePrototype;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * Acts as the plugin runner that the script prototype calls back into; setPluginRunner in
 * createEcmascriptInstance links the two.
 */
public class PluginStructureReference extends StackBaseReference implements IPluginRunner {

    private static final long serialVersionUID = 2230900169531534759L;
    /**
     * Resolved definition of the structure; it must be set before createEcmascriptInstance,
     * because the interpreter instantiates it.
     */
    private PluginStructure pluginStructure;
    /**
     * Script instance of the structure; it supplies the evaluator, the formHolder property and the
     * UI and running-status calls.
     */
    private PluginStructurePrototype prototype;

    /**
     * Maps each PluginStructureNode to its PluginProcessReference while that plugin counts as
     * running; it is the source of runningPluginsList.
     */
    private HashMap runningPlugins;
    /**
     * Lazily built copy of runningPlugins' values, set back to null whenever the map changes so
     * that getRunningPluginProcesses rebuilds it.
     */
    private List runningPluginsList;
    /**
     * Maps boxed integer IDs to PluginStructureNode, filled by setPluginID; it is the lookup used
     * by runPlugin and by both startup paths.
     */
    private final HashMap pluginIDs;
    private PluginStructureFormManager pluginFormManager;
    /**
     * Owns the context instances keyed by context definition, so plugins that share a definition
     * share one instance.
     */
    private IPluginContextOwner contextInstances;
    /**
     * The plugin process last brought to the foreground; handleSwitchingEvents sends it to the
     * background when another plugin is run.
     */
    private PluginProcessReference currentPluginProcess;

    
    // if set, this overrides the AutoRun attribute of any plugins and starts only the
    // one of this name
    private String chosenPluginToRun = null;

    
    /**
     * Test-only constructor: it only creates pluginIDs, leaving the definition, prototype, running
     * maps and form manager null.
     */
    public PluginStructureReference() {
        ShipsLog.out.asError("PSR-52: Invalid runtime constructor called - for unit testing only");
        currentPluginProcess = null;
        pluginIDs = new HashMap();
    }


    /**
     * Order matters here: the definition is resolved before the script instance is created from
     * it, and the form manager is built last because its form holder is read from the prototype's
     * formHolder property that assignData fills in.
     */
    public PluginStructureReference(PluginStructureGraphNode graphNode,
            ProcessTreeNode parentTreeNode, IEcmascriptInterpreter interpreter, String chosenPluginToRun) {

        super(graphNode);

        setParent(parentTreeNode);
        runningPlugins = new HashMap();
        runningPluginsList = null;
        pluginIDs = new HashMap();
        // The context owner is named after the navigation node, so it exists before any context
        // instance is requested in enteringTree.
        contextInstances = new PluginContextOwner(getNavNodeName());

        pluginStructure = getPluginStructureDefinition(graphNode.getPluginStructureReference(), parentTreeNode);
        IEcmascriptDataSource dataSource = parentTreeNode.getDataSource();

        // Throws IllegalArgumentException when the parent has no data source, which stops
        // construction.
        prototype = createEcmascriptInstance(interpreter, dataSource);
        pluginFormManager = createFormManager();
        currentPluginProcess = null;
        
        this.chosenPluginToRun = chosenPluginToRun;
    }

    /**
     * Delegates with no chosen plugin, so enteringTree will start the autorun plugins.
     */
    public PluginStructureReference(PluginStructureGraphNode graphNode, ChildReference parent, IEcmascriptInterpreter interpreter) {
        this( graphNode, parent, interpreter, null );
    }
    
    /**
     * An initialised reference already carries its definition; otherwise the Locator resolves it
     * within the parent's scoping type, which is null unless the parent is a ChildReference. A
     * null reference is logged and gives a null definition.
     */
    private PluginStructure getPluginStructureDefinition(
            TypeDefinitionReference pluginStructureRef, ProcessTreeNode parentTreeNode) {

        PluginStructure pluginStructureDefn = null;

        if (pluginStructureRef != null) {

            if (pluginStructureRef.getInitialised()) {

                pluginStructureDefn = (PluginStructure) pluginStructureRef.getTypeDefinition();

            } else {

                TypeDefinition scope = getScopingType(parentTreeNode);
                pluginStructureDefn = (PluginStructure) Locator.getInstance()
                        .resolveReference(pluginStructureRef, scope);
            }

        } else {
            ShipsLog.out.asError("PSR-90: Cannot find plugin structure definition - null reference supplied");
        }

        return pluginStructureDefn;
    }

    /**
     * Returns null when no plugin has been brought to the foreground yet.
     */
    protected PluginProcessPrototype getCurrentPluginProcessPrototype() {
        PluginProcessPrototype currentPluginProto = null;
        if (currentPluginProcess != null) {
            currentPluginProto = (PluginProcessPrototype) currentPluginProcess
                    .getCurrentProcessPrototype();
        }
        return currentPluginProto;
    }

    private TypeDefinition getScopingType(ProcessTreeNode parentTreeNode) {
        if (parentTreeNode instanceof ChildReference) {
            return ((ChildReference) parentTreeNode).getScopingType();
        }
        return null;
    }

    @Override
    public boolean appearsInHistory() {
        return false;
    }

    @Override
    public boolean canAddToHistory() {
        return false;
    }

    @Override
    public boolean canPostEvent(IEcmascriptEvent event) {
        return false;
    }

    @Override
    public boolean represents(Object obj) {
        return false;
    }

    @Override
    public boolean waitOnChildren() {
        return true;
    }

    @Override
    public boolean waitOnParent() {
        return false;
    }

    @Override
    public IEcmascriptProcess getCurrentProcessPrototype() {
        // Delegates to the parent, so the topic scope used in handleSwitchingEvents belongs to the
        // enclosing process, not to any plugin.
        return parent.getCurrentProcessPrototype();
    }

    @Override
    public Transition[] exitTransitions() {
        return getGraphNode().getTransitions();
    }

    /**
     * Returns whatever collection the context owner keeps; the context instances created during
     * enteringTree and plugin start live there.
     */
    public Collection getContextInstances() {
        return contextInstances.getAllPluginContexts();
    }

    /**
     * Replacing the owner means later lookups in getContextInstance and getContextValue use the
     * new owner's instances.
     */
    public void setContextInstances(IPluginContextOwner owner) {
        contextInstances = owner;
    }

    /**
     * Names of the only inward data-flow targets that are applied to the structure's own script
     * instance; getPluginStructureDataFlows filters on this. For example "formHolder" passes while
     * "customerId" does not.
     */
    public static final boolean isReservedPluginStructureField(String fieldName) {
        if ("formHolder".equals(fieldName) || "treeHolder".equals(fieldName)
                || "parentNodeID".equals(fieldName) || "nodeFilterURL".equals(fieldName)) {
            return true;
        }
        return false;
    }

    @Override
    public String getName() {
        return getNavNodeName();
    }

    /**
     * Logical URL of the resolved definition; this throws if the definition could not be resolved.
     */
    public String getRepositoryURL() {
        return pluginStructure.getLogicalUrl();
    }

    public String getPluginStructureTypeName() {
        // Returns the Java class name of the definition object, not the structure's configured
        // name, which getNodeName returns.
        return pluginStructure.getClass().getName();
    }

    public String getNavNodeName() {
        return getNavNode().getName();
    }

    @Override
    public boolean hasEventCapability(EventDefinition event) {
        return true;
    }

    @Override
    public int numberExits() {
        return getGraphNode().getNumberTransitions();
    }

    // -- event processing

    @Override
    public void enteringTree(boolean enterStartNode) throws SecurityViolationException {
        ShipsLog.out.asDebug("Entering pluginStructure [" + getName() + "] top level plugin count ["
                + pluginStructure.getNumberTopLevelPluginss() + "]");
        try {
            populatePluginContext(pluginStructure.getTopLevelPluginss());
            populatePluginStructureUI();
            
            if( chosenPluginToRun != null ) {
                startChosenPlugin();
            } else {
                startAutorunPlugins();
            }

        } catch (EcmaScriptException e) {
            ShipsLog.out.asError("PSR-77: Failed to populate user interface for PluginStructure ["
                    + getName() + "]");
            ShipsLog.out.asError(e);
        }
    }

    /**
     * Pre-order walk: a node's context is created before those of its child plugins, and each
     * sibling's subtree is finished before the next sibling.
     */
    private void populatePluginContext(PluginStructureNode[] pluginProcesses) {

        for (int i = 0; i < pluginProcesses.length; i++) {
            PluginStructureNode pluginStructureNode = pluginProcesses[i];

            getContextInstance(pluginStructureNode);

            // recursive - need to make sure that all plugin contexts are created at this point
            // in order for context fields to be referenced from other plugins
            populatePluginContext(pluginStructureNode.getChildPluginss());
        }

    }

    /**
     * The ID list holds every registered plugin; the AutoRun flag is checked here, so only flagged
     * plugins start, in ascending ID order. A security failure for one plugin is logged and the
     * loop goes on with the rest.
     */
    private void startAutorunPlugins() {

        int[] autorunPluginIDs = getAutorunPluginIDs();

        ShipsLog.out.asDebug("pluginStructure [" + getName() + "] - starting ["
                + autorunPluginIDs.length + "] autorun plugins");

        for (int i = 0; i < autorunPluginIDs.length; i++) {
            int pluginID = autorunPluginIDs[i];
            PluginStructureNode plugin = (PluginStructureNode) pluginIDs.get(pluginID);

            if (plugin.getAutoRun()) {
                try {
                    ShipsLog.out.asDebug("pluginStructure [" + getName()
                            + "] - starting autorun plugin: ID [" + pluginID + "] name ["
                            + plugin.getNiceName() + "]");
                    runPlugin(pluginID);
                } catch (SecurityViolationException e) {
                    ShipsLog.out.asError("PSR-198: pluginStructure [" + getName()
                            + "] - failed to start plugin ID[" + pluginID + "] name ["
                            + plugin.getNiceName() + "] security exception thrown");
                    ShipsLog.out.asError(e);
                }
            }
        }

    }

    
    /**
     * HashMap key order is unspecified, and every plugin whose name matches ignoring case is
     * started, not just the first. When none matches, nothing starts and the autorun plugins are
     * not used as a fallback.
     */
    private void startChosenPlugin() {
        
        ShipsLog.out.asDebug("pluginStructure [" + getName()
            + "] - starting chosen plugin : " + chosenPluginToRun + " instead of AutoRuns");
        
        // look for the chosen plugin and start it
        Set keySet = pluginIDs.keySet();
        for (Iterator it = keySet.iterator(); it.hasNext(); ) {
            
            Integer pluginID = (Integer)it.next();
            PluginStructureNode plugin = (PluginStructureNode) pluginIDs.get(pluginID);
            
            if( plugin.getName().equalsIgnoreCase(chosenPluginToRun ) ) {
                try {
                    ShipsLog.out.asDebug("pluginStructure [" + getName()
                            + "] - starting plugin: ID [" + pluginID + "] name ["
                            + plugin.getNiceName() + "]");
                    runPlugin(pluginID);
                } catch (SecurityViolationException sve) {
                    ShipsLog.out.asError("PSR-199: pluginStructure [" + getName()
                            + "] - failed to start plugin ID[" + pluginID + "] name ["
                            + plugin.getNiceName() + "] security exception thrown");
                    ShipsLog.out.asError(sve);
                }
            }
        }
    }
    
    /**
     * Returns all registered IDs sorted ascending, whatever their AutoRun flag; for example keys
     * {7, 2, 5} give [2, 5, 7]. With no registrations it returns an empty array.
     */
    private int[] getAutorunPluginIDs() {

        Set keySet = pluginIDs.keySet();

        if (keySet.size() < 1) {
            return new int[0];
        }

        Integer[] autorunPluginIntegerIDs = (Integer[]) keySet.toArray(new Integer[0]);
        int[] autorunPluginIDs = new int[autorunPluginIntegerIDs.length];

        for (int i = 0; i < autorunPluginIDs.length; i++) {
            autorunPluginIDs[i] = autorunPluginIntegerIDs[i].intValue();
        }

        Arrays.sort(autorunPluginIDs);
        return autorunPluginIDs;
    }

    /**
     * Clears the structure's UI, then bumps the evaluator's modification number so the change is
     * noted after exit. Running plugin processes are not stopped here.
     */
    @Override
    public void exitingTree(IESException exceptionCurrentlyBeingThrown) {

        ShipsLog.out.asDebug("Exiting pluginStructure [" + getName() + "]");

        clearPluginStructureUI();
        getEvaluator().incrementModificationNumber();

    }

    protected IEcmascriptInterpreter getEvaluator() {
        return prototype.getGtEvaluator();
    }

    private PluginStructureGraphNode getGraphNode() {
        return (PluginStructureGraphNode) navNode;
    }

    /**
     * The field name is resolved as a dotted assignment name and looked up across all context
     * instances held by the owner.
     */
    public ESValue getContextValue(DataFlowEntry.FromField fromField) {
        
        String dottedAssignmentName = getFromFieldName(fromField);
        return contextInstances.getContextValue(dottedAssignmentName);
    }

    /**
     * Prefers the referenced field's name; without one it falls back to the literal assignment
     * text, and returns null when neither is present.
     */
    private String getFromFieldName(DataFlowEntry.FromField fromField) {
        
        String fieldName = null;
        
        FieldDefinitionReference fdr = fromField.getField();
        
        if( fdr != null ) {
            fieldName =  fdr.getName();
        } else {
            ParameterAssignment paramAss = fromField.getLiteralValue();
            if( paramAss != null ) {
                fieldName = paramAss.getText();
            }
        }
        
        return fieldName;
    }
    
    /**
     * The cached list is shared and reused until the next start or exit clears it, so callers see
     * a snapshot, not a live view.
     */
    public List getRunningPluginProcesses() {
        if (runningPluginsList == null) {
            Collection collection = runningPlugins.values();
            runningPluginsList = new ArrayList(collection);
        }
        return runningPluginsList;
    }

    @Override
    public boolean runPlugin(int pluginID) throws SecurityViolationException {

        PluginStructureNode plugin = getPlugin(pluginID);

        ShipsLog.out.asDebug("PluginStructure [" + getName() + "] received request to run plugin ["
                + getPluginURL(plugin) + "] ID [" + pluginID + "]");

        boolean pluginRunning = false;
        if (runningPlugins.containsKey(plugin)) {
            pluginRunning = switchToPlugin(plugin, pluginID);
        } else {
            pluginRunning = startPlugin(plugin, pluginID);
        }

        Evaluator evaluator = prototype.getEvaluator();

        // add a start plugin event to the owning session's kernel
        GtEvaluator gtEvaluator = (GtEvaluator) evaluator;
        IGtEvaluatorClient client = gtEvaluator.getKernelSession();
        client.handleEvent(new StartPluginEvent());

        handleSwitchingEvents(plugin);
        return pluginRunning;
    }

    @Override
    public void setPluginID(PluginStructureNode plugin, int pluginID) {
        if (plugin != null) {
            ShipsLog.out.asDebug("PluginStructure [" + getName() + "] - setting ID [" + pluginID
                    + "] for plugin [" + plugin.getNiceName() + "]");
            pluginIDs.put(pluginID, plugin);
        }
    }

    protected PluginStructureNode getPlugin(int pluginID) {
        return (PluginStructureNode) pluginIDs.get(pluginID);
    }

    /**
     * For example, with plugin A in the foreground and B run, A gets movedToBackground and B
     * movedToForeground, both with the parent's topic scope, and B becomes currentPluginProcess. A
     * previous process that is no longer running gets no background event.
     */
    private void handleSwitchingEvents(PluginStructureNode plugin) {

        PluginProcessReference currentProcess = (PluginProcessReference) runningPlugins.get(plugin);
        // the plugin failed to start and is no longer registered as running
        if (currentProcess == null) {
            return;
        }
        TopicScopePrototype topicScope = getCurrentProcessPrototype().getTopicScopePrototype();

        // if starting a new plugin, raise background event on the current process if it is running
        if (currentPluginProcess != null && currentPluginProcess.isRunning()) {
            PluginProcessPrototype backGroundProcess = (PluginProcessPrototype) currentPluginProcess
                    .getProcess();
            if (backGroundProcess != null) {
                backGroundProcess.movedToBackground(topicScope);
            }
        }

        PluginProcessPrototype foregroundProcess = (PluginProcessPrototype) currentProcess
                .getProcess();
        if (foregroundProcess != null) {
            foregroundProcess.movedToForeground(topicScope);
        }

        currentPluginProcess = currentProcess;
    }

    /**
     * Only called for plugins already present in runningPlugins, so the process lookup here is not
     * null.
     */
    private boolean switchToPlugin(PluginStructureNode plugin, int pluginID)
            throws SecurityViolationException {

        String pluginURL = getPluginURL(plugin);
        PluginProcessReference pluginProcess = (PluginProcessReference) runningPlugins.get(plugin);
        boolean pluginRunning = pluginProcess.isRunning();

        ShipsLog.out.asDebug("PluginStructure [" + getName() + "] switching to plugin [" + pluginURL
                + "] ID [" + pluginID + "] - currently running [" + pluginRunning + "]");

        boolean switched = false;
        // A stopped process still in the map is started afresh, and startPlugin replaces its map
        // entry.
        if (pluginRunning) {
            switched = switchToRunningPlugin(pluginProcess, pluginURL);
        } else {
            switched = restartPlugin(plugin, pluginID);
        }

        ShipsLog.out.asDebug("PluginStructure [" + getName() + "] switched to plugin [" + pluginURL
                + "] ID [" + pluginID + "] success [" + switched + "]");

        return switched;
    }

    /**
     * Succeeds without showing anything when there is no form manager or no form for the process.
     * Only a script exception while showing the form counts as failure.
     */
    private boolean switchToRunningPlugin(PluginProcessReference pluginProcess, String pluginURL) {
        boolean switched = false;
        FormPrototypeReference form = pluginFormManager != null ? pluginFormManager
                .getForm(pluginProcess) : null;

        ShipsLog.out.asDebug("PluginStructure [" + getName() + "] switching to running plugin ["
                + pluginURL + "], form [" + (form != null ? form.toString() : "NULL") + "]");

        try {
            if (form != null) {
                IFormHolder formHolder = getFormHolder();
                formHolder.showForm(form);
            }
            switched = true;
        } catch (EcmaScriptException e) {
            ShipsLog.out.asError("PSR-123: PluginStructure [" + getName()
                    + "] failed to switch to running instance of plugin [" + pluginURL + "]");
            ShipsLog.out.asError(e);
        }

        ShipsLog.out.asDebug("PluginStructure [" + getName() + "] switched to running plugin ["
                + pluginURL + "] - success [" + switched + "]");

        return switched;
    }

    private boolean restartPlugin(PluginStructureNode plugin, int pluginID)
            throws SecurityViolationException {

        boolean restarted = startPlugin(plugin, pluginID);

        ShipsLog.out.asDebug("PluginStructure [" + getName() + "] restarted plugin ["
                + getPluginURL(plugin) + "] - success [" + restarted + "]");

        return restarted;
    }

    /**
     * The structure is marked as the branching node and the process is registered before it enters
     * the process tree. If the process is not running afterwards, it is removed again and the
     * cached list reset. The form manager and the running status are updated only on success.
     */
    private boolean startPlugin(PluginStructureNode plugin, int pluginID)
            throws SecurityViolationException {

        ShipsLog.out.asDebug("Plugin structure [" + getName() + "] starting plugin process ["
                + getPluginURL(plugin) + "]...");
        PluginProcessReference pluginProcess = null;

        try {
            // A script failure while creating the process is logged and leaves pluginProcess null,
            // so the method returns false without touching the tree.
            pluginProcess = createPluginProcessInstance(pluginID, plugin);
        } catch (EcmaScriptException e) {
            ShipsLog.out.asError("PSR-105: Failed to create plugin instance for ["
                    + getPluginURL(plugin) + "], exception follows");
            ShipsLog.out.asError(e);
        }

        boolean started = false;
        if (pluginProcess != null) {

            processTree.setBranchingNode(this);
            runningPlugins.put(plugin, pluginProcess);
            runningPluginsList = null;

            processTree.enterTreeNode(pluginProcess);

            if (pluginProcess.isRunning()) {

                if (pluginFormManager != null) {
                    pluginFormManager.managePluginProcess(pluginProcess);
                }

                prototype.setPluginRunningStatus(plugin, true);

                started = true;
            } else {
                runningPlugins.remove(plugin);
                runningPluginsList = null;
                ShipsLog.out.asError("PSR-333: Created plugin instance for ["
                        + getPluginURL(plugin) + "]" + "but failed to start it");
            }
        }

        ShipsLog.out.asDebug("PluginStructure [" + getName() + "] started plugin process ["
                + getPluginURL(plugin) + "] success [" + started + "]");

        return started;
    }

    /**
     * The process gets a child-process definition built from the plugin node, the live context
     * instance (created now if enteringTree had not made it) and the shared form holder. It runs
     * as a child of this node on the same thread identifier.
     */
    private PluginProcessReference createPluginProcessInstance(int pluginID,
            PluginStructureNode plugin) throws EcmaScriptException {

        ChildProcess pluginProcessDef = getPluginProcessType(plugin);
        //get live plugin context 
        PluginContextPrototype context = getContextInstance(plugin);
        IEcmascriptInterpreter interpreter = prototype.getGtEvaluator();

        PluginProcessReference pluginProcess = new PluginProcessReference(pluginProcessDef,
                interpreter, pluginStructure, getSharedFormHolder(), context, plugin, pluginID);

        pluginProcess.setParent(this);
        pluginProcess.setThreadIdentifier(getThreadIdentifier());

        return pluginProcess;
    }

    /**
     * The factory registers new instances with contextInstances, which lets getContextInstance
     * find them later. A script failure is logged and returns null.
     */
    private PluginContextPrototype createContextInstance(PluginContext context) {

        // if created, return the context instance for the plugin process
        PluginContextPrototype contextInstance = null;
        PluginContextFactory factory = new PluginContextFactory(contextInstances, prototype
                .getGtEvaluator(), new ContextPopulator());

        try {
            contextInstance = factory.createPluginContext(context, this);
        } catch (EcmaScriptException e) {
            ShipsLog.out.asError("PSR-216: Failed to create plugin context instance for ["
                    + context.getLogicalUrl() + "]");
            ShipsLog.out.asError(e);
        }

        return contextInstance;
    }

    /**
     * Resolves the plugin process definition through the Locator when the node's reference is not
     * yet resolved, then resolves its context reference within that process. An existing instance
     * for the context definition is reused; only a missing one is created. Returns null when the
     * plugin has no context or its definition cannot be found.
     */
    protected PluginContextPrototype getContextInstance(PluginStructureNode pluginNode) {

        PluginContextPrototype contextInstance = null;
        PluginProcess pluginProcess = pluginNode.getPlugin().getPluginProcess();

        if (pluginProcess == null) {
            pluginProcess = (PluginProcess) Locator.getInstance().resolveReference(
                    pluginNode.getPlugin(), pluginStructure);
        }

        if (pluginProcess != null) {
            PluginContextReference pluginContextRef = pluginProcess.getPluginContext();
            if (pluginContextRef != null) {
                Locator.getInstance().resolveReference(pluginContextRef, pluginProcess);

                PluginContext contextDef = pluginContextRef.getPluginContext();

                if (contextDef != null) {
                    contextInstance = contextInstances.getPluginContext(contextDef);

                    if (contextInstance == null) {
                        contextInstance = createContextInstance(contextDef);
                    }
                }
            }
        } else {
            ShipsLog
                    .out
                    .asError("PSR-201: Failed to find a plugin proces definition for plugin process node");
        }

        return contextInstance;
    }

    /**
     * A ChildReference parent supplies its process as the data source, and a
     * PluginStructureRunnerReference parent is itself the source; any other parent yields null.
     */
    public IEcmascriptDataSource getPluginStructureDataSource() {

        ProcessTreeNode parent = getParent();

        if (parent instanceof ChildReference) {
            return ((ChildReference) parent).getProcess();
        }

        if (parent instanceof PluginStructureRunnerReference) {
            return (IEcmascriptDataSource) parent;
        }

        return null;
    }

    /**
     * The same form-holder object is handed to every plugin process, which lets them share the
     * form area. Script or cast failures are logged and give null, which is logged again below.
     */
    private ESValue getSharedFormHolder() {
        ESValue formHolderESProperty = null;
        try {
            IFormHolder formHolder = getFormHolder();
            formHolderESProperty = (ESValue) formHolder;
        } catch (EcmaScriptException e) {
            ShipsLog.out.asError("PSR-414: Ecmascript exception thrown when getting "
                    + "formHolder property for plugin structure [" + getName() + "]");
            ShipsLog.out.asError(e);
        } catch (java.lang.ClassCastException cce) {
            ShipsLog.out.asError("PSR-419: Class cast exception thrown when getting "
                    + "formHolder property for plugin structure [" + getName() + "]");
            ShipsLog.out.asError(cce);
        }

        if (formHolderESProperty == null) {
            ShipsLog.out.asError("PSR-113: Failed to get formHolder property for "
                    + "plugin structure [" + getName() + "]");
        }

        return formHolderESProperty;
    }

    /**
     * Reads the formHolder property from the structure's script instance; any value that is not an
     * IFormHolder, including a missing one, gives null.
     */
    private IFormHolder getFormHolder() throws EcmaScriptException {
        ESValue value = prototype.getProperty("formHolder",
                PluginStructure.esIFformHolderHash);
        if (value instanceof IFormHolder) {
            return (IFormHolder) value;
        }
        return null;
    }

    /**
     * Builds a transient child-process definition that points at the plugin's process reference
     * and is named by the node's alias.
     */
    private ChildProcess getPluginProcessType(PluginStructureNode pluginNode) {
        ChildProcess pluginProcess = new ChildProcess();
        pluginProcess.setProcessDefinition(pluginNode.getPlugin());
        pluginProcess.setName(pluginNode.getAlias());
        return pluginProcess;
    }

    private PluginStructurePrototype createEcmascriptInstance(
            IEcmascriptInterpreter interpreter, IEcmascriptDataSource dataSource) {

        // prevent creation without a valid data source because then
        // we don't have data for form holder etc.
        if (dataSource == null) {
            throw new IllegalArgumentException(
                    "Cannot create an instance of a plugin structure without "
                            + "a valid data source (for formholder, treeControl etc)");
        }

        PluginStructurePrototype proto = null;
        // A single null constructor argument is passed to the interpreter.
        ESValue[] parameters = new ESValue[1];
        parameters[0] = null;
        
        try {
            proto = (PluginStructurePrototype) interpreter.newInstance(pluginStructure,
                    parameters);
        } catch (EcmaScriptException e) {
            ShipsLog
                    .out
                    .asError("PSR103 - Failed to create FESI instance of pluginStructure ["
                            + getName() + "]");
            ShipsLog.out.asError(e);
            // Returning null here leaves the prototype null, so the following createFormManager
            // call in the constructor would fail on it.
            return null;
        }

        // The runner must be linked before data is pulled, so that the prototype can call back
        // into this object.
        proto.setPluginRunner(this);
        assignData(proto, dataSource);

        return proto;
    }

    /**
     * A failure while pulling data is logged and leaves the instance only partly filled;
     * construction still goes on.
     */
    private void assignData(PluginStructurePrototype proto, IEcmascriptDataSource dataSource) {
        try {
            assignPluginStructureData(proto, dataSource);
        } catch (EcmaScriptException e) {
            ShipsLog
                    .out
                    .asError("PSR117 - Error assigning plugin structure specific data to plugin structure ["
                            + getName() + "]");
            ShipsLog.out.asError(e);
        }
    }

    private void assignPluginStructureData(PluginStructurePrototype proto,
            IEcmascriptDataSource dataSource) throws EcmaScriptException {

        // Each entry is pulled from the parent's data source straight into the structure's script
        // instance.
        List pluginStructureDataFlows = getPluginStructureDataFlows();

        for (Iterator it = pluginStructureDataFlows.iterator(); it.hasNext();) {
            DataFlowEntry entry = (DataFlowEntry) it.next();
            dataSource.pullDataFlowEntry(entry, proto);
        }
    }

    /**
     * Keeps only the inward flows whose target field is reserved. Each flow is assumed to have a
     * target field reference, since its name is read without a null check.
     */
    private List getPluginStructureDataFlows() {

        DataFlowEntry[] inwardFlows = getGraphNode().getInwardDataFlows();
        List pluginStructureSpecificFlows = new Vector();

        if (inwardFlows != null) {

            for (int i = 0; i < inwardFlows.length; i++) {
                DataFlowEntry entry = inwardFlows[i];
                String toFieldName = entry.getToField().getField().getName();

                if (isReservedPluginStructureField(toFieldName)) {
                    pluginStructureSpecificFlows.add(entry);
                }
            }
        }

        return pluginStructureSpecificFlows;
    }

    /**
     * Returns null when no form holder can be read; callers then skip form management and
     * switchToRunningPlugin shows no form.
     */
    private PluginStructureFormManager createFormManager() {
        IFormHolder formHolder = null;
        
        try {
            formHolder = getFormHolder();
        } catch (EcmaScriptException e) {
            ShipsLog
                    .out
                    .asError("PSR-213: Ecmascript exception thrown when trying to get plugin structure form holder");
            ShipsLog.out.asError(e);
        }

        if (formHolder == null) {
            ShipsLog
                    .out
                    .asError("PSR-213: Cannot create a plugin structure form manager, invalid form holder received");
            return null;
        }
        
        return new PluginStructureFormManager(formHolder);
    }

    /**
     * Uses the client's current locale, or an empty locale string when the evaluator has no
     * client. The UI is initialised before the structure is displayed.
     */
    private void populatePluginStructureUI() throws EcmaScriptException {

        IClient client = getEvaluator().getClientInterface();
        String currentLocale = "";

        if (client != null) {
            currentLocale = client.getCurrentLocale();
        }

        prototype.initialiseUI();
        prototype.displayPluginStructure(currentLocale);
    }

    private void clearPluginStructureUI() {

        prototype.clearPluginStructure();
    }

    /**
     * Falls back to a fixed placeholder when the node, its process reference or the resolved
     * definition is missing; used only in log messages.
     */
    private String getPluginURL(PluginStructureNode node) {
        
        String pluginProcessURL = "UNSPECIFIED_PLUGIN_PROCESS_URL";
        
        if (node != null) {
            
            com.norlabex.common.bpd.base.PluginProcessReference pluginProcessRef = 
                node.getPlugin();
            if( pluginProcessRef != null ) {
                
                PluginProcess pluginProcessDef = 
                    pluginProcessRef.getPluginProcess();
                if( pluginProcessDef != null ) {
                    
                    pluginProcessURL = pluginProcessDef.getLogicalUrl(); 
                }
            }
        }
        return pluginProcessURL;
    }

    @Override
    public List getChildren() {
        return getRunningPluginProcesses();
    }

    /**
     * Called when a plugin ends: it drops the plugin from the running map, clears the cached list
     * and marks it not running on the prototype. currentPluginProcess is left as it is, and the
     * next switch skips its background event once it stops running.
     */
    public void pluginExited(PluginStructureNode node) {
        runningPlugins.remove(node);
        runningPluginsList = null;
        prototype.setPluginRunningStatus(node, false);
    }

    // -- testing

    void addRunningPlugin(PluginStructureNode key, PluginProcessReference reference) {
        // Adds straight to the map without clearing runningPluginsList, so a list cached earlier
        // is returned unchanged.
        ShipsLog.out.asError("PSR-510:Method addRunningPlugin should only be called in tests");
        runningPlugins.put(key, reference);
    }

    @Override
    public String getNodeName() {
        // Configured name of the structure definition, unlike getName, which returns the
        // navigation node's name.
        return pluginStructure.getName();
    }

}

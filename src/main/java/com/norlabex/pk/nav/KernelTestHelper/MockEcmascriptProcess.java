/*
 * Stands in for a script process in tests. It records what happens into a Vector owned by the
 * test, so the test can read the order of events afterwards: each doIndirectCall, onExit and
 * onUncaughtException call appends one string. doIndirectCall also keeps the latest procedure name
 * in calledProcedure. Locale and exception strategy are stored and read back. Every other
 * interface method returns null or false, or does nothing.
 */
package com.norlabex.pk.nav.KernelTestHelper;

import FESI.Data.ESObject;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.Condition;
import com.norlabex.common.bpd.base.DataFlow;
import com.norlabex.common.bpd.base.DataFlowEntry;
import com.norlabex.common.bpd.base.EventDefinition;
import com.norlabex.common.bpd.base.EventHandler;
import com.norlabex.common.bpd.base.EventProcedure;
import com.norlabex.common.bpd.base.NavigationNode;
import com.norlabex.common.bpd.base.ParameterAssignment;
import com.norlabex.common.bpd.base.Procedure;
import com.norlabex.common.bpd.base.ProcessDefinition;
import com.norlabex.common.bpd.base.ProcessDefinitionReference;
import com.norlabex.common.bpd.base.Result;
import com.norlabex.common.bpd.base.StartNode;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.bpd.base.UseCase;
import com.norlabex.common.bpd.base.UseCaseReference;
import com.norlabex.common.bpd.base.Workflow;
import com.norlabex.common.bpd.base.WorkflowReference;
import com.norlabex.pk.bpd.grasp.GraspWhenevers;
import com.norlabex.pk.ecmas.common.IClient;
import com.norlabex.pk.ecmas.common.IDataZone;
import com.norlabex.pk.ecmas.common.IESException;
import com.norlabex.pk.ecmas.common.IEcmascriptEvent;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IEcmascriptProcess;
import com.norlabex.pk.ecmas.common.IEventTranslator;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.TopicScopePrototype;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionPrototype;
import com.norlabex.pk.nav.ChildReference;
import com.norlabex.pk.nav.ExecutableReference;
import com.norlabex.pk.nav.UseCaseChildReference;
import com.norlabex.pk.nav.WorkflowChildReference;

import java.util.List;
import java.util.Vector;

/**
 * A mock EcmascriptProcess.  This class is a fairly dumb class in that it
 * doesn't do a whole pile of genuine processy things - it mostly records
 * the method calls made against it.
 */
public class MockEcmascriptProcess
                        extends ESObject
                        implements IEcmascriptProcess
{
    /**
     * Fixed serialization version id for this ESObject subclass.
     */
    private static final long serialVersionUID = 9163967571452389594L;
    /**
     * The same Vector the caller passed in, since the reference is stored rather than copied, so
     * the test sees every string appended here; entries are only ever added, never removed.
     */
    private final Vector methodCallQueue;
    /**
     * Declared as TypeDefinition but always holds a ProcessDefinition, because the constructor
     * only accepts that type; this is why the cast in getProcessDefinition holds.
     */
    private final TypeDefinition processDefinition;
    /**
     * Starts at 1 and changes only through setExceptionStrategy; this class attaches no meaning to
     * the number.
     */
    private int exceptionStrategy = 1;
    /** String representing the method that have been called in the test.**/
    public String calledProcedure = null;
    /**
     * Null until setLocale is called.
     */
    private String locale;

    
    /**
     * Construct this object, tracking the evaluator and a vector to be
     * used to keep track of method calls made against this object.
     * @param evaluator The evaluator this object will use.
     * @param methodCallQueue The vector to use to keep track of methods called.
     * @param processDefinition The process definition being used.
     */
    public MockEcmascriptProcess(GtEvaluator evaluator, 
                                 Vector methodCallQueue, 
                                 ProcessDefinition processDefinition)
    {
        // Hands ESObject the evaluator's object prototype and the evaluator itself, so the mock is
        // a script object built on that prototype.
        super(evaluator.getObjectPrototype(), evaluator);
        this.methodCallQueue = methodCallQueue;
        this.processDefinition = processDefinition;
    }

    @Override
    public String getLocale()
    {
        return locale;
    }
    
    @Override
    public void setLocale(String locale)
    {
        this.locale = locale;
    }
    
    /**
     * Make an indirect call on the process.  (This is a stub; it just puts a
     * notice of the method call into the vector.)
     * @param evaluator
     * @param thisObject
     * @param name The name of the procedure to call on the process.
     * @param args The arguments to pass into the indirect call.
     * @return The result, a Undefined ESValue
     */
    @Override
    public ESValue doIndirectCall( Evaluator evaluator, 
                                   ESObject thisObject, 
                                   String name, 
                                   ESValue[] args ) throws EcmaScriptException, NoSuchMethodException
    {
        // Records the name only, not the arguments; for example, calling "save" twice appends
        // "Called method save" twice.
        methodCallQueue.add("Called method "+name);
        // Overwritten on every call, so after several calls only the last name remains.
        calledProcedure = name;
        // Returns undefined whatever the name or arguments.
        return ESUndefined.theUndefined;
    }
 
    //
    // 'Junkily' implement some of the methods of the Interface so that this class
    // has a chance of being vaguely useful just to 'new'up!
    //
    @Override
	public TypeDefinition getTypeDefinition() { return processDefinition; }
    /**
     * The cast cannot fail, because the field was set from a ProcessDefinition.
     */
    @Override
	public ProcessDefinition getProcessDefinition() {return (ProcessDefinition)processDefinition;}
    @Override
	public int getExceptionStrategy() {return exceptionStrategy;}
	/**
	 * Not part of the interface; lets a test change the value that getExceptionStrategy reports.
	 */
	public void setExceptionStrategy(int strat) {exceptionStrategy = strat;}
    /**
     * Unlike onExit, entry is not recorded, so the queue shows exits but never entries.
     */
    @Override
	public void onEntry() throws EcmaScriptException {}
	@Override
	public TopicScopePrototype getTopicScopePrototype() { return null; }
	/**
	 * Not an interface override; returns null like the single-prototype getter above it.
	 */
	public List getTopicScopePrototypes() { return null; }
    @Override
	public void onExit() throws EcmaScriptException { methodCallQueue.add("onExit() called"); }
	/**
	 * The recorded text is "onException() called", and the exception passed in is not kept, so a
	 * test can only check that the call happened.
	 */
	@Override
	public void onUncaughtException(IESException exceptionCurrentlyBeingThrown) throws EcmaScriptException { methodCallQueue.add("onException() called"); }
	/**
	 * From here to the end, getters and evaluators return null or false and setters discard their
	 * input, so a test that needs real conditions, results, references or events must supply them
	 * some other way.
	 */
	@Override
	public ESValue evaluateCondition(Condition condition) throws EcmaScriptException { return null; }
	@Override
	public ESValue[] evaluateAssignments( ParameterAssignment[] parameterAssignments ) throws EcmaScriptException { return null; }
	@Override
	public ESValue evaluateAssignment(ParameterAssignment parameterAssignment) throws EcmaScriptException {return null; }
	@Override
	public ESValue[] getResults() throws EcmaScriptException { return null; }
	@Override
	public Result[] getResultFields() throws EcmaScriptException { return null; }
	@Override
	public void setResults( Result[] resultFields, ESValue[] resultValues ) throws EcmaScriptException { return; }
	@Override
	public List refreshClient(IClient client) { return null; }
	@Override
	public List getEventProcesses() { return null; }
	@Override
	public void setChildReference( ChildReference childReference ) {return ;}
	@Override
	public void setWorkflowChildReference( WorkflowChildReference childReference, IEcmascriptProcess parentProcess ) { }
	@Override
	public void setUseCaseChildReference( UseCaseChildReference childReference, IEcmascriptProcess parentProcess ) { }
	@Override
	public ChildReference getChildReference() { return null; }
	@Override
	public ProcessDefinition resolveReference(ProcessDefinitionReference childDefinitionReference) { return null;  }
	@Override
	public Workflow resolveWorkflowReference(WorkflowReference workflowReference) { return null;  }
	@Override
	public UseCase resolveUseCaseReference(UseCaseReference useCaseReference) { return null; }
	@Override
	public String getProcessDefinitionAddress() { return null; }
	@Override
	public List getMetrics(List lastMetrics) { return null; }
	@Override
	public void setPropagatingEvent(ESValue propagatingEvent) { }
	@Override
	public ESValue getPropagatingEvent() { return null; }
	@Override
	public void putDataFlowEntry(DataFlowEntry dataFlowEntry, ESValue value) { return; }
	@Override
	public ESValue pullDataFlowEntry(DataFlowEntry dataFlowEntry, TypeDefinitionPrototype parent) throws EcmaScriptException { return null; }
	@Override
	public ESValue pullDataFlowEntry(DataFlowEntry dataFlowEntry, ExecutableReference parent) throws EcmaScriptException { return null; }
	@Override
	public void setParent(ChildReference parent) { return; }
    @Override
	public StartNode getStartNode() { return null; }
    @Override
	public void setInitialParameters(ESValue[] args) {}
    @Override
	public void handleSystemEvent(String handlerAlias, String[] argNames, String[] argValues) throws EcmaScriptException {}
    @Override
	public String expandPlaceHolders(String message) {return null; }
    @Override
	public boolean conditionMatches(EventHandler eventHandler) throws EcmaScriptException {return false;}
    @Override
	public boolean testEventAndCondition(EventHandler eventHandler, IEcmascriptEvent event, Object context) throws EcmaScriptException {return false;}
    @Override
	public void setPropagatingEventFromHandler(EventProcedure evHandler) throws EcmaScriptException {}
    /**
     * Returns false without touching the queue, so events sent here leave no trace, unlike
     * doIndirectCall.
     */
    @Override
	public boolean handleEvent(String eventName, IEcmascriptEvent event) throws EcmaScriptException, NoSuchMethodException {return false;}
	@Override
	public boolean canHandleEvent(EventDefinition toFind) { return false; }
    @Override
	public ESValue callProcedure(Procedure sub, ESValue[] args) throws EcmaScriptException, NoSuchMethodException  { return null;  }
    /**
     * Returns null for any name and hash, and putProperty below stores nothing, so a value written
     * through these methods cannot be read back.
     */
    @Override
	public ESValue getPropertyIfAvailable(String propertyName, int hash) throws EcmaScriptException { return null; }
    @Override
	public void putProperty(String propertyName, ESValue propertyValue, int hash) throws EcmaScriptException { }
	@Override
	public IEcmascriptInterpreter getGtEvaluator() { return null; }
	@Override
	public IEventTranslator getEventTranslator() { return null; }
	@Override
	public void setGraspWhenevers(GraspWhenevers gw) { }
	@Override
	public boolean truncatesWheneverList() { return false; }
	@Override
	public DataFlow[] getDataFlowsToNode( NavigationNode node ) { return null; }
	
    @Override
	public IDataZone getDataZonePrototype() { return null; }
    @Override
	public void setDataZonePrototype(IDataZone dataZonePrototype) { }
	/**
	 * Not an interface override; always returns null.
	 */
	public ESValue getWindowIDFromWindow()
	{
		return null;
	}
}

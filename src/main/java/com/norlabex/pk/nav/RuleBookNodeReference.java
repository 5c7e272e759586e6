package com.norlabex.pk.nav;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.Parameter;
import com.norlabex.common.bpd.base.Result;
import com.norlabex.common.bpd.base.RuleBookNode;
import com.norlabex.common.security.SecurityViolationException;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IEcmascriptEvent;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IEcmascriptProcess;
import com.norlabex.pk.ecmas.extensions.EventDefinitionConstructor;
import com.norlabex.pk.ecmas.extensions.EventDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.RuleBookPrototype;
import com.norlabex.pk.ecmas.extensions.RuleBookPrototypeReference;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;
import com.norlabex.systemProperties.SystemProperties;

import java.util.Collection;
import java.util.Iterator;

/**
 * This is the main navigation reference for the RuleBookNode.
 */
public class RuleBookNodeReference extends ExecutableReference {

    private static final long serialVersionUID = 7768132968276289084L;
    private final RuleBookNode ruleBookNode;

    public RuleBookNodeReference(RuleBookNode _ruleBookNode, IEcmascriptProcess ownerProcess, IEcmascriptInterpreter interpreter) {
        super(_ruleBookNode, ownerProcess, interpreter);
        this.ruleBookNode = _ruleBookNode;
    }
    /**
     * On entering the tree we execute the reference's body.
     * @see com.norlabex.pk.nav.IExecutableReference#enteringTree(boolean)
     */
    public void enteringTree(boolean enterStartNode) throws SecurityViolationException {
    	ShipsLog.out.asTrace("CR003", getName(), "Attempting to call enteringTree for RuleBookNode[{0}]");

        // Initialise any data flows.
        initialiseDataFlows();
        logNodeIn();

        try {
            //Bridge to rulebook objects here
            RuleBookPrototype ruleBookPrototype = getPrototype();
            if(ruleBookPrototype == null) {
                throw new EcmaScriptException("Could not create rule book for '"+getName()+"'");
            }
            processRuleBook(ruleBookPrototype);
        }
        catch(EcmaScriptException esException) {
            // unless backwards compatible exception handling is switched on,
            // a Javascript exception is thrown at this process node
            if(!SystemProperties.getInstance().getValueAsBoolean("kernel.backwardsCompatibility.exceptionHandling")) {
                session.logEcmaException(esException);
                throw ExceptionService.createException("Exception","Exception when entering '"+getName()+"'",getGtEvaluator(),esException);    
            }
            session.logEcmaException(esException);
        }
    }

    /**
     * This is a very GTKS specific piece of code to convert the definition
     * to a prototype instance.
     *
     * @return the rule book prototype instance, or null if it cannot be created.
     */
    private RuleBookPrototype getPrototype() throws EcmaScriptException {
        ESObject instance =  null;

        // Find the ES prototype for the rule book
        instance = (ESObject) getGtEvaluator().lookupSessionType(ruleBookNode.getRuleBookReference().getTypeDefinition());

        if(instance!=null) {
            ESObject obj = instance.doConstruct(null, null);
            // Any constructed object other than a RuleBookPrototypeReference yields null.
            if(obj instanceof RuleBookPrototypeReference ) {
                RuleBookPrototypeReference ruleBookReference = (RuleBookPrototypeReference)obj;
                return ruleBookReference.getInstance();
            }
        }
        return null;
    }

    private void processRuleBook(RuleBookPrototype ruleBook) throws EcmaScriptException {
        // Reset happens before the inputs are set, so reset cannot clear them.
        ruleBook.resetRuleBook();

        // Set the input.
        Parameter[] parameters = ruleBookNode.getParameters();
        for(int i = 0; i < parameters.length; i++) {
            String parameterName = parameters[i].getName();

            // Get the parameter.
            ESValue esValue = getFieldValue(parameterName);
            // Parameters with no field value are skipped, leaving that property untouched.
            if(esValue!=null){
                // The hash argument is the name's hashCode, matching the lookup in getProperty
                // below.
                ruleBook.putProperty(parameterName,esValue,parameterName.hashCode());
            }
        }

        // Run the rules
        ruleBook.executeRules();

        // Retrieve the results
        Result[] results = ruleBookNode.getResults();
        for(int i = 0; i < results.length; i++) {
            String resultName = results[i].getName();

            ESValue property = ruleBook.getProperty(resultName,resultName.hashCode());
            // Results the rules did not produce leave the field unchanged.
            if(property!=null){
                setFieldValue(resultName,property);
            }
        }

        // We also need to collect events from the rule book
        processRuleBookEvents(ruleBook);

    }

    /**
     * In this method we iterate over the list of events produced by the session.
     * We then attempt to programatically retrieve an instance of the
     * event prototypes from the ruleBookSession. These are then posted back
     * to the global kernelSession.
     *
     * @param ruleBook The rule book whose dedicated session produced the events
     */
    private void processRuleBookEvents(RuleBookPrototype ruleBook) {

        // Get the events from the session
        Collection eventsCollection = ruleBook.getSession().getEvents();
        Iterator eventsIterator = eventsCollection.iterator();

        while(eventsIterator.hasNext()) {
            String eventName = (String)eventsIterator.next();
            ESValue esv = null;
            try {
                esv = ruleBook.getProperty(eventName);
            }
            catch(Exception e) {
                // Lookup errors are logged and the loop continues, so one bad event does not stop
                // the rest.
                ShipsLog.out.asError(e);
            }
            EventDefinitionPrototype eventDefinitionPrototype = null;
            if(esv!=null && esv instanceof EventDefinitionConstructor) {
                EventDefinitionConstructor edc = (EventDefinitionConstructor)esv;
                try {
                    eventDefinitionPrototype = (EventDefinitionPrototype)edc.doConstruct(ruleBook, null);
                } catch (Exception e) {
                    ShipsLog.out.asError(e);
                }
            }
            if(eventDefinitionPrototype!=null) {
                postEvent(eventDefinitionPrototype);
            }
            else {
                // Reached for unknown names, for non-constructor values and for failed
                // construction alike.
                ShipsLog.out.asError("Could not find event '"+eventName+"' in list of events.");
            }
        }
    }


    protected void postEvent(IEcmascriptEvent event) {
        GtEvaluator gte = evaluator;
        // this is generated in the ruleBook but requires to be from the caller process
        ((EventDefinitionPrototype)event).setProcess(ownerProcess);
        gte.getKernelSession().cacheEvent(event);
    }
}

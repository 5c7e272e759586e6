/*
 * Extends the process definition prototype for plugin processes. Data flow entries marked for the
 * plugin context read from or write to the context held by the process's PluginProcessReference,
 * and all other entries use the inherited behaviour. Scripts get two extra built-in methods,
 * getPluginContext and getPluginID, and any other name falls through to the superclass.
 * movedToForeground and movedToBackground look up the matching event definition in the business
 * process events package. They then publish an event carrying the plugin's name, ID and topic
 * scope on the plugin structure topic through the evaluator's kernel session.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.bpd.runtime.BusinessProcess;
import com.norlabex.common.bpd.base.DataFlowEntry;
import com.norlabex.common.bpd.base.EventDefinition;
import com.norlabex.common.bpd.base.FieldDefinitionReference;
import com.norlabex.common.bpd.base.KernelPackage;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.ParameterAssignment;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IGtEvaluatorClient;
import com.norlabex.pk.nav.InternalPublishEvent;
import com.norlabex.pk.nav.PluginProcessReference;

import java.util.HashMap;
import java.util.Map;

public class PluginProcessPrototype extends ProcessDefinitionPrototype
{
    private static final long serialVersionUID = -8982660824459574762L;
    
    /**
     * Names of the event definitions looked up in the business process events package when the
     * plugin moves to the foreground or the background.
     */
    public static final String PLUGIN_FOREGROUND_EVENT = "PluginForeground";
    public static final String PLUGIN_BACKGROUND_EVENT = "PluginBackground";
    /**
     * Property keys under which the plugin's nice name and numeric ID are placed in each posted
     * event's payload.
     */
    public static final String PLUGIN_NAME_FIELD_IN_EVENT = "pluginName";
    public static final String PLUGIN_ID_FIELD_IN_EVENT = "pluginID";
    /**
     * Topic name passed to every internal publish event that postToTopic sends through the kernel
     * session.
     */
    public static final String PLUGIN_STRUCTURE_TOPIC = "GT.Runtime.Topics.PluginStructureTopic"; 
    
    /**
     * Zero until setPluginID is called; read by the getPluginID script method and copied into each
     * posted foreground or background event.
     */
    private int pluginID;
    
    /**
     * Logs an error when used and passes nothing to the superclass, unlike the constructors that
     * take a prototype and evaluator.
     */
    public PluginProcessPrototype()   
    {
        ShipsLog.out.asError("PPP-40: Error, invalid runtime constructor called");
    }
    
    public PluginProcessPrototype(ObjectPrototype op, Evaluator evaluator)
    {
        super(op, evaluator);
    }
    public PluginProcessPrototype(ProcessDefinitionConstructor constructor, ESObject prototype, Evaluator evaluator, ESValue[] arguments) throws EcmaScriptException
    {
        super(constructor, prototype, evaluator, arguments);
    }
    
    public PluginProcessPrototype(PluginProcessConstructor constructor, ESObject masterPrototype, Evaluator evaluator, ESValue[] arguments) throws EcmaScriptException
    {
        super(constructor, masterPrototype, evaluator, arguments);
    }
    
    @Override
    public ESValue pullDataFlowEntry(DataFlowEntry entry, TypeDefinitionPrototype target) throws EcmaScriptException
    {
        // A null entry is rejected before any routing, so callers get an unchecked exception
        // rather than a null value.
        if (entry == null)
        {
            throw new IllegalArgumentException("PPP-46: Called pullDataFlowEntry on plugin process [" + this.getTypeDefinitionAddress() + "]" +
                                                "with a null data flow entry");
        }
        
        ESValue value = null;
     
        // Entries flagged as coming from the plugin context are served from the context held by
        // the child reference; all others go through the superclass's normal data flow.
        if (entry.getFromPluginContext())
        {          
            String fromFieldName = getFromFieldName(entry); // pull from context
            String toFieldName = getToFieldName(entry);
            // If either field name cannot be resolved, nothing is written and null is returned;
            // otherwise the context value is stored on the target under the destination name,
            // using that name's String hash as the property hash.
            if (fromFieldName != null && toFieldName != null)
            {
                // Relies on the child reference of a plugin process being a
                // PluginProcessReference; any other type makes the cast throw ClassCastException.
                value = ((PluginProcessReference)this.childReference).getContextFieldValue(fromFieldName);
                
                target.putProperty(toFieldName, value, toFieldName.hashCode());
            }
        }
        else
        {
            value = super.pullDataFlowEntry(entry, target);
        }
        
        return value;
    }
    
    public int getPluginID()
    {
        return pluginID;
    }
    public void setPluginID(int pluginID)
    {
        this.pluginID = pluginID;
    }
    
    
    @Override
    public void putDataFlowEntry(DataFlowEntry entry, ESValue value)
    {
        if (entry == null)
        {
            throw new IllegalArgumentException("PPP-65: Called putDataFlowEntry on plugin process [" + this.getTypeDefinitionAddress() + "]" +
                                                " with a null data flow entry");
        }

        // Mirrors pullDataFlowEntry: context-bound entries go to the plugin context, and all
        // others go to the superclass; a destination with no resolvable field name is dropped
        // without any message.
        if (entry.getToPluginContext())
        {          
            String toFieldName = getToFieldName(entry);
            
            if (toFieldName != null)
            {
                // A script error while writing the context field is logged with the field name and
                // process address and then swallowed, so the data flow carries on.
                try
                {
                    ((PluginProcessReference)this.childReference).putContextFieldValue(toFieldName, value);
                }
                catch (EcmaScriptException e)
                {
                    ShipsLog.out.asError("PPP-74: Failed to set plugin context field value. Field [" + toFieldName + 
                                         "], plugin process [" + this.getTypeDefinitionAddress() + "]"); 
                    ShipsLog.out.asError(e);
                }
            }
        }
        else
        {
            super.putDataFlowEntry(entry, value);
        }
    }
    
    @Override
    public ESValue callInstanceBuildInMethod(String functionName, int functionHash, ESValue[] arguments) throws EcmaScriptException
    {
        ESValue retval = null;
        
        // Built-in methods are matched by exact name; functionHash is only forwarded to the
        // superclass for names not handled here.
        if ("getPluginContext".compareTo(functionName) == 0)
        {
            retval = getContext();

            // Scripts receive the ECMAScript null, not a Java null, when the plugin reference has
            // no context prototype.
            if (retval == null)
            {
                retval = ESNull.theNull;
            }
            
            ShipsLog.out.asDebug("PluginProcess.getPluginContext called - plugin process [" + this.getIdentifiableName() + "] " +
                        "returning context instance [" + retval + "]");
        }
        else if ("getPluginID".compareTo(functionName) == 0)
        {
            // Returns the stored ID as a script number, for example 0 if setPluginID has never
            // been called.
            int pluginID = getPluginID();
            retval = ESNumber.valueOf(pluginID);
            
            ShipsLog.out.asDebug("PluginProcess.getPluginID called - plugin process [" + this.getIdentifiableName() + "] " +
                        "returning ID [" + pluginID + "]");
        }
        else
        {
            retval = super.callInstanceBuildInMethod(functionName, functionHash, arguments);
        }
        
        return retval;
    }
    
    private PluginContextPrototype getContext()
    {
        PluginProcessReference pluginProcess = (PluginProcessReference)this.getChildReference();
        return pluginProcess.getContextPrototype();
    }
    
    /**
     * Both visibility callbacks publish the same payload shape and differ only in which event
     * definition name they look up.
     */
    public void movedToForeground(TopicScopePrototype topicScope)
    {
        postPluginProcessEvent(PLUGIN_FOREGROUND_EVENT, topicScope);
    } 
    
    public void movedToBackground(TopicScopePrototype topicScope)
    {
        postPluginProcessEvent(PLUGIN_BACKGROUND_EVENT, topicScope);
    }     
    
    private void postPluginProcessEvent(String eventName, TopicScopePrototype topicScope)
    {
        KernelPackage eventsPackage = BusinessProcess.getBusinessProcess().getEventsPackage();
        EventDefinition eventDef = (EventDefinition) Locator.getInstance().findInPackage(eventsPackage, eventName);
        // If the events package lacks the named definition, the failure is logged and no event is
        // posted.
        if (eventDef == null)
        {
            ShipsLog.out.asError("Failed find plugin event [" + eventName + "] " +
            		             "in events package [" + eventsPackage + "]" +   
                                 " for Plugin Process [" + this.getCurrentPath() + "]");
            return;
        }
        PluginProcessReference pluginProcess = (PluginProcessReference)this.getChildReference();
        
        String niceName = pluginProcess.getNiceName();
  
        // The payload holds pluginName only when the reference has a nice name, pluginID always,
        // and the topic scope under the key defined by EventDefinitionPrototype.
        Map eventProperties = new HashMap();
        if (niceName != null)
        {
            ESString esNiceName = new ESString(niceName);
            eventProperties.put(PLUGIN_NAME_FIELD_IN_EVENT, esNiceName);
        }
        
        int plgID = this.getPluginID();
        
        eventProperties.put(PLUGIN_ID_FIELD_IN_EVENT, ESNumber.valueOf(plgID));
        eventProperties.put(EventDefinitionPrototype.topicscope, topicScope);
        
        ShipsLog.out.asDebug("Posting plugin event [" + eventName + "]" +
                    " - payload [" + niceName + "], pluginID [" + plgID + "]");
        
        // The event definition's logical URL identifies which event is being published on the
        // structure topic.
        postToTopic(eventDef.getLogicalUrl(), eventProperties);
    }
    
    private void postToTopic(String eventURL, Map eventProperties)
    {
        // Publishing goes through the current evaluator's kernel session, whose handleEvent
        // receives an InternalPublishEvent carrying the structure topic, the event URL, the
        // payload and the session itself.
        IEcmascriptInterpreter gte = getGtEvaluator();

        IGtEvaluatorClient kernelSession = gte.getKernelSession();

        kernelSession.handleEvent(new InternalPublishEvent(PluginProcessPrototype.PLUGIN_STRUCTURE_TOPIC, eventURL, eventProperties, kernelSession));
    }
    
    /**
     * Resolves the source name from the literal text of the entry's from field, returning null if
     * the from field or its literal value is absent.
     */
    private String getFromFieldName(DataFlowEntry entry)
    {
        String fromFieldName = null;
        
        DataFlowEntry.FromField fromField = entry.getFromField();
        if (fromField != null)
        {
            ParameterAssignment paramAss = fromField.getLiteralValue();    
            if (paramAss != null)
            {
                fromFieldName = paramAss.getText();
            }
        }
        
        return fromFieldName;
    }
    
    /**
     * Resolves the destination name from the field definition referenced by the entry's to field,
     * returning null if either link is absent.
     */
    private String getToFieldName(DataFlowEntry entry)
    {
        String toFieldName = null;

        DataFlowEntry.ToField toField = entry.getToField();
        if (toField != null)
        {
            FieldDefinitionReference fdr = toField.getField();
            if (fdr != null)
            {
                toFieldName = fdr.getName();
            }
        }
        
        return toFieldName;
    }
}

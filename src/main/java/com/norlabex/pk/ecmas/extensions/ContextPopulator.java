/*
 * Fills a plugin context instance with data. It asks the data source for the data flows that reach
 * a plugin structure node and keeps only the flow entries whose destination field lies in the
 * context being filled. The data source then pulls each of those entries into the context
 * instance. Entries are matched by the first segment of the destination field's dotted name.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.DataFlow;
import com.norlabex.common.bpd.base.DataFlowEntry;
import com.norlabex.common.bpd.base.FieldDefinitionReference;
import com.norlabex.common.bpd.base.PluginContext;
import com.norlabex.common.bpd.base.PluginStructureGraphNode;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IEcmascriptDataSource;

import java.util.List;
import java.util.Vector;

public class ContextPopulator extends PluginContextUtility implements IContextPopulator
{
    
    public void populateContext(PluginContextPrototype contextInstance, IEcmascriptDataSource dataSource, PluginStructureGraphNode pluginStructureNode)
    throws EcmaScriptException
    {
        String contextName = contextInstance.getTypeDefinitionAddress();
        
        // Without a data source there is nothing to pull from, so the call logs a warning and
        // leaves the context unchanged.
        if(dataSource == null)
        {
            ShipsLog.out.asWarning("ContextPopulator cannot populate context [" + contextName + "] invalid dataSource supplied");
            return;
        }
        
        ShipsLog.out.asDebug("ContextPopulator populating context [" + contextName + "]");
        
        DataFlow[] flows = dataSource.getDataFlowsToNode(pluginStructureNode);
        
        // Filtering compares against the context definition's name, while the log messages show
        // the type definition address.
        DataFlowEntry[] flowEntries = getFlowsToPluginContext(flows, (PluginContext)contextInstance.getTypeDefinition());
        
        for(int i = 0 ; i < flowEntries.length ; i++)
        {
            DataFlowEntry flowEntry = flowEntries[i];
            // Entries are pulled in the order they occur across all flows, and each is written
            // into the same context instance.
            dataSource.pullDataFlowEntry(flowEntry, contextInstance);
        }
    }
    
    private DataFlowEntry[]
    getFlowsToPluginContext(DataFlow[] flows, PluginContext contextDef)
    {
        String contextName = contextDef.getName();
        
        List contextFlows = new Vector();
        
        for(int i = 0 ; i < flows.length ; i++)
        {
            DataFlow flow = flows[i];
            DataFlowEntry[] flowEntries = flow.getDataFlows();
            
            for(int j = 0 ; j < flowEntries.length ; j++)
            {
                DataFlowEntry flowEntry = flowEntries[j];
                String toContextName = getContextName(flowEntry);
                
                // Entries whose destination is in no context yield null and are skipped; each
                // matching occurrence is kept, so duplicates in the input stay duplicated.
                if(toContextName != null && toContextName.equals(contextName))
                {
                    contextFlows.add(flowEntry);
                }
            }
        }
        
        return (DataFlowEntry[])contextFlows.toArray(new DataFlowEntry[0])
        ;
    }
    
    // Checks the name of the destination field of flowEntry and returns the name of
    // the context if the field is in a context, null otherwise.
    private String getContextName(DataFlowEntry flowEntry)
    {
        DataFlowEntry.ToField toField = flowEntry.getToField();
        FieldDefinitionReference fdr = toField.getField();
        String fullFieldName = fdr.getName();
        
        // For example "Customer.name" splits into ["Customer", "name"] and yields "Customer",
        // while an undotted "name" gives one segment and so null.
        String[] splitName = fullFieldName.split("\\.");
        return splitName.length < 2 ? null : splitName[0];
    }
}

package com.norlabex.common.bpd.base.initialise;

import com.norlabex.common.bpd.base.DataAdapter;
import com.norlabex.common.bpd.base.DataGraph;
import com.norlabex.common.bpd.base.DataNode;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.TypeDefinition;

/**
 * The initialiser of objects. For a data adapter it resolves the record that each data node of its
 * graphs names, from the adapter's scope, so the node's model finds it through its reference.
 */
public class ObjectDefinitionInitialiser extends RecordDefinitionInitialiser
{
    public void initialise(TypeDefinition typeDefinition) throws InitialisationException
    {
        super.initialise(typeDefinition);
        if (typeDefinition instanceof DataAdapter)
        {
            DataGraph[] graphs = ((DataAdapter) typeDefinition).getGraphs();
            for (int i = 0; i < graphs.length; i++)
            {
                DataNode[] nodes = graphs[i].getNodes();
                for (int j = 0; j < nodes.length; j++)
                {
                    Locator.getInstance().resolveReference(nodes[j].getRecordDef(), typeDefinition);
                }
            }
        }
    }
}

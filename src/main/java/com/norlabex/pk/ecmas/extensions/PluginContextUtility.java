package com.norlabex.pk.ecmas.extensions;

import com.norlabex.common.bpd.base.PluginContext;
import com.norlabex.common.bpd.base.Superclass;

import java.util.List;
import java.util.Vector;

/**
 * Convenience methods group for classes that interact with a {@link PluginContext}.
 */
public abstract class PluginContextUtility
{
    /**
     * Retrieve an ordered list of ancestors for a {@link PluginContext}.
     * 
     * @param context To get ancestors for.
     * @return List of ancestors with index 0 being the supplied context itself, and index size()-1 being the root
     *         context.
     */
    protected List getAncestors(PluginContext context)
    {
        // Example: C extends B extends A gives [C, B, A]. Each superclass record definition must
        // be a PluginContext, or the cast fails.
        List ancestors = new Vector();
        PluginContext ancestor = context;
        while (ancestor != null)
        {
            ancestors.add(ancestor);
            Superclass superclass = ancestor.getSuperclass();
            // Cleared first so the loop ends when there is no superclass or it has no record
            // definition.
            ancestor = null;
            if (superclass != null)
            {
                ancestor = (PluginContext) superclass.getRecordDefinition();
            }
        }
        return ancestors;
    }

}

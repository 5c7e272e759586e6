package com.norlabex.pk.ecmas.extensions;

import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.PluginContext;
import com.norlabex.common.bpd.base.PluginStructureGraphNode;
import com.norlabex.pk.ecmas.common.IEcmascriptDataSource;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.nav.PluginStructureReference;

import java.util.List;

/**
 * Factory designed to initialize PluginContexts for use in scripting on a navigation tree screen.
 */
public class PluginContextFactory extends PluginContextUtility
{
    /**
     * The owner of the sought PluginContext objects
     */
    private IPluginContextOwner contextOwner;

    /**
     * Used to obtain the constructors for built PluginContext
     */
    private IEcmascriptInterpreter interpreter;

    /**
     * Strategy for how a {@link PluginContext} is filled with values.
     */
    private IContextPopulator populator;

    /**
     * Accepts all interface-based dependencies.
     * 
     * @param contextOwner Will hold references to created {@link PluginContextPrototype}.
     * @param interpreter Used to locate the constructors of the contexts.
     * @param populator Used to fill created {@link PluginContextPrototype} with values.
     */
    public PluginContextFactory(IPluginContextOwner contextOwner, IEcmascriptInterpreter interpreter, IContextPopulator populator)
    {
        this.contextOwner = contextOwner;
        this.interpreter = interpreter;
        this.populator = populator;
    }

    /**
     * Will build {@link PluginContextPrototype} chain corresponding to inheritance chain of given context.
     * 
     * @param context Defines the fields and superclasses for generated context.
     * @param owningPluginStructure Supplies the data source and navigation node used to populate the contexts.
     * @return Leaf node of the {@link PluginContext} chain built, or the existing one if the whole chain was already
     *         created.
     * @throws EcmaScriptException If there is an error raised while creating the context.
     */
    public PluginContextPrototype createPluginContext(PluginContext context, PluginStructureReference owningPluginStructure) throws EcmaScriptException
    {
        List ancestors = getAncestors(context);
        PluginContextPrototype ancestorProto = findLowestCreatedAncestor(ancestors);
        int startPosition = ancestors.size() - 1;

        if (ancestorProto != null)
        {
            // Relies on List.indexOf finding the prototype's type definition among the ancestors
            // by equals.
            startPosition = ancestors.indexOf(ancestorProto.getTypeDefinition()) - 1;
        }

        for (int i = startPosition; i > -1; i--)
        {
            PluginContext localContext = (PluginContext) ancestors.get(i);
            ancestorProto = createPluginContext(localContext, ancestorProto, owningPluginStructure);
        }

        return ancestorProto;
    }

    /**
     * Factory method that builds a single {@link PluginContext} and links up to supplied value if it
     * is not null.
     * 
     * @param owningPluginStructure Supplies the data source and navigation node used to populate the context.
     * @return The created {@link PluginContextPrototype}.
     */
    private PluginContextPrototype createPluginContext(PluginContext context, PluginContextPrototype superInstance, PluginStructureReference owningPluginStructure) throws EcmaScriptException
    {
        IEcmascriptDataSource dataSource = owningPluginStructure.getPluginStructureDataSource();
        PluginStructureGraphNode pluginStructureNode = (PluginStructureGraphNode) owningPluginStructure.getNavNode();
        PluginContextConstructor constructor = (PluginContextConstructor) interpreter.lookupSessionType(context);
        PluginContextPrototype proto = (PluginContextPrototype) constructor.doConstruct(superInstance);
        populator.populateContext(proto, dataSource, pluginStructureNode);
        contextOwner.setPluginContext(context, proto);
        return proto;
    }

    /**
     * Starting from the root, finds the lowest ancestor for which a context has already been created.
     * 
     * @param ancestors Ancestor defined for the {@link PluginContext} we are looking to create a context for.
     * @return Lowest existing {@link PluginContextPrototype}, if one is found.
     */
    private PluginContextPrototype findLowestCreatedAncestor(List ancestors)
    {
        PluginContextPrototype ancestorInstance = null;
        for (int i = ancestors.size() - 1; i > -1; i--)
        {
            PluginContext ancestor = (PluginContext) ancestors.get(i);
            PluginContextPrototype currentAncestor = contextOwner.getPluginContext(ancestor);
            if (currentAncestor == null)
            {
                break;
            }
            ancestorInstance = contextOwner.getPluginContext(ancestor);
        }
        return ancestorInstance;
    }

}

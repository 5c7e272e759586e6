package com.norlabex.pk.ecmas.extensions;

import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.PluginStructureGraphNode;
import com.norlabex.pk.ecmas.common.IEcmascriptDataSource;

/**
 * Interface defining the behaviour for any object that can populate the
 * context with the content of a set of Orchestration Script contexts.
 */
public interface IContextPopulator {

    /**
     * Inserts its Orchestration Script into the provided context.
     * 
     * @param context the context
     * @param dataSource the dataSource to populate the context from
     * @param parentNode the parent node being executed
     * @throws EcmaScriptException
     */
    void populateContext(
        PluginContextPrototype context,
        IEcmascriptDataSource dataSource,
        PluginStructureGraphNode parentNode)
        throws EcmaScriptException;

}

package com.norlabex.pk.nav;

import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.DataFlowEntry;
import com.norlabex.common.bpd.base.PluginStructure;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionPrototype;

import java.util.List;

/** 
 * Interface IContextDataMap.  This provides the methods
 * required by the data flow interactions in the Navigation
 * Stack.
 */
public interface IContextDataMap{

      /**
       * Builds the inward data flows for the given plugin definition.
       */
      public List buildInwardFlowsToContexts(PluginStructure definition);

      /**
       * Pulls the value of one data flow entry into the given type definition. Evaluation failures
       * surface as EcmaScriptException.
       */
      public ESValue pullDataFlowEntry(DataFlowEntry dataFlowEntry, TypeDefinitionPrototype typeDefinition) throws EcmaScriptException;
}

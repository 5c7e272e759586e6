/*
 * Data source used from script. It pulls the value of one data flow entry as an ESValue, within a
 * TypeDefinitionPrototype context, and may throw EcmaScriptException. It also returns the DataFlow
 * array for a given navigation node.
 */
package com.norlabex.pk.ecmas.common;

import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.DataFlow;
import com.norlabex.common.bpd.base.DataFlowEntry;
import com.norlabex.common.bpd.base.NavigationNode;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionPrototype;

public interface IEcmascriptDataSource
{
    ESValue pullDataFlowEntry(DataFlowEntry dataFlowEntry, TypeDefinitionPrototype context) throws EcmaScriptException;

    DataFlow[] getDataFlowsToNode(NavigationNode node);
}

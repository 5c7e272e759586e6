/*
 * Script event that combines IEcmascriptObject and IEvent. It exposes its event definition and
 * process tree node and has a settable source type and process.
 */
package com.norlabex.pk.ecmas.common;

import com.norlabex.common.bpd.base.EventDefinition;
import com.norlabex.pk.nav.ProcessTreeNode;

public interface IEcmascriptEvent extends IEcmascriptObject, IEvent
{
    EventDefinition getEventDefinition();

    IEcmascriptType getSource();

    void setSource(IEcmascriptType theSource);

    IEcmascriptProcess getProcess();

    void setProcess(IEcmascriptProcess p);

    ProcessTreeNode getProcessTreeNode();
}

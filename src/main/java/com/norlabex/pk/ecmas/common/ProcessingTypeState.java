/*
 * Strategy that IKernelSession.setProcessingTypeState installs. It handles internally published
 * events, and it maps a GTXException on a ProcessTreeNode to a ProcessTreeNode result.
 */
package com.norlabex.pk.ecmas.common;

import FESI.Exceptions.EcmaScriptException;

import com.norlabex.pk.nav.ProcessTreeNode;

public interface ProcessingTypeState
{
    void handleInternalPublishEvent(IEvent paramIEvent);

    ProcessTreeNode handleProcessException(GTXException exception, ProcessTreeNode node) throws EcmaScriptException;
}

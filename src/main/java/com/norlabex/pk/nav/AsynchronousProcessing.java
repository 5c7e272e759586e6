package com.norlabex.pk.nav;

import FESI.Exceptions.EcmaScriptException;

import com.norlabex.pk.ecmas.common.GTXException;
import com.norlabex.pk.ecmas.common.IEvent;
import com.norlabex.pk.ecmas.common.ProcessingTypeState;

import java.util.ArrayList;
import java.util.List;

/**
 * Processing state that collects internally published events and the
 * exception raised during asynchronous processing.
 */
public class AsynchronousProcessing implements ProcessingTypeState {

  private List<IEvent> eventList = new ArrayList<IEvent>();

  private ESValueAsyncError esValueAsyncException;

  public List<IEvent> getEventList() {
    return eventList;
  }

  @Override
  public void handleInternalPublishEvent(IEvent ev) {
    // Events are collected in arrival order instead of being handled immediately.
    eventList.add(ev);
  }

  /**
   * Returns the async process error, if any
   */
  public ESValueAsyncError getESValueAsyncException(){
    return esValueAsyncException;
  }


  @Override
  public ProcessTreeNode handleProcessException(GTXException gtxException, ProcessTreeNode initialNod) throws EcmaScriptException {

    // The exception is stored rather than thrown, and a later exception replaces an earlier one.
    esValueAsyncException = new ESValueAsyncError(gtxException);
    // indicate no ProcessTreeNode following this one
    return null;
  }
}

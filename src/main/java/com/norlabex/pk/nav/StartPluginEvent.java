/*
 * A plugin-start event that carries no data and acts as its own translator. translateEvent yields
 * null, so no script event is produced. It claims to be a data-modification event, yet reports no
 * modified data.
 */
package com.norlabex.pk.nav;

import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.pk.ecmas.common.IEcmascriptEvent;
import com.norlabex.pk.ecmas.common.IEvent;
import com.norlabex.pk.ecmas.common.IEventTranslator;

/**
 * Event posted when a plugin is started.
 */
public class StartPluginEvent implements IEvent,
                                  IEventTranslator {
  @Override
  public IEventTranslator getEventTranslator() {
    return this;
  }

  @Override
  public boolean isDataModificationEvent() {
    return true;
  }

  @Override
  public IEcmascriptEvent translateEvent(IEvent postedEvent) throws EcmaScriptException {
    return null;
  }

  @Override
  public TypeDefinition getTypeDefinition() {
    return null;
  }

  @Override
  public boolean hasModifiedData() {
    return false;
  }
}

package com.norlabex.pk.ecmas.common;

import FESI.Exceptions.EcmaScriptException;

/**
 * Provides a common interface to event translators for an arbitrary
 * event record.
 */
public interface IEventTranslator extends IEcmascriptType  {
	
	/* Translate the supplied event and return an event object in the form of an EcmaScript event */
	public IEcmascriptEvent translateEvent(IEvent event) throws EcmaScriptException;
}

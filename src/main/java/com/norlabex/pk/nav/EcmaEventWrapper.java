package com.norlabex.pk.nav;

import FESI.Data.ESValue;

import com.norlabex.common.channel.dialogue.IEcmaEventWrapper;
import com.norlabex.pk.ecmas.common.IEcmascriptEvent;

/**
 * This class allows an EcmaScriptEvent to be wrapped into an object which can be passed as data
 */
public class EcmaEventWrapper implements IEcmaEventWrapper
{
	IEcmascriptEvent event;
	
	public EcmaEventWrapper(IEcmascriptEvent event) {
		this.event = event;
	}
	
	public ESValue getEvent() {
		// The cast assumes every wrapped event is also an ESValue; any other event throws
		// ClassCastException here.
		return (ESValue) event;
	}
}

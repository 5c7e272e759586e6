/*
 * Wraps a client interface event as a script object whose param1, param2, objectID and subObjectID
 * properties are read live from the event on each access. Any other name falls through to the
 * ordinary object property lookup.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.pk.ecmas.common.IClientInterfaceEvent;

class RawClientEvent extends ESObject {

	private static final long serialVersionUID = -10300912824375888L;

	public static final String param1String = "param1".intern();
	public static final String param2String = "param2".intern();
	public static final String objectIDString = "objectID".intern();
	public static final String subObjectIDString = "subObjectID".intern();

	/**
	 * hash code for param1 property name
	 */
	public static final int param1Hash = param1String.hashCode();
	public static final int param2Hash = param2String.hashCode();
	public static final int objectIDHash = objectIDString.hashCode();
	public static final int subObjectIDHash = subObjectIDString.hashCode();

	private IClientInterfaceEvent event;

	public RawClientEvent(ESObject prototype, Evaluator interpreter, IClientInterfaceEvent event) {
		super(prototype, interpreter);
		this.event = event;
	}

	/**
	 * The int hash is compared before equals as a cheap filter; a new ESString is built on every
	 * read, and null means the name is not one of the four.
	 */
	private ESValue getSpecialProperty(String name, int hash) {
		if (hash == param1Hash && name.equals(param1String)) {
			return new ESString(event.getParam1());
		} else if (hash == param2Hash && name.equals(param2String)) {
			return new ESString(event.getParam2());
		} else if (hash == objectIDHash && name.equals(objectIDString)) {
			return ESNumber.valueOf(event.getObjectID());
		} else if (hash == subObjectIDHash && name.equals(subObjectIDString)) {
			return ESNumber.valueOf(event.getSubObjectID());
		} else {
			return null;
		}
	}

	/**
	 * The event-backed names are checked first, so they take precedence over an ordinary property
	 * of the same name.
	 */
	public ESValue getPropertyIfAvailable(String name, int hash) throws EcmaScriptException {
		ESValue retval = getSpecialProperty(name, hash);
		if (retval == null) {
			retval = super.getPropertyIfAvailable(name, hash);
		}
		return retval;
	}

}

/*
 * Carries a name and a value as plain Java strings and exposes them to scripts as the properties
 * name and value. Reading a property turns a null field into the script null and any other value
 * into a script string. Writing stores the toString form of the assigned value, and only while the
 * object is extensible. Every other property name goes to the superclass. A static helper flattens
 * a list of these pairs into a Java map.
 */
package com.norlabex.pk.ecmas.extensions.util;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.NameValuePair;
import com.norlabex.pk.ecmas.extensions.GTBuiltInPrototype;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GTNameValuePairPrototype extends GTBuiltInPrototype {
	private static final long serialVersionUID = -8075096058571680515L;
	
	public String name;
	public String value;
	
	public GTNameValuePairPrototype(ESObject prototype, Evaluator evaluator) {
		super(prototype, evaluator);
	}

    @Override
    public ESValue getPropertyIfAvailable(String propertyName, int hash) throws EcmaScriptException {
        ESValue returnValue = null;
    	// The int hash is compared first as a quick filter, and equals then confirms the name, so
    	// a hash collision cannot select the wrong field.
    	if (hash == NameValuePair.esIFnameHash && propertyName.equals("name")) {
            returnValue = getName();
    	} else if (hash == NameValuePair.esIFvalueHash && propertyName.equals("value")) {
            returnValue = getValue();
        } else {
        	returnValue = super.getPropertyIfAvailable(propertyName, hash);
        }
        return returnValue;
    }

    private ESValue getValue() {
        ESValue valueProperty = ESNull.theNull;
        if (value != null) {
            valueProperty = new ESString(value);
        }
        return valueProperty;
    }

    private ESValue getName() {
        ESValue nameProperty = ESNull.theNull;
        if (name != null) {
            nameProperty = new ESString(name);
        }
        return nameProperty;
    }    

    
    
    @Override
    public void putProperty(String propertyName, ESValue propertyValue, int hash) throws EcmaScriptException {
        // canPut either returns true or throws a TypeError, so writing name or value on a
        // non-extensible object fails here instead of falling through to the superclass.
        if (hash == NameValuePair.esIFnameHash && propertyName.equals("name") && canPut(propertyName)) {
        	name = propertyValue.toString();
        } else if (hash == NameValuePair.esIFvalueHash && propertyName.equals("value") && canPut(propertyName)) {
            value = propertyValue.toString();
        } else {
            super.putProperty(propertyName, propertyValue, hash);
        }
    }

    private boolean canPut(String propertyName) throws TypeError {
        if (!isExtensible()) {
            throw new TypeError("Property " + propertyName + " cannot be modified");
        }
        return true;
    }
    
	/**
	 * A null list gives an empty map. Each element must be a GTNameValuePairPrototype or the cast
	 * fails. A later pair with the same name replaces the earlier value.
	 */
	public static Map convertGTNameValuePairsToMap(ArrayList nameValuePairs) {
		Map nameValuePairsMap = new HashMap();
		if (nameValuePairs != null) {
			Iterator iter = nameValuePairs.iterator();
			while (iter.hasNext()) {
				GTNameValuePairPrototype nvp = (GTNameValuePairPrototype) iter.next();
				nameValuePairsMap.put(nvp.name, nvp.value);
			}
		}
		return nameValuePairsMap;
	}
}

/*
 * Contract for an encoded cache value that rebuilds its ESValue, using the shared map to resolve
 * references.
 */
package com.norlabex.pk.ecmas.extensions.cache.impl;

import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;

import java.util.Map;

public interface IEncodedObject {

    ESValue decode(IEcmascriptInterpreter evaluator, Map<IEncodedObject, ESValue> referencedObjects) throws EcmaScriptException;

}

/*
 * Constructor for remote object types that checks a function name against the remote procedures of
 * its RemoteObject definition before the inherited user-defined functions. A match yields a
 * function wrapper that forwards each call to callProcedure on the receiving
 * RemoteObjectPrototype. Names with no matching procedure fall back to the superclass lookup.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.RemoteObject;
import com.norlabex.common.bpd.base.RemoteProcedure;

/**
 * Second stage of code support for remote objects, in this case it is defining the
 * remote 'procedures'.
 *
 */
public abstract class RemoteObjectConstructor extends ObjectDefinitionConstructor {

    private static final long serialVersionUID = -272655673727978017L;

    protected RemoteObjectConstructor(ESObject functionPrototype, Evaluator evaluator, RemoteObjectPrototype userp,
            RemoteObject odef) {
        super(functionPrototype, evaluator, userp, odef);
    }

    public RemoteProcedure findRemoteProcedure(String functionName) {
        // The stored name hash is compared first, so it must be computed the same way as
        // String.hashCode here, or no procedure is ever found.
        return findRemoteProcedure(functionName, functionName.hashCode());
    }

    /**
     * Linear scan that returns the first procedure whose hash and name both match; a null
     * procedure array or no match gives null.
     */
    public RemoteProcedure findRemoteProcedure(String functionName, int namehash) {
        RemoteProcedure[] remoteProcedures = getRemoteObjdef().getRemoteProcedures();

        if (remoteProcedures != null) {
            // This is a dynamic lookup which is bad for performance
            for (int i = 0; i < remoteProcedures.length; i++) {
                String name = remoteProcedures[i].getName();
                int hash = remoteProcedures[i].getNameHash();

                // The int comparison cheaply skips most entries, and equals confirms the match
                // because different names can share a hash.
                if (namehash == hash && functionName.equals(name)) {
                    return remoteProcedures[i];
                }
            }
        }
        return null;
    }

    private RemoteObject getRemoteObjdef() {
        // Valid only because the constructor is always given a RemoteObject definition.
        return ((RemoteObject) (Object) getObjdef());
    }

    // overrides ObjectDefinitionConstructor method whereby we allow checks for RemoteProcedure names
    @Override
    public ESValue getInstanceUserDefinedFunction(String functionName, ESValue[] arguments) throws EcmaScriptException {
        // Remote procedures shadow any user-defined function of the same name.
        final RemoteProcedure procedure = findRemoteProcedure(functionName);

        if (procedure != null) {
            return (new FunctionWrapper() {
                private static final long serialVersionUID = 1L;

                @Override
                public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException {
                    // The receiver is checked at call time because the returned function value can
                    // be invoked on any object, not only a remote one.
                    if (thisObject instanceof RemoteObjectPrototype) {
                        RemoteObjectPrototype remote = (RemoteObjectPrototype) thisObject;
                        return (remote.callProcedure(procedure, arguments));
                    } else {
                        throw new EcmaScriptException("Attempting to invoke Remote Procedure on non remote object");
                    }
                }
            });
        } else {
            return super.getInstanceUserDefinedFunction(functionName, arguments);
        }
    }

}

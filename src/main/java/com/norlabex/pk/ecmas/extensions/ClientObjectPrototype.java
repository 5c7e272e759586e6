/*
 * Script-side prototype for client objects that reuses the service-object behaviour of its
 * superclass. Remote procedure calls are sent to the client interface held by the evaluator. The
 * three constructors only forward to the matching superclass constructors.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.ClientObject;
import com.norlabex.common.bpd.base.RemoteProcedure;
import com.norlabex.pk.ecmas.common.IClient;
import com.norlabex.pk.ecmas.common.IEcmascriptObject;
import com.norlabex.pk.ecmas.extensions.serviceObject.ServiceObjectPrototype;

public class ClientObjectPrototype extends ServiceObjectPrototype implements
        IEcmascriptObject
{
    private static final long serialVersionUID = 7980336866375372211L;

    public ClientObjectPrototype( ClientObjectConstructor constructor,
            ESObject prototype, Evaluator evaluator, ESValue[] arguments )
            throws EcmaScriptException
    {
        super(constructor,prototype,evaluator,arguments);
    }

    public ClientObjectPrototype( ESObject prototype, Evaluator evaluator )
    {
        super(prototype, evaluator);
    }

    public ClientObjectPrototype()
    {
        super();
    }

    public ClientObject getClientObjectDefinition()
    {
        // The cast assumes the type definition set up by the superclass is a ClientObject; any
        // other type raises ClassCastException.
        return (ClientObject) getTypeDefinition();
    }

    public ESValue executeRemoteProcedure( RemoteProcedure proc,
            ESValue[] arguments, int formID, String componentName ) throws EcmaScriptException
    {
        // The call goes to the client with this object's own timeout, the form ID and the
        // component name, and passes this object as the target.
        IClient client = getGtEvaluator().getClientInterface();
        return client.callClientObjectMethod(proc,arguments,
                this.getTimeout(), formID, componentName, this);
    }
}

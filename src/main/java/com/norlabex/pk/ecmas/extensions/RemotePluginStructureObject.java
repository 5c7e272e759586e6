/*
 * Script object that exposes a single sessionID property. Constructing it from script requires a
 * string as the first argument, which is stored as the sessionID of a new instance. Property reads
 * return that stored value for sessionID and ESNull for every other name.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.RemotePluginStructure;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;

/**
 * A RemotePluginStructureObject is a special Esc object that overrides getPropertyIfAvailable
 * so that it can handle the properties defined in the RemotePluginStructure.
 *
 * see com.norlabex.common.bpd.base.RemotePluginStructure
 */
public class RemotePluginStructureObject extends ESObject {
    private static final long serialVersionUID = 7835132898563374691L;

    /**
     * Session identifier exposed as the sessionID property.
     */
    private ESString sessionID;

    public RemotePluginStructureObject(Evaluator evaluator) {
        super(null, evaluator);
    }

    @Override
    public ESObject doConstruct(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException {
        // Extra arguments are ignored; a null or empty argument array is rejected.
        if ((arguments != null) && (arguments.length >= 1)) {
            ESValue firstArgument = arguments[0];
            // Only an ESString is accepted, so a number as the first argument, for example,
            // throws.
            if (!(firstArgument instanceof ESString))
                throw new EcmaScriptException(
                        "RPSO 22: RemotePluginStructure should be constructed with a string argument");

            RemotePluginStructureObject remotePluginStructureObject = new RemotePluginStructureObject(getEvaluator());
            remotePluginStructureObject.setSessionID((ESString) firstArgument);
            return remotePluginStructureObject;
        } else
            throw new EcmaScriptException("RemotePluginStructureObject constructor requires a ESString argument");
    }

    @Override
    public ESValue getPropertyIfAvailable(final String propertyName, final int hash) throws EcmaScriptException {
        // ESNull is the default result, so unknown property names never fall through to inherited
        // lookup.
        ESValue esValue = ESNull.theNull;

        // A match on either the hash or the name is enough; the result can still be a Java null
        // when sessionID was never set.
        if (RemotePluginStructure.esIFsessionIDHash == hash || "sessionID".equals(propertyName)) {
            esValue = getSessionID();
        }

        return esValue;
    }

    /**
     * The returned object serves as the script constructor and carries no sessionID of its own.
     */
    public static ESObject initializeConstructor(Evaluator evaluator) {
        return new RemotePluginStructureObject(evaluator);
    }

    @Override
    public String getESClassName() {
        return RemotePluginStructure.getESClassname();
    }

    public static String getTypeName() {
        return RemotePluginStructure.getESClassname();
    }

    public ESString getSessionID() {
        return sessionID;
    }

    public void setSessionID(ESString sessionID) {
        this.sessionID = sessionID;
    }

    public void freeze() throws TypeError {
        // Freezing is always refused through ExceptionService.
        ExceptionService.throwCannotBeFrozen();
    }
}

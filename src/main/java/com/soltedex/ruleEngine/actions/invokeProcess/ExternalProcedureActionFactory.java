/*
 * Creates ExternalProcedureAction instances bound to an invoker obtained from the default
 * ProcessKernelInvokerFactory; the data store and any extra parameters are ignored.
 */
package com.soltedex.ruleEngine.actions.invokeProcess;

import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.services.processKernelInvocation.IProcessKernelInvoker;
import com.norlabex.services.processKernelInvocation.IProcessKernelInvokerFactory;
import com.norlabex.services.processKernelInvocation.ProcessKernelInvokerFactory;
import com.soltedex.ruleEngine.runtime.actions.IAction;
import com.soltedex.ruleEngine.runtime.actions.IExternalProcedureAction;
import com.soltedex.ruleEngine.runtime.actions.datastore.IDataStore;
import com.soltedex.ruleEngine.runtime.actions.factory.IActionFactory;
import com.soltedex.ruleEngine.runtime.actions.params.IImmediateActionParameters;

public class ExternalProcedureActionFactory implements IActionFactory<IAction<IImmediateActionParameters>, IImmediateActionParameters> {
    public IExternalProcedureAction createAction(final String actionName, final IDataStore dataStore, final String... noParameters) {

        ShipsLog.out.asDebug("ExternalProcedureActionFactory calling ProcessKernelInvokerFactory.getDefault()");
        // The invoker is fetched on every createAction call, through getDefault and then
        // getInstance, and handed to the new action, which uses it for all its process and
        // procedure calls. The debug lines around each step show where creation stopped if one of
        // the steps hangs or throws.
        IProcessKernelInvokerFactory factory = ProcessKernelInvokerFactory.getDefault();
        ShipsLog.out.asDebug("ExternalProcedureActionFactory calling factory.getInstance()");
        IProcessKernelInvoker invoker = factory.getInstance();
        ShipsLog.out.asDebug("ExternalProcedureActionFactory factory.getInstance() done");
        return new ExternalProcedureAction(actionName, invoker);
    }
}

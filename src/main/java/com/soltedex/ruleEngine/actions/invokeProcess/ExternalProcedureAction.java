/*
 * Runs a process or a procedure through an IProcessKernelInvoker on a separate thread and blocks
 * the caller until that thread reports back. Each public call builds an ExternalActionJob with the
 * caller's session name, starts it, and takes exactly one item from a one-slot queue. That item is
 * a real result, the NO_RESULT marker for an empty return, or a parameter named "Exception"
 * carrying the failure. The caller turns the marker into null and the failure into a
 * RuntimeException, so errors raised on the worker thread surface in the calling thread.
 */
package com.soltedex.ruleEngine.actions.invokeProcess;

import com.norlabex.common.session.SessionData;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.extensions.ruleEngine.GTRuleEngineHelper;
import com.norlabex.services.processKernelInvocation.IProcessKernelInvoker;
import com.soltedex.ruleEngine.runtime.actions.ActionType;
import com.soltedex.ruleEngine.runtime.actions.IExternalProcedureAction;
import com.soltedex.ruleEngine.runtime.actions.datastore.IDataStore;
import com.soltedex.ruleEngine.runtime.actions.params.IExternalProcedureActionParameter;
import com.soltedex.ruleEngine.runtime.actions.params.IImmediateActionParameters;
import com.soltedex.ruleEngine.runtime.actions.params.impl.ExternalProcedureActionParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class ExternalProcedureAction implements IExternalProcedureAction, IImmediateActionParameters{
    private String actionName;
    private IProcessKernelInvoker invoker;

    private static final String EXCEPTION = "Exception";

    // blocking queues reject null, so an empty result is passed through this marker
    private static final IExternalProcedureActionParameter NO_RESULT = new ExternalProcedureActionParameter("result", null);

    /**
     * Performs one kernel call and puts exactly one item into results; a non-null procedureName
     * selects the wrapper-procedure path, a null one the process path.
     */
    private static class ExternalActionJob implements Runnable {

        private final Queue<IExternalProcedureActionParameter> results;
        private final String fullPathToAObjectDefinitionName;
        private final String procedureName;
        private final String ouputDataType;
        private final IExternalProcedureActionParameter[] arguments;
        private final IProcessKernelInvoker invoker;
        private final String sessionName;

        /**
         * This is the fixed wrapper procedure that every procedure call goes through.
         */
        private static final String wrapperProcedurePath = "FrameworkRulesInvoker.Implementation.RulesService.ProcedureWrapper";
        private static final String wrapperProcedureName = "invokeProcedure";

        private ExternalActionJob(
                                  final IProcessKernelInvoker invoker,
                                  final Queue<IExternalProcedureActionParameter> results,
                                  final String fullPathToAObjectDefinitionName,
                                  final String procedureName,
                                  final String ouputDataType,
                                  final String sessionName,
                                  final IExternalProcedureActionParameter... arguments) {
            this.invoker = invoker;
            this.results = results;
            this.procedureName = procedureName;
            this.ouputDataType = ouputDataType;
            this.fullPathToAObjectDefinitionName = fullPathToAObjectDefinitionName;
            this.arguments = arguments;
            this.sessionName = sessionName;
        }

        /**
         * Every exit path adds one item before leaving, which the caller's take relies on to
         * unblock. An Error is still queued, wrapped in a RuntimeException, and then rethrown so
         * the worker thread ends with it; ordinary exceptions are logged and queued the same way.
         */
        @Override
        public void run() {
            IExternalProcedureActionParameter result = null;
            try {
                if (procedureName != null) {
                    result = invokeProcedure();
                    results.add(result != null ? result : NO_RESULT);
                } else {
                    result = invokeProcess();
                    results.add(result != null ? result : NO_RESULT);
                }
            } catch (Error e) {
                results.add(new ExternalProcedureActionParameter(EXCEPTION, new RuntimeException(e)));
                throw e;
            } catch (Exception e) {
                ShipsLog.out.asError(e);
                results.add(new ExternalProcedureActionParameter(EXCEPTION, new RuntimeException(e)));
            }
        }

        /**
         * Packs the target as [object path, procedure name, list of argument values] and calls the
         * wrapper procedure with it, so the kernel reaches the target through the wrapper. With
         * null arguments slot 2 stays null rather than an empty list. A non-null return is
         * converted with fetchSimpleValue to ouputDataType and named "result"; a null return gives
         * null.
         */
        private IExternalProcedureActionParameter invokeProcedure() throws Exception {
            Object[] proxyProcedureParameters = new Object[3];
            proxyProcedureParameters[0] = fullPathToAObjectDefinitionName;
            proxyProcedureParameters[1] = procedureName;
            ShipsLog.out.asDebug("Using Wrapper Procedure to call Procedure");
            ShipsLog.out.asDebug("Wrapper Procedure Path: " + wrapperProcedurePath + ", " + wrapperProcedureName);
            ShipsLog.out.asDebug("Procedure to call " + fullPathToAObjectDefinitionName + ", " + procedureName);

            if (arguments != null) {
                final List<Object> parametersToTargetProcedure = new ArrayList<Object>();
                proxyProcedureParameters[2] = parametersToTargetProcedure;
                for (int i = 0; i < arguments.length; i++) {
                    IExternalProcedureActionParameter argument = arguments[i];
                    // The finally logs each argument even when reading its value throws, before
                    // the exception leaves the loop.
                    try {
                        parametersToTargetProcedure.add(argument.getValue());
                    } finally {
                        ShipsLog.out.asDebug("Procedure parameter name:  " + argument.getName() + " ; value: " + argument.getValue());
                    }
                }
            }
            try {
                Object returnValue = invoker.invokeProcedure(sessionName, wrapperProcedurePath, wrapperProcedureName,
                                                             proxyProcedureParameters);
                if (returnValue == null) {
                    ShipsLog.out.asDebug("invokeProcedure done. No result returned");
                    return null;
                } else {
                    IExternalProcedureActionParameter result = new ExternalProcedureActionParameter("result", GTRuleEngineHelper.fetchSimpleValue(returnValue, ouputDataType));
                    ShipsLog.out.asDebug("invokeProcedure done. Returned: " + returnValue.toString());
                    return result;
                }
            } finally {
                ShipsLog.out.asDebug("invokeProcedure exit");
            }

        }

        /**
         * Passes the arguments as a name-to-value map straight to the process; ouputDataType is
         * not applied on this path. A null or empty result map gives null.
         */
        private IExternalProcedureActionParameter invokeProcess() throws Exception {
            ShipsLog.out.asDebug("invokeProcess started");
            Map<String, Object> parameters = new HashMap<String, Object>();
            if (arguments != null) {
                for (IExternalProcedureActionParameter argument : arguments) {
                    ShipsLog.out.asDebug("invokeProcess parameter  " + argument.getName() + " ; value " +
                                         argument.getValue());
                    // Arguments with the same name overwrite each other, so only the last value
                    // for a name is sent.
                    parameters.put(argument.getName(), argument.getValue());
                }
            }
            try {
                Map<String, Object> results =
                    invoker.invokeProcess(sessionName, fullPathToAObjectDefinitionName, parameters);
                if (results == null || results.size() == 0) {
                    ShipsLog.out.asDebug("invokeProcess done. No result returned");
                    return null;
                } else {
                    // Only one entry is returned: the first key the result map's iterator yields,
                    // so with several outputs the chosen one depends on that map's ordering.
                    String key = results.keySet().iterator().next();
                    Object value = results.get(key);
                    IExternalProcedureActionParameter result = new ExternalProcedureActionParameter(key, value);
                    ShipsLog.out.asDebug("invokeProcess done. Returned: " + key + " result; value: " + value);
                    return result;
                }
            } finally {
                ShipsLog.out.asDebug("invokeProcedure finished");
            }
        }
    }

    public ExternalProcedureAction(final String actionName,final IProcessKernelInvoker invoker) {
        this.actionName = actionName;
        this.invoker = invoker;
    }

    public ActionType getActionType() {
        return ActionType.EXTERNAL_PROCEDURE;
    }

    public IDataStore getDataStore() {
        return null;
    }

    @Override
    public IImmediateActionParameters getParameters() {
        return this;
    }

    public String getActionName() {
        return actionName;
    }

    /**
     * Returns the alternative session id when that property is set and the regular id otherwise,
     * so with both set the alternative one wins.
     */
    public String getSessionName() {
        //the alternative session id takes precedence when it is set
        String key = "##INTERNAL_PROPERTY##ID";
        if (null != SessionData.getSessionDataProperty("##INTERNAL_PROPERTY##ALTERNATIVE_SESSION_ID"))
        {
            key = "##INTERNAL_PROPERTY##ALTERNATIVE_SESSION_ID";
        }
        return (String) SessionData.getSessionDataProperty(key);
    }

    /**
     * Blocks until the worker finishes, then returns null for an empty result or throws a
     * RuntimeException that wraps the worker's exception on failure.
     */
    public IExternalProcedureActionParameter invokeProcess(final String fullPathToAProcess,
                                                           final String ouputDataType,
                                                           final IExternalProcedureActionParameter... arguments) {

        ShipsLog.out.asDebug("invokeProcess enter");
        // Capacity 1 is enough because each job adds exactly one item.
        final BlockingQueue<IExternalProcedureActionParameter> queue =
            new ArrayBlockingQueue<IExternalProcedureActionParameter>(1);

        // getSessionName is evaluated here on the calling thread, so the worker uses the caller's
        // session although it runs on another thread. The null procedure name selects the process
        // path in the job.
        Thread job =
            new Thread(null, new ExternalActionJob(invoker, queue, fullPathToAProcess, null, ouputDataType, getSessionName(),
                                               arguments), "invokeProcessThread");

        ShipsLog.out.asDebug("invokeProcess starting new thread");
        job.start();
        IExternalProcedureActionParameter result = null;
        try {
            ShipsLog.out.asDebug("invokeProcess waiting for result");
            result = queue.take();
            // NO_RESULT is compared by identity, so only the shared marker instance means an empty
            // result.
            if (result == NO_RESULT) {
                result = null;
            } else if (result.getName().equals(EXCEPTION)) {
                throw new RuntimeException((Exception) result.getValue());
            }
        } catch (java.lang.InterruptedException e) {
            ShipsLog.out.asError(e);
            Thread.currentThread().interrupt();
            throw new RuntimeException(e);
        }
        ShipsLog.out.asDebug("invokeProcess exit");
        return result;

    }

    /**
     * Same hand-off as invokeProcess, but with a procedure name, so the job goes through the
     * wrapper procedure and converts the result to ouputDataType.
     */
    public IExternalProcedureActionParameter invokeProcedure(final String fullPathToAObjectDefinitionName,
                                                             final String procedureName,
                                                             final String ouputDataType,
                                                             final IExternalProcedureActionParameter... arguments) {
        ShipsLog.out.asDebug("invokeProcedure enter");
        final BlockingQueue<IExternalProcedureActionParameter> queue =
            new ArrayBlockingQueue<IExternalProcedureActionParameter>(1);
        // The worker thread is named invokeProcedureThread and gets the caller's session name,
        // read before it starts.
        Thread job =
            new Thread(null, new ExternalActionJob(invoker, queue, fullPathToAObjectDefinitionName, procedureName,
                                               ouputDataType, getSessionName(), arguments), "invokeProcedureThread");
        ShipsLog.out.asDebug("invokeProcedure starting new thread");
        job.start();
        IExternalProcedureActionParameter result = null;
        try {
            ShipsLog.out.asDebug("invokeProcedure waiting for result");
            result = queue.take();
            if (result == NO_RESULT) {
                result = null;
            } else if (result.getName().equals(EXCEPTION)) {
                throw new RuntimeException((Exception) result.getValue());
            }
        } catch (java.lang.InterruptedException e) {
            ShipsLog.out.asError(e);
            Thread.currentThread().interrupt();
            throw new RuntimeException(e);
        }
        ShipsLog.out.asDebug("invokeProcedure exit");
        return result;
    }
}

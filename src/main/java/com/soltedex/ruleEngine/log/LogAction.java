package com.soltedex.ruleEngine.log;

import com.norlabex.common.util.logging.ShipsLog;
import com.soltedex.ruleEngine.runtime.actions.ActionType;
import com.soltedex.ruleEngine.runtime.actions.ILogAction;
import com.soltedex.ruleEngine.runtime.actions.datastore.IDataStore;
import com.soltedex.ruleEngine.runtime.actions.params.IImmediateActionParameters;

/**
 * Holds no fields and forwards each message or exception to ShipsLog.out at the matching level.
 * Because it keeps no state, LogActionFactory hands a single shared instance to every rule. It
 * also serves as its own parameter type, although getParameters returns null.
 */
public class LogAction implements ILogAction, IImmediateActionParameters {

    /**
     * Shipsnet logging as debug.
     * @param message is the message to log.
     * @see ILogAction#asDebug(String)
     */
    public void asDebug(final String message) {
        ShipsLog.out.asDebug(message);
    }

    /**
     * Shipsnet logging as trace.
     * @param message is the message to log.
     * @see ILogAction#asTrace(String)
     */
    public void asTrace(final String message) {
        ShipsLog.out.asTrace(message);
    }

    /**
     * Shipsnet logging as information.
     * @param message is the message to log.
     * @see ILogAction#asInfo(String)
     */
    public void asInfo(final String message) {
        ShipsLog.out.asInfo(message);
    }

    /**
     * Shipsnet logging as warning.
     * @param message is the message to log.
     * @see ILogAction#asWarning(String)
     */
    public void asWarning(final String message) {
        ShipsLog.out.asWarning(message);
    }

    /**
     * Shipsnet logging as error.
     * @param message is the message to log.
     * @see ILogAction#asError(String)
     */
    public void asError(final String message) {
        ShipsLog.out.asError(message);
    }

    /**
     * Shipsnet logging as fatal.
     * @param message is the message to log.
     * @see ILogAction#asFatal(String)
     */
    public void asFatal(final String message) {
        ShipsLog.out.asFatal(message);
    }
    
    /**
     * Shipsnet logging of an exception as error.
     * @param exception is the exception to log.
     * @see ILogAction#asError(Throwable)
     */
    public void asError(final Throwable exception) {
        ShipsLog.out.asError(exception);
    }
    
    /**
     * Shipsnet logging of an exception as fatal.
     * @param exception is the exception to log.
     * @see ILogAction#asFatal(Throwable)
     */
    public void asFatal(final Throwable exception) {
        ShipsLog.out.asFatal(exception);
    }

    /**
     * @see ILogAction#getActionType()
     */
    public ActionType getActionType() {
        // Must match ActionType.LOG, the key under which the providers register LogActionFactory.
        return ActionType.LOG;
    }

    /**
     * @see ILogAction#getDataStore()
     */
    public IDataStore getDataStore() {
        // This action uses no data store, so callers must accept null here.
        return null;
    }
    
    /**
     * This action keeps no parameters; always returns null.
     * @see ILogAction#getParameters()
     */
    @Override
    public IImmediateActionParameters getParameters() {
        return null;
    }

    /**
     * Every log action reports this same name, since all of them are one shared object.
     */
    private static final String LOG_ACTION = "Log Action"; 
    /**
     * Return a name for this immediate action.
     * @see IImmediateAction#getActionName()
     */
    public String getActionName() {
        return LOG_ACTION;
    }    
}

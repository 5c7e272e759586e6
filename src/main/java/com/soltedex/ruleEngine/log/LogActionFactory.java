package com.soltedex.ruleEngine.log;

import com.soltedex.ruleEngine.runtime.actions.IAction;
import com.soltedex.ruleEngine.runtime.actions.datastore.IDataStore;
import com.soltedex.ruleEngine.runtime.actions.factory.IActionFactory;
import com.soltedex.ruleEngine.runtime.actions.params.IImmediateActionParameters;

/**
 * Provides an implementation of the <code>IActionFactory</code>
 * interface that creates objects of type <code>LogAction</code>.
 */
public class LogActionFactory implements IActionFactory<IAction<IImmediateActionParameters>, IImmediateActionParameters> {
    /**
     * One instance serves all factory objects and calls. Sharing works because LogAction has no
     * fields to change between uses.
     */
    private static IAction logAction = new LogAction();
    
    /**
     * Returns the shared LogAction instance; the arguments are ignored.
     * @param name is the name of the Action.
     * @param dataStore is the Data Store of the Action.
     * @param params are the parameters of the Action.
     */
    @Override
    public IAction<IImmediateActionParameters> createAction(final String name,
                                        final IDataStore dataStore,
                                        final String ... params) {
        return logAction;
    }
}

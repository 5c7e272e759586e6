/*
 * Builds a new EventPublishAction for each request; the data store is ignored and the optional
 * parameters are passed on.
 */
package com.soltedex.ruleEngine.actions.eventPublisher;

import com.soltedex.ruleEngine.runtime.actions.IAction;
import com.soltedex.ruleEngine.runtime.actions.IEventPublishAction;
import com.soltedex.ruleEngine.runtime.actions.datastore.IDataStore;
import com.soltedex.ruleEngine.runtime.actions.factory.IActionFactory;
import com.soltedex.ruleEngine.runtime.actions.params.IImmediateActionParameters;

public class EventPublishActionFactory implements IActionFactory<IAction<IImmediateActionParameters>, IImmediateActionParameters> {
    @Override
    public IEventPublishAction createAction(final String actionName, final IDataStore dataStore, final String... optionalParameters) {
        // Each call returns a separate action, but all of them share the per-thread buffer held
        // statically in EventPublishAction.
        return new EventPublishAction(actionName, optionalParameters);
    }
}

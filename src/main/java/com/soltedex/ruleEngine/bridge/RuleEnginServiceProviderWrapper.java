/*
 * Lazily builds one RuleEngineServiceProvider on the first getInstance call and shares it with
 * every later caller. Right after building it, the wrapper registers action factories on the
 * runtime and designtime objects the provider returns.
 */
package com.soltedex.ruleEngine.bridge;

import com.soltedex.ruleEngine.actions.eventPublisher.EventPublishActionFactory;
import com.soltedex.ruleEngine.actions.invokeProcess.ExternalProcedureActionFactory;
import com.soltedex.ruleEngine.designtime.IRuleEngineDesigntime;
import com.soltedex.ruleEngine.log.LogActionFactory;
import com.soltedex.ruleEngine.runtime.IRuleEngineRuntime;
import com.soltedex.ruleEngine.runtime.actions.ActionType;

/**
 * This class is a thread-safe Singleton wrapper for a instance of the class
 * {@link RuleEngineServiceProvider}.
 * <p>
 */
public class RuleEnginServiceProviderWrapper {
    /**
     * Volatile, so a thread that reads a non-null value outside the lock sees the reference
     * published by the locking thread.
     */
    private static volatile RuleEngineServiceProvider instance;

    private RuleEnginServiceProviderWrapper() {

    }

    public static RuleEngineServiceProvider getInstance() {
        if (instance == null) {
            // Locks on the provider class, not on this wrapper. The second null check stops two
            // threads that both passed the first check from each building a provider.
            synchronized (RuleEngineServiceProvider.class) {
                if (instance == null) {
                    instance = new RuleEngineServiceProvider();
                    // getRuleEngineRuntime already registers the same action types itself, so
                    // these calls register them again with new factory objects.
                    registerActionFactories(instance.getRuleEngineRuntime());
                    registerActionFactories(instance.getRuleEngineDesigntime());
                }
            }
        }
        return instance;
    }

    private static void registerActionFactories(final IRuleEngineRuntime ruleEngineRuntime) {
        ruleEngineRuntime.registerActionFactory(ActionType.PUBLISH_EVENT, new EventPublishActionFactory());
        ruleEngineRuntime.registerActionFactory(ActionType.EXTERNAL_PROCEDURE,
                new ExternalProcedureActionFactory());
        ruleEngineRuntime.registerActionFactory(ActionType.LOG, new LogActionFactory());

    }

    private static void registerActionFactories(final IRuleEngineDesigntime ruleEngineDesigntime) {
        ruleEngineDesigntime.registerActionFactory(ActionType.LOG, new LogActionFactory());
    }
}

/*
 * Holds an IRuleEngineRuntime given through its setter. RuleEngineServiceProvider reads it from
 * the bean ruleEngineRuntimeWrapper when no ruleEngineRuntimeLocal bean exists.
 */
package com.soltedex.ruleEngine.bridge;

import com.soltedex.ruleEngine.runtime.IRuleEngineRuntime;

/**
 * @see RuleEngineServiceProvider
 */
public class RuleEngineRuntimeWrapper {
    private IRuleEngineRuntime ruleEngineRuntime;

    RuleEngineRuntimeWrapper() {

    }

    /**
     * Returns null until the setter has been called.
     */
    public IRuleEngineRuntime getRuleEngineRuntime() {
        return ruleEngineRuntime;
    }

    public void setRuleEngineRuntime(final IRuleEngineRuntime ruleEngineRuntime) {
        this.ruleEngineRuntime = ruleEngineRuntime;
    }
}

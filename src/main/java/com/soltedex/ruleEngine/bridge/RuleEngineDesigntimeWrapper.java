/*
 * Holds an IRuleEngineDesigntime given through its setter. RuleEngineServiceProvider reads it from
 * the Spring bean named ruleEngineDesigntimeWrapper when no ruleEngineDesigntimeLocal bean exists.
 */
package com.soltedex.ruleEngine.bridge;

import com.soltedex.ruleEngine.designtime.IRuleEngineDesigntime;

/**
 * @see RuleEngineServiceProvider
 */
public class RuleEngineDesigntimeWrapper {
    private IRuleEngineDesigntime ruleEngineDesigntime;

    RuleEngineDesigntimeWrapper() {

    }

    /**
     * Returns null until the setter has been called.
     */
    public IRuleEngineDesigntime getRuleEngineDesigntime() {
        return ruleEngineDesigntime;
    }

    public void setRuleEngineDesigntime(final IRuleEngineDesigntime ruleEngineDesigntime) {
        this.ruleEngineDesigntime = ruleEngineDesigntime;
    }
}

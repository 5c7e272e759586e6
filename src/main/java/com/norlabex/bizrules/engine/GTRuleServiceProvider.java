package com.norlabex.bizrules.engine;

import javax.rules.RuleRuntime;
import javax.rules.RuleServiceProvider;
import javax.rules.admin.RuleAdministrator;

/**
 * This main entry point of JSR94 to the Ships implementation. 
 * Rule session creation and rule registry is through here.
 */
public class GTRuleServiceProvider extends RuleServiceProvider {
    /**
     * One runtime and one administrator are created per provider instance and the same objects are
     * returned on every call.
     */
    private RuleRuntime runtime = new SessionCreator();

    private RuleAdministrator administrator = new RuleSetAdministrator();

    public RuleRuntime getRuleRuntime() {
        return this.runtime;
    }

    public RuleAdministrator getRuleAdministrator() {
        return this.administrator;
    }
}

/*
 * Builds JSR94 rule sessions by session type and lists the registered rule set URIs.
 * createRuleSession maps the stateful constant to a StatefulInferenceEngine and the stateless
 * constant to a StatelessInferenceEngine, passing each the URI and properties as given.
 * getRegistrations hands the request on to RuleSetManager.
 */
package com.norlabex.bizrules.engine;

import com.norlabex.bizrules.engine.driver.StatefulInferenceEngine;
import com.norlabex.bizrules.engine.driver.StatelessInferenceEngine;

import java.util.List;
import java.util.Map;

import javax.rules.RuleRuntime;
import javax.rules.RuleSessionTypeUnsupportedException;

public class SessionCreator implements javax.rules.RuleRuntime {

    private static final long serialVersionUID = 2185247116348316412L;



	public javax.rules.RuleSession createRuleSession(String uri,
            Map properties,
            int ruleSessionType)
            throws javax.rules.RuleSessionTypeUnsupportedException,
                   javax.rules.RuleSessionCreateException,
                   javax.rules.RuleExecutionSetNotFoundException {
        if (ruleSessionType == RuleRuntime.STATEFUL_SESSION_TYPE) {
            return new StatefulInferenceEngine(uri, properties);
        } else if (ruleSessionType == RuleRuntime.STATELESS_SESSION_TYPE) {
            return new StatelessInferenceEngine(uri, properties);
        } else {
            // Any other int, including values outside the two JSR94 constants, is rejected here
            // rather than falling back to a default session kind.
            throw new RuleSessionTypeUnsupportedException("Rule type is not supported.");              
        }
    }
    
    /**
     * Returns the list exactly as RuleSetManager.getUris yields it.
     */
    public List getRegistrations() {
        return RuleSetManager.getUris();
    }
}

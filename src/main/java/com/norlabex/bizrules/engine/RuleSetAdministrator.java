package com.norlabex.bizrules.engine;

import java.util.Map;

import javax.rules.admin.RuleAdministrator;
import javax.rules.admin.RuleExecutionSet;

/**
 * Registers rule execution sets with the RuleSetManager, where the rule sessions find them.
 */
public class RuleSetAdministrator implements RuleAdministrator
{
  public void registerRuleExecutionSet(String bindUri, RuleExecutionSet set, Map properties)
  {
    RuleSetManager.register(bindUri, set);
  }
}

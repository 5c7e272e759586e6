package com.norlabex.bizrules.engine;

import FESI.Interpreter.Evaluator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.rules.RuleExecutionSetNotFoundException;
import javax.rules.admin.RuleExecutionSet;

/**
 * Holds the rule execution sets registered by URI, and the evaluator the function libraries of
 * the rule engines are initialised with.
 */
public class RuleSetManager
{
  private static final Map ruleSets = new HashMap();

  private static Evaluator evaluator;

  private RuleSetManager()
  {
  }

  /**
   * A set registered again under the same URI replaces the earlier one.
   */
  public static synchronized void register(String uri, RuleExecutionSet ruleSet)
  {
    ruleSets.put(uri, ruleSet);
  }

  public static synchronized RuleExecutionSet getRuleSet(String uri) throws RuleExecutionSetNotFoundException
  {
    RuleExecutionSet ruleSet = (RuleExecutionSet) ruleSets.get(uri);
    if (ruleSet == null)
    {
      throw new RuleExecutionSetNotFoundException("No rule set registered for " + uri);
    }
    return ruleSet;
  }

  public static synchronized List getUris()
  {
    return new ArrayList(ruleSets.keySet());
  }

  public static Evaluator getEvaluator()
  {
    return evaluator;
  }

  public static void setEvaluator(Evaluator newEvaluator)
  {
    evaluator = newEvaluator;
  }
}

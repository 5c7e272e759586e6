/*
 * Runs a rule book for a stateless session: inputs are loaded, rules fire until selectRules has no
 * candidates, and results are read back. The inherited fields, attributes, rules and strategy
 * persist across calls. Only the paths that call reset start from a clean rule book; execute alone
 * builds on what the previous call left.
 */
package com.norlabex.bizrules.engine.driver;

import FESI.Data.ESValue;

import com.norlabex.bizrules.engine.api.NamedObject;
import com.norlabex.bizrules.engine.rules.UnconditionalRule;
import com.norlabex.bizrules.engine.rules.attributes.IESValueHolder;
import com.norlabex.bizrules.engine.strategies.IStrategy;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.rules.RuleExecutionSetNotFoundException;
import javax.rules.StatelessRuleSession;

public class StatelessInferenceEngine extends InferenceEngine implements StatelessRuleSession
{
  public StatelessInferenceEngine(String uri, Map properties) throws RuleExecutionSetNotFoundException
  {
    super(uri, properties);
  }

  /**
   * Resets, then fires rules until none are selected, and returns the same list it was given; the
   * list's items are not loaded into the engine.
   */
  public List fireRules(List data) {
    reset();
    for (List rules = selectRules(); 
      rules.size() != 0; 
      rules = selectRules())
    {
      IStrategy strategy = this.strategy;

      UnconditionalRule rule = strategy.resolve(rules);
      rule.fire();
    }
    return data;
  }

  /**
   * JSR-94's stateless run: starts from a reset rule book and runs the rules over the objects.
   */
  public List executeRules(List objects) {
    reset();
    return execute(objects);
  }

  /**
   * Unlike fireRules, this does not reset. A named object for a declared field sets that field;
   * the result holds every attribute value, not only those passed in.
   */
  public List execute(List objects) {
    for (Iterator iterator = objects.iterator(); iterator.hasNext(); ) {
      Object nextObject = iterator.next();
      if ((nextObject instanceof NamedObject)) {
        NamedObject no = (NamedObject)nextObject;
        IESValueHolder field = (IESValueHolder)this.fields.get(no.getName());
        if (field != null)
          field.set((ESValue)no.getObject());
        else
          this.attributes.put(no.getName(), no.getObject());
      } else {
        // A later plain object of the same class replaces an earlier one under the same
        // class-string key.
        this.attributes.put(nextObject.getClass().toString(), nextObject);
      }
    }

    // Same selection loop as fireRules: the strategy picks one candidate per pass until
    // selectRules returns nothing.
    List rules = selectRules();
    while (rules.size() != 0) {
      IStrategy strategy = this.strategy;
      UnconditionalRule rule = strategy.resolve(rules);
      rule.fire();
      rules = selectRules();
    }

    // Only the attributes table is read here; values held by declared fields come back only
    // through entries in that table.
    List list = new ArrayList();
    Enumeration enuma = this.attributes.elements();
    while (enuma.hasMoreElements()) {
      list.add(enuma.nextElement());
    }
    return list;
  }

  /**
   * The stateful engine returns 0 from the same method.
   */
  public int getType() {
    return 1;
  }
}

package com.norlabex.bizrules.engine;

import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.RecordDefinition;
import com.norlabex.common.bpd.base.Rule;
import com.norlabex.common.bpd.base.RuleBook;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.rules.admin.RuleExecutionSet;

/**
 * A rule book of the release, registered with JSR-94 as a rule execution set. The rules and
 * fields are read from the rule book each time, so rules added to it later are seen by new
 * sessions.
 */
public class RuleSet implements RuleExecutionSet
{
  private static final long serialVersionUID = 1L;

  private final RuleBook ruleBook;

  public RuleSet(RuleBook ruleBook)
  {
    this.ruleBook = ruleBook;
  }

  public RuleBook getRuleBook()
  {
    return this.ruleBook;
  }

  public String getName()
  {
    return this.ruleBook.getName();
  }

  /**
   * @return the rule book's rules (bpd Rule), in their order in the rule book
   */
  public List getRules()
  {
    Rule[] rules = this.ruleBook.getRules();
    return rules == null ? new ArrayList() : new ArrayList(Arrays.asList(rules));
  }

  /**
   * @return the rule book's declared instance fields (FieldDefinition), or null when it has none
   */
  public List getFieldInstances()
  {
    RecordDefinition.InstanceFields instanceFields = this.ruleBook.getInstanceFields();
    if (instanceFields == null || instanceFields.getFields() == null)
    {
      return null;
    }
    FieldDefinition[] fields = instanceFields.getFields();
    return new ArrayList(Arrays.asList(fields));
  }
}

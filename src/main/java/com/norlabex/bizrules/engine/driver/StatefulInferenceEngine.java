/*
 * Runs a rule book as a stateful session that keeps its values between calls. Callers load values
 * with addObjects, addObject or addObjectAs, then call executeRules. executeRules repeatedly asks
 * selectRules for candidates, lets the strategy pick one and fires it. Handles carry only a name,
 * which keys the attributes table. The query methods read the inherited rules, attributes and
 * fields tables at any time.
 */
package com.norlabex.bizrules.engine.driver;

import FESI.Data.ESValue;

import com.norlabex.api.bizrules.IStatefulSession;
import com.norlabex.bizrules.engine.api.NamedObject;
import com.norlabex.bizrules.engine.rules.UnconditionalRule;
import com.norlabex.bizrules.engine.rules.attributes.IESValueHolder;
import com.norlabex.bizrules.engine.strategies.IStrategy;
import com.norlabex.common.kdi.state.IProcessFieldPrimitive;
import com.norlabex.pk.kdi.DebuggerSession;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.rules.Handle;
import javax.rules.ObjectFilter;
import javax.rules.RuleExecutionSetNotFoundException;

public class StatefulInferenceEngine extends InferenceEngine
  implements IStatefulSession
{
  private static final long serialVersionUID = -2520193931045645502L;

  public StatefulInferenceEngine(String rulebookURI, Map properties) throws RuleExecutionSetNotFoundException
  {
    super(rulebookURI, properties);
  }

  /**
   * Names of rules whose fired flag is set, in the rules table's enumeration order. A rule set to
   * fire often appears here once it has fired, even though it can still fire.
   */
  public List getFired() {
    List fireableRules = new Vector();
    Enumeration enumer = this.rules.elements();
    while (enumer.hasMoreElements()) {
      UnconditionalRule rule = (UnconditionalRule)enumer.nextElement();
      if (rule.hasFired()) {
        fireableRules.add(rule.getName());
      }
    }
    return fireableRules;
  }

  /**
   * Together with getFired and getAbleToFire, this puts every rule in exactly one list. For a
   * plain UnconditionalRule an unfired rule can always fire. Only a rule whose canFire adds its
   * own check, such as ConditionalRule with a false or non-boolean condition, lands here.
   */
  public List getUnableToFire() {
    List fireableRules = new Vector();
    Enumeration enumer = this.rules.elements();
    while (enumer.hasMoreElements()) {
      UnconditionalRule rule = (UnconditionalRule)enumer.nextElement();
      if ((!rule.hasFired()) && (!rule.canFire())) {
        fireableRules.add(rule.getName());
      }
    }
    return fireableRules;
  }

  public List getAbleToFire() {
    List fireableRules = new Vector();
    Enumeration enumer = this.rules.elements();
    while (enumer.hasMoreElements()) {
      UnconditionalRule rule = (UnconditionalRule)enumer.nextElement();
      if ((!rule.hasFired()) && (rule.canFire())) {
        fireableRules.add(rule.getName());
      }
    }
    return fireableRules;
  }

  /**
   * The loop stops only when selectRules returns an empty list, so it ends only if firing
   * eventually drops rules from that selection.
   */
  public void executeRules() {
    for (List rules = selectRules(); 
      rules.size() != 0; 
      rules = selectRules())
    {
      IStrategy strategy = this.strategy;

      UnconditionalRule rule = strategy.resolve(rules);
      rule.fire();
    }
  }

  public void reset()
  {
    super.reset();
  }

  /**
   * Only a name whose attributes entry is an IESValueHolder can be set; a plain object or a
   * missing entry throws IllegalArgumentException.
   */
  public void addObjectAs(String name, ESValue value)
  {
    Object attribute = this.attributes.get(name);
    if (attribute instanceof IESValueHolder)
    {
      ((IESValueHolder)attribute).set(value);
    } else {
      throw new IllegalArgumentException("Cannot add " + name + " to the rule engine because it has not been declared as a field in the rule book.");
    }
  }

  public ESValue getObjectAs(String name)
  {
    Object attribute = this.attributes.get(name);
    if (attribute instanceof IESValueHolder) {
      return ((IESValueHolder)attribute).get();
    }
    throw new IllegalArgumentException("Cannot fetch " + name + " from the rule engine because it has not been declared as a field in the rule book.");
  }

  /**
   * The stateless engine returns 1 from the same method.
   */
  public int getType() {
    return 0;
  }

/**
 * Goes through addObjects with a one-element list, so the handle's name is the NamedObject's name
 * or the object's class string.
 */
public Handle addObject(Object object)
  {
    return (Handle)addObjects(java.util.Collections.singletonList(object)).get(0);
  }

/**
 * Looks up the handle's name in attributes and unwraps an IESValueHolder to its current ESValue;
 * any other entry is returned as stored. A handle of another Handle type gives null.
 */
public Object getObject(Handle handle)
  {
    if (((Object)handle instanceof com.norlabex.bizrules.engine.Handle)) {
      com.norlabex.bizrules.engine.Handle han = (com.norlabex.bizrules.engine.Handle)(Object)handle;
      Object attribute = this.attributes.get(han.getName());
      return attribute instanceof IESValueHolder ? ((IESValueHolder)attribute).get() : attribute;
    }
    return null;
  }

/**
 * Filters the field snapshot from getObjects(), not the attributes table; objects that the filter
 * maps to null are dropped.
 */
public List getObjects(ObjectFilter filter)
  {
    List list = new ArrayList();
    for (Iterator iterator = getObjects().iterator(); iterator.hasNext(); ) {
      Object object = filter.filter(iterator.next());
      if (object != null)
        list.add(object);
    }
    return list;
  }

  @Override
public List getObjects()
  {
    List list = new ArrayList();

    Iterator fieldKeyIterator = this.fields.keySet().iterator();
    while (fieldKeyIterator.hasNext()) {
      String fieldKey = (String)fieldKeyIterator.next();
      IESValueHolder valueHolder = (IESValueHolder)this.fields.get(fieldKey);
      IProcessFieldPrimitive field = DebuggerSession.convertES(fieldKey, valueHolder.get());
      list.add(field);
    }

    return list;
  }

/**
 * Clears the held value but keeps the entry, so containsObject still returns true for this handle
 * afterwards. A handle for a plain object stored under its class string fails the IESValueHolder
 * cast.
 */
public void removeObject(Handle handle)
  {
    if (((Object)handle instanceof com.norlabex.bizrules.engine.Handle)) {
      com.norlabex.bizrules.engine.Handle han = (com.norlabex.bizrules.engine.Handle)(Object)handle;
      IESValueHolder attribute = (IESValueHolder)this.attributes.get(han.getName());
      attribute.set(null);
    }
  }

/**
 * The object must be an ESValue and the entry an IESValueHolder, or a ClassCastException is
 * thrown; handles of other types are ignored.
 */
public void updateObject(Handle handle, Object object)
  {
    if (((Object)handle instanceof com.norlabex.bizrules.engine.Handle)) {
      com.norlabex.bizrules.engine.Handle han = (com.norlabex.bizrules.engine.Handle)(Object)handle;

      IESValueHolder attribute = (IESValueHolder)this.attributes.get(han.getName());
      attribute.set((ESValue)object);
    }
  }

/**
 * Checks only that the name is a key in attributes, not that a value is set.
 */
public boolean containsObject(Handle handle)
  {
    if (((Object)handle instanceof com.norlabex.bizrules.engine.Handle)) {
      com.norlabex.bizrules.engine.Handle han = (com.norlabex.bizrules.engine.Handle)(Object)handle;
      return this.attributes.containsKey(han.getName());
    }

    return false;
  }

  /**
   * Objects without a name are keyed by their class string, e.g. "class java.lang.String", so two
   * of the same class overwrite each other. A NamedObject for a declared field sets that field.
   */
  public List addObjects(List objects)
  {
    List handles = new ArrayList();
    for (Iterator iterator = objects.iterator(); iterator.hasNext(); ) {
      Object nextObject = iterator.next();
      if ((nextObject instanceof NamedObject)) {
        NamedObject no = (NamedObject)nextObject;
        // The object must be an ESValue when the name is a field; an unknown name stores the
        // object as is in attributes.
        IESValueHolder field = (IESValueHolder)this.fields.get(no.getName());
        if (field != null)
          field.set((ESValue)no.getObject());
        else
          this.attributes.put(no.getName(), no.getObject());
        handles.add(new com.norlabex.bizrules.engine.Handle(no.getName()));
      } else {
        this.attributes.put(nextObject.getClass().toString(), nextObject);
        handles.add(new com.norlabex.bizrules.engine.Handle(nextObject.getClass().toString()));
      }
    }
    return handles;
  }

  /**
   * One handle per key in attributes, including keys made from class strings, in the table's
   * enumeration order.
   */
  public List getHandles()
  {
    List addedAttributesList = new ArrayList();
    Enumeration keyEnumeration = this.attributes.keys();
    while (keyEnumeration.hasMoreElements()) {
      String key = (String)keyEnumeration.nextElement();
      addedAttributesList.add(new com.norlabex.bizrules.engine.Handle(key));
    }
    return addedAttributesList;
  }
}

package com.norlabex.bizrules.engine.rules.attributes;

import FESI.Data.ESObject;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.bizrules.engine.interfaces.IObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes a property path inside the object held by a declared field, such as
 * order.customer.name over the field order. It observes that field, so a change of the field's
 * object or of any path inside it reaches the conditions built over the path.
 */
public class ESObjectInnerFieldAccessor extends ESValueHolder implements IObserver
{
  private final IESValueHolder topLevelField;
  private final String topLevelFieldName;
  private final List suffixes = new ArrayList();

  public ESObjectInnerFieldAccessor(IESValueHolder topLevelField, String topLevelFieldName)
  {
    this.topLevelField = topLevelField;
    this.topLevelFieldName = topLevelFieldName;
    topLevelField.addObserver(this);
  }

  /**
   * Adds the next property name of the path.
   */
  public void addSuffix(String suffix)
  {
    this.suffixes.add(suffix);
  }

  /**
   * Undefined while any object on the path is missing.
   */
  public ESValue get()
  {
    ESValue value = this.topLevelField.get();
    for (int i = 0; i < this.suffixes.size(); i++)
    {
      if (!(value instanceof ESObject))
      {
        return ESUndefined.theUndefined;
      }
      value = getProperty((ESObject) value, (String) this.suffixes.get(i));
    }
    return value;
  }

  /**
   * Writes the last property of the path, then tells everything built over the field.
   */
  public void set(ESValue value)
  {
    ESValue container = this.topLevelField.get();
    int last = this.suffixes.size() - 1;
    for (int i = 0; i < last && container instanceof ESObject; i++)
    {
      container = getProperty((ESObject) container, (String) this.suffixes.get(i));
    }
    if (!(container instanceof ESObject))
    {
      throw new IllegalStateException("Cannot assign " + getPath() + " because the object on its path is "
          + container);
    }
    String property = (String) this.suffixes.get(last);
    try
    {
      ((ESObject) container).putProperty(property, value, property.hashCode());
    }
    catch (EcmaScriptException e)
    {
      throw new IllegalStateException("Cannot assign " + getPath() + ": " + e.getMessage());
    }
    this.topLevelField.notifyObservers();
  }

  /**
   * The path has no value of its own to go back to: the field it reads is reset.
   */
  public void reset()
  {
    notifyObservers();
  }

  public void update()
  {
    notifyObservers();
  }

  private ESValue getProperty(ESObject object, String property)
  {
    try
    {
      return object.getProperty(property, property.hashCode());
    }
    catch (EcmaScriptException e)
    {
      return ESUndefined.theUndefined;
    }
  }

  private String getPath()
  {
    StringBuilder path = new StringBuilder(this.topLevelFieldName);
    for (int i = 0; i < this.suffixes.size(); i++)
    {
      path.append('.').append(this.suffixes.get(i));
    }
    return path.toString();
  }
}

/*
 * Wraps an arbitrary Java object as a dictionary value, as MemoryTable does for ROWID markers.
 * Strings, numbers, decimals and dates are stored as the object itself, script wrappers are
 * unwrapped to their Java object, and numeric conversions always throw. It has no dictionary type,
 * any two values compare as equal, and it reaches JDBC through setObject and scripts through an
 * ESWrapper.
 */
package com.norlabex.pk.tpl.dictionary;

import FESI.Data.ESNull;
import FESI.Data.ESValue;
import FESI.Data.ESWrapper;

import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.tpl.types.TplException;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Date;

public class ObjectDictionaryValue extends DictionaryValue
{

  private Object m_value;

  public ObjectDictionaryValue()
  {
    super();
  }
  public String asString() throws TplException
  {
    // Uses the object's toString, so a null value throws NullPointerException here.
    return m_value.toString();
  }
  public double asNumber() throws TplException
  {
    throw new TplException("Object cannot be converted to number");
  }
  public int asInteger() throws TplException
  {
    throw new TplException("Object cannot be converted to integer");
  }
  public BigDecimal asDecimal() throws TplException
  {
    throw new TplException("Object cannot be converted to decimal");
  }

  public void setValueAsString(String value) throws TplException
  {
    // Stores the string itself, without parsing.
    m_value = value;
  }
  public void setValueAsNumber(double number) throws TplException
  {
    m_value = new Double(number);
  }
  protected void setValueAsDecimal(BigDecimal decimal) throws TplException
  {
    m_value = decimal;
  }

  protected void setValueAsDate(Date date) throws TplException
  {
    m_value = date;
  }

  public void setValueAsObject(Object object) throws TplException
  {
    // A script wrapper is unwrapped so the stored object is the plain Java object it holds.
    if(object instanceof ESWrapper)
    {
      m_value = ((ESWrapper)object).toJavaObject();
    }
    else
    {
      m_value = object;
    }
  }

  public Date asDate() throws TplException
  {
    // Returns null even when a Date is stored; asObject returns the stored object.
    return null;
  }

  protected void setValueAsValue(IDictionaryValue value) throws TplException
  {
    m_value = value.asObject();
  }

  public ESValue asESValue(IEcmascriptInterpreter interpreter, IDictionaryValue value) throws TplException
  {
    if(value.isNull())
    {
      // A null value becomes the script null instead of a wrapper around null.
      return ESNull.theNull;
    } 
    return new ESWrapper(value.asObject(), interpreter.getEvaluator()); 
  }
  public DictionaryType getType()
  {
    // No dictionary type exists for objects, so callers get null.
    return null;
  }
  public int compare(DictionaryValue lhs, DictionaryValue rhs)
    throws TplException
  {
    // Any two object values compare as equal.
    return 0;
  }
  public Object asObject() throws TplException
  {
    return m_value;
  }
  public void addToPreparedStatement(PreparedStatement statement, IDictionaryValue value, int index)
    throws TplException, SQLException
  {
    Object object = value.asObject();
    // The JDBC driver picks the SQL type from the object's Java class.
    statement.setObject(index, object);
  }

  public Object asObject(ESValue value)
  {
    return value.toJavaObject();
  }

  protected DictionaryValue getCloneValue() throws TplException
  {
    ObjectDictionaryValue newValue = new ObjectDictionaryValue();
    newValue.setValue(m_value);
    return newValue;
  }
  protected void setValueToNull()
  {
    // The null state drops the reference.
    m_value = null;
  }
}

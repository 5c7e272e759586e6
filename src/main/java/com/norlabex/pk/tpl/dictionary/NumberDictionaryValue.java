/*
 * Holds a double as a template dictionary value and converts it to strings, integers, script
 * numbers and JDBC parameters. Unparseable text becomes 0.0, and comparison treats values closer
 * than 0.00001 as equal.
 */
package com.norlabex.pk.tpl.dictionary;

import FESI.Data.ESNumber;
import FESI.Data.ESValue;

import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.tpl.types.TplException;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Date;

public class NumberDictionaryValue extends DictionaryValue
{

  private double m_value = 0.0;

  public NumberDictionaryValue()
  {
    super();
  }

  /**
   * Type tag returned by getType, shared by every instance.
   */
  final static DictionaryType TYPE = DictionaryType.NUMBER_TYPE;

  public String asString()
  {
    // Always in Double form, e.g. 5 becomes "5.0".
    return Double.toString(m_value);
  }
  public double asNumber()
  {
    return m_value;
  }
  public void setValueAsString(String value)
  {
    try
    {
      // Text that Double.parseDouble rejects, such as "abc", stores 0.0 instead of raising an
      // error.
      m_value = Double.parseDouble(value);
    }
    catch (NumberFormatException e)
    {
      m_value = 0.0;
    }
  }

  public Object asObject()
  {
    return new Double(m_value);
  }

  public void setValueAsNumber(double number)
  {
    m_value = number;
  }

  public int asInteger()
  {
    // Casts by truncation toward zero: 2.9 gives 2 and -2.9 gives -2.
    return (int)m_value;
  }

  /**
   * Parses the string and stores the result into currentValue, not into this object; bad input
   * stores 0.0.
   */
  public void restrictStringToType(
    String string,
    DictionaryValue currentValue)
    throws TplException
  {
    double number = 0.0;
    try
    {
      number = Double.parseDouble(string);
    }
    catch (NumberFormatException e)
    {
      number = 0.0;
    }
    currentValue.setValue(number);
  }

  protected void setValueAsDate(Date date)
  {
    m_value = convertDateToDays(date);
  }

  public Date asDate()
  {
    // Numbers are not turned back into dates; callers get null.
    return null;
  }

  protected void setValueAsValue(IDictionaryValue value) throws TplException
  {
    setValue(value.asNumber());
  }

  public ESValue asESValue(IEcmascriptInterpreter interpreter, IDictionaryValue value) throws TplException
  {
    // Converts the value passed in, not this object's own field.
    return ESNumber.valueOf(value.asNumber());
  }

  public DictionaryType getType()
  {
    return TYPE;
  }

  public int compare(
    DictionaryValue lhs,
    DictionaryValue rhs)
    throws TplException
  {
    //not 100% accurate, need a better rounding scheme
    double diff = lhs.asNumber() - rhs.asNumber();
    // Differences below 0.00001 count as equal: 1.000004 against 1.0 gives 0.000004, so compare
    // returns 0.
    if(Math.abs(diff) < 0.00001) diff = 0;
    if (diff < 0.0)
    {
      return -1;
    }
    if (diff > 0.0)
    {
      return 1;
    }
    return 0;
  }

  public void addToPreparedStatement(PreparedStatement statement, IDictionaryValue value, int index)
    throws TplException, SQLException
  {
    // Binds as a double at the given 1-based parameter index.
    statement.setDouble(index, value.asNumber());
  }

  protected DictionaryValue getCloneValue() throws TplException
  {
    NumberDictionaryValue clonedValue = new NumberDictionaryValue();
    clonedValue.setValue(m_value);
    return clonedValue;
  }

  protected void setValueToNull()
  {
    // The null state stores 0.0, so asNumber on a nulled value gives 0.0.
    m_value = 0.0;
  }
  
}

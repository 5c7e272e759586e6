package com.norlabex.pk.tpl.ecmas;

import FESI.Data.ESValue;
import FESI.Data.ValueDescription;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.pk.tpl.dictionary.IDictionaryItem;
import com.norlabex.pk.tpl.types.TplException;

/**
 * This is a wrapper that enables one to have access to IDictionaryItem 
 * objects from Ecmascript based on things we hold on to as a result of 
 * functions. Note that very few methods are actually supported.
 */
public class WrappedDictionaryItem extends ESValue {

  private static final long serialVersionUID = 6227373713241799834L;

  /** The dictionary item that is wrapped by this Ecmascript object. */
  private IDictionaryItem m_dictionaryItem;
  
  /** Define the ECMAScript Type that is returned by the getTypeOf method */
  public static final int EStypeWrapped = 100;

  /**
   * Create an instance of this item with the backing dictionary item.
   * 
   * @param dictionaryItem the underlying dictionary item to which Ecmascript
   * should have access.
   */
  public WrappedDictionaryItem(IDictionaryItem dictionaryItem) {
    m_dictionaryItem = dictionaryItem;
  }
  
  /**
   * Return the numeric value from the dictionary, we have no idea when this
   * would be used by Ecmascript, but we'll at least return it.
   * 
   * @return the numeric value from the dictionary.
   * @throws EcmaScriptException if there was a problem reading the numeric
   * value from the underlying dictionary.
   */
  public double doubleValue() throws EcmaScriptException {
    return m_dictionaryItem.getValueAsNumber();
  }
  
  
  public String toDetailString() {
    // No detail string is provided; this returns null.
    return null;
  }
  
  /**
   * Return the wrapped dictionary item.
   * 
   * @return a reference to the wrapped dictionary item.
   */
  public Object toJavaObject() {
    return m_dictionaryItem;
  }
  
  public boolean isPrimitive() {
    return false;
  }
  
  public ESValue toESPrimitive() throws EcmaScriptException {
    // No primitive conversion is provided; both overloads return null.
    return null;
  }
  
  public ESValue toESPrimitive(int preferedType) throws EcmaScriptException {
    return null;
  }
  
  public int getTypeOf() {
    // Returns the custom code 100 from EStypeWrapped rather than one of the built-in type codes.
    return EStypeWrapped;
  }
  
  public String getTypeofString() {
    return "WrappedDictionaryItem";
  }
  
  public boolean isComposite() {
    return false;
  }
  
  public ValueDescription getDescription(String parameter) {
    return null;
  }
  
  /**
   * Determine if the two dictionary items are the same by checking referencial
   * equality. We don't compare by contents since the values in the dictionary
   * may change during the lifetime on the script and this would make different
   * instances unequal. Since these are immediately assigned to a project global
   * variable this would make them unequal as well. Hence, simple referencial
   * equality is used here.
   */
  public boolean equals(Object obj) {
    if (obj instanceof WrappedDictionaryItem)
    {
      WrappedDictionaryItem other = (WrappedDictionaryItem)obj;
      // Two wrappers are equal only when they hold the very same dictionary item instance.
      return m_dictionaryItem == other.m_dictionaryItem;
    }
    return false;
  }
  
  public int hashCode() {
    // Consistent with equals. Wrappers of the same item share a hash, and a null item hashes to 0.
    return (m_dictionaryItem != null) ? m_dictionaryItem.hashCode() : 0;
  }

  /**
   * Return the current string value of the dictionary item. Remember that the
   * underlying value may change during the lifetime of the script. If there is
   * a problem reading the value, the stack trace is printed.
   * 
   * @return the current string value of the field, or an empty string
   * if there is a problem reading the string value.
   */
  public String toString() {
	try {
      return m_dictionaryItem.getValueAsString();
    } catch (TplException e) {
      e.printStackTrace();
      // A read failure never escapes toString. It is printed and reported as an empty string.
      return "";
    }
  }
}

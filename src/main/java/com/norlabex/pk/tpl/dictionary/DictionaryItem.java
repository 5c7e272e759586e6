package com.norlabex.pk.tpl.dictionary;

import FESI.Data.ESNull;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;

import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.extensions.IRecord;
import com.norlabex.pk.ecmas.extensions.RecordDefinitionPrototype;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.IValue;
import com.norlabex.pk.tpl.types.TplException;
import com.norlabex.pk.tpl.util.ServiceObjectValues;

import java.math.BigDecimal;
import java.util.Date;

/**
This class represents a field, name value pair.
*/

public class DictionaryItem implements IDictionaryItem {
    
  /**
   * The item's own value, fixed at construction. When m_alignedValue is set it takes over all
   * reads and writes, except getUnderlyingType, getUnderlyingValue and the conversion in
   * getValueAsESValue.
   */
  protected DictionaryValue m_value;
  private DictionaryValue m_alignedValue;
  private IModificationNumberProvider m_modificationNumberProvider;
  /**
   * Stays 0 until a change monitor is set and a change is recorded.
   */
  private int m_modificationNumber = 0;

  public DictionaryItem(FieldDefinition definition, RoundingModeProvider roundingModeProvider) {
    m_value = DictionaryValue.createFromField(definition, roundingModeProvider);
  }

  /**
   * The value is stored by reference, so a handler that also receives setContext elsewhere affects
   * this item directly.
   */
  public DictionaryItem(DictionaryValue systemValue) {
    m_value = systemValue;
  }

  /**
   * Sets the value of of the field from a string, restricted to the type of the field.
   */
  public void setValue(String string) throws TplException {
    // The own value's type rules restrict the string, even when the item is aligned and the result
    // lands in the aligned value.
    m_value.restrictStringToType(string, getCurrentValue());
    updateModificationNumber();
  }

  /**
   * Sets the modification number if the provider has been set, otherwise this method does nothing.
   */
  public void updateModificationNumber() {
    // Changes made before setChangeMonitor leave the number untouched, so hasChanged does not
    // report them.
    if (m_modificationNumberProvider != null) {
      m_modificationNumber = m_modificationNumberProvider.getModificationNumber();
    }
  }

  /**
   * Returns the value of the field as a String.
   */
  public String getValueAsString() throws TplException {
    return getCurrentValue().asString();
  }

  /**
   * Sets the value of the field from a double.
   */
  public void setValue(double d) throws TplException {
    getCurrentValue().setValue(d);
    updateModificationNumber();
  }

  /**
   * Returns the value of the field as a double.
   */
  public double getValueAsNumber() throws TplException {
    return getCurrentValue().asNumber();
  }

  /**
   * Sets this dictionary item to be null.
   */
  public void setAsNull() {
    getCurrentValue().setAsNull();
    updateModificationNumber();
  }

  /**
   * Returns true if this dictionary item is null.
   */
  public boolean isNull() {
    return getCurrentValue().isNull();
  }

  /**
   * Returns the value of the field as an integer.
   */
  public int getValueAsInteger() throws TplException {
    return getCurrentValue().asInteger();
  }

  /**
   * Returns the underlying value that is currently used: the aligned value if one is set,
   * otherwise the item's own value.
   */
  public DictionaryValue getCurrentValue() {
    if (m_alignedValue != null) {
      return m_alignedValue;
    }
    return m_value;
  }

  /**
   * Aligns this dictionary item with another DictionaryValue.
   * @param valueToAlign the value to align.  
   */
  public void align(DictionaryValue valueToAlign) {
    // While aligned, writes go into valueToAlign itself, which may be shared with other holders.
    m_alignedValue = valueToAlign;
    updateModificationNumber();
  }

  /**
   * Unaligns this dictionary item with the value that has been set.
   */
  public void unalign() {
    m_alignedValue = null;
    updateModificationNumber();
  }

  /**
   * Unaligns this dictionary item and sets its own value to null.
   */
  public void unalignAndNull() {
    m_alignedValue = null;
    // The alignment is cleared first, so the null is written to the item's own value, not the
    // formerly aligned one.
    getCurrentValue().setAsNull();
    updateModificationNumber();
  }

  /**
   * @see com.norlabex.pk.tpl.dictionary.IDictionaryItem#align(RecordDefinitionPrototype, int)
   */
  public void align(RecordDefinitionPrototype rdp, int index) {
    // Wraps the item's own value with the record and index, replacing any earlier alignment.
    m_alignedValue = new FieldInRecordDictionaryValue(m_value, rdp, index);
    updateModificationNumber();
  }

  /**
   * Returns the value of this field as a BigDecimal.
   */
  public BigDecimal getValueAsDecimal() throws TplException {
    return getCurrentValue().asDecimal();
  }

  /**
   * Sets the value from a BigDecimal.
   */
  public void setValue(BigDecimal decimal) throws TplException {
    getCurrentValue().setValue(decimal);
    updateModificationNumber();
  }

  /**
   * Sets the value from a Date.
   */
  public void setValue(Date date) throws TplException {
    getCurrentValue().setValue(date);
    updateModificationNumber();
  }

  /**
   * Returns the value of this field as a Date.
   */
  public Date getValueAsDate() throws TplException {
    return getCurrentValue().asDate();
  }

  /**
   * Returns the value of this field as a record.
   */
  public IRecord getValueAsRecord() throws TplException {
    return getCurrentValue().asRecord();
  }

  /**
   * Returns the value of this field as an Object.
   */
  public Object getValueAsObject() throws TplException {
    return getCurrentValue().asObject();
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.norlabex.pk.tpl.dictionary.IDictionaryItem#setValue(com.norlabex.pk.tpl.types.IValue,
   *      com.norlabex.pk.tpl.interfaces.ITplContext)
   */
  public void setValue(IValue value, ITplContext context) throws TplException {
    DictionaryValue other = value.getDictionaryValue(context);
    getCurrentValue().setValue(other);
    updateModificationNumber();
  }

  /**
   * @see IDictionaryItem#setValue(Object)
   */
  public void setValue(Object object) throws TplException {
    getCurrentValue().setValue(object);
    updateModificationNumber();
  }

  /**
   * @see IDictionaryItem#getUnderlyingType()
   */
  public DictionaryType getUnderlyingType() {
    // Reports the own value's type even while aligned to a value of another type.
    return m_value.getType();
  }

  /**
   * @see IDictionaryItem#getValueAsESValue(IEcmascriptInterpreter)
   */
  public ESValue getValueAsESValue(IEcmascriptInterpreter m_evaluator) throws TplException {
    if (getCurrentValue().isNull()) {
      return ESNull.theNull;
    } else {
      // The own value performs the conversion of the current value, so the conversion follows the
      // item's own type.
      return m_value.asESValue(m_evaluator, getCurrentValue());
    }
  }

  /**
   * @see IDictionaryItem#getValueAsESValueIgnoreNull(IEcmascriptInterpreter, FieldDefinition)
   */
  public ESValue getValueAsESValueIgnoreNull(IEcmascriptInterpreter m_evaluator,
      FieldDefinition valueType) throws TplException {
    ESValue value = getValueAsESValue(m_evaluator);
    value = ServiceObjectValues.processValueForServiceObject(valueType, value);
    return value;
  }

  /**
   * Sets the value from a record.
   */
  public void setValue(IRecord record) throws TplException {
    getCurrentValue().setValue(record);
    updateModificationNumber();
  }

  /**
   * @see IDictionaryItem#getUnderlyingValue()
   */
  public DictionaryValue getUnderlyingValue() {
    return m_value;
  }

  /**
   * Sets the provider of modification numbers. Once set, this dictionary item will always update
   * when it changes.
   */
  public void setChangeMonitor(IModificationNumberProvider monitor) {
    m_modificationNumberProvider = monitor;
  }

  /**
   * Sets the value of this dictionary item from an ESValue; null and undefined set it to null.
   */
  public void setValue(ESValue value) throws TplException {
    // Both script null and undefined become a field null.
    if (value == ESNull.theNull || value == ESUndefined.theUndefined) {
      setAsNull();
    } else {
      getCurrentValue().setESValue(value);
    }
    updateModificationNumber();
  }

  /**
   * @see IDictionaryItem#setValue(IDictionaryItem)
   */
  public void setValue(IDictionaryItem otherItem) throws TplException {
    // Copies the other item's current value into this one's and refreshes the modification number.
    getCurrentValue().setValue(otherItem.getCurrentValue());
    updateModificationNumber();
  }

  public String toString() {
    try {
      return getCurrentValue().asString();
    }
    catch (TplException e) {
      // Conversion failures are printed and shown as an empty string, so toString never throws
      // TplException.
      e.printStackTrace();
      return "";
    }
  }

  /**
   * @see IDictionaryItem#hasChanged(int)
   */
  public boolean hasChanged(int modificationNumber) {
    // Strictly greater: an item last updated at 5 gives hasChanged(4) true and hasChanged(5)
    // false.
    return (m_modificationNumber > modificationNumber);
  }
}

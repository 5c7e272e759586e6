/*
 * Makes a dictionary item that shares another item's current value object and passes each
 * modification-number update on to it.
 */
package com.norlabex.pk.tpl.dictionary;

import com.norlabex.pk.tpl.types.TplException;

public class ReferenceDictionaryItem extends DictionaryItem {

  private IDictionaryItem m_other;

  public ReferenceDictionaryItem()
  {
    super(new StringDictionaryValue());
  }

  public void setValue(IDictionaryItem other) throws TplException
  {
    // Must run before updateModificationNumber, which calls m_other.
    m_other = other;
    m_value = other.getCurrentValue();
  }

  public void updateModificationNumber()
  {
    super.updateModificationNumber();
    m_other.updateModificationNumber();
  }
}

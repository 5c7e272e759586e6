/*
 * Presents a named table from the dictionary as a record value by wrapping it in a
 * `CurrentTableRecord`, built once in the constructor. That wrapper serves as the stored value and
 * also answers every field lookup.
 */
package com.norlabex.pk.tpl.types;

import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.tpl.dictionary.Dictionary;
import com.norlabex.pk.tpl.dictionary.DictionaryValue;
import com.norlabex.pk.tpl.dictionary.RecordDictionaryValue;

/**
 * Dictionary value that represents a 'currentTable'.
 */
public class CurrentTableDictionaryValue extends RecordDictionaryValue
{

  private CurrentTableRecord m_currentTableRecord;

  /**
   * @param recordName
   * @throws TplException
   */
  public CurrentTableDictionaryValue(String recordName,
      Dictionary dictionary, IEcmascriptInterpreter evaluator) throws TplException
  {
    super(recordName);
    m_currentTableRecord = new CurrentTableRecord(recordName,
        dictionary, evaluator);
    // Stores the same wrapper that `getValue` uses, so reads through the parent class and field
    // lookups see one object.
    super.setValue(m_currentTableRecord);
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.norlabex.pk.tpl.dictionary.RecordDictionaryValue#getValue(com.norlabex.pk.tpl.dictionary.Dictionary,
   *      java.lang.String)
   */
  public DictionaryValue getValue(Dictionary dictionary,
      String upperCaseFieldName) throws TplException
  {
    // The wrapper ignores the passed dictionary and searches the table captured at construction,
    // with the name used as given, so it must already be upper case.
    return m_currentTableRecord.getValue(dictionary, upperCaseFieldName);
  }

}

package com.norlabex.pk.tpl.types;

import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.extensions.GTFormControl;
import com.norlabex.pk.ecmas.extensions.IConstrainedType;
import com.norlabex.pk.ecmas.extensions.IRecord;
import com.norlabex.pk.tpl.dictionary.Dictionary;
import com.norlabex.pk.tpl.dictionary.DictionaryValue;
import com.norlabex.pk.tpl.dictionary.IDictionaryItem;
import com.norlabex.pk.tpl.dictionary.ITplRecord;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Wrapper class that allows access to a currentTable dataset as if it were a
 * GTX record
 * 
 */
public class CurrentTableRecord implements IRecord, ITplRecord
{

  private final String m_recordName;
  private final IDictionaryItem[] m_dictionaryItems;
  private final Map m_indices;
  private final Dictionary m_dictionary;
  private final IEcmascriptInterpreter m_evaluator;
  private final Map m_table;

  /**
   * Constructs a new record
   * 
   * @param recordName
   *          the name of the record
   * @param dictionary
   *          the dictionary holding the a currentTable record
   * @param evaluator
   */
  public CurrentTableRecord(String recordName, Dictionary dictionary,
      IEcmascriptInterpreter evaluator)
  {
    m_recordName = recordName;
    m_dictionary = dictionary;
    m_evaluator = evaluator;
    // getValue looks names up in this map on every call, while index-based access uses the array
    // built once below.
    m_table = m_dictionary.getTable(m_recordName);
    m_dictionaryItems = new IDictionaryItem[m_table.size()];
    m_indices = new HashMap();
    
    // Field numbers follow the map's iteration order at construction. They are valid only for this
    // instance, through findAttributeIndex.
    Iterator iter = m_table.entrySet().iterator();
    int index = 0;
    while (iter.hasNext())
    {
      Map.Entry entry = (Map.Entry) iter.next();
      m_dictionaryItems[index] = (IDictionaryItem) entry.getValue();
      m_indices.put(entry.getKey(),new Integer(index));
      index++;
    }
  }

  /* (non-Javadoc)
   * @see com.norlabex.pk.ecmas.extensions.IRecord#findAttributeIndex(int, java.lang.String)
   */
  public int findAttributeIndex(int hash, String name)
  {
    // The name is upper-cased, so lookup ignores case as long as the table keys are upper case. An
    // unknown name returns -1.
    Integer index = (Integer)m_indices.get(name.toUpperCase());
    return index == null ? -1 : index.intValue();
  }

  /* (non-Javadoc)
   * @see com.norlabex.pk.ecmas.extensions.IRecord#getField(int)
   */
  public FieldDefinition getField(int fieldNumber)
  {
    return null;
  }

  /* (non-Javadoc)
   * @see com.norlabex.pk.ecmas.extensions.IRecord#isDateField(int)
   */
  public boolean isDateField(int fieldNumber)
  {
    return false;
  }

  /* (non-Javadoc)
   * @see com.norlabex.pk.ecmas.extensions.IRecord#getSubtype(int)
   */
  public IConstrainedType getSubtype(int fieldNumber) throws EcmaScriptException
  {
    return null;
  }

  /* (non-Javadoc)
   * @see com.norlabex.pk.ecmas.extensions.IRecord#getVariableValue(int)
   */
  public ESValue getVariableValue(int fieldNumber)
  {
    try
    {
      // A TplException is printed and turned into undefined instead of reaching the script.
      return m_dictionaryItems[fieldNumber].getValueAsESValue(m_evaluator);
    }
    catch (TplException e)
    {
     e.printStackTrace();
     return ESUndefined.theUndefined;
    }
  }

  /*(non-Javadoc)
   * @see com.norlabex.pk.ecmas.extensions.IRecord#convertStringForVariable(int, java.lang.String, java.lang.String)
   */
  public ESValue convertStringForVariable(int variableNumber, String tplString,
      String dateDisplayFormat)
  {
    return null;
  }

  /* (non-Javadoc)
   * @see com.norlabex.pk.ecmas.extensions.IRecord#setVariableValue(int, FESI.Data.ESValue, java.lang.Boolean, com.norlabex.pk.ecmas.extensions.GTFormControl)
   */
  public void setVariableValue(int variableNumber, ESValue val,
      Boolean isChangingFocus, GTFormControl syntheticFormField)
      throws EcmaScriptException
  {

  }

  /* (non-Javadoc)
   * @see com.norlabex.pk.ecmas.extensions.IRecord#setVariableValue(int, FESI.Data.ESValue)
   */
  public void setVariableValue(int variableNumber, ESValue val)
      throws EcmaScriptException
  {

  }

  /* (non-Javadoc)
   * @see com.norlabex.pk.ecmas.extensions.IRecord#setVariableValueByName(java.lang.String, FESI.Data.ESValue)
   */
  public void setVariableValueByName(String name, ESValue val)
      throws EcmaScriptException
  {

  }

  /* (non-Javadoc)
   * @see com.norlabex.pk.ecmas.extensions.IRecord#hasFields()
   */
  public boolean hasFields()
  {
    return false;
  }

  /* (non-Javadoc)
   * @see com.norlabex.pk.ecmas.extensions.IRecord#duplicate()
   */
  public IRecord duplicate() throws EcmaScriptException
  {
    return null;
  }

  /* (non-Javadoc)
   * @see com.norlabex.pk.ecmas.extensions.IRecord#getFieldNames()
   */
  public Iterator getFieldNames()
  {
    return null;
  }

  //** IMPLEMENTATION OF ITplRecord  */
  
  /* (non-Javadoc)
   * @see com.norlabex.pk.tpl.dictionary.ITplRecord#getValue(com.norlabex.pk.tpl.dictionary.Dictionary, java.lang.String)
   */
  public DictionaryValue getValue(Dictionary dictionary,
      String upperCaseFieldName)
  {
    // The dictionary argument is not used; the table captured at construction is. An unknown name
    // makes get return null, so the next line throws NullPointerException.
    IDictionaryItem dictionaryItem = (IDictionaryItem) m_table.get(upperCaseFieldName);
		return dictionaryItem.getCurrentValue();
    
  }
  
  /* (non-Javadoc)
   * @see com.norlabex.pk.ecmas.extensions.IRecord#asRecord()
   */
  public IRecord asRecord()
  {
    return this;
  }
}

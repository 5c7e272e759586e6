/*
 * Holds a script record as a dictionary value and gives access to its fields by name. Plain
 * records are adapted through an inner wrapper whose field lookups use the inherited field cache;
 * records already implementing ITplRecord are stored as they are. Conversions to string, number,
 * integer and date go through handleInvalidRecordTypeConversion, and non-record assignments throw.
 * Records are ordered by hash code, cloning duplicates the record, and SQL binding is refused.
 */
package com.norlabex.pk.tpl.dictionary;

import FESI.Data.ESNull;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.extensions.IRecord;
import com.norlabex.pk.ecmas.extensions.RecordDefinitionPrototype;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.TplException;

import java.sql.PreparedStatement;
import java.util.Date;
import java.util.Iterator;

public class RecordDictionaryValue extends RecordCacheDictionaryValue implements IRecordDictionaryValue
{



  /**
   * Current record, or null after setValueToNull.
   */
  private ITplRecord m_value;

  /**
   * Adapts a plain IRecord to ITplRecord; field lookups cast it to RecordDefinitionPrototype, so
   * only records of that class work through it.
   */
  private class WrappedRecord implements ITplRecord
  {
    private final IRecord m_record;

    WrappedRecord(IRecord record)
    {
      m_record = record;
    }
    public IRecord asRecord()
    {
      return m_record;
    }

    public Iterator getFieldNames()
    {
      return m_record.getFieldNames();
    }

    public DictionaryValue getValue(Dictionary dictionary, String upperCaseFieldName)
    {
      return getValueViaCacheFromRecord(upperCaseFieldName, (RecordDefinitionPrototype)m_record, dictionary);
    }


  }

  public RecordDictionaryValue(String recordName)
  {
    super();
    m_recordName = recordName;
  }
  public static final DictionaryType TYPE = DictionaryType.RECORD_TYPE;

  public String asString() throws TplException
  {
    // Returns null only if the handler returns normally.
    handleInvalidRecordTypeConversion();
    return null;
  }
  public double asNumber() throws TplException
  {
    handleInvalidRecordTypeConversion();
    return 0;
  }
  public int asInteger() throws TplException
  {
    handleInvalidRecordTypeConversion();
    return 0;
  }

  public void setValueAsString(String value) throws TplException
  {
    handleInvalidAssignment();
  }

  private void handleInvalidAssignment() throws TplException
  {
    throw new TplException("Cannot assign non-record to a record type");
  }
  public void setValueAsNumber(double number) throws TplException
  {
    handleInvalidAssignment();
  }
  protected void setValueAsDate(Date date) throws TplException
  {
    handleInvalidAssignment();
  }
  public Date asDate() throws TplException
  {
    handleInvalidRecordTypeConversion();
    return null;
  }
  protected void setValueAsValue(IDictionaryValue value) throws TplException
  {
    setValue(value.asRecord());
  }
  public ESValue asESValue(IEcmascriptInterpreter interpreter, IDictionaryValue value) throws TplException
  {
    // Casts the passed value's record straight to a script value, so that record must also be an
    // ESValue.
    return (ESValue)value.asRecord();
  }

  public void setESValue(ESValue record) throws TplException
  {
    // Script records are stored, script null sets the null state, and anything else goes to the
    // base class handling.
    if(record instanceof IRecord)
    {
      setValue((IRecord)record);
    }
    else if(record instanceof ESNull)
    {
      setAsNull();
    }
    else
    {
      super.setESValue(record);
    }
  }
  public IRecord asRecord()
  {
    return m_value.asRecord();
  }

  public DictionaryType getType()
  {
    return TYPE;
  }
  public int compare(DictionaryValue lhs, DictionaryValue rhs)
    throws TplException
  {
    // Swaps roles so the right-hand value's compareRecords runs with the left value as argument; a
    // NullDictionaryValue on the right then answers 0 or 1 itself.
    return rhs.compareRecords(lhs);
  }
  
  public int compareRecords(DictionaryValue lhs) throws TplException
  {
    IRecord lhsValue = lhs.asRecord();
    IRecord rhsValue = asRecord();
    // Orders by hash code, e.g. hashes 7 and 3 give 1; equal hashes on distinct records give 1,
    // and only the same record gives 0.
    if(lhsValue.hashCode() > rhsValue.hashCode()) 
    {
      return 1;
    }
    if(lhsValue.hashCode() < rhsValue.hashCode())
    {
      return -1;
    }
    if(lhsValue != rhsValue)
    {
      return 1;
    }
    return 0;
  }
  public void setValueAsRecord(IRecord record)
  {
    // Template records are kept directly; others are wrapped so field lookups go through the
    // cache.
    if(record instanceof ITplRecord)
    {
      m_value = (ITplRecord)record;
    } else
    {
      m_value = new WrappedRecord(record);
    }
  }

  public DictionaryValue getValue(Dictionary dictionary, String upperCaseFieldName) throws TplException
  {
    // Callers pass the name upper-cased; setFieldToValue does this itself.
    return m_value.getValue(dictionary, upperCaseFieldName);
  }

  public void addToPreparedStatement(PreparedStatement statement, IDictionaryValue value, int index)
    throws TplException
  {
    throw new TplException("addToPreparedStatement should not be called on a RecordDictionaryValue.");
  }

  protected DictionaryValue getCloneValue() throws TplException
  {
    RecordDictionaryValue record = new RecordDictionaryValue(m_recordName);
    try
    {
      if(m_value != null){
        // The record is duplicated so the clone does not share it. If duplication throws, a
        // TplException is raised.
        record.setValue(m_value.asRecord().duplicate());
      }
      else
      {
        // A null source gives a clone in the null state instead of a duplicate.
        record.setValueToNull();
      }
    }
    catch (EcmaScriptException e)
    {
      throw new TplException("Could not duplicate record: " + e.getMessage(), e);
    }
    return record;
  }

  protected void setValueToNull()
  {
    m_value = null;
  }

  public void setFieldToValue(IDictionaryValue value, String fieldName, ITplContext context)
    throws TplException, EcmaScriptException
  {
    Dictionary dictionary = context.getDictionary();
    // Upper-cases the name to reach the same cache entry as other lookups, then writes through
    // that field value into the record.
    DictionaryValue dictionaryValue = m_value.getValue(dictionary, fieldName.toUpperCase());
    dictionaryValue.setValue(value);
  }
  
  public Iterator getFieldNames(Dictionary dictionary)
  {
    return m_value.getFieldNames();
  }
}

/*
 * Gives record-valued dictionary entries a per-field cache of values that read and write one field
 * of a script record. A lookup by upper-cased field name builds the field value once, from the
 * field's definition and its position in the record. Each later call re-points that value at the
 * record passed in. Because the position is fixed when the entry is built, later records asked for
 * the same name are read at that position.
 */
package com.norlabex.pk.tpl.dictionary;

import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.RecordDefinition;
import com.norlabex.pk.ecmas.extensions.RecordDefinitionPrototype;

import java.util.HashMap;

public abstract class RecordCacheDictionaryValue extends DictionaryValue
{
  /**
   * Name of the record, set by subclasses and returned by getRecordName.
   */
  protected String m_recordName;

  /**
   * Upper-cased field name to its field value; gains one entry per distinct name asked for.
   */
  private HashMap m_cachedFieldValues = new HashMap();
  
  protected DictionaryValue getValueViaCacheFromRecord(String upperCaseFieldName, RecordDefinitionPrototype recordDefinitionPrototype, Dictionary dictionary)
  {
    FieldInRecordDictionaryValue value =
      (FieldInRecordDictionaryValue)m_cachedFieldValues.get(upperCaseFieldName);

    if(value == null)
    {
      value = createFieldDictionaryValue(upperCaseFieldName, recordDefinitionPrototype, dictionary);
      m_cachedFieldValues.put(upperCaseFieldName, value);
    }
    // Set on every call, not only on creation, so a cached entry reads the record just given.
    value.setRecord(recordDefinitionPrototype);
    return value;
  }

  private FieldInRecordDictionaryValue createFieldDictionaryValue(
    String upperCaseFieldName,
    RecordDefinitionPrototype record,
    Dictionary dictionary)
  {
    RecordDefinitionPrototype recordDefinitionPrototype = 
      record;
    RecordDefinition recordDefinition = recordDefinitionPrototype.getRecordDefinition();

    int index = getCaseInsensitiveIndexOfFieldInRecord(upperCaseFieldName, recordDefinitionPrototype);

    FieldDefinition field = recordDefinition.getInstanceFields().getField(index);
    // Builds a value of the field's declared type as the template for the field wrapper.
    DictionaryValue exampleValue = DictionaryValue.createFromField(field, dictionary);
    return new FieldInRecordDictionaryValue(exampleValue, recordDefinitionPrototype, index);
  }

  private int getCaseInsensitiveIndexOfFieldInRecord(String upperCaseFieldName, RecordDefinitionPrototype recordDefinitionPrototype)
  {
    RecordDefinition recordDefinition = recordDefinitionPrototype.getRecordDefinition();
    FieldDefinition[] fields = recordDefinition.getInstanceFields().getFields();

    int index = -1;
    for (int i = 0; i < fields.length; i++)
    {
      FieldDefinition definition = fields[i];
      // Matches ignoring case and keeps scanning, so with duplicate names the last match wins; no
      // match leaves -1.
      if(definition.getName().equalsIgnoreCase(upperCaseFieldName))
      {
        index = i;
      }
    }
    return index;
  }

  public String getRecordName()
  {
    return m_recordName;
  }
}

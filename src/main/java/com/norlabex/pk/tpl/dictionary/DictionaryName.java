/*
 * Parses a dot separated reference into an upper-cased table and field, taking the table from the
 * context's scope when the first part is empty or a local name. Any later parts are kept
 * upper-cased so followRecordReferences can walk record values. Equality and hashing use only
 * table and field, so A.B and A.B.C are equal keys.
 */
package com.norlabex.pk.tpl.dictionary;

import com.norlabex.common.tpl.parser.interfaces.IDictionaryName;
import com.norlabex.pk.tpl.types.TplException;

import java.util.Iterator;
import java.util.Vector;

/**
 * This represents the name of an entry in the dictionary
 */

public class DictionaryName implements IDictionaryName {

  private String m_table;
  private String m_field;
  private int m_hashCode;
  private String m_originalFieldName;
  private Vector m_remainingParts = new Vector();

  /**
   * Constructor taking a dot separated string
   */

  public DictionaryName(String string, IDictionaryNameContext context) {
    // split drops trailing empty strings but keeps a leading one, so ".QTY" gives ["", "QTY"] and
    // takes the empty-first-part path.
    this(string.split("\\."), context);
  }

  public static DictionaryName parse(String string, IDictionaryNameContext context){
    return new DictionaryName(string, context);
  }

  /**
   * Constructor taking the table and field as separate
   * fields
   */
  public DictionaryName(String table, String field) {
    setFields(table, field);
  }

  public DictionaryName(String[] parts, IDictionaryNameContext context) {
    // With a single part the scope becomes the table, so "QTY" gives SCOPE.QTY.
    if (parts.length == 1) {
      setFields(context.getScopeName(), parts[0]);
    } else {
      String initialPart = parts[0];
      int subsequentPartStart = 1;
      if (noInitialPartSpecified(initialPart)) {
        initialPart = context.getScopeName();
      } else {
        // A local first part is itself the field. With LINE local, "LINE.QTY" gives SCOPE.LINE
        // with remaining [QTY]; otherwise "ORD.LINE.QTY" gives ORD.LINE with remaining [QTY].
        if (context.isLocalName(initialPart)) {
          initialPart = context.getScopeName();
          subsequentPartStart = 0;
        }
      }
      setFields(initialPart, parts[subsequentPartStart]);
      // Parts after the field are kept for record traversal; "ORD.LINE" leaves none.
      if (parts.length > subsequentPartStart + 1) {
        subsequentPartStart++;
        for (int part = subsequentPartStart; part < parts.length; part++) {
          m_remainingParts.add(parts[part].toUpperCase());
        }
      }
    }
  }

  private boolean noInitialPartSpecified(String part) {
    return part.length() == 0;
  }

  private void setFields(String table, String field) {
    m_table = table.toUpperCase();
    m_field = field.toUpperCase();
    m_originalFieldName = field;
    // This is the sum of the upper-cased hashes, which matches equals since that compares only
    // these two fields.
    m_hashCode = m_table.hashCode() + m_field.hashCode();
  }

  public boolean equals(Object otherObject) {
    if (otherObject == null) {
      return false;
    }
    DictionaryName other = (DictionaryName) otherObject;
    return m_table.equals(other.m_table) && m_field.equals(other.m_field);
  }

  public int hashCode() {
    return m_hashCode;
  }


  public String toString() {
    StringBuffer result = new StringBuffer(65);
    result.append(m_table);
    result.append(".");
    result.append(m_field);
    Iterator remainingPartsIterator = m_remainingParts.iterator();
    while (remainingPartsIterator.hasNext()) {
      String part = (String) remainingPartsIterator.next();
      result.append(".").append(part);
    }
    return result.toString();
  }

  public String getTableName() {
    return m_table;
  }

  public String getFieldName() {
    return m_field;
  }


  /**
   * Goes through remaining parts if any, following record reference
   * details so that a DictionaryItem representing the specified
   * part is returned.
   */
  public IDictionaryItem followRecordReferences(Dictionary dictionary, IDictionaryItem startingItem) throws
          TplException {
    IDictionaryItem item = startingItem;
    // Each remaining part requires the current item's value to be a record; the part is looked up
    // in it and wrapped in a new item for the next step. With no parts, startingItem is returned
    // unchanged.
    if (!m_remainingParts.isEmpty()) {
      Iterator partIterator = m_remainingParts.iterator();
      while (partIterator.hasNext()) {
        String partName = (String) partIterator.next();
        IRecordDictionaryValue record = (IRecordDictionaryValue) item.getCurrentValue();
        DictionaryValue value = record.getValue(dictionary, partName);
        item = new DictionaryItem(value);
      }
    }
    return item;
  }

  public String getOriginalFieldName() {
    // Keeps the caller's casing, unlike getFieldName.
    return m_originalFieldName;
  }
}

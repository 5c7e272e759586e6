/*
 * Keeps an in-memory table of rows whose columns are the upper-cased field names of a record
 * definition, with a ROWID column (left out by getColumns) giving each row its own identity
 * object. Rows are built by createRow, filled by column name or index, and attached with addRow,
 * or loaded in bulk by populate from a fetch result. The template context's dictionary holds a
 * working copy of the table's current row. updateCurrentRow copies it back into the stored row
 * with the matching ROWID, and removeWhere, unalign and unalignAndNull reset those dictionary
 * items after rows change. Column positions live in nameToIndex and every row shares them through
 * the inner row class.
 */
package com.norlabex.pk.tpl.dictionary;

import com.norlabex.common.bpd.base.DatabaseObject;
import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.RecordDefinition;
import com.norlabex.common.tpl.parser.interfaces.IDictionaryName;
import com.norlabex.pk.ecmas.extensions.RecordDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.jdbc.FetchPrototype;
import com.norlabex.pk.tpl.functions.SimpleWhereCondition;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.TplException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MemoryTable
{

  /**
   * Upper-cased column names in field-definition order; each row's value array has this length and
   * uses the same positions.
   */
  protected String[] m_columnNames;
  protected String m_name;
  /**
   * Rows in insertion order; getValues hands out this live list, so changes to it change the
   * table.
   */
  private final List m_rows = new ArrayList();
  /**
   * Maps an upper-cased column name to its position, e.g. fields id and name give ID to 0 and NAME
   * to 1.
   */
  protected Map nameToIndex = new HashMap();

  public MemoryTable(String name, DatabaseObject object)
  {
    // Delegates column setup, then replaces the name taken from the object with the given one.
    this(object);
    m_name = name;
  }

  public MemoryTable(RecordDefinition object)
  {
    // Names are upper-cased so lookups by upper-case name work whatever case the definition uses.
    FieldDefinition[] fields = object.getInstanceFields().getFields();
    m_columnNames = new String[fields.length];
    for (int i = 0; i < fields.length; i++)
    {
      String name = fields[i].getName().toUpperCase();
      m_columnNames[i] = name;
      nameToIndex.put(name, i);
    }
    m_name = object.getName();
  }

  /**
   * Sets only the name; m_columnNames stays null and nameToIndex empty unless set elsewhere, and
   * rows need m_columnNames.
   */
  public MemoryTable(String name)
  {
    m_name = name;
  }

  /**
   * Returns the array itself, ROWID included, so edits to it reach the table.
   */
  public String[] getUnderlyingColumns()
  {

    return m_columnNames;
  }

  public List getColumns()
  {
    // Copies into a new list so removing ROWID leaves m_columnNames intact.
    List list = new ArrayList(Arrays.asList(m_columnNames));
    list.remove("ROWID");
    return list;
  }

  public String getName()
  {
    return m_name;
  }

  /**
   * Lookup is case-sensitive and expects an upper-cased name; an unknown name yields null and the
   * unboxing throws NullPointerException.
   */
  public int getColumnIndex(String fieldName)
  {
    return ((Integer)nameToIndex.get(fieldName)).intValue();
  }

  public List getValues()
  {
    return m_rows;
  }

  public DictionaryValue getValue(int rowIndex, String fieldName)
  {
    // Unlike getColumnIndex, this upper-cases the name first, so "name" and "NAME" both find
    // column 1.
    int columnIndex = ((Integer)nameToIndex.get(fieldName.toUpperCase())).intValue();
    ITableRow row = getRow(rowIndex);
    return row.getValue(columnIndex);
  }

  public MemoryTableRow getRow(int rowIndex)
  {

    return (MemoryTableRow)m_rows.get(rowIndex);
  }

  public void addRow(MemoryTableRow row) throws TplException
  {
    // A row reports the name of the table that created it, so the check compares names, not table
    // instances.
    if (!row.getTableName().equals(m_name))
    {
      throw new TplException(
       "Cannot add row created from MemoryTable [" + row.getTableName() + "] " +
       "to MemoryTable[" + m_name+"]");
    }
    m_rows.add(row);
  }
  
  /**
   * Inner class: each row reads the outer table's column count, index map and name, so a row
   * belongs to the table that created it.
   */
  public class MemoryTableRow implements ITableRow, Cloneable
  {

    /**
     * Sized once from the column count when the row is created.
     */
    DictionaryValue[] m_values = new DictionaryValue[m_columnNames.length];

    public void setValue(int i, DictionaryValue value)
    {
      // Stores a clone, so later changes to the caller's value do not reach the row.
      m_values[i] = (DictionaryValue)value.clone();

    }

    public String getTableName()
    {
      return m_name;
    }

    public DictionaryValue getValue(int columnIndex)
    {
      return m_values[columnIndex];
    }

    public DictionaryValue getValue(String fieldName)
    {
      // Goes through the outer getColumnIndex, so the name must already be upper-cased.
      return m_values[getColumnIndex(fieldName)];
    }

    public Object clone() throws CloneNotSupportedException
    {
      // super.clone copies only the array reference; the array and then each value are cloned so
      // the copy shares no value objects, which needs every slot to be filled.
      MemoryTableRow newRow = (MemoryTableRow)super.clone();
      newRow.m_values = m_values.clone();
      for (int i = 0; i < m_values.length; i++)
      {
        newRow.m_values[i] = (DictionaryValue)m_values[i].clone();
      }
      return newRow;
    }

    public void setValue(String fieldName, DictionaryValue value)
    {
      setValue(getColumnIndex(fieldName), value);
    }

    public DictionaryValue getValue(String tableName, String fieldName)
    {
      // Returns null, rather than throwing, when asked for a field of another table.
      if (!tableName.equals(m_name))
      {
        return null;
      }
      return getValue(fieldName);
    }

    public int getFieldCount()
    {
      return m_values.length;
    }

    /**
     * Compares only the listed fields, skips ROWID, and stops at the first mismatch; an empty list
     * counts as equal.
     */
    public boolean compareToRowUsingFields(ITableRow row, List fieldList)
    {
      Iterator fields = fieldList.iterator();
      boolean rowsEqual = true;
      while (fields.hasNext() && rowsEqual)
      {
        IDictionaryName dictionary = (IDictionaryName)fields.next();
        String field = dictionary.getFieldName();
        if(!field.equals("ROWID"))
        {
          DictionaryValue newValue = row.getValue(field);
          DictionaryValue oldValue = this.getValue(field);
          rowsEqual = oldValue.equals(newValue);
        }
      }
      return rowsEqual;
    }
  }
  public MemoryTableRow createRow()
  {
    // The row is not yet in the table; the caller must pass it to addRow.
    MemoryTableRow row = new MemoryTableRow();
    ObjectDictionaryValue rowid = new ObjectDictionaryValue();
    try
    {
      // A fresh Object per row gives a ROWID distinct from every other row, which getCurrentRow
      // and removeCurrent later match on.
      rowid.setValue(new Object());
    }
    catch (TplException e) { e.logNotExpected(); }
    row.setValue("ROWID", rowid);
    return row;
  }

  /**
   * Copies the dictionary's working values for this table into the stored row whose ROWID equals
   * the dictionary's ROWID item; if no row matches or the lookup throws, no row changes.
   */
  public void updateCurrentRow(ITplContext context)
  {
    Map table = context.getDictionary().getTable(m_name);
    Iterator fields = new FieldIterator(table.keySet().iterator());
    MemoryTableRow currentRow = null;
    try
    {
      currentRow = getCurrentRow(((DictionaryItem)table.get("ROWID")).getValueAsObject());
    }
    catch (TplException e)
    {
      e.logNotExpected();
    }
    if(currentRow != null)
    {
      while(fields.hasNext())
      {
        String fieldName = (String)fields.next();
        DictionaryValue newValue = ((DictionaryItem)table.get(fieldName)).getCurrentValue();
        // setValue clones, so the stored row keeps its own copy when the dictionary changes again.
        currentRow.setValue(fieldName, newValue);
      }
    }
  }

  /**
   * Linear scan comparing ROWID objects with equals; null when nothing matches.
   */
  private MemoryTableRow getCurrentRow(Object rowId) throws TplException
  {
    Iterator rows = m_rows.iterator();
    int rowidIndex = getColumnIndex("ROWID");
    while(rows.hasNext())
    {
      MemoryTableRow row = (MemoryTableRow)rows.next();
      if(row.getValue(rowidIndex).asObject().equals(rowId))
      {
        return row;
      }
    }
    return null;
  }

  /**
   * Removes each accepted row through the iterator, which keeps the scan valid; a row whose
   * condition throws is logged and kept.
   */
  public int removeWhere(SimpleWhereCondition condition, ITplContext context)
  {
    Iterator rows = m_rows.iterator();
    int rowsRemoved = 0;
    while(rows.hasNext())
    {
      MemoryTableRow row = (MemoryTableRow)rows.next();
      try
      {
        if(condition.evaluate(row, context))
        {
          rows.remove();
          rowsRemoved++;
        }
      }
      catch (TplException e)
      {
        e.printStackTrace();
      }
    }
    //if no rows were removed...
    if(rowsRemoved == 0)
    {
      // Since some rows went away in the other branch, the items are nulled as well as unaligned
      // there.
      unalign(context);
    }
    else
    {
      unalignAndNull(context);
    }
    return rowsRemoved;
  }

  /**
   * Applies unalignAndNull to every dictionary item of the table named m_name.
   */
  public void unalignAndNull(ITplContext context)
  {
    Dictionary dictionary = context.getDictionary();
    Iterator table = dictionary.getTable(m_name).values().iterator();
    while (table.hasNext() )
     ((IDictionaryItem)table.next()).unalignAndNull();
  }

  public void unalign(ITplContext context)
  {
    Dictionary dictionary = context.getDictionary();
    Iterator table = dictionary.getTable(m_name).values().iterator();
    while(table.hasNext())
    {
      ((IDictionaryItem)table.next()).unalign();
    }
  }
  
  public int size()
  {
    return m_rows.size();
  }

  public void clearRows()
  {
    m_rows.clear();
  }

  /**
   * Matches ROWID objects by identity, removes the first match, and the loop condition then ends
   * the scan; no match removes nothing.
   */
  public void removeCurrent(DictionaryValue value) throws TplException
  {
    Iterator rows = m_rows.iterator();
    Object currentRowid = value.asObject();
    Object rowid = null;
    while(rows.hasNext() && rowid!=currentRowid)
    {
      MemoryTableRow row = (MemoryTableRow)rows.next();
      rowid = row.getValue("ROWID").asObject();
      if(rowid == currentRowid)
      {
        rows.remove();
      }
    }
  }

  public void populate(FetchPrototype list, ITplContext context) throws TplException
  {
    // Existing rows are dropped first, so populate replaces rather than appends.
    clearRows();
    int newListSize = list.size();
    if(newListSize>0)
    {
      // Field definitions come from the first item's type and are applied by position to every
      // item.
      FieldDefinition[] fields = getFieldDefinitionFromList(list);
      for(int i = 0;i<newListSize;i++)
      {
        RecordDefinitionPrototype item = (RecordDefinitionPrototype)list.getItem(i);
        addRowFromRecord(context, item, fields);
      }
    }
  }

  private FieldDefinition[] getFieldDefinitionFromList(FetchPrototype list)
  {
    // Only reached with a non-empty list, so item 0 exists.
    RecordDefinitionPrototype defItem = (RecordDefinitionPrototype)list.getItem(0);
    RecordDefinition definition = (RecordDefinition)defItem.getTypeDefinition();
    return definition.getInstanceFields().getFields();
  }

  private void addRowFromRecord(ITplContext context, RecordDefinitionPrototype item, FieldDefinition[] fields) throws TplException
  {
    // createRow fills ROWID; the loop fills the record fields, whose names must match this table's
    // columns.
    MemoryTableRow row = this.createRow();
    for(int i = 0;i<fields.length;i++)
    {
      FieldDefinition field = fields[i];
      DictionaryValue value = DictionaryValue.createFromField(field, context.getDictionary());
      // The i-th instance variable is taken as the value of the i-th field definition.
      value.setESValue(item.getInstanceVariableValue(i));
      // The name is upper-cased here to match the stored column names.
      row.setValue(field.getName().toUpperCase(), value);
    }
    // Passes addRow's name check because createRow made the row on this table.
    this.addRow(row);
  }
}

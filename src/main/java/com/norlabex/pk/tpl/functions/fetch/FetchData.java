package com.norlabex.pk.tpl.functions.fetch;

import com.norlabex.common.bpd.base.Fetch;
import com.norlabex.common.bpd.base.FieldSelection;
import com.norlabex.common.bpd.base.RequiredField;
import com.norlabex.common.bpd.base.util.FieldSelectionUtil;
import com.norlabex.common.tpl.parser.interfaces.IDictionaryName;
import com.norlabex.pk.ecmas.extensions.jdbc.FetchConstructor;
import com.norlabex.pk.tpl.dictionary.Dictionary;
import com.norlabex.pk.tpl.dictionary.DictionaryName;
import com.norlabex.pk.tpl.dictionary.DictionaryValue;
import com.norlabex.pk.tpl.dictionary.ITableRow;
import com.norlabex.pk.tpl.dictionary.MemoryTable;
import com.norlabex.pk.tpl.functions.IWhereCondition;
import com.norlabex.pk.tpl.functions.SimpleWhereCondition;
import com.norlabex.pk.tpl.functions.TplSortArgList;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.TplException;
import com.norlabex.pk.tpl.types.conditions.ICondition;
import com.norlabex.pk.tpl.types.conditions.PlaceholderString;
import com.norlabex.pk.tpl.util.CommaSeparatedString;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Holds the fields, tables, conditions and ordering of a template fetch,
 * builds its SQL statement and runs it against memory tables.
 */
public class FetchData {
    /**
     * The list of fields from which to retrieve data.
     */
    public List              m_fields      = new ArrayList();
    /**
     * The ORDER BY clause to use in this fetch.
     */
    public TplSortArgList m_orderString = new TplSortArgList();
    /**
     * The name of this fetch.
     */
    public String m_fetchName;
    /**
     * The where condition of this fetch.
     */
    public IWhereCondition      m_condition   = null;
    /**
     * The object representing the JOIN clause.
     */
    public ICondition      m_joinCondition;
    /**
     * Set to true to tell the fetch to return only distinct rows.
     */
    public boolean           m_distinct;
    public boolean m_count;

    /**
     * Formats each field as table.field for the SQL field list.
     */
    private final CommaSeparatedString  m_fieldStringCreator = new CommaSeparatedString() {
        public String createStringToAppend(Object object) {
            IDictionaryName   name       = (IDictionaryName)object;
            return name.getTableName() + '.' + name.getFieldName();
        }
    };
    /**
     * Formats the table names for the SQL FROM list.
     */
    private final CommaSeparatedString  m_tableStringCreator = new CommaSeparatedString() {
        public String createStringToAppend(Object object) {
            return (String)object;
        }
    };
    /**
     * Set only by the five-argument constructor. createSqlString depends on it being set, so only
     * fetches built that way can render SQL.
     */
    private Collection                  m_fromTables;


    /**
     * Yields the wrapped fields minus any whose field name is ROWID in any letter case. It reads
     * one element ahead so hasNext() is exact. For example, [t.a, t.ROWID, t.b, t.rowid] yields
     * t.a, t.b.
     */
    private static class RowidFilterIterator implements Iterator {
        private Iterator m_iterator = null;
        private IDictionaryName m_next = null;


        public RowidFilterIterator(Iterator iterator) {
            m_iterator = iterator;
            setNext();
        }


        private void setNext() {
            if (m_iterator.hasNext()) {
                m_next = (IDictionaryName) m_iterator.next();
                while (m_iterator.hasNext() && m_next.getFieldName().compareToIgnoreCase("ROWID")==0) {
                    m_next = (IDictionaryName) m_iterator.next();
                }
                // The loop also stops when the iterator runs out, so the last element read may
                // still be a ROWID. Without this check it would be returned.
                if (m_next.getFieldName().compareToIgnoreCase("ROWID")==0) {
                    m_next = null;
                }
            } else {
                m_next = null;
            }
        }


        public void remove() {
        }


        public boolean hasNext() {
            return m_next != null;
        }


        public Object next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            IDictionaryName tmp = m_next;
            setNext();
            return tmp;
        }
    }


    /**
     * Returns the fields, comma-separated, ready for placing in an
     * SQL select statement.  If the fetch is to return only
     * DISTINCT results, all ROWID fields are filtered out.
     */
    public String sqlStringFromFields() {
        return m_fieldStringCreator.createString(getFieldsIterator());
    }


    /**
     * @return a filtered iterator on the fields if the fetch is
     * distinct; otherwise returns the normal iterator.
     * @see #sqlStringFromFields()
     */
    private Iterator getFieldsIterator() {
        // With DISTINCT, a per-row ROWID column would make every row differ. The rowid entries
        // that orderFieldsToMatchDefinition adds are therefore dropped here.
        if (m_distinct) {
            return new RowidFilterIterator(m_fields.iterator());
        } else {
            return m_fields.iterator();
        }
    }


    private String sqlStringFromTables() {
        return m_tableStringCreator.createString(toUniqueNames(m_fromTables).iterator());
    }


    /**
     * Builds the SELECT statement for this fetch.
     */
    public PlaceholderString createSqlString(ITplContext context, Fetch fetchDefinition) throws TplException {
        PlaceholderString sqlStatement
                = new PlaceholderString();

        // For example: SELECT DISTINCT t.b, t.a FROM t, u WHERE cond AND join AND where
        // ORDER-text. FROM order follows a HashSet and is not fixed.
        sqlStatement.append("SELECT ")
                    .append(m_distinct ? "DISTINCT " : "")
                    .append(sqlStringFromFields())
                    .append(" FROM ")
                    .append(sqlStringFromTables());

        // Conditions must be appended before the sort text so the ORDER BY ends the statement.
        addConditions(context, sqlStatement, fetchDefinition);
        sqlStatement.append(createOrderByString());

        return sqlStatement;
    }

   
    /**
     * Emits WHERE before the first condition and AND before each later one. One instance serves
     * exactly one statement, because it never resets.
     */
    protected static class WhereClauseState {
        private boolean  m_whereAdded;


        private String textToAdd() {
            if (!m_whereAdded) {
                m_whereAdded = true;
                return " WHERE ";
            } else {
                return " AND ";
            }
        }


        public void append(PlaceholderString sqlStatement, String string) {
            sqlStatement.append(textToAdd());
            sqlStatement.append(string);
        }


        public void concatenate(PlaceholderString result, PlaceholderString toAdd) {
            result.append(textToAdd());
            result.concatenate(toAdd);
        }
    }


    /**
     * Appends the where condition, the join condition and the fetch definition's
     * where text, the first prefixed by WHERE and the others by AND.
     */
    public void addConditions(ITplContext context, PlaceholderString sqlStatement, Fetch fetchDefinition) throws TplException {
        WhereClauseState whereOrAnd = new WhereClauseState();
        if (m_condition != null) {
            // The where condition is appended with concatenate because it is a PlaceholderString,
            // which keeps its placeholders. The other two parts are plain strings.
            whereOrAnd.concatenate(sqlStatement, m_condition.toFetchCondition(context));
        }

        if (m_joinCondition != null) {
            whereOrAnd.append(sqlStatement, m_joinCondition.toString());
        }

        String where = fetchDefinition.getWhere();

        // A null or empty where text adds nothing, so no dangling AND is written.
        if (where != null && where.length() != 0) {
            whereOrAnd.append(sqlStatement, where);
        }
    }


    /**
     * Adds a field to this fetch.
     *
     * @param tableName is the name of the table we're to add a field from
     * @param fieldName is the name of the field to add, or '*', in which case
     * we *must* use the dictionary to get the fields.
     */
    public void addField(Dictionary dictionary, String tableName, String fieldName) {
        // "*" expands to every key of the dictionary's table map, in that map's iteration order.
        // No field is de-duplicated, so adding one twice lists it twice.
        if (fieldName.equals("*")) {
            Map           table = dictionary.getTable(tableName);
            Iterator      iter  = table.keySet().iterator();
            DictionaryName    name;
            while (iter.hasNext()) {
                name  = new DictionaryName(tableName, (String)iter.next());
                m_fields.add(name);
            }
        } else {
            m_fields.add(new DictionaryName(tableName, fieldName));
        }
    }


    private String createOrderByString() {
        // The leading space separates the sort text from the FROM or WHERE part. An empty sort
        // list adds nothing.
        return m_orderString.size() == 0 ? "" : (" " + m_orderString.toString());
    }


    /**
     * Collects the given objects into a set, removing duplicates.
     */
    private Set toUniqueNames(Collection c) {
        Iterator  iter = c.iterator();
        Set       set  = new HashSet(c.size());
        while (iter.hasNext()) set.add(iter.next());
        return set;
    }


    /**
     * Splits the fetch into data sources: one per memory or broker table,
     * plus one database source for all fields from database tables.
     */
    public DataSources getDataSources(ITplContext context, FetchConstructor constructor) throws TplException {
        // Splits fields by whether the dictionary has a memory table for their table. A memory
        // table gives one source however many of its fields are selected. The broker check applies
        // only to memory tables.
        Fetch                      fetchDefinition            = (Fetch)constructor.getTypeDefinition();
        DataSources                       result                     = createDataSources();
        List                               databaseFields             = new ArrayList();

        // Used only for detecting when fields come from the same tables
        Set                                addedTables                = new HashSet();
        MemoryTable                  table;
        IDictionaryName  dictionaryName;
        String                             tableName;
        for (int i=0; i<m_fields.size(); i++) {
            dictionaryName  = (IDictionaryName)m_fields.get(i);
            tableName   = dictionaryName.getTableName();
            table       = context.getDictionary().getMemoryTable(tableName);
            if (null == table) {
                databaseFields.add(dictionaryName);
            } else if (addedTables.add(tableName)) {
                if (context.isBrokerTable(tableName)) {
                    result.addSource(new BrokerTableSource(context, this, table));
                } else {
                    result.addSource(new MemoryTableSource(context, this, table));
                }
            }
        }

        // The database source comes last, and is created only if some field has no memory table. A
        // fetch that uses memory tables only never builds SQL.
        if (!databaseFields.isEmpty()) {
            result.addSource(handleDatabaseTables(databaseFields, context, fetchDefinition));
        }
        return result;
    }


    DataSources createDataSources() {
        return new DataSources();
    }


    private IDataSource handleDatabaseTables(List databaseFields, ITplContext context, Fetch fetchDefinition) throws TplException {
        // Both sets hold the same names, kept apart so the child's FROM list and the source's
        // table list are separate objects.
        Collection  tableNames = new HashSet();
        Collection  databaseTableNames = new HashSet();
        Iterator   iter       = databaseFields.iterator();
        String     tableName;
        while (iter.hasNext()) {
            tableName = ((IDictionaryName)iter.next()).getTableName();
            tableNames.add(tableName);
            databaseTableNames.add(tableName);
        }
        FetchData fetchdata = new FetchData(context, databaseFields, fetchDefinition, this, tableNames);

        return new DatabaseSource(fetchdata.createSqlString(context, fetchDefinition), databaseTableNames);
    }


    public FetchData() {
    }


    /**
     * Builds the database-only part of a parent fetch: its conditions are narrowed to tableNames,
     * and its FROM list is exactly tableNames. m_orderString is the parent's own object, not a
     * copy, so changes to either show in both.
     */
    public FetchData(ITplContext context, List databaseFields, Fetch fetchDefinition, FetchData parent, Collection tableNames) {
        // Restrict the parent's conditions to the given tables.
        if (parent.m_joinCondition != null) {
            m_joinCondition = parent.m_joinCondition.getRelevantJoinDatabaseCondition(tableNames, context);
        }
        if (parent.m_condition != null) {
            m_condition = parent.m_condition.getRelevantCondition(tableNames, context);
        }
        m_fetchName = parent.m_fetchName;
        m_orderString = parent.m_orderString;
        m_fromTables  = tableNames;
        // Helpfully orders the fields in the order of the fieldselections.
        m_fields      = orderFieldsToMatchDefinition(databaseFields, fetchDefinition);
        m_distinct    = parent.m_distinct;
    }


    /**
     * Orders the database fields as they appear in the fetch definition's
     * field selections, adding a rowid field for each selected table of the FROM list.
     */
    private List orderFieldsToMatchDefinition(List databaseFields, Fetch fetchDefinition) {
        List                     orderedDatabaseFields = new ArrayList();

        FieldSelection[] fieldSelections       = fetchDefinition.getFieldSelections();

        FieldSelection   fieldSelection;
        String                   tableName;

        for (int selection=0; selection<fieldSelections.length; selection++) {
            fieldSelection       = fieldSelections[selection];
            tableName            = FieldSelectionUtil.getTableName(fieldSelection);
            copyFromDatabaseFieldsInOrder(databaseFields, orderedDatabaseFields, fieldSelection, tableName);
            if (m_fromTables.contains(tableName)) {
                ensureRowIdPresent(orderedDatabaseFields, tableName);
            }
        }
        return orderedDatabaseFields;
    }


    /**
     * Skips the add when the selection already required rowid, or when an earlier selection on the
     * same table added one.
     */
    private void ensureRowIdPresent(List orderedDatabaseFields, String tableName) {
        IDictionaryName rowidField = new DictionaryName(tableName, "rowid");
        if (!orderedDatabaseFields.contains(rowidField)) {
            orderedDatabaseFields.add(rowidField);
        }
    }


    private void copyFromDatabaseFieldsInOrder(List databaseFields, List orderedDatabaseFields, FieldSelection fieldSelection, String tableName) {
        RequiredField[]  requiredFields  = fieldSelection.getRequiredFields();
        IDictionaryName  requiredField;

        for (int field=0; field<requiredFields.length; field++) {
            requiredField = new DictionaryName(tableName, requiredFields[field].getName());
            // The required field's order is kept, and those not among databaseFields are left out.
            // For example, required b, a, c with databaseFields [t.a, t.b] gives t.b, t.a.
            if (databaseFields.contains(requiredField)) {
                orderedDatabaseFields.add(requiredField);
            }
        }
    }


    /**
     * Queries a memory table for the rows matching this fetch's condition,
     * exposing only the fields selected for that table.
     *
     * If the table has rows, it is unaligned afterwards.
     */
    public List doQuery(MemoryTable table, ITplContext context, Fetch fetchDefinition) throws TplException {
        QueryList         values   = new QueryList();
        // Narrowed to this table alone. The result must be a SimpleWhereCondition or the cast
        // throws. With no condition, every row matches.
        SimpleWhereCondition condition = (m_condition == null ? null :
                                                     (SimpleWhereCondition)m_condition.getRelevantCondition(Arrays.asList(new String[]{table.getName()}), context));
        List             tableValues = table.getValues();
        String           tableName   = table.getName();
        // Position i of a result row maps to table column indices[i]. Without a field selection
        // for the table, rows expose zero columns.
        int[]    indices     = getSelectedIndices(fetchDefinition, tableName);
        ITableRow      row;
        QueryRow  queryRow;

        for (int i=0; i<tableValues.size(); i++) {
             row   = (ITableRow)tableValues.get(i);
             if (condition == null || condition.evaluate(row, context)) {
                queryRow  = new QueryRow(row, indices);
                values.addRow(queryRow);
            }
        }

        // An empty table is left as it is.
        if (tableValues.size() > 0) {
            table.unalign(context);
        }
        return values;
    }


    private int[] getSelectedIndices(Fetch fetchDefinition, String tableName) {
        RequiredField[]  requiredFields  = getFieldSelectionForTable(fetchDefinition, tableName);
        int[]            indices         = new int[requiredFields.length];
        RequiredField    currentField;
        for (int i=0; i<requiredFields.length; i++) {
            currentField = requiredFields[i];
            indices[i]   = currentField.getFieldIndex();
        }
        return indices;
    }


    /**
     * @return empty array if no fields selected for this table
     */
    private RequiredField[] getFieldSelectionForTable(Fetch fetchDefinition, String tableName) {
        FieldSelection[] fieldSelections = fetchDefinition.getFieldSelections();
        FieldSelection   fieldSelection;
        // The first selection naming the table wins, and later ones are ignored.
        for (int i=0; i<fieldSelections.length; i++) {
            fieldSelection  = fieldSelections[i];
            if (tableName.equals(FieldSelectionUtil.getTableName(fieldSelection))) {
                return fieldSelection.getRequiredFields();
            }
        }
        return new RequiredField[0];
    }


    /**
     * List of rows retrieved from memory; when the fetch is distinct,
     * each new row is checked against the rows already added.
     */
    protected class QueryList extends ArrayList {
        private static final long serialVersionUID = 7650437814791122238L;


        public boolean addRow(ITableRow row) {
            // Each distinct check scans all rows kept so far, so n rows cost about n²/2
            // comparisons. Rows are compared on all of this fetch's fields, not just the selected
            // ones.
            if (FetchData.this.m_distinct && previouslyAdded(row)) {
                return false;
            }
            return add(row);
        }


        private boolean previouslyAdded(ITableRow newRow) {
            Iterator     rows;
            boolean      hasBeenAdded;
            ITableRow  row;
            rows          = iterator();
            hasBeenAdded  = false;
            while (rows.hasNext() && !hasBeenAdded) {
                row = (ITableRow)rows.next();
                hasBeenAdded = row.compareToRowUsingFields(newRow, m_fields);
            }
            return hasBeenAdded;
        }
    }

    /**
     * A view of a table row limited to the selected columns. Index lookups go through the
     * selection, while name lookups and comparisons reach the full row.
     */
    protected static class QueryRow implements ITableRow {
        private final ITableRow allData;
        private final int[]  requiredFieldIndices;


        public QueryRow(ITableRow allData, int[] requiredFieldIndices) {
            this.allData = allData;
            this.requiredFieldIndices  = requiredFieldIndices;
        }


        public DictionaryValue getValue(int columnIndex) {
            int realIndex = getRealIndex(columnIndex);
            return allData.getValue(realIndex);
        }


        /**
         * For example, with indices {4, 1}, column 0 reads table column 4 and column 1 reads
         * column 1. An index outside the selection throws ArrayIndexOutOfBoundsException.
         */
        private int getRealIndex(int selectedIndex) {
            return requiredFieldIndices[selectedIndex];
        }


        public DictionaryValue getValue(String tableName, String fieldName) {
            return allData.getValue(tableName, fieldName);
        }


        public DictionaryValue getValue(String fieldName) {
            return allData.getValue(fieldName);
        }


        public int getFieldCount() {
            return requiredFieldIndices.length;
        }


        /**
         * Always refuses to clone.
         */
        public Object clone() throws CloneNotSupportedException {
            throw new CloneNotSupportedException();
        }


        /**
         * @see com.norlabex.pk.tpl.dictionary.ITableRow#compareToRowUsingFields(com.norlabex.pk.tpl.dictionary.ITableRow, java.util.List)
         */
        public boolean compareToRowUsingFields(ITableRow row, List fieldList) {
            return allData.compareToRowUsingFields(row, fieldList);
        }
    }

}

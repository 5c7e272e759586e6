/*
 * Defines a list that a database fetch fills: the tables and columns to read, where and order-by
 * clauses, a join condition, field selections, a maximum record count and fetch procedures. An
 * instance is built either empty or from a DOM node through the superclass constructor. initialise
 * then hands the whole object to a new FetchInitialiser, so it belongs after the fields have been
 * read or changed.
 */
package com.norlabex.common.bpd.base;

import com.norlabex.common.bpd.base.initialise.FetchInitialiser;
import com.norlabex.common.bpd.base.initialise.InitialisationException;
import org.w3c.dom.Node;

/**
 * Definition element <code>Fetch</code> of the business process model.
 */
public class Fetch extends ListDefinition
{
	/**
	 * fetchWhere is in the CM group; the IM hashes cover the error status and page navigation of a
	 * fetched result.
	 */
	public static final int esCMfetchWhereHash = "fetchWhere".hashCode();
	public static final int esIMerrorDescriptionHash = "errorDescription".hashCode();
	public static final int esIMerrorStatusHash = "errorStatus".hashCode();
	public static final int esIMgetPageCountHash = "getPageCount".hashCode();
	public static final int esIMgetPageHash = "getPage".hashCode();
	public static final int esIMgetPageSizeHash = "getPageSize".hashCode();
	public static final int esIMgetRowCountHash = "getRowCount".hashCode();
	public static final int esIMnextPageHash = "nextPage".hashCode();
	public static final int esIMpreviousPageHash = "previousPage".hashCode();
	public static final int esIMsetPageHash = "setPage".hashCode();

	private String columns;
	private boolean count;
	private FetchProcedures fetchProcedures;
	private FieldSelection[] fieldSelections;
	private String globalOrderBy;
	private JoinCondition joinCondition;
	/**
	 * Read-only here, like count, globalOrderBy, joinCondition, orderBy and where: this class
	 * declares setters only for columns, fetchProcedures, fieldSelections and tables.
	 */
	private int maxRecords;
	private String orderBy;
	private String tables;
	private String where;

	/**
	 * Leaves every field at its default; copyShallow in Definition calls this no-argument
	 * constructor reflectively.
	 */
	public Fetch()
	{
	}

	/**
	 * Builds this definition from its element.
	 */
	public Fetch(Node node, Converter converter)
	{
		// Passes the node and converter up unchanged; this class adds no parsing of its own.
		super(node, converter);
	}

	public String getColumns()
	{
		return columns;
	}

	public boolean getCount()
	{
		return count;
	}

	public FetchProcedures getFetchProcedures()
	{
		return fetchProcedures;
	}

	/**
	 * Indexes the array directly, so it throws NullPointerException when no selections are set and
	 * ArrayIndexOutOfBoundsException for an index outside 0 to getNumberFieldSelections() - 1.
	 */
	public FieldSelection getFieldSelection(int index)
	{
		return fieldSelections[index];
	}

	public FieldSelection[] getFieldSelections()
	{
		return fieldSelections;
	}

	public String getGlobalOrderBy()
	{
		return globalOrderBy;
	}

	public JoinCondition getJoinCondition()
	{
		return joinCondition;
	}

	public int getMaxRecords()
	{
		return maxRecords;
	}

	public int getNumberFieldSelections()
	{
		// Counts a null array as zero, so loops bounded by this value need no null check of their
		// own.
		return fieldSelections == null ? 0 : fieldSelections.length;
	}

	public String getOrderBy()
	{
		return orderBy;
	}

	public String getTables()
	{
		return tables;
	}

	public String getWhere()
	{
		return where;
	}

	/**
	 * Makes the definition ready for use after it was read or changed, with the initialiser of its
	 * kind.
	 * @throws InitialisationException when something it names cannot be found
	 */
	public void initialise() throws InitialisationException
	{
		// Creates a fresh initialiser on each call; any InitialisationException it throws reaches
		// the caller unchanged.
		new FetchInitialiser().initialise(this);
	}

	public void setColumns(String value)
	{
		this.columns = value;
	}

	public void setFetchProcedures(FetchProcedures value)
	{
		this.fetchProcedures = value;
	}

	public void setFieldSelections(FieldSelection[] value)
	{
		this.fieldSelections = value;
	}

	public void setTables(String value)
	{
		this.tables = value;
	}
}

/*
 * Describes one fetch procedure: its parameters, a where expression, an order-by clause, and
 * paging through pageSize and the paged flag.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>FetchProcedure</code> of the business process model.
 */
public class FetchProcedure extends Definition
{
	private FetchProcedure.FetchProcedureParameters fetchProcedureParameters;
	private String orderBy;
	private int pageSize;
	private boolean paged;
	private WhereExpression whereExpression;

	/**
	 * A non-static inner class, so each parameter list belongs to an enclosing FetchProcedure; it
	 * exposes only the parameter field definitions.
	 */
	public class FetchProcedureParameters
	{
		private FieldDefinition[] parameters;

		public FieldDefinition[] getParameters()
		{
			return parameters;
		}
	}

	public FetchProcedure.FetchProcedureParameters getFetchProcedureParameters()
	{
		return fetchProcedureParameters;
	}

	public String getOrderBy()
	{
		return orderBy;
	}

	public int getPageSize()
	{
		return pageSize;
	}

	public boolean getPaged()
	{
		return paged;
	}

	public WhereExpression getWhereExpression()
	{
		return whereExpression;
	}

	public void setOrderBy(String value)
	{
		this.orderBy = value;
	}

	/**
	 * pageSize and paged are stored separately; neither setter checks the other value or rejects
	 * zero or negative sizes.
	 */
	public void setPageSize(int value)
	{
		this.pageSize = value;
	}

	public void setPaged(boolean value)
	{
		this.paged = value;
	}
}

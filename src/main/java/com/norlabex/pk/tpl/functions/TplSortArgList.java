package com.norlabex.pk.tpl.functions;

import com.norlabex.common.tpl.parser.interfaces.ISortArgList;
import com.norlabex.pk.ecmas.extensions.jdbc.SortArg;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * TplSortArgList is the Tripoli implementation of a sorted order argument of 
 * a SQL statement.
 */  
public class TplSortArgList implements ISortArgList {
	//	A List of sort arguments
	private List args = new LinkedList();

	/**
	 * Adds a SortArg for the given TABLE.FIELD name and sort direction.
	 */	
	public void addArg(String tableField, boolean descending) {
		int dotIndex = tableField.indexOf('.');
		String table = tableField.substring(0, dotIndex).toUpperCase();
		String field = tableField.substring(dotIndex + 1).toUpperCase();
		args.add(new SortArg(table, field, descending));
	}

	/**
	 * Access the argument List directly
	 */	
	public List getArgs() {
		return args;
	}
	
	/**
	 * Obtain the number of sort args.
	 */	
	public int size() {
		return args.size();
	}
	
	/**
	 * Allow a SortArgList to be displayed in the form <code>ORDER BY field { ASC | DESC }, field { ASC | DESC }, ...</code>
	 */	
	@Override
	public String toString() {
		//	Return an empty string if the List is empty
		if (args.isEmpty())
			return "";
		StringBuffer buffer = new StringBuffer(32);
		//	Construct an iterator
		Iterator iterator = args.iterator();
		//	Add the first argument to the order by
		buffer.append("ORDER BY ").append(iterator.next().toString());
		//	Add the remaining order args
		while (iterator.hasNext())
			buffer.append(", ").append(iterator.next().toString());
		//	Convert the String buffer to a single string
		return buffer.toString();
	}
}

/*
 * Base for fetch tests: builds a Fetch named TestFetch over TABLE1 with a single procedure ordered
 * by NAME, paged or not.
 */
package com.norlabex.pk.ecmas.extensions.jdbc;

import com.norlabex.common.bpd.base.Fetch;
import com.norlabex.common.bpd.base.FetchProcedure;
import com.norlabex.common.bpd.base.FetchProcedures;
import com.norlabex.pk.tpl.dictionary.ContextTestCase;

public abstract class FetchTestCase extends ContextTestCase {

	protected static final String SELECT_STRING = "SELECT TABLE1.ID, TABLE1.NAME FROM TABLE1";
	protected static final int PAGE_SIZE = 10;

	public FetchTestCase(String name) {
		super(name);
	}

	protected Fetch createFetch() {
		// Defaults to an unpaged procedure with a page size of 10.
		return createFetch(false, PAGE_SIZE);
	}

	protected Fetch createFetch(boolean paged, int pageSize) {
		// add fetch procedure
		FetchProcedure fetchProcedure = new FetchProcedure();
		fetchProcedure.setName("TestFetch");
		fetchProcedure.setPaged(paged);
		fetchProcedure.setOrderBy("NAME");
		fetchProcedure.setPageSize(pageSize);
		FetchProcedure[] procedures = { fetchProcedure };
		FetchProcedures fetchProcedures = new FetchProcedures();
		fetchProcedures.setFetchProcedures(procedures);
		Fetch fetch = new Fetch();
		fetch.setName("TestFetch");
		fetch.setFetchProcedures(fetchProcedures);
		// The columns repeat the select list of SELECT_STRING, still qualified by TABLE1.
		fetch.setColumns("TABLE1.ID, TABLE1.NAME");
		fetch.setTables("TABLE1");
		fetch.setLogicalDatabaseConnection("logicalDatabaseConnection");
		fetch.setSelectString(SELECT_STRING);

		return fetch;
	}
}

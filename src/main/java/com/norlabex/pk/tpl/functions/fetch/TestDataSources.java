/*
 * DataSources replacement whose getListOfFetches returns a new empty list on every call, so the
 * joiner receives no fetches.
 */
package com.norlabex.pk.tpl.functions.fetch;

import com.norlabex.pk.ecmas.extensions.jdbc.FetchConstructor;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.TplException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TestDataSources extends DataSources {

	public TestDataSources() {
		super();
	}

	public List getListOfFetches( FetchConstructor fetchConstructor, ITplContext context )
			throws SQLException, TplException {
		return new ArrayList();
	}

}

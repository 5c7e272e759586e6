/*
 * Collects data sources and, for one fetch, asks each source in the order it was added to build
 * its own FetchPrototype from the constructor's fetch definition. The prototypes are returned in
 * that same order.
 */
package com.norlabex.pk.tpl.functions.fetch;

import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.Fetch;
import com.norlabex.pk.ecmas.extensions.jdbc.FetchConstructor;
import com.norlabex.pk.tpl.interfaces.ITplContext;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataSources {
    protected List m_sources = new ArrayList();

    public void addSource(IDataSource source) {
        m_sources.add(source);
    }

    public List getListOfFetches(
        FetchConstructor constructor,
        ITplContext context)
        throws SQLException, EcmaScriptException {
        Fetch fetchDef = (Fetch) constructor.getTypeDefinition();
        List fetches = new ArrayList();
        Iterator names = m_sources.iterator();
        while (names.hasNext()) {
            IDataSource source = (IDataSource) names.next();
            // One prototype per source. With no sources the list is empty, and the first exception
            // from a source stops the loop and propagates.
            fetches.add(
            source.createFetchPrototype(fetchDef, constructor, context));
        }
        return fetches;
    }
}

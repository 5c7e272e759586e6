package com.norlabex.pk.tpl.functions.fetch;

import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.Fetch;
import com.norlabex.pk.ecmas.extensions.jdbc.FetchConstructor;
import com.norlabex.pk.ecmas.extensions.jdbc.FetchPrototype;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.TplException;

import java.sql.SQLException;

/**
 * Interface implemented by any object that wishes to be able to return a fetch
 */
public interface IDataSource {

    /**
     * Create a fetch prototype from the supplied data.
     *
     * @param tableDefinition The fetch definition.  We need this to be able to construct the prototype
     * @param fetchConstructor The fetch constructor.  Also needed for the prototype.
     * @param context the current context
    **/
	FetchPrototype createFetchPrototype( Fetch tableDefinition, 
										FetchConstructor fetchConstructor, 
										ITplContext context ) 
        throws SQLException, TplException, EcmaScriptException;

}

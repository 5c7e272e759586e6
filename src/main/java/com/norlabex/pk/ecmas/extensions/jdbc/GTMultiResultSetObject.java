/*
 * Gives scripts access to a source that yields several JDBC result sets in turn. doIndirectCall
 * dispatches getResultSet, getMoreResults and close to private methods. An initial result set,
 * when one is given, is returned by getResultSet until getMoreResults is first called. That call
 * clears it, so later reads come from resultSetSource. Each getResultSet call wraps its set in a
 * new GTResultSetObject.
 */
package com.norlabex.pk.ecmas.extensions.jdbc;

import FESI.Data.ESBoolean;
import FESI.Data.ESObject;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Data.ValueDescription;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.GTMultiResultSet;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;

import java.sql.ResultSet;
import java.sql.SQLException;

public class GTMultiResultSetObject extends ESObject {

	private static final long serialVersionUID = -5141505867037395666L;
	private IEcmascriptInterpreter interpreter;
	/**
	 * Being transient, the source is not serialized with this object.
	 */
	private transient ResultSetSource resultSetSource;
	private ResultSet initialRS;
	
	public GTMultiResultSetObject(IEcmascriptInterpreter interpreter, ResultSetSource resultSetSource, ResultSet initialRS) {
		super(null, (Evaluator)interpreter);
		this.interpreter = interpreter;
		this.resultSetSource = resultSetSource;
		this.initialRS = initialRS;
	}
	
	private static final String esClassname = "GTMultiResultSet".intern();
	private static final int esClassnameHash = esClassname.hashCode();
	public String getESClassName() {
		return esClassname;
	}
	public static boolean matchesTypename(String name, int hash) { return (hash == esClassnameHash && esClassname.equals(name)); }
	public ValueDescription getDescription(String name) {
		return new ValueDescription(name, esClassname, toString());
	}
	public Object toJavaObject() {
		// The Java view of this object is the source itself, not any single result set.
		return resultSetSource;
	}
	private ESValue getResultSet() throws EcmaScriptException {
		ResultSet rs;		
		if(initialRS != null) {
			rs = initialRS;
		} else {
			try {
				rs = resultSetSource.getResultSet();
			} catch (SQLException e) {
				// A read failure reaches the script as an exception, not as null.
				throw new EcmaScriptException("Failed to get result set. " + e.getMessage(), e);
			}
		}
		return new GTResultSetObject(interpreter, rs, true);
	}
	private ESValue getMoreResults() throws EcmaScriptException {
		// The initial set is cleared before advancing, so even a failed advance makes getResultSet
		// ask the source from then on.
		initialRS = null;
		try {
			return ESBoolean.makeBoolean(resultSetSource.getMoreResults());
		} catch (SQLException e) {
			// A failure to advance is reported as an exception, not as "no more results".
			throw new EcmaScriptException("Failed to get more results. " + e.getMessage(), e);
		}
	}
	private void close(){
		try {
			resultSetSource.close();
		} catch (SQLException e){
			// A close failure is only logged, and the script continues.
			ShipsLog.out.asError("Failed to close statement. " + e.getMessage());
		}
	}
	@Override
	public ESValue doIndirectCall(Evaluator evaluator, ESObject target, String functionName, ESValue[] arguments) throws EcmaScriptException, NoSuchMethodException {
		ESValue retval = ESUndefined.theUndefined;
		int hash = functionName.hashCode();
		if (hash == GTMultiResultSet.esIMgetResultSetHash && functionName.equals("getResultSet")) {
			retval = getResultSet();
		} else if (hash == GTMultiResultSet.esIMgetMoreResultsHash && functionName.equals("getMoreResults")) {
			retval = getMoreResults();
		} else if (hash == GTMultiResultSet.esIMcloseHash && functionName.equals("close")) {
			close();
		}
		return retval;
		
	}
	
    /**
     * Freezing is always rejected through ExceptionService.
     */
    public void freeze() throws TypeError {
        ExceptionService.throwCannotBeFrozen();
    }
}

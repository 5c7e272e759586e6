package com.norlabex.pk.ecmas.extensions.jdbc;

import com.norlabex.common.util.logging.ShipsLog;

import java.io.IOException;
import java.sql.SQLException;

/**
 * This class formats the bind variables for either an error report or for the normal case
 * where the statement cannot be analyzed discerning the names of the bind variables.
 */
public abstract class AbstractBindVariableExpander {
    
    private final String statement;
    private final BindVar[] bindVariables;
    
    public AbstractBindVariableExpander(String statement, BindVar[] bindVariables) {
        this.statement = statement;
        this.bindVariables = bindVariables;
    }
    
    protected abstract void formatObject(Appendable result, BindVar bindVar) throws IOException, SQLException;
    
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder(statement.length());
        try {          
            append(result);
        } catch (IOException e) {
            reportError (e);
        } catch (SQLException e) {
            reportError (e);
        }
        return result.toString();
    }

    /**
     * Note: regardless of the error, we will return a string, this only determines the kind of
     * error logging.
     * 
     * @param e the error that occurred while writing the statement
     */
    private void reportError(Throwable e) {
        ShipsLog.out.asError( "Could not write SQL statement");
        ShipsLog.out.asError(e);
    }

    private void append(Appendable result) throws IOException, SQLException {
        String[] statementParts = statement.split("\\?", -1);
        if (bindVariables == null || bindVariables.length < statementParts.length - 1) {
            result.append(statement);
            return;
        }
        result.append(statementParts[0]);
        for (int i = 1; i < statementParts.length; i++) {
            formatObject(result, bindVariables[i - 1]);
            result.append(statementParts[i]);
        }
    }    
}

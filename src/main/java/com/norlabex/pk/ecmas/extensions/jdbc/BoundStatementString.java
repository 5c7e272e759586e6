/*
 * Immutable pair of a SQL statement and the bind variables for its placeholders.
 */
package com.norlabex.pk.ecmas.extensions.jdbc;

/**
 * Wraps a statement and bind variables
 */
public class BoundStatementString {
    public final String statement;
    public final BindVar[] bindVars;

    public BoundStatementString(String statement, BindVar[] bindVars) {
        this.statement = statement;
        this.bindVars = bindVars;
    }
}

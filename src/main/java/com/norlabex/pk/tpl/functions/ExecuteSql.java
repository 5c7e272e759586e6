/*
 * EXECUTE_SQL prepares the string in parameter 0 on the context's JDBC connection and executes it,
 * ignoring any result. An SQLException becomes a TplException whose message holds the failing SQL.
 * The finally block runs even when prepareStatement threw, in which case closeStatement receives
 * null.
 */
package com.norlabex.pk.tpl.functions;

import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.TplException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class ExecuteSql extends DatabaseCallStatement {

    public ExecuteSql() {
        super("EXECUTE_SQL");
    }

    /**
     * Gets param 0 as a string and calls execute on that string in a statement.
     */
    @Override
    public void execute(ITplContext context) throws TplException {
        String sql = getParamAsString(context, 0);
        Connection connection = context.getJdbcConnection();
        PreparedStatement statement = null;
        try {
        	statement = connection.prepareStatement(sql);
            statement.execute();
        } catch (SQLException e) {
            throw createTplException("An exception occured running " + getFunctionName() + ":\n"
                    + "Failing SQL [" + sql + "]", e);
        } finally {
            closeStatement(statement);
        }
    }

}

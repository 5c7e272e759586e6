package com.norlabex.pk.tpl.functions;

import com.norlabex.common.tpl.parser.interfaces.IExpressionStatement;
import com.norlabex.common.tpl.parser.interfaces.IParsedWhereCondition;
import com.norlabex.common.tpl.parser.interfaces.IUpdateStatement;
import com.norlabex.pk.ecmas.extensions.jdbc.IGTPreparedStatement;
import com.norlabex.pk.tpl.dictionary.IDictionaryItem;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.NonloggingStatement;
import com.norlabex.pk.tpl.types.TplException;
import com.norlabex.pk.tpl.types.expressions.ExpressionStatement;

import java.sql.SQLException;

/*****************************************************************************
 * Update - a Tripoli function for updating values in a table.
 */
public class Update extends NonloggingStatement implements IUpdateStatement {
	UpdateData m_updateData;

	public Update() {
		m_updateData = new UpdateData();
	}
	@Override
	public void execute(ITplContext context) throws TplException {
		executeUpdateSql(context);
	}
	/*****************************************************************************
	 * Executes the update statement.
	 */
	private void executeUpdateSql(ITplContext context) throws TplException {
		IGTPreparedStatement statement = null;
		try {
			// Obtain the prepared Statement for this update.
			statement = m_updateData.getPreparedStatement(context);
			// Execute the Statement
			int updatedRows = statement.executeUpdate();
			// Place the count of the updated rows in the system variable
			IDictionaryItem count = context.getDictionary().getItem("SYSTEM", "LIST_COUNT");
			count.setValue(updatedRows);
		} catch (SQLException e) {
			// If anything goes wrong, construct a Tripoli exception
			throw createTplException("UPDATE of " + m_updateData.getTableName() + " failed with exception", e);
		} finally {
			// Release any database resources we are still holding on to
			closeStatement(statement, "UPDATE");
		}
	}
	public void setExpression(IExpressionStatement expr) {
		m_updateData.setExpr((ExpressionStatement) expr);
	}

	public void setWhereCondition(IParsedWhereCondition condition) {
		m_updateData.m_condition = (IWhereCondition) condition;
	}
	@Override
	public String toString() {
		return m_updateData.toString();
	}

	@Override
	public String getAsStringWithContext(ITplContext context) {
		return m_updateData.getAsStringWithContext(context);
	}

}

/*
 * Fetches the next value of a database sequence and stores it as an int in the result item. The
 * single operand gives the sequence name, which is trimmed and checked against an identifier
 * pattern. The name is then spliced into a SELECT ... NEXTVAL FROM DUAL query, run as a prepared
 * statement taken from the context. The result set and the statement are closed in finally blocks,
 * and SQL errors are rethrown as TplException.
 */
package com.norlabex.pk.tpl.types.expressions;

import com.norlabex.pk.tpl.dictionary.DictionaryName;
import com.norlabex.pk.tpl.dictionary.IDictionaryItem;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.IValue;
import com.norlabex.pk.tpl.types.TplException;
import com.norlabex.pk.tpl.types.conditions.PlaceholderString;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.regex.Pattern;

public class NextSeqExpressionStatement extends SingleValueExpressionStatement{
	private static final String STATEMENT_NAME = "NEXT SEQ";
	/**
	 * One identifier: either a letter followed by letters, digits, _, $ or #, or any non-empty
	 * double-quoted text that contains no quote.
	 */
	private static final String IDENTIFIER = "(?:[\\p{L}][\\p{L}\\p{N}_$#]*|\"[^\"]+\")";
	private static final Pattern SEQUENCE_NAME = Pattern.compile(
			IDENTIFIER + "(?:\\." + IDENTIFIER + ")*(?:@" + IDENTIFIER + "(?:\\." + IDENTIFIER + ")*)?");

	public NextSeqExpressionStatement(DictionaryName result, IValue value) {
		super(result, value);
	}

	protected void perform(IDictionaryItem result, Operation operation, ITplContext context) throws TplException {
		PlaceholderString placeHolderString = buildSqlStatement(context);
    PreparedStatement statement = null;
    try{
    	statement = context.getPreparedStatement(placeHolderString);
      ResultSet resultSet = statement.executeQuery();
      try{
      	// Reads the first column of the first row as an int.
      	resultSet.next();
        int value = resultSet.getInt(1);
        result.setValue(value);
      } finally{
      	closeResultSet(resultSet);
      }
    } catch(SQLException e){
      throw createTplException("Unable to get " + STATEMENT_NAME + " for " + getValueAsString(context), e);
    } finally{
      // Runs on both success and SQLException, after the result set's own finally has already
      // closed it.
      closeStatement(statement, STATEMENT_NAME);
    }
	}

	private PlaceholderString buildSqlStatement(ITplContext context) throws TplException {
		String sequenceName = getValueAsString(context).trim();
		// matches() requires the whole trimmed name to fit the pattern, not just a prefix.
		if(!SEQUENCE_NAME.matcher(sequenceName).matches()){
			throw new TplException("Invalid sequence name for " + STATEMENT_NAME + ": " + sequenceName);
		}
		StringBuffer sqlStatement = new StringBuffer(80);
    sqlStatement.append("SELECT ");
    sqlStatement.append(sequenceName);
    sqlStatement.append(".NEXTVAL FROM DUAL");
    PlaceholderString placeHolderString = new PlaceholderString();
    placeHolderString.append(sqlStatement.toString());
    return placeHolderString;
	}
	
	private String getValueAsString(ITplContext context) throws TplException{
		return getValue(context).asString();
	}
	
	private void closeResultSet(ResultSet resultSet) throws TplException{
		if(resultSet != null){
	  	try{
	    	resultSet.close();
	    } catch(SQLException e){
	      throw createTplException("Failed to close result set for " + STATEMENT_NAME, e);
	    }
		}
	}
	
	protected String getOperationName() {
		return " " + STATEMENT_NAME;
	}
	
	public PlaceholderString asPlaceholderForUpdate(ITplContext context)
			throws TplException {
		throw new TplException("NEXT SEQ cannot be used in UPDATE");
	}
}

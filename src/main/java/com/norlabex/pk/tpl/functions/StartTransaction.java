package com.norlabex.pk.tpl.functions;

import com.norlabex.pk.ecmas.extensions.jdbc.IDatabaseTransactionObject;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.TplException;

/**	Implements the START_TRANSACTION Ships function, which starts a database transaction.
 */  
public class StartTransaction extends TransactionStatement
{
	/******************************************************************************************
	 *	Constructor essentially calls the next most senior constructor with the name of the "Start Transaction" function.
	 */  
	public StartTransaction() 
	{
		super("START_TRANSACTION");
	}
	
	/******************************************************************************************
	 *	Starts a database transaction through the transaction object of the context.
	 */
	@Override
	public void execute(ITplContext context) throws TplException
	{
		IDatabaseTransactionObject transObj = getDatabaseTransactionObject(context);
		transObj.startTransaction(); 
	}
}

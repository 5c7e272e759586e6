package com.norlabex.pk.tpl.functions;

import com.norlabex.pk.ecmas.extensions.jdbc.IDatabaseTransactionObject;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.CallStatement;
import com.norlabex.pk.tpl.types.TplException;

/**	
 *	Describes the common behaviour of the Tripoli Transaction commands.
 */
public abstract class TransactionStatement extends CallStatement
{
	/**
	 * Constructor essentially calls the next most senior constructor with the name of the transaction function.
	 */  
	public TransactionStatement(String functionName) 
	{
		super(functionName);
	}

 	/**
 	 * Obtains the transaction object from the context. If there isn't one, a TplException is thrown.
	 * @return com.norlabex.pk.ecmas.extensions.jdbc.IDatabaseTransactionObject the transaction object of the context. 
	 */
	protected IDatabaseTransactionObject getDatabaseTransactionObject(ITplContext context) throws TplException
	{
		IDatabaseTransactionObject transObj = context.getDatabaseTransactionObject(); 
		if (transObj == null) 
		{
			throw new TplException("Could not get a IDatabaseTransactionObject");
		}			
				
		return transObj;	
	}
}

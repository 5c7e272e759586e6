/*
 * END_TRANSACTION gets the transaction object through the inherited getDatabaseTransactionObject
 * and calls endTransaction on it. It reads no parameters itself.
 */
package com.norlabex.pk.tpl.functions;

import com.norlabex.pk.ecmas.extensions.jdbc.IDatabaseTransactionObject;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.TplException;

public class EndTransaction extends TransactionStatement
{
	public EndTransaction()
	{
		super("END_TRANSACTION");
	}

	@Override
	public void execute(ITplContext context) throws  TplException {
		IDatabaseTransactionObject transObj = getDatabaseTransactionObject(context);
		transObj.endTransaction();
	}
}

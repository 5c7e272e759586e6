/*
 * Runs ROLLBACK_TRANSACTION, which gets the transaction object through TransactionStatement, rolls
 * back its work, then ends the transaction.
 */
package com.norlabex.pk.tpl.functions;

import com.norlabex.pk.ecmas.extensions.jdbc.IDatabaseTransactionObject;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.TplException;

/**
 * Implements the ROLLBACK_TRANSACTION statement of TPL.
 * 
 *  
 */
public class RollbackTransaction extends TransactionStatement {
	public RollbackTransaction() {
		super("ROLLBACK_TRANSACTION");
	}

	public void execute(ITplContext context) throws TplException {
		IDatabaseTransactionObject transObj = getDatabaseTransactionObject(context);

		transObj.rollback();

		// Called after rollback, so pending changes are discarded before the transaction is
		// closed.
		transObj.endTransaction();
	}
}

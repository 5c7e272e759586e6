package com.norlabex.pk.ecmas.extensions.jdbc;

import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;

/**
 * Implementors of this interface should support transactions using a single
 * transaction object which can be passed to the methods in the interface.
 * Calling startTransaction() and later endTransaction() defines a region where
 * the transactionHolder allows multiple operations to be batched.
 */
public interface IDatabaseTransactionObject {
	
	/**
	* perform rollback if in transaction
	*/
	void rollback();
	
	/**
	* Start database transaction so that a series of database operations can be batched together.
	* Autocommit is set off and operations are cached until end transaction. Any subsequent calls 
	* to startTransaction are ignored.
	*/
	void startTransaction();

	/**
	* Start database transaction so that a series of database operations can be batched together.
	* Autocommit is set off and operations are cached until end transaction. The ListDefinition
	* argumentTypes parameter is used for creating oracle bind variables. Any subsequent calls 
	* to startTransaction are ignored.
	* @param argumentTypes the types of the arguments for queries executed using the transactionHolder
	*/
	void startTransaction(ListDefinitionPrototype argumentTypes);

	/**
	* Ends the database transaction started with startTransaction() and turns autocommit back on.
	* At this point, all the operations performed in the transaction are committed to the database
	* by the databaseholder.
	*/
	void endTransaction();

	/**
	 * Ends the database transaction started with startTransaction() and turns autocommit back on.
	 * At this point, all the operations performed in the transaction are committed to the database
	 * by the databaseholder.
	 * @param argumentTypes the types of the arguments for queries executed assuming the operations
	 * 		have not been batched - needed to recreate connection after rollback
	 */
	void endTransaction(ListDefinitionPrototype argumentTypes);

	/**
	 * If there is an outstanding transaction then return true
	 * @return true if transaction started and not yet finished, otherwise false
	 */
	boolean isInTransaction();
	/**
	* Gets the name of the jdbc connection 
	* @return the name of the jdbc connection associated with this transactionHolder
	*/
	String getJdbcConnectionName();
}

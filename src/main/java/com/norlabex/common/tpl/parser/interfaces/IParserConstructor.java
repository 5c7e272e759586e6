/*
 * Declares the factories the TPL parser calls to turn each recognised construct into an object, so
 * an implementation decides what the tree is made of. Many statements come back incomplete and are
 * finished by later calls on the returned object, such as adding a block's statements, a call's
 * parameters or a binary operation's second operand. Conditions and values are built first and
 * passed into the statement factories.
 */
package com.norlabex.common.tpl.parser.interfaces;

import com.norlabex.common.tpl.parser.ParseException;

/**
 * The builder the TPL parser calls for every node it recognises. The parser itself builds nothing:
 * each statement, expression, condition and value comes from one of these factories.
 */
public interface IParserConstructor
{
	public IProcedure newProcedure();
	/**
	 * May reject the function name with a ParseException; parameters arrive later through
	 * addParam.
	 */
	public ICallStatement newCallStatement(String functionName) throws ParseException;
	/**
	 * The condition is fixed here; the THEN statements go into the returned block and the ELSE
	 * statements into its alternate block.
	 */
	public IIfStatement newIfStatement(IParsedCondition c);
	public IStatement newRemoveStatement(IParsedCondition cond);
	public IRunStatement newRunStatement(String methodName);
	/**
	 * The loop limit, if any, is set afterwards with setLimitedLoops or setInfiniteLoops.
	 */
	public IWhileStatement newWhileStatement(IParsedCondition condition);
	/**
	 * These GtString factories take all their operands at once and yield a complete assignment to
	 * result.
	 */
	public IExpressionStatement newGtStringInitCap(IDictionaryName result, IParsedValue operand1);
	public IExpressionStatement newGtStringToLower(IDictionaryName result, IParsedValue operand1);
	public IExpressionStatement newGtStringToUpper(IDictionaryName result, IParsedValue operand1);
	public IExpressionStatement newGtStringFindFirst(IDictionaryName result, IParsedValue operand1, IParsedValue operand2);
	public IExpressionStatement newGtStringSoundex(IDictionaryName result, IParsedValue operand1);
	public IExpressionStatement newGtStringExpand(IDictionaryName result, IParsedValue operand1);
	public IExpressionStatement newGtStringReplace(IDictionaryName result, IParsedValue operand1, IParsedValue operand2);
	public IExpressionStatement newGtStringFindLast(IDictionaryName result, IParsedValue operand1, IParsedValue operand2);
	public IExpressionStatement newGtStringFromDate(IDictionaryName result, IParsedValue operand1, IParsedValue operand2);
	/**
	 * Binary operations take only the first operand; the second comes later through
	 * addSecondValue, so the returned statement is incomplete until then.
	 */
	public IDualValueExpressionStatement newAdditionExpressionStatement(IDictionaryName result, IParsedValue operand1);
	public IDualValueExpressionStatement newDivideExpressionStatement(IDictionaryName result, IParsedValue operand1);
	public IDualValueExpressionStatement newMultiplyExpressionStatement(IDictionaryName result, IParsedValue operand1);
	public IDualValueExpressionStatement newSubtractExpressionStatement(IDictionaryName result, IParsedValue operand1);
	public IDualValueExpressionStatement newPowerExpressionStatement(IDictionaryName result, IParsedValue operand1);
	public IDualValueExpressionStatement newSubstrExpressionStatement(IDictionaryName result,IParsedValue operand1);
	public IDualValueExpressionStatement newModulusExpressionStatement(IDictionaryName result, IParsedValue operand1);
	public IDualValueExpressionStatement newPadExpressionStatement(IDictionaryName result, IParsedValue operand1);
	public IDualValueExpressionStatement newStripExpressionStatement(IDictionaryName result, IParsedValue operand1);
	/**
	 * Unlike the other binary operations, both operands arrive here at once, together with a field
	 * number and the operation's name.
	 */
	public IExpressionStatement newAddTimeExpressionStatement(IDictionaryName name, IParsedValue value1, IParsedValue value2, int field, String operationName);
	public IExpressionStatement newSubtractTimeExpressionStatement(IDictionaryName name, IParsedValue value1, IParsedValue value2, int field, String operationName);
	public IExpressionStatement newAssignExpressionStatement(IDictionaryName name, IParsedValue value);
	public IExpressionStatement newAsTimeExpressionStatement(IDictionaryName name, IParsedValue value);
	public IExpressionStatement newAsYearsExpressionStatement(IDictionaryName name, IParsedValue value);
	public IExpressionStatement newAsMonthsExpressionStatement(IDictionaryName name, IParsedValue value);
	public IExpressionStatement newAsDaysExpressionStatement(IDictionaryName name, IParsedValue value);
	public IExpressionStatement newLengthExpressionStatement(IDictionaryName name, IParsedValue value);
	public IExpressionStatement newSquareRootExpressionStatement(IDictionaryName name, IParsedValue value);
	public IExpressionStatement newNextSeqExpressionStatement(IDictionaryName name, IParsedValue value);
	public IExpressionStatement newStripTrailExpressionStatement(IDictionaryName name, IParsedValue value);
	public IExpressionStatement newNewRecordExpressionStatement(IDictionaryName resultName, String recordName);
	/**
	 * Returns an empty FETCH whose parts are set through IFetchStatement's setters.
	 */
	public IFetchStatement newFetchStatement();
	/**
	 * Combine two already built conditions, so AND and OR trees grow from their leaves.
	 */
	public IParsedCondition newComplexAndCondition(IParsedCondition c, IParsedCondition rhs);
	public IParsedCondition newComplexOrCondition(IParsedCondition c, IParsedCondition rhs);
	/**
	 * Each comparison has a dictionary name on the left and any parsed value on the right;
	 * outer-join marks are set on the result afterwards.
	 */
	public IParsedCondition newEqualityCondition(IDictionaryName lhs, IParsedValue rhs);
	public IParsedCondition newInequalityCondition(IDictionaryName lhs, IParsedValue rhs);
	public IParsedCondition newGreaterThanCondition(IDictionaryName lhs, IParsedValue rhs);
	public IParsedCondition newGreaterOrEqualCondition(IDictionaryName lhs, IParsedValue rhs);
	public IParsedCondition newLessThanCondition(IDictionaryName lhs, IParsedValue rhs);
	public IParsedCondition newLessOrEqualCondition(IDictionaryName lhs, IParsedValue rhs);
	public IParsedCondition newMatchesCondition(IDictionaryName lhs, IParsedValue rhs);
	public IParsedCondition newNotMatchesCondition(IDictionaryName lhs, IParsedValue rhs);
	public IFetchCutStatement newFetchCutStatement(String fetchName);
	/**
	 * An empty ORDER BY list, filled with addArg and then handed to setOrderString or addArgList.
	 */
	public ISortArgList newSortArgList();
	public ISortListStatement newSortListStatement();
	/**
	 * The four list movements return the same kind of statement; an optional WHERE is added with
	 * setCondition.
	 */
	public IListOperationStatement newNextInList();
	public IListOperationStatement newPreviousInList();
	public IListOperationStatement newLastInList();
	public IListOperationStatement newFirstInList();
	public ICopyList newCopyList();
	/**
	 * Wrap either an SQL string value or a parsed condition into the WHERE form taken by FETCH and
	 * UPDATE.
	 */
	public IParsedWhereCondition newSqlWhereCondition(IParsedValue sqlCond);
	public IParsedWhereCondition newSimpleWhereCondition(IParsedCondition cond);
	public ICallStatement newCreateListInMemory(String listName);
	public IParsedValue newLiteralValue(String value) throws ParseException;
	public IUpdateStatement newUpdate();
	public IParsedValue getTheNull();
	public IParsedValue newValueFromDictionary(String dottedFieldName);
	/** An operation inside an expression, as a value of the operation around it. */
	public IParsedValue newExpressionValue(IDualValueExpressionStatement operation);
	/**
	 * Adds one field to any statement that takes a field list, such as FETCH or FETCH CUT.
	 */
	public void addFieldToFetch(IParsedHasFieldList fetch, String fieldName);
	public String mangleCreateListName(String listName);
	public IDictionaryName parseDictionaryName(String nameString);
}

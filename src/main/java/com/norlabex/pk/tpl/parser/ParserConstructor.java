/*
 * Builds the in-memory tree of a parsed tpl file: the parser calls one factory method per
 * construct and gets back a concrete statement, condition or value typed only by the parser's own
 * interfaces. Most methods cast their interface-typed arguments back to concrete types such as
 * DictionaryName, IValue, ICondition or DualValueExpressionStatement, so an argument that is not
 * one of those fails with ClassCastException. The two fields are shared by every object built
 * here: the tpl context supplies the dictionary and is handed to dictionary lookups, while the
 * name context scopes list names and dictionary names.
 */
package com.norlabex.pk.tpl.parser;

import com.norlabex.common.tpl.parser.ParseException;
import com.norlabex.common.tpl.parser.interfaces.ICallStatement;
import com.norlabex.common.tpl.parser.interfaces.ICopyList;
import com.norlabex.common.tpl.parser.interfaces.IDictionaryName;
import com.norlabex.common.tpl.parser.interfaces.IDualValueExpressionStatement;
import com.norlabex.common.tpl.parser.interfaces.IExpressionStatement;
import com.norlabex.common.tpl.parser.interfaces.IFetchCutStatement;
import com.norlabex.common.tpl.parser.interfaces.IFetchStatement;
import com.norlabex.common.tpl.parser.interfaces.IIfStatement;
import com.norlabex.common.tpl.parser.interfaces.IListOperationStatement;
import com.norlabex.common.tpl.parser.interfaces.IParsedCondition;
import com.norlabex.common.tpl.parser.interfaces.IParsedHasFieldList;
import com.norlabex.common.tpl.parser.interfaces.IParsedValue;
import com.norlabex.common.tpl.parser.interfaces.IParsedWhereCondition;
import com.norlabex.common.tpl.parser.interfaces.IParserConstructor;
import com.norlabex.common.tpl.parser.interfaces.IProcedure;
import com.norlabex.common.tpl.parser.interfaces.IRunStatement;
import com.norlabex.common.tpl.parser.interfaces.ISortArgList;
import com.norlabex.common.tpl.parser.interfaces.ISortListStatement;
import com.norlabex.common.tpl.parser.interfaces.IStatement;
import com.norlabex.common.tpl.parser.interfaces.IUpdateStatement;
import com.norlabex.common.tpl.parser.interfaces.IWhileStatement;
import com.norlabex.pk.tpl.dictionary.DictionaryName;
import com.norlabex.pk.tpl.dictionary.IDictionaryNameContext;
import com.norlabex.pk.tpl.functions.CopyList;
import com.norlabex.pk.tpl.functions.CreateListInMemory;
import com.norlabex.pk.tpl.functions.FetchCutStatement;
import com.norlabex.pk.tpl.functions.FirstInList;
import com.norlabex.pk.tpl.functions.IHasFieldList;
import com.norlabex.pk.tpl.functions.LastInList;
import com.norlabex.pk.tpl.functions.NextInList;
import com.norlabex.pk.tpl.functions.PreviousInList;
import com.norlabex.pk.tpl.functions.SimpleWhereCondition;
import com.norlabex.pk.tpl.functions.SortListStatement;
import com.norlabex.pk.tpl.functions.SqlWhereCondition;
import com.norlabex.pk.tpl.functions.TplFetchFactory;
import com.norlabex.pk.tpl.functions.TplSortArgList;
import com.norlabex.pk.tpl.functions.Update;
import com.norlabex.pk.tpl.functions.fetch.FetchStatement;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.CallStatement;
import com.norlabex.pk.tpl.types.IValue;
import com.norlabex.pk.tpl.types.IfStatement;
import com.norlabex.pk.tpl.types.LiteralValue;
import com.norlabex.pk.tpl.types.NullValue;
import com.norlabex.pk.tpl.types.Procedure;
import com.norlabex.pk.tpl.types.RemoveStatement;
import com.norlabex.pk.tpl.types.RunStatement;
import com.norlabex.pk.tpl.types.ValueFromDictionary;
import com.norlabex.pk.tpl.types.WhileStatement;
import com.norlabex.pk.tpl.types.conditions.ComplexAndCondition;
import com.norlabex.pk.tpl.types.conditions.ComplexOrCondition;
import com.norlabex.pk.tpl.types.conditions.EqualityCondition;
import com.norlabex.pk.tpl.types.conditions.GreaterOrEqualCondition;
import com.norlabex.pk.tpl.types.conditions.GreaterThanCondition;
import com.norlabex.pk.tpl.types.conditions.ICondition;
import com.norlabex.pk.tpl.types.conditions.InequalityCondition;
import com.norlabex.pk.tpl.types.conditions.LessOrEqualCondition;
import com.norlabex.pk.tpl.types.conditions.LessThanCondition;
import com.norlabex.pk.tpl.types.conditions.MatchesCondition;
import com.norlabex.pk.tpl.types.conditions.NotMatchesCondition;
import com.norlabex.pk.tpl.types.expressions.AddTimeExpressionStatement;
import com.norlabex.pk.tpl.types.expressions.AdditionExpressionStatement;
import com.norlabex.pk.tpl.types.expressions.AsDaysExpressionStatement;
import com.norlabex.pk.tpl.types.expressions.AsMonthsExpressionStatement;
import com.norlabex.pk.tpl.types.expressions.AsTimeExpressionStatement;
import com.norlabex.pk.tpl.types.expressions.AsYearsExpressionStatement;
import com.norlabex.pk.tpl.types.expressions.AssignExpressionStatement;
import com.norlabex.pk.tpl.types.expressions.DivideExpressionStatement;
import com.norlabex.pk.tpl.types.expressions.DualValueExpressionStatement;
import com.norlabex.pk.tpl.types.expressions.ExpressionValue;
import com.norlabex.pk.tpl.types.expressions.GtStringExpand;
import com.norlabex.pk.tpl.types.expressions.GtStringFindFirst;
import com.norlabex.pk.tpl.types.expressions.GtStringFindLast;
import com.norlabex.pk.tpl.types.expressions.GtStringFromDate;
import com.norlabex.pk.tpl.types.expressions.GtStringInitCap;
import com.norlabex.pk.tpl.types.expressions.GtStringReplace;
import com.norlabex.pk.tpl.types.expressions.GtStringSoundex;
import com.norlabex.pk.tpl.types.expressions.GtStringToLower;
import com.norlabex.pk.tpl.types.expressions.GtStringToUpper;
import com.norlabex.pk.tpl.types.expressions.LengthExpressionStatement;
import com.norlabex.pk.tpl.types.expressions.ModulusExpressionStatement;
import com.norlabex.pk.tpl.types.expressions.MultiplyExpressionStatement;
import com.norlabex.pk.tpl.types.expressions.NewRecordExpressionStatement;
import com.norlabex.pk.tpl.types.expressions.NextSeqExpressionStatement;
import com.norlabex.pk.tpl.types.expressions.PadExpressionStatement;
import com.norlabex.pk.tpl.types.expressions.PowerExpressionStatement;
import com.norlabex.pk.tpl.types.expressions.SquareRootExpressionStatement;
import com.norlabex.pk.tpl.types.expressions.StripExpressionStatement;
import com.norlabex.pk.tpl.types.expressions.StripTrailExpressionStatement;
import com.norlabex.pk.tpl.types.expressions.SubstrExpressionStatement;
import com.norlabex.pk.tpl.types.expressions.SubtractExpressionStatement;
import com.norlabex.pk.tpl.types.expressions.SubtractTimeExpressionStatement;

/**
 * Instances of this class are used by the parser to construct in-memory representations of
 * the parsed tpl file.
 */
public class ParserConstructor implements IParserConstructor
{	
	/**
	 * Shared by every value and fetch built here; its dictionary is read during parsing by
	 * addFieldToFetch, not later at run time.
	 */
	private final ITplContext m_context;
	/**
	 * Supplies the scope used by TplNameMangler and DictionaryName.parse, so all list and field
	 * names built by one instance are resolved in the same scope.
	 */
	private final IDictionaryNameContext m_nameContext;

	/**
	 * Creates a new ParserConstructor
	 */
	public ParserConstructor( ITplContext context, IDictionaryNameContext nameContext)
	{
		// Neither argument is checked for null; a null name context only fails later, when a list
		// name is mangled or a dictionary name is parsed and getScopeName or the parse touches it.
		m_context = context;
		m_nameContext = nameContext;
	}

	/**
	* @see com.norlabex.common.tpl.parser.interfaces.IParserConstructor#newProcedure()
	*/
	public IProcedure newProcedure()
	{
		// A fresh, empty Procedure per call; nothing from either context is attached to it here.
		return new Procedure();
	}

	/**
	* @see com.norlabex.common.tpl.parser.interfaces.IParserConstructor#newCallStatement(java.lang.String)
	*/
	public ICallStatement newCallStatement( String functionName)
	throws ParseException
	{
		// Construction goes through the static factory rather than a constructor, and any
		// ParseException it raises reaches the parser unchanged.
		return CallStatement.create( functionName);
	}

	/**
	* @see com.norlabex.common.tpl.parser.interfaces.IParserConstructor#newIfStatement(com.norlabex.common.tpl.parser.interfaces.IParsedCondition)
	*/
	public IIfStatement newIfStatement(IParsedCondition c)
	{
		// The parsed condition is cast to ICondition, so it must implement ICondition, as the
		// condition objects built by the factory methods below are expected to.
		return IfStatement.create( (ICondition)c);
	}

	/**
	* @see com.norlabex.common.tpl.parser.interfaces.IParserConstructor#newRemoveStatement(com.norlabex.common.tpl.parser.interfaces.IParsedCondition)
	*/
	public IStatement newRemoveStatement( IParsedCondition cond)
	{
		// The condition is wrapped in a SimpleWhereCondition without a cast, the same wrapper
		// newSimpleWhereCondition returns, so a remove statement filters rows the way a simple
		// where clause does.
		return new RemoveStatement( new SimpleWhereCondition( cond));
	}

	/**
	* @see com.norlabex.common.tpl.parser.interfaces.IParserConstructor#newRunStatement(java.lang.String)
	*/
	public IRunStatement newRunStatement( String methodName)
	{
		// The method name is stored exactly as given; no lookup or check against the context
		// happens at construction.
		return new RunStatement( methodName);
	}

	/**
	* @see com.norlabex.common.tpl.parser.interfaces.IParserConstructor#newWhileStatement(com.norlabex.common.tpl.parser.interfaces.IParsedCondition)
	*/
	public IWhileStatement newWhileStatement(IParsedCondition condition)
	{
		// Same cast rule as newIfStatement: the condition must be an ICondition.
		return WhileStatement.create( (ICondition) condition);
	}

	/**
	* @see com.norlabex.common.tpl.parser.interfaces.IParserConstructor#newGtStringInitCap(com.norlabex.common.tpl.parser.interfaces.IDictionaryName, com.norlabex.common.tpl.parser.interfaces.IParsedValue)
	*/
	public IExpressionStatement newGtStringInitCap(IDictionaryName result, IParsedValue operand1)
	{
		// All string functions follow one pattern: the result name is cast to DictionaryName (the
		// target written to) and each operand to IValue (a literal, dictionary value, expression
		// value or the shared null).
		return new GtStringInitCap( (DictionaryName)result, (IValue)operand1);
	}

	/**
	* @see com.norlabex.common.tpl.parser.interfaces.IParserConstructor#newGtStringToLower(com.norlabex.common.tpl.parser.interfaces.IDictionaryName, com.norlabex.common.tpl.parser.interfaces.IParsedValue)
	*/
	public IExpressionStatement newGtStringToLower(IDictionaryName result, IParsedValue operand1)
	{
		return new GtStringToLower( (DictionaryName)result, (IValue)operand1);
	}

	/**
	* @see com.norlabex.common.tpl.parser.interfaces.IParserConstructor#newGtStringToUpper(com.norlabex.common.tpl.parser.interfaces.IDictionaryName, com.norlabex.common.tpl.parser.interfaces.IParsedValue)
	*/
	public IExpressionStatement newGtStringToUpper(IDictionaryName result, IParsedValue operand1)
	{
		return new GtStringToUpper( (DictionaryName)result, (IValue)operand1);
	}

	/**
	* @see com.norlabex.common.tpl.parser.interfaces.IParserConstructor#newGtStringFindFirst(com.norlabex.common.tpl.parser.interfaces.IDictionaryName, com.norlabex.common.tpl.parser.interfaces.IParsedValue, com.norlabex.common.tpl.parser.interfaces.IParsedValue)
	*/
	public IExpressionStatement newGtStringFindFirst(IDictionaryName result, IParsedValue operand1, IParsedValue operand2)
	{
		// Takes two operands, in the order the parser supplies them; swapping operand1 and
		// operand2 here would reverse their roles in the built statement.
		return new GtStringFindFirst( (DictionaryName)result, (IValue) operand1, (IValue) operand2);
	}

	/**
	* @see com.norlabex.common.tpl.parser.interfaces.IParserConstructor#newGtStringSoundex(com.norlabex.common.tpl.parser.interfaces.IDictionaryName, com.norlabex.common.tpl.parser.interfaces.IParsedValue)
	*/
	public IExpressionStatement newGtStringSoundex(IDictionaryName result, IParsedValue operand1)
	{
		return new GtStringSoundex( (DictionaryName)result, (IValue)operand1);
	}

	/**
	* @see com.norlabex.common.tpl.parser.interfaces.IParserConstructor#newGtStringExpand(com.norlabex.common.tpl.parser.interfaces.IDictionaryName, com.norlabex.common.tpl.parser.interfaces.IParsedValue)
	*/
	public IExpressionStatement newGtStringExpand(IDictionaryName result, IParsedValue operand1)
	{
		// Only builds the statement; the context's expand method is not called here.
		return new GtStringExpand( (DictionaryName)result, (IValue)operand1);
	}

	/**
	* @see com.norlabex.common.tpl.parser.interfaces.IParserConstructor#newGtStringReplace(com.norlabex.common.tpl.parser.interfaces.IDictionaryName, com.norlabex.common.tpl.parser.interfaces.IParsedValue, com.norlabex.common.tpl.parser.interfaces.IParsedValue)
	*/
	public IExpressionStatement newGtStringReplace(IDictionaryName result, IParsedValue operand1, IParsedValue operand2)
	{
		return new GtStringReplace( (DictionaryName)result, (IValue) operand1, (IValue) operand2);
	}

	/**
	* @see com.norlabex.common.tpl.parser.interfaces.IParserConstructor#newGtStringFindLast(com.norlabex.common.tpl.parser.interfaces.IDictionaryName, com.norlabex.common.tpl.parser.interfaces.IParsedValue, com.norlabex.common.tpl.parser.interfaces.IParsedValue)
	*/
	public IExpressionStatement newGtStringFindLast(
		IDictionaryName result,
		IParsedValue operand1,
		IParsedValue operand2)
	{
		// Same two-operand form as newGtStringFindFirst, with the operands kept in parser order.
		return new GtStringFindLast( (DictionaryName)result, (IValue) operand1, (IValue) operand2);
	}

	/**
	* @see com.norlabex.common.tpl.parser.interfaces.IParserConstructor#newGtStringFromDate(com.norlabex.common.tpl.parser.interfaces.IDictionaryName, com.norlabex.common.tpl.parser.interfaces.IParsedValue, com.norlabex.common.tpl.parser.interfaces.IParsedValue)
	*/
	public IExpressionStatement newGtStringFromDate(
		IDictionaryName result,
		IParsedValue operand1,
		IParsedValue operand2)
	{
		// Two operands are passed in parser order to GtStringFromDate; no date handling happens at
		// construction.
		return new GtStringFromDate( (DictionaryName)result, (IValue) operand1, (IValue) operand2);
	}

	/**
	* @see com.norlabex.common.tpl.parser.interfaces.IParserConstructor#newAdditionExpressionStatement(com.norlabex.common.tpl.parser.interfaces.IDictionaryName, com.norlabex.common.tpl.parser.interfaces.IParsedValue)
	*/
	public IDualValueExpressionStatement newAdditionExpressionStatement( IDictionaryName result, IParsedValue operand1)
	{
		// Arithmetic and other dual-value statements get only the result name and the first
		// operand here; the return type is IDualValueExpressionStatement, which is the type
		// newExpressionValue takes when an operation is used as a value.
		return new AdditionExpressionStatement( (DictionaryName)result, (IValue) operand1);
	}

	/**
	* @see com.norlabex.common.tpl.parser.interfaces.IParserConstructor#newDivideExpressionStatement(com.norlabex.common.tpl.parser.interfaces.IDictionaryName, com.norlabex.common.tpl.parser.interfaces.IParsedValue)
	*/
	public IDualValueExpressionStatement newDivideExpressionStatement( IDictionaryName result, IParsedValue operand1)
	{
		// Built like addition, from the result name and one operand; nothing about the operand
		// values is checked at parse time.
		return new DivideExpressionStatement( (DictionaryName) result, (IValue) operand1);
	}

	/**
	* @see com.norlabex.common.tpl.parser.interfaces.IParserConstructor#newMultiplyExpressionStatement(com.norlabex.common.tpl.parser.interfaces.IDictionaryName, com.norlabex.common.tpl.parser.interfaces.IParsedValue)
	*/
	public IDualValueExpressionStatement newMultiplyExpressionStatement(IDictionaryName result, IParsedValue operand1)
	{
		return new MultiplyExpressionStatement( (DictionaryName)result, (IValue) operand1);
	}

	/**
	* @see com.norlabex.common.tpl.parser.interfaces.IParserConstructor#newSubtractExpressionStatement(com.norlabex.common.tpl.parser.interfaces.IDictionaryName, com.norlabex.common.tpl.parser.interfaces.IParsedValue)
	*/
	public IDualValueExpressionStatement newSubtractExpressionStatement(IDictionaryName result, IParsedValue operand1)
	{
		return new SubtractExpressionStatement( (DictionaryName)result, (IValue) operand1);
	}

	/**
	* @see com.norlabex.common.tpl.parser.interfaces.IParserConstructor#newPowerExpressionStatement(com.norlabex.common.tpl.parser.interfaces.IDictionaryName, com.norlabex.common.tpl.parser.interfaces.IParsedValue)
	*/
	public IDualValueExpressionStatement newPowerExpressionStatement(IDictionaryName result, IParsedValue operand1)
	{
		return new PowerExpressionStatement( (DictionaryName)result, (IValue)operand1);
	}

	/**
	* @see com.norlabex.common.tpl.parser.interfaces.IParserConstructor#newSubstrExpressionStatement(com.norlabex.common.tpl.parser.interfaces.IDictionaryName, com.norlabex.common.tpl.parser.interfaces.IParsedValue)
	*/
	public IDualValueExpressionStatement newSubstrExpressionStatement(IDictionaryName result,IParsedValue operand1)
	{
		// Built the same way as the arithmetic statements, with one operand passed at
		// construction.
		return new SubstrExpressionStatement( (DictionaryName) result, (IValue) operand1);
	}

	/**
	* @see com.norlabex.common.tpl.parser.interfaces.IParserConstructor#newModulusExpressionStatement(com.norlabex.common.tpl.parser.interfaces.IDictionaryName, com.norlabex.common.tpl.parser.interfaces.IParsedValue)
	*/
	public IDualValueExpressionStatement newModulusExpressionStatement(IDictionaryName result, IParsedValue operand1)
	{
		return new ModulusExpressionStatement( (DictionaryName)result, (IValue) operand1);
	}

	/**
	* @see com.norlabex.common.tpl.parser.interfaces.IParserConstructor#newPadExpressionStatement(com.norlabex.common.tpl.parser.interfaces.IDictionaryName, com.norlabex.common.tpl.parser.interfaces.IParsedValue)
	*/
	public IDualValueExpressionStatement newPadExpressionStatement(IDictionaryName result, IParsedValue operand1)
	{
		// Built like the other dual-value statements, returned as IDualValueExpressionStatement.
		return new PadExpressionStatement( (DictionaryName) result, (IValue) operand1);
	}

	/**
	* @see com.norlabex.common.tpl.parser.interfaces.IParserConstructor#newStripExpressionStatement(com.norlabex.common.tpl.parser.interfaces.IDictionaryName, com.norlabex.common.tpl.parser.interfaces.IParsedValue)
	*/
	public IDualValueExpressionStatement newStripExpressionStatement(IDictionaryName result, IParsedValue operand1)
	{
		return new StripExpressionStatement( (DictionaryName) result, (IValue) operand1);
	}

	/**
	* @see com.norlabex.common.tpl.parser.interfaces.IParserConstructor#newAddTimeExpressionStatement(com.norlabex.common.tpl.parser.interfaces.IDictionaryName, com.norlabex.common.tpl.parser.interfaces.IParsedValue, com.norlabex.common.tpl.parser.interfaces.IParsedValue, int, java.lang.String)
	*/
	public IExpressionStatement newAddTimeExpressionStatement(
		IDictionaryName name,
		IParsedValue value1,
		IParsedValue value2,
		int field,
		String operationName)
	{
		// The int field and operationName are forwarded unchanged and unchecked, so their meaning
		// is up to AddTimeExpressionStatement.
		return new AddTimeExpressionStatement( 
				(DictionaryName) name, 
				(IValue) value1,
				(IValue) value2,
				field,
				operationName);
	}


	/**
	* @see com.norlabex.common.tpl.parser.interfaces.IParserConstructor#newSubtractTimeExpressionStatement(com.norlabex.common.tpl.parser.interfaces.IDictionaryName, com.norlabex.common.tpl.parser.interfaces.IParsedValue, com.norlabex.common.tpl.parser.interfaces.IParsedValue, int, java.lang.String)
	*/
	public IExpressionStatement newSubtractTimeExpressionStatement(
		IDictionaryName name,
		IParsedValue value1,
		IParsedValue value2,
		int field,
		String operationName)
	{
		// Mirrors newAddTimeExpressionStatement with the same argument order, including the
		// unchecked int field and operation name.
		return new SubtractTimeExpressionStatement(
				(DictionaryName) name,
				(IValue) value1,
				(IValue) value2,
				field,
				operationName);
	}

	/**
	* @see com.norlabex.common.tpl.parser.interfaces.IParserConstructor#newAssignExpressionStatement(com.norlabex.common.tpl.parser.interfaces.IDictionaryName, com.norlabex.common.tpl.parser.interfaces.IParsedValue)
	*/
	public IExpressionStatement newAssignExpressionStatement(IDictionaryName name, IParsedValue value)
	{
		// Casts the target to DictionaryName and the value to IValue; it does no type conversion
		// at construction.
		return new AssignExpressionStatement( (DictionaryName) name, (IValue) value);
	}

	/**
	* @see com.norlabex.common.tpl.parser.interfaces.IParserConstructor#newAsTimeExpressionStatement(com.norlabex.common.tpl.parser.interfaces.IDictionaryName, com.norlabex.common.tpl.parser.interfaces.IParsedValue)
	*/
	public IExpressionStatement newAsTimeExpressionStatement(IDictionaryName name, IParsedValue value)
	{
		// The As... conversions share the single-operand form: a target name and one value.
		return new AsTimeExpressionStatement( (DictionaryName) name, (IValue) value);
	}

	/**
	* @see com.norlabex.common.tpl.parser.interfaces.IParserConstructor#newAsYearsExpressionStatement(com.norlabex.common.tpl.parser.interfaces.IDictionaryName, com.norlabex.common.tpl.parser.interfaces.IParsedValue)
	*/
	public IExpressionStatement newAsYearsExpressionStatement(IDictionaryName name, IParsedValue value)
	{
		return new AsYearsExpressionStatement( (DictionaryName) name, (IValue) value);
	}

	/**
	* @see com.norlabex.common.tpl.parser.interfaces.IParserConstructor#newAsMonthsExpressionStatement(com.norlabex.common.tpl.parser.interfaces.IDictionaryName, com.norlabex.common.tpl.parser.interfaces.IParsedValue)
	*/
	public IExpressionStatement newAsMonthsExpressionStatement(IDictionaryName name, IParsedValue value)
	{
		return new AsMonthsExpressionStatement( (DictionaryName) name,(IValue) value);
	}

	/**
	* @see com.norlabex.common.tpl.parser.interfaces.IParserConstructor#newAsDaysExpressionStatement(com.norlabex.common.tpl.parser.interfaces.IDictionaryName, com.norlabex.common.tpl.parser.interfaces.IParsedValue)
	*/
	public IExpressionStatement newAsDaysExpressionStatement(IDictionaryName name, IParsedValue value)
	{
		return new AsDaysExpressionStatement( (DictionaryName) name, (IValue) value);
	}

	/**
	* @see com.norlabex.common.tpl.parser.interfaces.IParserConstructor#newLengthExpressionStatement(com.norlabex.common.tpl.parser.interfaces.IDictionaryName, com.norlabex.common.tpl.parser.interfaces.IParsedValue)
	*/
	public IExpressionStatement newLengthExpressionStatement(IDictionaryName name, IParsedValue value)
	{
		// Single-operand form like the conversions above: a target name and one value.
		return new LengthExpressionStatement( (DictionaryName)name, (IValue) value);
	}

	/**
	* @see com.norlabex.common.tpl.parser.interfaces.IParserConstructor#newSquareRootExpressionStatement(com.norlabex.common.tpl.parser.interfaces.IDictionaryName, com.norlabex.common.tpl.parser.interfaces.IParsedValue)
	*/
	public IExpressionStatement newSquareRootExpressionStatement(IDictionaryName name, IParsedValue value)
	{
		return new SquareRootExpressionStatement( (DictionaryName) name, (IValue) value);
	}

	/**
	* @see com.norlabex.common.tpl.parser.interfaces.IParserConstructor#newNextSeqExpressionStatement(com.norlabex.common.tpl.parser.interfaces.IDictionaryName, com.norlabex.common.tpl.parser.interfaces.IParsedValue)
	*/
	public IExpressionStatement newNextSeqExpressionStatement(IDictionaryName name, IParsedValue value)
	{
		// Only wraps the value; nothing sequence-related is done at parse time.
		return new NextSeqExpressionStatement( (DictionaryName) name, (IValue) value);
	}

	/**
	* @see com.norlabex.common.tpl.parser.interfaces.IParserConstructor#newStripTrailExpressionStatement(com.norlabex.common.tpl.parser.interfaces.IDictionaryName, com.norlabex.common.tpl.parser.interfaces.IParsedValue)
	*/
	public IExpressionStatement newStripTrailExpressionStatement(IDictionaryName name, IParsedValue value)
	{
		return new StripTrailExpressionStatement( (DictionaryName) name, (IValue) value);
	}

	/**
	* @see com.norlabex.common.tpl.parser.interfaces.IParserConstructor#newNewRecordExpressionStatement(com.norlabex.common.tpl.parser.interfaces.IDictionaryName, java.lang.String)
	*/
	public IExpressionStatement newNewRecordExpressionStatement(
		IDictionaryName resultName,
		String recordName)
	{
		// The record name is kept as a plain string and is not resolved against the dictionary
		// here, while the result name is cast to DictionaryName.
		return new NewRecordExpressionStatement( (DictionaryName) resultName, recordName);
	}

	/**
	* @see com.norlabex.common.tpl.parser.interfaces.IParserConstructor#newFetchStatement()
	*/
	public IFetchStatement newFetchStatement()
	{
		// Starts empty; if the result implements IHasFieldList, fields can be added to it
		// afterwards through addFieldToFetch.
		return new FetchStatement();
	}

	/**
	* @see com.norlabex.common.tpl.parser.interfaces.IParserConstructor#newComplexAndCondition(com.norlabex.common.tpl.parser.interfaces.IParsedCondition, com.norlabex.common.tpl.parser.interfaces.IParsedCondition)
	*/
	public IParsedCondition newComplexAndCondition(IParsedCondition c, IParsedCondition rhs)
	{
		// Both sides are cast to ICondition, so either may itself be a compound condition, which
		// lets nested and/or expressions form a tree.
		return new ComplexAndCondition( (ICondition) c, (ICondition) rhs);
	}

	/**
	* @see com.norlabex.common.tpl.parser.interfaces.IParserConstructor#newComplexOrCondition(com.norlabex.common.tpl.parser.interfaces.IParsedCondition, com.norlabex.common.tpl.parser.interfaces.IParsedCondition)
	*/
	public IParsedCondition newComplexOrCondition(IParsedCondition c, IParsedCondition rhs)
	{
		// Same shape as the and-condition, with both sides cast to ICondition.
		return new ComplexOrCondition( (ICondition) c, (ICondition) rhs);
	}

	/**
	* @see com.norlabex.common.tpl.parser.interfaces.IParserConstructor#newEqualityCondition(com.norlabex.common.tpl.parser.interfaces.IDictionaryName, com.norlabex.common.tpl.parser.interfaces.IParsedValue)
	*/
	public IParsedCondition newEqualityCondition(IDictionaryName lhs, IParsedValue rhs)
	{
		// Every comparison takes a dictionary name on the left and a value on the right, so the
		// left side is a field reference and not an arbitrary value.
		return new EqualityCondition( (DictionaryName) lhs, (IValue) rhs);
	}

	/**
	* @see com.norlabex.common.tpl.parser.interfaces.IParserConstructor#newInequalityCondition(com.norlabex.common.tpl.parser.interfaces.IDictionaryName, com.norlabex.common.tpl.parser.interfaces.IParsedValue)
	*/
	public IParsedCondition newInequalityCondition(IDictionaryName lhs, IParsedValue rhs)
	{
		// Same cast pattern as equality: DictionaryName on the left, IValue on the right.
		return new InequalityCondition( (DictionaryName) lhs, (IValue) rhs);
	}

	/**
	* @see com.norlabex.common.tpl.parser.interfaces.IParserConstructor#newGreaterThanCondition(com.norlabex.common.tpl.parser.interfaces.IDictionaryName, com.norlabex.common.tpl.parser.interfaces.IParsedValue)
	*/
	public IParsedCondition newGreaterThanCondition(IDictionaryName lhs, IParsedValue rhs)
	{
		// The left operand is the DictionaryName, so operand order fixes which side is compared as
		// greater.
		return new GreaterThanCondition( (DictionaryName) lhs, (IValue) rhs);
	}

	/**
	* @see com.norlabex.common.tpl.parser.interfaces.IParserConstructor#newGreaterOrEqualCondition(com.norlabex.common.tpl.parser.interfaces.IDictionaryName, com.norlabex.common.tpl.parser.interfaces.IParsedValue)
	*/
	public IParsedCondition newGreaterOrEqualCondition(IDictionaryName lhs, IParsedValue rhs)
	{
		return new GreaterOrEqualCondition( (DictionaryName) lhs, (IValue) rhs);
	}

	/**
	* @see com.norlabex.common.tpl.parser.interfaces.IParserConstructor#newLessThanCondition(com.norlabex.common.tpl.parser.interfaces.IDictionaryName, com.norlabex.common.tpl.parser.interfaces.IParsedValue)
	*/
	public IParsedCondition newLessThanCondition(IDictionaryName lhs, IParsedValue rhs)
	{
		// Mirrors newGreaterThanCondition with the same left and right roles.
		return new LessThanCondition( (DictionaryName) lhs, (IValue) rhs);
	}

	/**
	* @see com.norlabex.common.tpl.parser.interfaces.IParserConstructor#newLessOrEqualCondition(com.norlabex.common.tpl.parser.interfaces.IDictionaryName, com.norlabex.common.tpl.parser.interfaces.IParsedValue)
	*/
	public IParsedCondition newLessOrEqualCondition(IDictionaryName lhs, IParsedValue rhs)
	{
		return new LessOrEqualCondition( (DictionaryName) lhs, (IValue) rhs);
	}

	/**
	* @see com.norlabex.common.tpl.parser.interfaces.IParserConstructor#newMatchesCondition(com.norlabex.common.tpl.parser.interfaces.IDictionaryName, com.norlabex.common.tpl.parser.interfaces.IParsedValue)
	*/
	public IParsedCondition newMatchesCondition(IDictionaryName lhs, IParsedValue rhs)
	{
		// Matches and not-matches use the same DictionaryName and IValue pair as the other
		// comparisons.
		return new MatchesCondition( (DictionaryName) lhs, (IValue) rhs);
	}

	/**
	* @see com.norlabex.common.tpl.parser.interfaces.IParserConstructor#newNotMatchesCondition(com.norlabex.common.tpl.parser.interfaces.IDictionaryName, com.norlabex.common.tpl.parser.interfaces.IParsedValue)
	*/
	public IParsedCondition newNotMatchesCondition(IDictionaryName lhs, IParsedValue rhs)
	{
		return new NotMatchesCondition( (DictionaryName) lhs, (IValue) rhs);
	}

	/**
	* @see com.norlabex.common.tpl.parser.interfaces.IParserConstructor#newFetchCutStatement(java.lang.String)
	*/
	public IFetchCutStatement newFetchCutStatement(String fetchName)
	{
		// Each cut statement gets its own new TplFetchFactory instance.
		FetchCutStatement fetchCutStatement = new FetchCutStatement( new TplFetchFactory());

		// Two names are kept: the raw name as written and the scoped one used for the fetch, e.g.
		// scope "main" and name "orders" give fetch name "main_orders", "a.b" gives "main_A_B" and
		// ".b.c" gives "main_MAIN_B_C".
		fetchCutStatement.setName( fetchName);
		// Mangling here and in mangleCreateListName uses the same name context, so a list referred
		// to by the same name in the same scope gets the same mangled fetch name.
		fetchCutStatement.setFetchName(
			TplNameMangler.mangleCreateListName( fetchName, m_nameContext));

		return fetchCutStatement;
	}

	/**
	* @see com.norlabex.common.tpl.parser.interfaces.IParserConstructor#newSortArgList()
	*/
	public ISortArgList newSortArgList()
	{
		// The sort list starts empty; nothing in this class fills it in.
		return new TplSortArgList();
	}

	/**
	* @see com.norlabex.common.tpl.parser.interfaces.IParserConstructor#newSortListStatement()
	*/
	public ISortListStatement newSortListStatement()
	{
		// Built with no arguments; no list name or sort arguments are attached here.
		return new SortListStatement();
	}

	/**
	* @see com.norlabex.common.tpl.parser.interfaces.IParserConstructor#newNextInList()
	*/
	public IListOperationStatement newNextInList()
	{
		// The list-navigation statements are all built without arguments.
		return new NextInList();
	}

	/**
	* @see com.norlabex.common.tpl.parser.interfaces.IParserConstructor#newPreviousInList()
	*/
	public IListOperationStatement newPreviousInList()
	{
		return new PreviousInList();
	}

	/**
	* @see com.norlabex.common.tpl.parser.interfaces.IParserConstructor#newLastInList()
	*/
	public IListOperationStatement newLastInList()
	{
		return new LastInList();
	}

	/**
	* @see com.norlabex.common.tpl.parser.interfaces.IParserConstructor#newFirstInList()
	*/
	public IListOperationStatement newFirstInList()
	{
		return new FirstInList();
	}

	/**
	* @see com.norlabex.common.tpl.parser.interfaces.IParserConstructor#newCopyList()
	*/
	public ICopyList newCopyList()
	{
		// Built without arguments; neither a source nor a target list is attached here.
		return new CopyList();
	}

	/**
	* @see com.norlabex.common.tpl.parser.interfaces.IParserConstructor#newSqlWhereCondition(com.norlabex.common.tpl.parser.interfaces.IParsedValue)
	*/
	public IParsedWhereCondition newSqlWhereCondition(IParsedValue sqlCond)
	{
		// The SQL text is cast to IValue, unlike newSimpleWhereCondition, which passes its parsed
		// condition through uncast.
		return new SqlWhereCondition( (IValue) sqlCond);
	}

	/**
	* @see com.norlabex.common.tpl.parser.interfaces.IParserConstructor#newSimpleWhereCondition(com.norlabex.common.tpl.parser.interfaces.IParsedCondition)
	*/
	public IParsedWhereCondition newSimpleWhereCondition(IParsedCondition cond)
	{
		// The condition goes to SimpleWhereCondition uncast, the same construction
		// newRemoveStatement uses.
		return new SimpleWhereCondition( cond);
	}

	/**
	* @see com.norlabex.common.tpl.parser.interfaces.IParserConstructor#newCreateListInMemory(java.lang.String)
	*/
	public ICallStatement newCreateListInMemory(String listName)
	{
		// The list name is passed as given and is not run through TplNameMangler, unlike the fetch
		// name in newFetchCutStatement.
		return new CreateListInMemory( listName);
	}

	/**
	* @see com.norlabex.common.tpl.parser.interfaces.IParserConstructor#newLiteralValue(java.lang.String)
	*/
	public IParsedValue newLiteralValue(String value)
	throws ParseException
	{
		// Declares ParseException, so a literal the LiteralValue constructor rejects stops the
		// parse at this point.
		return new LiteralValue( value);
	}

	/**
	* @see com.norlabex.common.tpl.parser.interfaces.IParserConstructor#newUpdate()
	*/
	public IUpdateStatement newUpdate()
	{
		return new Update();
	}

	/**
	* @see com.norlabex.common.tpl.parser.interfaces.IParserConstructor#newExpressionValue(com.norlabex.common.tpl.parser.interfaces.IDualValueExpressionStatement)
	*/
	public IParsedValue newExpressionValue(IDualValueExpressionStatement operation)
	{
		// The operation is cast to the concrete DualValueExpressionStatement, so passing anything
		// else fails with ClassCastException.
		return new ExpressionValue( (DualValueExpressionStatement) operation);
	}

	/**
	* @see com.norlabex.common.tpl.parser.interfaces.IParserConstructor#getTheNull()
	*/
	public IParsedValue getTheNull()
	{
		// Returns the shared static NullValue.theNull, so every null in the parsed tree is the
		// same object and no new instance is created per use.
		return NullValue.theNull;
	}

	/**
	* @see com.norlabex.common.tpl.parser.interfaces.IParserConstructor#newValueFromDictionary(java.lang.String)
	*/
	public IParsedValue newValueFromDictionary(String dottedFieldName)
	{
		// Gets both the tpl context and the name context, so the dotted field name is resolved in
		// this constructor's scope.
		return ValueFromDictionary.create( m_context, dottedFieldName, m_nameContext);
	}

	/**
	 * The fetch is cast to IHasFieldList and the field is added against the context's current
	 * dictionary, so a null or missing dictionary at parse time breaks this call.
	 */
	public void addFieldToFetch(IParsedHasFieldList fetch, String fieldName)
	{
		((IHasFieldList)fetch).addField( m_context.getDictionary(),fieldName);
	}
	
	/**
	 * Gives the parser the same scoped name that newFetchCutStatement stores as its fetch name,
	 * e.g. "orders" in scope "main" becomes "main_orders".
	 */
	public String mangleCreateListName( String listName)
	{
		return TplNameMangler.mangleCreateListName( listName, m_nameContext);
	}
	
	/**
	 * Parses in this constructor's name context, so the same text can resolve differently under
	 * another scope.
	 */
	public IDictionaryName parseDictionaryName( String nameString) {
		return DictionaryName.parse( nameString, m_nameContext);
	}
}

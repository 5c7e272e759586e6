/*
 * Builds TPL CALL statements from a function name by looking the name up in a static registry of
 * statement classes. When the class loads, the static block instantiates each listed class once
 * through its no-argument constructor, reads the name that instance stored, and maps that name to
 * the class. `create` upper-cases the requested name, finds the class and returns a fresh
 * instance, to which the parser then appends arguments through `addParam`. Subclasses read those
 * arguments back by index, and the name also feeds `toString` and the execution log line.
 */
package com.norlabex.pk.tpl.types;

import com.norlabex.common.tpl.parser.ParseException;
import com.norlabex.common.tpl.parser.interfaces.ICallStatement;
import com.norlabex.common.tpl.parser.interfaces.IParsedValue;
import com.norlabex.pk.tpl.functions.AddToList;
import com.norlabex.pk.tpl.functions.AlignToCurrent;
import com.norlabex.pk.tpl.functions.AlignToIndex;
import com.norlabex.pk.tpl.functions.ClearForm;
import com.norlabex.pk.tpl.functions.CloseStream;
import com.norlabex.pk.tpl.functions.CopyRecord;
import com.norlabex.pk.tpl.functions.DeselectListItem;
import com.norlabex.pk.tpl.functions.DisableControlStatement;
import com.norlabex.pk.tpl.functions.DisableHistoryNavigation;
import com.norlabex.pk.tpl.functions.EnableControlStatement;
import com.norlabex.pk.tpl.functions.EnableHistoryNavigation;
import com.norlabex.pk.tpl.functions.EndTransaction;
import com.norlabex.pk.tpl.functions.ExecuteSql;
import com.norlabex.pk.tpl.functions.ExitGtxStatement;
import com.norlabex.pk.tpl.functions.ExitNestedStatement;
import com.norlabex.pk.tpl.functions.ExitProcedureStatement;
import com.norlabex.pk.tpl.functions.ExitStageStatement;
import com.norlabex.pk.tpl.functions.ExitToScriptStatement;
import com.norlabex.pk.tpl.functions.ExitTransferStatement;
import com.norlabex.pk.tpl.functions.FirstInList;
import com.norlabex.pk.tpl.functions.FirstInSelectedListStatement;
import com.norlabex.pk.tpl.functions.FormFocus;
import com.norlabex.pk.tpl.functions.FreeFetch;
import com.norlabex.pk.tpl.functions.GoBackNQuestionsStatement;
import com.norlabex.pk.tpl.functions.GotoFirstQuestionStatement;
import com.norlabex.pk.tpl.functions.HideControlStatement;
import com.norlabex.pk.tpl.functions.LastInList;
import com.norlabex.pk.tpl.functions.LastInSelectedListStatement;
import com.norlabex.pk.tpl.functions.LowerWindow;
import com.norlabex.pk.tpl.functions.NextInList;
import com.norlabex.pk.tpl.functions.NextSelectedInListStatement;
import com.norlabex.pk.tpl.functions.NullTable;
import com.norlabex.pk.tpl.functions.OpenStream;
import com.norlabex.pk.tpl.functions.PopdownFormStatement;
import com.norlabex.pk.tpl.functions.PopdownMessage;
import com.norlabex.pk.tpl.functions.Populate;
import com.norlabex.pk.tpl.functions.PopupFormInFrameStatement;
import com.norlabex.pk.tpl.functions.PopupFormStatement;
import com.norlabex.pk.tpl.functions.PopupMessage;
import com.norlabex.pk.tpl.functions.PopupQuestion;
import com.norlabex.pk.tpl.functions.PostEventStatement;
import com.norlabex.pk.tpl.functions.PrevSelectedInListStatement;
import com.norlabex.pk.tpl.functions.PreviousInList;
import com.norlabex.pk.tpl.functions.Put;
import com.norlabex.pk.tpl.functions.RaiseWindow;
import com.norlabex.pk.tpl.functions.ReadStream;
import com.norlabex.pk.tpl.functions.RefreshForm;
import com.norlabex.pk.tpl.functions.RemoveCurrent;
import com.norlabex.pk.tpl.functions.RemoveFromList;
import com.norlabex.pk.tpl.functions.ResetTimerStatement;
import com.norlabex.pk.tpl.functions.RollbackTransaction;
import com.norlabex.pk.tpl.functions.RunNestedStatement;
import com.norlabex.pk.tpl.functions.RunProcedureStatement;
import com.norlabex.pk.tpl.functions.RunScriptStatement;
import com.norlabex.pk.tpl.functions.RunUserDefinedStatement;
import com.norlabex.pk.tpl.functions.RunUserDefinedSynStatement;
import com.norlabex.pk.tpl.functions.SelectListItem;
import com.norlabex.pk.tpl.functions.SetControlStatement;
import com.norlabex.pk.tpl.functions.SetValue;
import com.norlabex.pk.tpl.functions.ShowControlStatement;
import com.norlabex.pk.tpl.functions.SortListStatement;
import com.norlabex.pk.tpl.functions.StartTransaction;
import com.norlabex.pk.tpl.functions.SystemCommand;
import com.norlabex.pk.tpl.functions.ToggleListItem;
import com.norlabex.pk.tpl.functions.Trace;
import com.norlabex.pk.tpl.functions.UnalignList;
import com.norlabex.pk.tpl.functions.UpdateCurrent;
import com.norlabex.pk.tpl.functions.WriteStream;
import com.norlabex.pk.tpl.interfaces.ITplContext;

import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Represents a call expression in TPL.
 */
public abstract class CallStatement extends LoggingStatement implements ICallStatement
{
  /**
   * Matches any single character that is not an ASCII letter, digit or underscore;
   * `convertV6ToV7Identifier` replaces each match.
   */
  private static final Pattern s_pattern = Pattern.compile("[^a-zA-Z0-9_]");
	private String m_functionName;
	/**
	 * Arguments in the order `addParam` received them; `getParamAsString` casts each entry to
	 * `IValue`, so only `IValue` arguments can be read back that way.
	 */
	protected Vector m_params = new Vector();
		
	/**
	 * Constructs a statement to call the function with
	 * name <code>functionName</code>.
	 * @param functionName The name of the function to call.
	 */
	public CallStatement(String functionName)
	{
		// For registered subclasses this stored name becomes the registry key, and `create` looks
		// keys up in upper case, so only upper-case names are reachable.
		m_functionName = functionName;
	}
	
	//set up the functions
	private static Map s_nameToFunctionMap = new Hashtable();
	/**
	 * Static initializers run in textual order, so the map field must stay declared above this
	 * block or `addToMap` would hit a null map. A later class reporting the same name as an
	 * earlier one replaces it in the map.
	 */
	static
	{				
		addToMap(CloseStream.class);
		addToMap(ExecuteSql.class);
		addToMap(FreeFetch.class);
		addToMap(NullTable.class);
		addToMap(OpenStream.class);
		addToMap(PopdownMessage.class);
		addToMap(PopupMessage.class);
		addToMap(PopupQuestion.class);
		addToMap(ReadStream.class);
		addToMap(SetValue.class);
		addToMap(SystemCommand.class);
		addToMap(WriteStream.class);
		addToMap(Trace.class);
		// TPL Library Functions
		addToMap(StartTransaction.class);
		addToMap(EndTransaction.class);
		addToMap(RollbackTransaction.class);
		addToMap(FirstInList.class);
		addToMap(NextInList.class);
		addToMap(PreviousInList.class);
		addToMap(LastInList.class);
		addToMap(UnalignList.class);
		addToMap(AlignToCurrent.class);
		addToMap(RunNestedStatement.class);
		addToMap(ExitNestedStatement.class);
		addToMap(PopupFormStatement.class);
		addToMap(PopdownFormStatement.class);
		addToMap(AddToList.class);
		addToMap(FirstInSelectedListStatement.class);
		addToMap(Put.class);
		addToMap(RunScriptStatement.class);
		addToMap(ExitGtxStatement.class);
		addToMap(ExitProcedureStatement.class);
		addToMap(GoBackNQuestionsStatement.class);
		addToMap(RemoveFromList.class);
		addToMap(DisableHistoryNavigation.class);
		addToMap(AlignToIndex.class);
		addToMap(SortListStatement.class);
		addToMap(EnableHistoryNavigation.class);
		addToMap(ExitToScriptStatement.class);
		addToMap(UpdateCurrent.class);
		addToMap(ResetTimerStatement.class);
		addToMap(SetControlStatement.class);
		addToMap(ShowControlStatement.class);
		addToMap(EnableControlStatement.class);
		addToMap(HideControlStatement.class);
		addToMap(DisableControlStatement.class);
		addToMap(GotoFirstQuestionStatement.class);
		addToMap(RaiseWindow.class);
		addToMap(LowerWindow.class);
		addToMap(RunProcedureStatement.class);
		addToMap(PopupFormInFrameStatement.class);
		addToMap(RefreshForm.class);
		addToMap(ClearForm.class);
		addToMap(FormFocus.class);
		addToMap(CopyRecord.class);
		addToMap(ExitStageStatement.class);
		addToMap(SelectListItem.class);
		addToMap(ToggleListItem.class);
		addToMap(DeselectListItem.class);
		addToMap(PostEventStatement.class);
		addToMap(ExitTransferStatement.class);
		addToMap(RemoveCurrent.class);
		addToMap(NextSelectedInListStatement.class);
		addToMap(PrevSelectedInListStatement.class);
		addToMap(LastInSelectedListStatement.class);
		addToMap(RunUserDefinedStatement.class);
		addToMap(RunUserDefinedSynStatement.class);
		addToMap(Populate.class);
	}
	
	/**
	 * Adds a function to the name to function map. The function
	 * will be registered under the result of asking it to return its name.
	 * @param functionClass The function to be added.
	 */
	private static void addToMap(Class functionClass)
	{
		// an instance of the function is created to find out the function's name.
		CallStatement statement = createStatementFromClass(functionClass);
		// A class that cannot be instantiated is left out without error, and `create` later
		// rejects its name with a ParseException.
		if (statement != null)
			s_nameToFunctionMap.put(statement.m_functionName,functionClass);
	}
	
	private static CallStatement createStatementFromClass(Class functionClass)
	{
		CallStatement statement = null;
		try
		{
			// Needs an accessible no-argument constructor; the two checked failures below are
			// printed and yield null, while a class that is not a `CallStatement` fails the cast
			// with ClassCastException.
			statement = (CallStatement)functionClass.newInstance();
		}
		catch (InstantiationException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e )
		{
			e.printStackTrace();
		}
		return statement;
	}
	
	/**
	 * Creates a TPL call statement to the function named <code>functionName</code>
	 * @param functionName The name of the function to call.
	 * @throws ParseException If <code>functionName</code> is not a
	 * valid called function.
	 */
	public static CallStatement create( String functionName ) throws ParseException
	{
		// Makes lookup case-insensitive for the caller, e.g. "open_x" and "Open_X" both search for
		// "OPEN_X"; a null name throws NullPointerException here.
		String upperFunctionName = functionName.toUpperCase();
		
		Class functionClass = (Class)s_nameToFunctionMap.get(upperFunctionName);
		if (functionClass == null)
			throw new ParseException("Function '" + upperFunctionName + "' is not a valid TPL Library Function");
		// Each call makes a new instance, so argument lists are never shared between two calls to
		// the same function; the result is null if instantiation fails at this point.
		return createStatementFromClass(functionClass);
	}
	
	/**
	 * Adds a parameter to the call statement.
	 * @param parameter The parameter to be added.
	 */
	public void addParam( IParsedValue parameter )
	{
		// No type check here; the position of each argument is the index later passed to
		// `getParamAsString`.
		m_params.add( parameter );
	}
    
	public String toString()
	{
		StringBuffer buffer = new StringBuffer(80);
		
		// A function F with arguments renders as "CALL F(" plus the text that `addParamsToBuffer`
		// writes, then ")".
		buffer.append("CALL ");
		buffer.append(m_functionName);
		buffer.append("(");
		addParamsToBuffer(buffer, m_params);
		buffer.append(")");

		return buffer.toString();
	}

	   /**
     * @return the string associated with the parameterIndex 
     *         in the parameter list.
     * @param context
     * @param parameterIndex
     * @throws TplException
     */
    protected String getParamAsString(ITplContext context, int parameterIndex) throws TplException
    {
      // An index past the last argument throws ArrayIndexOutOfBoundsException from the Vector, and
      // a non-`IValue` entry throws ClassCastException.
      IValue value = (IValue) m_params.get(parameterIndex);
    	com.norlabex.pk.tpl.dictionary.DictionaryValue dictionaryValue 
    			= value.getDictionaryValue(context);
    	    	
      // The value is first resolved against the context and then formatted for use as a function
      // argument; for a `LiteralValue` this step expands embedded dictionary references in the
      // text.
      return dictionaryValue.asFunctionParamString(context);
    }
	
	/**
	 * Retrieves the name of the function to be called.
	 * @return The function name.
	 */
	protected String getFunctionName()
	{
		return m_functionName;
	}
  
  /* (non-Javadoc)
   * @see com.norlabex.pk.tpl.types.LoggingStatement#getLogMessage(com.norlabex.pk.tpl.interfaces.ITplContext)
   */
  protected StringBuffer getLogMessage(ITplContext context) throws TplException
  {
  	// Starts from the base buffer holding "TPL ", so the line logged reads "TPL CALL: " followed
  	// by the function name; the context is not consulted.
  	StringBuffer buffer = super.getLogMessage();

  	buffer.append("CALL: ");
  	buffer.append(getFunctionName());

  	return buffer;
  }
  
  protected String convertV6ToV7Identifier ( String v6Identifier )
  {
    // Each disallowed character becomes one underscore, so the length never changes, e.g. "A-B C"
    // becomes "A_B_C".
    return s_pattern.matcher(v6Identifier).replaceAll("_");
  }  
}

package com.norlabex.pk.tpl.types;

import com.norlabex.common.tpl.parser.interfaces.IIfStatement;
import com.norlabex.common.tpl.parser.interfaces.IStatementBlock;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.conditions.ICondition;
import com.norlabex.pk.tpl.util.Indent;

/**
 * Represents an if-then-else statement in which
 * the conditional block is a statementBlock and the
 * alternative is another statementBlock.
 */
public class IfStatement extends StatementBlock implements IIfStatement  {

	private ICondition m_condition;
	/**
	 * Starts empty rather than null, so execute and append can use it without a null check.
	 */
	private StatementBlock m_alternateBlock = new StatementBlock();

	/**
	 * Creates a statement using <code>condition</code>
	 * to determine if the first or second set of statements
	 * should be executed.
	 * @param condition The condition to use to determine
	 * which set of statements to execute.
	 */
	public IfStatement( ICondition condition ) {
		m_condition = condition;
	}

  /* (non-Javadoc)
   * @see com.norlabex.pk.tpl.types.StatementBlock#execute(com.norlabex.pk.tpl.interfaces.ITplContext)
   */
	public void execute( ITplContext context ) throws TplException {
    // Resets the status before either branch runs, so the result of a previous execution cannot
    // carry over.
    initialiseContinuationStatus();
    if (m_condition.evaluate( context ) ) {
		  super.execute( context );
		} else {
      // The ELSE block's result becomes this statement's status, so an exit inside ELSE reaches
      // the caller just as one inside THEN does.
      m_continuationStatus = m_alternateBlock.continueAfterExecute( context);		
		}
	}

	/**
	 * A factory method used to create an <code>IfStatement</code>
	 * using <code>condition</code> to determine which version of the branches will be executed.
	 * @param condition The condition to use to determine
	 * which set of statements to execute.
	 */
	public static IfStatement create( ICondition condition ) {
		return new IfStatement( condition );
	}
  
  /* (non-Javadoc)
   * @see com.norlabex.pk.tpl.types.StatementBlock#toString()
   */
	public String toString() {
		StringBuffer result = new StringBuffer( 1024 );

    append(result, new Indent());
		return result.toString();
	}

  /* (non-Javadoc)
   * @see com.norlabex.pk.tpl.types.Statement#append(java.lang.StringBuffer, com.norlabex.pk.tpl.util.Indent)
   */
  public void append(StringBuffer result, Indent indent)
  {
    result.append( indent );
    result.append( "IF " );
    m_condition.append( result );
    result.append(" THEN\n");
    super.append(result, indent.next());
    // Keeps ELSE or END IF at the same indent as the IF.
    result.append( indent );
    // An empty alternate block prints no ELSE at all.
    if ( m_alternateBlock.getStatementCount() > 0 )
    {
      result.append( "ELSE\n" );
      m_alternateBlock.append(result, indent.next());
      result.append( indent );
    }
    result.append( "END IF" );
  }

	public IStatementBlock getAlternateBlock() {
		return m_alternateBlock;
	}

  /* (non-Javadoc)
   * @see com.norlabex.pk.tpl.types.Statement#recordException(com.norlabex.pk.tpl.interfaces.ITplContext, com.norlabex.pk.tpl.types.TplException)
   */
  public void recordException(ITplContext context, TplException e)
  {
    e.addTplContextIfFirst(getScriptName(context),
        context.getCurrentProcedureName(), getLineNumber());
  }

 
}

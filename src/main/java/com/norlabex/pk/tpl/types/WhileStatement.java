/*
 * Runs its statement block repeatedly while a condition holds. The iteration number is kept in the
 * SYSTEM.LOOP_COUNT dictionary item during the loop, and the earlier value is written back
 * afterwards so an enclosing loop gets its count back. Iterations are capped by the
 * configuration's maximum unless setLimitedLoops sets its own cap or setInfiniteLoops removes it.
 * append renders these settings back as WHILE ... LOOP n or LOOP FOR EVER ... DO ... END WHILE
 * text.
 */
package com.norlabex.pk.tpl.types;

import com.norlabex.common.tpl.parser.interfaces.IWhileStatement;
import com.norlabex.pk.tpl.dictionary.Dictionary;
import com.norlabex.pk.tpl.dictionary.IDictionaryItem;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.conditions.ICondition;
import com.norlabex.pk.tpl.util.Indent;

public class WhileStatement extends StatementBlock implements
														 IWhileStatement {
    private ICondition m_condition;

	private boolean m_infiniteLoops = false;
	private boolean m_maxOverridden = false;
	/**
	 * The default of 300 is only read when m_maxOverridden is set, and setLimitedLoops replaces it
	 * at that moment, so without an override the configuration's maximum applies.
	 */
	private int m_maxLoopCount = 300;

	public WhileStatement(ICondition condition) {
		m_condition = condition;
	}

	/**
	 * The count is written before each test so the condition and the block can read it. The limit
	 * is tested first. With a maximum of 300 the block runs at most 300 times: after the 300th
	 * pass loopCount is 301 and moreLoopsAllowed fails before the condition is evaluated again. A
	 * continuation status other than CONTINUE, set by the block, also ends the loop.
	 */
	public void execute(ITplContext context) throws TplException {
		int originalLoopCount = getLoopCount(context);
		int loopCount = 1;
		updateLoopCount(context.getDictionary(), loopCount);
		// Must run before the loop test, because shouldContinue reads the status that the block
		// changes.
		initialiseContinuationStatus();
		while (moreLoopsAllowed(context, loopCount) && conditionIsTrue(context)
		  && shouldContinue()) {
			super.execute(context);
			++loopCount;
			updateLoopCount(context.getDictionary(), loopCount);
		}
		updateLoopCount(context.getDictionary(), originalLoopCount);
	}

	private boolean shouldContinue() {
		return m_continuationStatus == ContinuationStatus.CONTINUE;
	}

	private int getLoopCount(ITplContext context) throws TplException {
		return getLoopCountItem(context.getDictionary()).getValueAsInteger();
	}

	private void updateLoopCount(Dictionary dictionary, int loopCount) throws TplException {
		getLoopCountItem(dictionary).setValue(loopCount);
	}

	private IDictionaryItem getLoopCountItem(Dictionary dictionary) throws TplException {
		return dictionary.getItem("SYSTEM", "LOOP_COUNT");
	}

	/**
	 * In infinite mode the limit, and with it the configuration lookup, is skipped entirely.
	 */
	private boolean moreLoopsAllowed(ITplContext context, int loopCount) {
		return m_infiniteLoops || (loopCount <= getMaxLoops(context));
	}

	private int getMaxLoops(ITplContext context) {
		int result;
		if (m_maxOverridden) {
			result = m_maxLoopCount;
		} else {
			result = context.getConfiguration().getMaxLoops();
		}
		return result;
	}

	private boolean conditionIsTrue(ITplContext context) throws TplException {
		return m_condition.evaluate(context);
	}

	public static WhileStatement create(ICondition condition) {
		return new WhileStatement(condition);
	}

	@Override
	public String toString() {
		StringBuffer result = new StringBuffer(1024);
		append(result, new Indent());
		return result.toString();
	}

	public void append(StringBuffer result, Indent indent) {
		result.append(indent);
		result.append("WHILE ");
		m_condition.append(result);
		if (m_infiniteLoops) {
			result.append(" LOOP FOR EVER");
		} else {
			if (m_maxOverridden) {
				result.append(" LOOP ").append(Integer.toString(m_maxLoopCount));
			}
		}
		result.append(" DO\n");
		super.append(result, indent.next());
		result.append(indent);
		result.append("END WHILE");
	}

	public void setInfiniteLoops() {
		m_infiniteLoops = true;
	}

	public void setLimitedLoops(int maxLoopCount) {
		m_maxOverridden = true;
		m_maxLoopCount = maxLoopCount;
	}

	/**
	 * Tags the exception with this loop's script name, the current procedure and this statement's
	 * line, through addTplContextIfFirst.
	 */
	public void recordException(ITplContext context, TplException exception) {
		exception.addTplContextIfFirst(
		  this.getScriptName(context),
		  context.getCurrentProcedureName(),
		  this.getLineNumber());
	}

}

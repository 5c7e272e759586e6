package com.norlabex.debug.command;

import com.norlabex.common.comms.debugger.IDebuggerCommand;
import com.norlabex.common.comms.debugger.IDebuggerCommandReply;
import com.norlabex.common.kdi.IKdiSession;

/**
 * Evaluates a script expression in the stopped session; the command, with its result, is the
 * reply.
 */
public class EvaluateExpressionCommand implements IDebuggerCommand, IDebuggerCommandReply {

	private static final long serialVersionUID = 1L;

	private final String expression;

	private String result;

	public EvaluateExpressionCommand(String expression) {
		this.expression = expression;
	}

	public String getExpression() {
		return expression;
	}

	public String getResult() {
		return result;
	}

	public IDebuggerCommandReply processDebugRequest(IKdiSession session) {
		result = session.evaluateExpression(expression);
		return this;
	}
}

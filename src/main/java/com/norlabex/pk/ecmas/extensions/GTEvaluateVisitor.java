/*
 * Evaluates each script statement as the standard FESI visitor does, but first stores the
 * statement's line number in the kernel session, so the session's position follows execution.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.AST.ASTStatement;
import FESI.Interpreter.EcmaScriptEvaluateVisitor;

class GTEvaluateVisitor extends EcmaScriptEvaluateVisitor
{
	protected final String name;
	protected final GtEvaluator gtEvaluator;

	public GTEvaluateVisitor(GtEvaluator gtEvaluator,
			String name)
	{
		super(gtEvaluator);
		this.name = name;
		this.gtEvaluator = gtEvaluator;
	}
	
	@Override
	public Object visit(ASTStatement node, Object data)
	{
		gtEvaluator.getKernelSession().setPosition(node.getLineNumber());
        return super.visit(node, data);
	}
}

/*
 * Evaluation visitor that hands each statement's line number to the evaluator so pending debug
 * requests are checked before the statement is evaluated.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.AST.ASTStatement;

class DebugEvaluateVisitor extends GTEvaluateVisitor
{
    public DebugEvaluateVisitor( GtEvaluator gtEvaluator, String debugURL)
    {
        super(gtEvaluator, debugURL);
    }

    public Object visit( ASTStatement node, Object data)
    {
        gtEvaluator.checkDebugRequests(node.getLineNumber());
        return super.visit(node,data);
    }
}

// Stand-in for the FESI EcmaScript interpreter, written for this project (not FESI source).
package FESI.AST;

/** The visitor over the syntax tree: one method per node type. */
public interface EcmaScriptVisitor {
	Object visit(SimpleNode node, Object data);
	Object visit(ASTProgram node, Object data);
	Object visit(ASTStatementList node, Object data);
	Object visit(ASTStatement node, Object data);
	Object visit(ASTVariableDeclaration node, Object data);
	Object visit(ASTIfStatement node, Object data);
	Object visit(ASTWhileStatement node, Object data);
	Object visit(ASTForStatement node, Object data);
	Object visit(ASTForVarStatement node, Object data);
	Object visit(ASTForInStatement node, Object data);
	Object visit(ASTForVarInStatement node, Object data);
	Object visit(ASTContinueStatement node, Object data);
	Object visit(ASTBreakStatement node, Object data);
	Object visit(ASTReturnStatement node, Object data);
	Object visit(ASTWithStatement node, Object data);
	Object visit(ASTFunctionDeclaration node, Object data);
	Object visit(ASTEmptyExpression node, Object data);
	Object visit(ASTExpressionList node, Object data);
	Object visit(ASTAssignmentExpression node, Object data);
	Object visit(ASTConditionalExpression node, Object data);
	Object visit(ASTOrExpressionSequence node, Object data);
	Object visit(ASTAndExpressionSequence node, Object data);
	Object visit(ASTBinaryExpressionSequence node, Object data);
	Object visit(ASTOperator node, Object data);
	Object visit(ASTUnaryExpression node, Object data);
	Object visit(ASTPostfixExpression node, Object data);
	Object visit(ASTAllocationExpression node, Object data);
	Object visit(ASTCompositeReference node, Object data);
	Object visit(ASTFunctionCallParameters node, Object data);
	Object visit(ASTPropertyValueReference node, Object data);
	Object visit(ASTPropertyIdentifierReference node, Object data);
	Object visit(ASTThisReference node, Object data);
	Object visit(ASTSuperReference node, Object data);
	Object visit(ASTIdentifier node, Object data);
	Object visit(ASTLiteral node, Object data);
	Object visit(ASTFormalParameterList node, Object data);
}

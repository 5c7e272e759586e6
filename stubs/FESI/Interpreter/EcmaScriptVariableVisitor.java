// Stand-in for the FESI EcmaScript interpreter, written for this project (not FESI source).
package FESI.Interpreter;

import java.util.Vector;

import FESI.AST.*;

/** Collects the names declared with "var" in a statement list, nested statements included, not nested functions. */
public class EcmaScriptVariableVisitor implements EcmaScriptVisitor, EcmaScriptTreeConstants {
	private Vector<String> names;

	/** The declared names in order of first declaration. */
	public Vector processVariableDeclarations(ASTStatementList node, EvaluationSource source) {
		names = new Vector<String>();
		node.childrenAccept(this, null);
		return names;
	}

	public Vector processVariableDeclarations(ASTProgram node, EvaluationSource source) {
		names = new Vector<String>();
		node.childrenAccept(this, null);
		return names;
	}

	public Object visit(ASTVariableDeclaration node, Object data) {
		String name = ((ASTIdentifier) node.jjtGetChild(0)).getName();
		if (!names.contains(name)) names.add(name);
		return data;
	}

	public Object visit(ASTFunctionDeclaration node, Object data) { return data; }
	public Object visit(SimpleNode node, Object data) { return node.childrenAccept(this, data); }
	public Object visit(ASTProgram node, Object data) { return node.childrenAccept(this, data); }
	public Object visit(ASTStatementList node, Object data) { return node.childrenAccept(this, data); }
	public Object visit(ASTStatement node, Object data) { return node.childrenAccept(this, data); }
	public Object visit(ASTIfStatement node, Object data) { return node.childrenAccept(this, data); }
	public Object visit(ASTWhileStatement node, Object data) { return node.childrenAccept(this, data); }
	public Object visit(ASTForStatement node, Object data) { return node.childrenAccept(this, data); }
	public Object visit(ASTForVarStatement node, Object data) { return node.childrenAccept(this, data); }
	public Object visit(ASTForInStatement node, Object data) { return node.childrenAccept(this, data); }
	public Object visit(ASTForVarInStatement node, Object data) { return node.childrenAccept(this, data); }
	public Object visit(ASTWithStatement node, Object data) { return node.childrenAccept(this, data); }
	public Object visit(ASTContinueStatement node, Object data) { return data; }
	public Object visit(ASTBreakStatement node, Object data) { return data; }
	public Object visit(ASTReturnStatement node, Object data) { return data; }
	public Object visit(ASTEmptyExpression node, Object data) { return data; }
	public Object visit(ASTExpressionList node, Object data) { return data; }
	public Object visit(ASTAssignmentExpression node, Object data) { return data; }
	public Object visit(ASTConditionalExpression node, Object data) { return data; }
	public Object visit(ASTOrExpressionSequence node, Object data) { return data; }
	public Object visit(ASTAndExpressionSequence node, Object data) { return data; }
	public Object visit(ASTBinaryExpressionSequence node, Object data) { return data; }
	public Object visit(ASTOperator node, Object data) { return data; }
	public Object visit(ASTUnaryExpression node, Object data) { return data; }
	public Object visit(ASTPostfixExpression node, Object data) { return data; }
	public Object visit(ASTAllocationExpression node, Object data) { return data; }
	public Object visit(ASTCompositeReference node, Object data) { return data; }
	public Object visit(ASTFunctionCallParameters node, Object data) { return data; }
	public Object visit(ASTPropertyValueReference node, Object data) { return data; }
	public Object visit(ASTPropertyIdentifierReference node, Object data) { return data; }
	public Object visit(ASTThisReference node, Object data) { return data; }
	public Object visit(ASTSuperReference node, Object data) { return data; }
	public Object visit(ASTIdentifier node, Object data) { return data; }
	public Object visit(ASTLiteral node, Object data) { return data; }
	public Object visit(ASTFormalParameterList node, Object data) { return data; }
}

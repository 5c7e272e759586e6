package com.norlabex.pk.ecmas.extensions;

import FESI.AST.ASTAllocationExpression;
import FESI.AST.ASTAndExpressionSequence;
import FESI.AST.ASTAssignmentExpression;
import FESI.AST.ASTBinaryExpressionSequence;
import FESI.AST.ASTBreakStatement;
import FESI.AST.ASTCompositeReference;
import FESI.AST.ASTConditionalExpression;
import FESI.AST.ASTContinueStatement;
import FESI.AST.ASTEmptyExpression;
import FESI.AST.ASTExpressionList;
import FESI.AST.ASTForInStatement;
import FESI.AST.ASTForStatement;
import FESI.AST.ASTForVarInStatement;
import FESI.AST.ASTForVarStatement;
import FESI.AST.ASTFormalParameterList;
import FESI.AST.ASTFunctionCallParameters;
import FESI.AST.ASTFunctionDeclaration;
import FESI.AST.ASTIdentifier;
import FESI.AST.ASTIfStatement;
import FESI.AST.ASTLiteral;
import FESI.AST.ASTOperator;
import FESI.AST.ASTOrExpressionSequence;
import FESI.AST.ASTPostfixExpression;
import FESI.AST.ASTProgram;
import FESI.AST.ASTPropertyIdentifierReference;
import FESI.AST.ASTPropertyValueReference;
import FESI.AST.ASTReturnStatement;
import FESI.AST.ASTStatement;
import FESI.AST.ASTStatementList;
import FESI.AST.ASTSuperReference;
import FESI.AST.ASTThisReference;
import FESI.AST.ASTUnaryExpression;
import FESI.AST.ASTVariableDeclaration;
import FESI.AST.ASTWhileStatement;
import FESI.AST.ASTWithStatement;
import FESI.AST.EcmaScriptVisitor;
import FESI.AST.SimpleNode;
import FESI.Data.ESValue;

/**
* The EcmaScriptInstrumentVisitor is an EcmaScriptVisitor with implementation 
* for each grammar node.  Most implementations merely transfer control to the 
* child nodes.  Statement nodes are given sequential line numbers as they
* are visited.
* 
*/
class EcmaScriptInstrumentVisitor implements EcmaScriptVisitor {
	/**
	 * Per-instance counter that is never reset, so a reused visitor continues numbering across
	 * programs and functions. Numbers start at 1 because of the pre-increment.
	 */
	private int lineNumber = 0;

/** 
	* <p>
	* evaluateProgram 
	* </p>  
	* @param Node program node
	* @return Result of evaluating node.
	*/
	public ESValue evaluateProgram (ASTProgram node
	) {
		// The fresh Object is only a placeholder accumulator; no visit method reads or changes it.
		Object visited = node.jjtAccept(this, new Object());
		return (visited instanceof ESValue) ? (ESValue) visited : null;
	}

/** 
	* <p>
	* evaluateFunction 
	* </p>  
	* @param Node statement list node
	* @return Result of evaluating node.
	*/
	public Object evaluateFunction (ASTStatementList node
	) {
		// Starts at a statement list rather than a program, sharing the same counter.
		return node.jjtAccept(this, new Object());
	}

	/**
	* <p>
	* visit for SimpleNode
	* </p>
	* This visit merely returns the accumulator and does not continue the recursion
	*
	* @param SimpleNode.
	* @param empty Object for context for acceptor.
	* @return accumulated context.
	*/
	public Object visit(SimpleNode node, Object data) {
		// Nodes dispatched here are not descended, so no statement below them receives a number.
		return data;}

	/**
	* <p>
	* visit for ASTLiteral
	* </p>
	* This visit continues the recursion
	*
	* @param ASTLiteral.
	* @param accumulated Object for context for acceptor.
	* @return accumulated context.
	*/
	public Object visit(ASTLiteral node, Object data) {
		return node.childrenAccept(this, data);}

	/**
	* <p>
	* visit for ASTIdentifier
	* </p>
	* This visit continues the recursion
	*
	* @param ASTIdentifier.
	* @param accumulated Object for context for acceptor.
	* @return accumulated context.
	*/
	public Object visit(ASTIdentifier node, Object data) {
		return node.childrenAccept(this, data);}

	/**
	* <p>
	* visit for ASTThisReference
	* </p>
	* This visit continues the recursion
	*
	* @param ASTThisReference.
	* @param accumulated Object for context for acceptor.
	* @return accumulated context.
	*/
	public Object visit(ASTThisReference node, Object data) {
		return node.childrenAccept(this, data);}

	/**
	* <p>
	* visit for ASTCompositeReference
	* </p>
	* This visit continues the recursion
	*
	* @param ASTCompositeReference.
	* @param accumulated Object for context for acceptor.
	* @return accumulated context.
	*/
	public Object visit(ASTCompositeReference node, Object data) {
		return node.childrenAccept(this, data);}

	/**
	* <p>
	* visit for ASTFunctionCallParameters
	* </p>
	* This visit continues the recursion
	*
	* @param ASTFunctionCallParameters.
	* @param accumulated Object for context for acceptor.
	* @return accumulated context.
	*/
	public Object visit(ASTFunctionCallParameters node, Object data) {
		return node.childrenAccept(this, data);}

	/**
	* <p>
	* visit for ASTPropertyValueReference
	* </p>
	* This visit continues the recursion
	*
	* @param ASTPropertyValueReference.
	* @param accumulated Object for context for acceptor.
	* @return accumulated context.
	*/
	public Object visit(ASTPropertyValueReference node, Object data) {
		return node.childrenAccept(this, data);}

	/**
	* <p>
	* visit for ASTPropertyIdentifierReference
	* </p>
	* This visit continues the recursion
	*
	* @param ASTPropertyIdentifierReference.
	* @param accumulated Object for context for acceptor.
	* @return accumulated context.
	*/
	public Object visit(ASTPropertyIdentifierReference node, Object data) {
		return node.childrenAccept(this, data);}
		
	/**
	* <p>
	* visit for ASTAllocationExpression
	* </p>
	* This visit continues the recursion
	*
	* @param ASTAllocationExpression.
	* @param accumulated Object for context for acceptor.
	* @return accumulated context.
	*/
	public Object visit(ASTAllocationExpression node, Object data) {
		return node.childrenAccept(this, data);
	}

	/**
	* <p>
	* visit for ASTOperator
	* </p>
	* This visit continues the recursion
	*
	* @param ASTOperator.
	* @param accumulated Object for context for acceptor.
	* @return accumulated context.
	*/
        public Object visit(ASTOperator node, Object data) {
			 return node.childrenAccept(this, data);
		}
	
	/**
	* <p>
	* visit for ASTPostfixExpression
	* </p>
	* This visit continues the recursion
	*
	* @param ASTPostfixExpression.
	* @param accumulated Object for context for acceptor.
	* @return accumulated context.
	*/
        public Object visit(ASTPostfixExpression node, Object data) {
			return node.childrenAccept(this, data);
		}
	
	/**
	* <p>
	* visit for ASTUnaryExpression
	* </p>
	* This visit continues the recursion
	*
	* @param ASTUnaryExpression.
	* @param accumulated Object for context for acceptor.
	* @return accumulated context.
	*/
        public Object visit(ASTUnaryExpression node, Object data) {
			 return node.childrenAccept(this, data);
		}
	
	/**
	* <p>
	* visit for ASTBinaryExpressionSequence
	* </p>
	* This visit continues the recursion
	*
	* @param ASTBinaryExpressionSequence.
	* @param accumulated Object for context for acceptor.
	* @return accumulated context.
	*/
        public Object visit(ASTBinaryExpressionSequence node, Object data) {
			 return node.childrenAccept(this, data);
		}
	
	/**
	* <p>
	* visit for ASTAndExpressionSequence
	* </p>
	* This visit continues the recursion
	*
	* @param ASTAndExpressionSequence.
	* @param accumulated Object for context for acceptor.
	* @return accumulated context.
	*/
        public Object visit(ASTAndExpressionSequence node, Object data) {
			 return node.childrenAccept(this, data);
		}
	
	/**
	* <p>
	* visit for ASTOrExpressionSequence
	* </p>
	* This visit continues the recursion
	*
	* @param ASTOrExpressionSequence.
	* @param accumulated Object for context for acceptor.
	* @return accumulated context.
	*/
        public Object visit(ASTOrExpressionSequence node, Object data) {
			 return node.childrenAccept(this, data);
		}
	
	/**
	* <p>
	* visit for ASTConditionalExpression
	* </p>
	* This visit continues the recursion
	*
	* @param ASTConditionalExpression.
	* @param accumulated Object for context for acceptor.
	* @return accumulated context.
	*/
        public Object visit(ASTConditionalExpression node, Object data) {
			 return node.childrenAccept(this, data);
		}
	
	/**
	* <p>
	* visit for ASTAssignmentExpression
	* </p>
	* This visit continues the recursion
	*
	* @param ASTAssignmentExpression.
	* @param accumulated Object for context for acceptor.
	* @return accumulated context.
	*/
        public Object visit(ASTAssignmentExpression node, Object data) {
			 return node.childrenAccept(this, data);
		}
	
	/**
	* <p>
	* visit for ASTExpressionList
	* </p>
	* This visit continues the recursion
	*
	* @param ASTExpressionList.
	* @param accumulated Object for context for acceptor.
	* @return accumulated context.
	*/
        public Object visit(ASTExpressionList node, Object data) {
			 return node.childrenAccept(this, data);
		}

		/**
	* <p>
	* visit for ASTStatement
	* </p>
	* This visit assigns the next line number and continues the recursion
	*
	* @param ASTStatement.
	* @param accumulated Object for context for acceptor.
		* @return accumulated context.
	*/
        public Object visit(ASTStatement node, Object data) {
			// The node is numbered before its children are visited (pre-order). For example, an
			// ASTStatement whose subtree holds two more ASTStatement nodes gets 1, and those get 2
			// and 3 in child order. The column is always 0.
			node.setLinePosition(++lineNumber,0);
			 return node.childrenAccept(this, data);
		}
	
	/**
	* <p>
	* visit for ASTStatementList
	* </p>
	* This visit continues the recursion
	*
	* @param ASTStatementList.
	* @param accumulated Object for context for acceptor.
	* @return accumulated context.
	*/
        public Object visit(ASTStatementList node, Object data) {
			 return node.childrenAccept(this, data);
		}
	
	/**
	* <p>
	* visit for ASTVariableDeclaration
	* </p>
	* This visit continues the recursion
	*
	* @param ASTVariableDeclaration.
	* @param accumulated Object for context for acceptor.
	* @return accumulated context.
	*/
        public Object visit(ASTVariableDeclaration node, Object data) {
			 return node.childrenAccept(this, data);
		}

	/**
	* <p>
	* visit for ASTIfStatement
	* </p>
	* This visit continues the recursion
	*
	* @param ASTIfStatement.
	* @param accumulated Object for context for acceptor.
	* @return accumulated context.
	*/
        public Object visit(ASTIfStatement node, Object data) {
			 return node.childrenAccept(this, data);
		}

	/**
	* <p>
	* visit for ASTWhileStatement
	* </p>
	* This visit continues the recursion
	*
	* @param ASTWhileStatement.
	* @param accumulated Object for context for acceptor.
	* @return accumulated context.
	*/
        public Object visit(ASTWhileStatement node, Object data) {
			 return node.childrenAccept(this, data);
		}

	/**
	* <p>
	* visit for ASTForStatement
	* </p>
	* This visit continues the recursion
	*
	* @param ASTForStatement.
	* @param accumulated Object for context for acceptor.
	* @return accumulated context.
	*/
        public Object visit(ASTForStatement node, Object data) {
			 return node.childrenAccept(this, data);
		}

	/**
	* <p>
	* visit for ASTEmptyExpression
	* </p>
	* This visit continues the recursion
	*
	* @param ASTEmptyExpression.
	* @param accumulated Object for context for acceptor.
	* @return accumulated context.
	*/
        public Object visit(ASTEmptyExpression node, Object data) {
			 return node.childrenAccept(this, data);
		}

	/**
	* <p>
	* visit for ASTForVarStatement
	* </p>
	* This visit continues the recursion
	*
	* @param ASTForVarStatement.
	* @param accumulated Object for context for acceptor.
	* @return accumulated context.
	*/
        public Object visit(ASTForVarStatement node, Object data) {
			 return node.childrenAccept(this, data);
		}

	/**
	* <p>
	* visit for ASTForInStatement
	* </p>
	* This visit continues the recursion
	*
	* @param ASTForInStatement.
	* @param accumulated Object for context for acceptor.
	* @return accumulated context.
	*/
        public Object visit(ASTForInStatement node, Object data) {
			 return node.childrenAccept(this, data);
		}
	
	/**
	* <p>
	* visit for ASTForVarInStatement
	* </p>
	* This visit continues the recursion
	*
	* @param ASTForVarInStatement.
	* @param accumulated Object for context for acceptor.
	* @return accumulated context.
	*/
        public Object visit(ASTForVarInStatement node, Object data) {
			 return node.childrenAccept(this, data);
		}
	
	/**
	* <p>
	* visit for ASTContinueStatement
	* </p>
	* This visit continues the recursion
	*
	* @param ASTContinueStatement.
	* @param accumulated Object for context for acceptor.
	* @return accumulated context.
	*/
        public Object visit(ASTContinueStatement node, Object data) {
			 return node.childrenAccept(this, data);
		}
	
	/**
	* <p>
	* visit for ASTBreakStatement
	* </p>
	* This visit continues the recursion
	*
	* @param ASTBreakStatement.
	* @param accumulated Object for context for acceptor.
	* @return accumulated context.
	*/
        public Object visit(ASTBreakStatement node, Object data) {
			 return node.childrenAccept(this, data);
		}
	
	/**
	* <p>
	* visit for ASTReturnStatement
	* </p>
	* This visit continues the recursion
	*
	* @param ASTReturnStatement.
	* @param accumulated Object for context for acceptor.
	* @return accumulated context.
	*/
        public Object visit(ASTReturnStatement node, Object data) {
			 return node.childrenAccept(this, data);
		}
	
	/**
	* <p>
	* visit for ASTWithStatement
	* </p>
	* This visit continues the recursion
	*
	* @param ASTWithStatement.
	* @param accumulated Object for context for acceptor.
	* @return accumulated context.
	*/
        public Object visit(ASTWithStatement node, Object data) {
			 return node.childrenAccept(this, data);
		}
	
	
	/**
	* <p>
	* visit for ASTFunctionDeclaration
	* </p>
	* This visit continues the recursion
	*
	* @param ASTFunctionDeclaration.
	* @param accumulated Object for context for acceptor.
	* @return accumulated context.
	*/
        public Object visit(ASTFunctionDeclaration node, Object data) {
			 // Recursing into declarations numbers function bodies in the same sequence as the
			 // surrounding code instead of restarting per function.
			 return node.childrenAccept(this, data);
		}
	
	/**
	* <p>
	* visit for ASTFormalParameterList
	* </p>
	* This visit continues the recursion
	*
	* @param ASTFormalParameterList.
	* @param accumulated Object for context for acceptor.
	* @return accumulated context.
	*/
        public Object visit(ASTFormalParameterList node, Object data) {
			 return node.childrenAccept(this, data);
		}
	
	/**
	* <p>
	* visit for ASTProgram
	* </p>
	* This visit continues the recursion
	*
	* @param ASTProgram.
	* @param accumulated Object for context for acceptor.
	* @return accumulated context.
	*/
        public Object visit(ASTProgram node, Object data) {
			 return node.childrenAccept(this, data);
		}

	/**
	* <p>
	* visit for ASTSuperReference
	* </p>
	* This visit continues the recursion
	*
	* @param ASTSuperReference
	* @param accumulated Object for context for acceptor.
	* @return accumulated context.
	*/
        public Object visit(ASTSuperReference node, Object data) {
			 return node.childrenAccept(this, data);
		}


	}

// Stand-in for the FESI EcmaScript interpreter, written for this project (not FESI source).
package FESI.AST;

public class ASTConditionalExpression extends SimpleNode {
	public ASTConditionalExpression(int id) { super(id); }
	public Object jjtAccept(EcmaScriptVisitor visitor, Object data) { return visitor.visit(this, data); }
}

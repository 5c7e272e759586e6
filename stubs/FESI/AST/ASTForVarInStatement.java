// Stand-in for the FESI EcmaScript interpreter, written for this project (not FESI source).
package FESI.AST;

public class ASTForVarInStatement extends SimpleNode {
	public ASTForVarInStatement(int id) { super(id); }
	public Object jjtAccept(EcmaScriptVisitor visitor, Object data) { return visitor.visit(this, data); }
}

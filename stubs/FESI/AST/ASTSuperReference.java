// Stand-in for the FESI EcmaScript interpreter, written for this project (not FESI source).
package FESI.AST;

public class ASTSuperReference extends SimpleNode {
	public ASTSuperReference(int id) { super(id); }
	public Object jjtAccept(EcmaScriptVisitor visitor, Object data) { return visitor.visit(this, data); }
}

// Stand-in for the FESI EcmaScript interpreter, written for this project (not FESI source).
package FESI.AST;

import FESI.Data.ESValue;

public class ASTLiteral extends SimpleNode {
	private ESValue value;

	public ASTLiteral(int id) { super(id); }
	public Object jjtAccept(EcmaScriptVisitor visitor, Object data) { return visitor.visit(this, data); }
	public void setValue(ESValue value) { this.value = value; }
	public ESValue getValue() { return value; }
	public String toString() { return "Literal(" + value + ")"; }
}

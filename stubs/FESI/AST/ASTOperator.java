// Stand-in for the FESI EcmaScript interpreter, written for this project (not FESI source).
package FESI.AST;

/** An operator, held as its source text ("+", "+=", "typeof", ...). */
public class ASTOperator extends SimpleNode {
	private String operator;

	public ASTOperator(int id) { super(id); }
	public Object jjtAccept(EcmaScriptVisitor visitor, Object data) { return visitor.visit(this, data); }
	public void setOperator(String operator) { this.operator = operator.intern(); }
	public String getOperator() { return operator; }
	public String toString() { return "Operator(" + operator + ")"; }
}

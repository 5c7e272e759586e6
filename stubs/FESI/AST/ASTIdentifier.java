// Stand-in for the FESI EcmaScript interpreter, written for this project (not FESI source).
package FESI.AST;

public class ASTIdentifier extends SimpleNode {
	private String name;
	private int hash;

	public ASTIdentifier(int id) { super(id); }
	public Object jjtAccept(EcmaScriptVisitor visitor, Object data) { return visitor.visit(this, data); }
	public void setName(String name) { this.name = name.intern(); this.hash = name.hashCode(); }
	public String getName() { return name; }
	public int hashCode() { return hash; }
	public String toString() { return "Identifier(" + name + ")"; }
}

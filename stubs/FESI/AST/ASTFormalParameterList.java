// Stand-in for the FESI EcmaScript interpreter, written for this project (not FESI source).
package FESI.AST;

/** The parameter names of a function: one ASTIdentifier child each. */
public class ASTFormalParameterList extends SimpleNode {
	public ASTFormalParameterList(int id) { super(id); }
	public Object jjtAccept(EcmaScriptVisitor visitor, Object data) { return visitor.visit(this, data); }

	public String[] getArguments() {
		String[] names = new String[jjtGetNumChildren()];
		for (int i = 0; i < names.length; i++) names[i] = ((ASTIdentifier) jjtGetChild(i)).getName();
		return names;
	}
}

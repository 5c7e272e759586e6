// Stand-in for the FESI EcmaScript interpreter, written for this project (not FESI source).
package FESI.AST;

/** A node of the syntax tree. */
public interface Node extends java.io.Serializable {
	void jjtSetParent(Node n);
	Node jjtGetParent();
	void jjtAddChild(Node n, int i);
	Node jjtGetChild(int i);
	int jjtGetNumChildren();
	Object jjtAccept(EcmaScriptVisitor visitor, Object data);
}

// Stand-in for the FESI EcmaScript interpreter, written for this project (not FESI source).
package FESI.AST;

/** Base of the syntax tree nodes: children, parent and source position. */
public class SimpleNode implements Node {
	private static final long serialVersionUID = 1L;
	private static final Node[] NO_CHILDREN = new Node[0];
	protected final int id;
	protected Node parent;
	protected Node[] children = NO_CHILDREN;
	private int line;
	private int column;

	public SimpleNode(int id) { this.id = id; }

	public int getId() { return id; }
	public void jjtSetParent(Node n) { parent = n; }
	public Node jjtGetParent() { return parent; }

	public void jjtAddChild(Node n, int i) {
		if (i >= children.length) {
			Node[] c = new Node[i + 1];
			System.arraycopy(children, 0, c, 0, children.length);
			children = c;
		}
		children[i] = n;
		n.jjtSetParent(this);
	}

	/** Appends a child. */
	public void add(Node n) { jjtAddChild(n, children.length); }
	public Node jjtGetChild(int i) { return children[i]; }
	public int jjtGetNumChildren() { return children.length; }

	public Object jjtAccept(EcmaScriptVisitor visitor, Object data) { return visitor.visit(this, data); }

	/** Visits every child in order; returns data. */
	public Object childrenAccept(EcmaScriptVisitor visitor, Object data) {
		for (Node child : children) child.jjtAccept(visitor, data);
		return data;
	}

	public int getLineNumber() { return line; }
	public int getColumnNumber() { return column; }
	public void setLinePosition(int line, int column) { this.line = line; this.column = column; }

	public String toString() { return getClass().getSimpleName().replaceFirst("^AST", ""); }
}

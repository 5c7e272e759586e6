// Stand-in for the FESI EcmaScript interpreter, written for this project (not FESI source).
package FESI.Data;


public final class ESUndefined extends ESPrimitive {
	private static final long serialVersionUID = 1L;
	public static final ESUndefined theUndefined = new ESUndefined();

	private ESUndefined() {}
	private Object readResolve() { return theUndefined; }
	public int getTypeOf() { return EStypeUndefined; }
	public String getTypeofString() { return "undefined"; }
	public boolean booleanValue() { return false; }
	public double doubleValue() { return Double.NaN; }
	public Object toJavaObject() { return null; }
	public String toString() { return "undefined"; }
}

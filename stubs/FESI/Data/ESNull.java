// Stand-in for the FESI EcmaScript interpreter, written for this project (not FESI source).
package FESI.Data;

public final class ESNull extends ESPrimitive {
	private static final long serialVersionUID = 1L;
	public static final ESNull theNull = new ESNull();

	private ESNull() {}
	private Object readResolve() { return theNull; }
	public int getTypeOf() { return EStypeNull; }
	public String getTypeofString() { return "object"; }
	public boolean booleanValue() { return false; }
	public double doubleValue() { return 0; }
	public Object toJavaObject() { return null; }
	public String toString() { return "null"; }
}

// Stand-in for the FESI EcmaScript interpreter, written for this project (not FESI source).
package FESI.Util;

/** An IAppendable over a StringBuilder. */
public class WrappedStringBuilder implements IAppendable {
	private final StringBuilder sb;

	public WrappedStringBuilder(int sizeEstimate) { sb = new StringBuilder(sizeEstimate); }
	public WrappedStringBuilder append(String s) { sb.append(s); return this; }
	public IAppendable append(Object o) { sb.append(o); return this; }
	public IAppendable append(char c) { sb.append(c); return this; }
	public IAppendable append(IAppendable a) { sb.append(a.toString()); return this; }
	public IAppendable append(String s, int start, int end) { sb.append(s, start, end); return this; }
	public void clear() { sb.setLength(0); }
	public int length() { return sb.length(); }
	public String toString() { return sb.toString(); }
}

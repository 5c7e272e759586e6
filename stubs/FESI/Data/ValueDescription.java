// Stand-in for the FESI EcmaScript interpreter, written for this project (not FESI source).
package FESI.Data;

/** A name, type and printed value, for listings of objects and variables. */
public class ValueDescription implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	public String name;
	public String type;
	public String value;

	public ValueDescription(String name, String type, String value) { this.name = name; this.type = type; this.value = value; }
	public ValueDescription(String type, String value) { this(null, type, value); }
	public String toString() { return (name == null ? "" : name + ": ") + "[" + type + "]" + value; }
}

// Stand-in for the FESI EcmaScript interpreter, written for this project (not FESI source).
package FESI.Interpreter;

/** Where evaluated text comes from, for messages and debuggers; sources nest (an eval inside a function). */
public class EvaluationSource implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	protected static String eol = System.getProperty("line.separator", "\n");
	protected final EvaluationSource previousSource;

	public EvaluationSource(EvaluationSource previousSource) { this.previousSource = previousSource; }

	public EvaluationSource getPreviousSource() { return previousSource; }

	/** The source text, for listing. */
	public String getEvaluationSourceText() { return previousSource == null ? "" : previousSource.getEvaluationSourceText(); }

	public String toString() { return getEvaluationSourceText(); }
}

// Stand-in for the FESI EcmaScript interpreter, written for this project (not FESI source).
package FESI.Interpreter;

/** Source text given as a string. */
public class StringEvaluationSource extends EvaluationSource {
	private static final long serialVersionUID = 1L;
	private final String theString;

	public StringEvaluationSource(String theString, EvaluationSource previousSource) {
		super(previousSource);
		this.theString = theString;
	}

	public String getEvaluationSourceText() { return theString; }
}

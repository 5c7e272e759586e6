// Stand-in for the FESI EcmaScript interpreter, written for this project (not FESI source).
package FESI.Interpreter;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

/** The objects searched for an identifier, innermost first. */
public class ScopeChain implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private final ESObject element;
	private final ScopeChain previousScope;

	public ScopeChain(ESObject element, ScopeChain previousScope) {
		this.element = element;
		this.previousScope = previousScope;
	}

	public ESObject getElement() { return element; }
	public ScopeChain getPreviousScope() { return previousScope; }

	/** The value of the identifier; an identifier that no element holds is an error. */
	public ESValue getValue(String name, int hash) throws EcmaScriptException {
		return element.getPropertyInScope(name, previousScope, hash);
	}

	/** Calls the function named name, with this set to the element that holds it. */
	public ESValue doIndirectCall(Evaluator evaluator, String name, int hash, ESValue[] arguments) throws EcmaScriptException {
		return element.doIndirectCallInScope(evaluator, previousScope, element, name, hash, arguments);
	}

	/** The innermost element that has the property, or null. */
	public ESObject findObject(String name, int hash) throws EcmaScriptException {
		for (ScopeChain s = this; s != null; s = s.previousScope) if (s.element.hasProperty(name, hash)) return s.element;
		return null;
	}
}

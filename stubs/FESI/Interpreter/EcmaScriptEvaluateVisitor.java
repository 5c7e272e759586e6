// Stand-in for the FESI EcmaScript interpreter, written for this project (not FESI source).
package FESI.Interpreter;

import java.util.Enumeration;
import java.util.Vector;

import FESI.AST.*;
import FESI.Data.ConstructedFunctionObject;
import FESI.Data.ESBoolean;
import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Data.ESWrapper;
import FESI.Exceptions.EcmaScriptException;

/**
 * Runs a syntax tree. Every statement is run through visit(ASTStatement, Object), which
 * subclasses override to follow execution; a script error leaving a statement gets its line.
 */
public class EcmaScriptEvaluateVisitor implements EcmaScriptVisitor, EcmaScriptTreeConstants {
	private static final int NORMAL = 0, BREAK = 1, CONTINUE = 2, RETURN = 3;

	/** Carries a script error out through the visit methods, which cannot declare it. */
	private static final class Failure extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final EcmaScriptException error;

		Failure(EcmaScriptException error) {
			super(error.getMessage(), error, false, false);
			this.error = error;
		}
	}

	/** A variable (base null) or a property of an object, by name or, for a[number], by index. */
	private static final class Ref {
		final ESObject base;
		final String name;
		final int index;

		Ref(ESObject base, String name, int index) {
			this.base = base;
			this.name = name;
			this.index = index;
		}
	}

	protected final Evaluator evaluator;
	private int completion = NORMAL;
	private ESValue value;
	private boolean acceptReturn = true;

	public EcmaScriptEvaluateVisitor(Evaluator evaluator) { this.evaluator = evaluator; }

	/** Runs a program or function body in the evaluator's current context: its value (see Evaluator.evaluateFunction), or null. */
	ESValue evaluate(SimpleNode code, EvaluationSource source, boolean acceptReturn) throws EcmaScriptException {
		this.acceptReturn = acceptReturn;
		for (int i = 0; i < code.jjtGetNumChildren(); i++) {
			if (code.jjtGetChild(i) instanceof ASTFunctionDeclaration) declare((ASTFunctionDeclaration) code.jjtGetChild(i), source);
		}
		try {
			code.jjtAccept(this, null);
		} catch (Failure f) {
			throw f.error;
		}
		return value;
	}

	private void declare(ASTFunctionDeclaration f, EvaluationSource source) throws EcmaScriptException {
		String name = ((ASTIdentifier) f.jjtGetChild(0)).getName();
		ASTStatementList body = (ASTStatementList) f.jjtGetChild(2);
		Vector locals = new EcmaScriptVariableVisitor().processVariableDeclarations(body, source);
		ConstructedFunctionObject fo = ConstructedFunctionObject.makeNewConstructedFunction(evaluator, name, source, null,
				((ASTFormalParameterList) f.jjtGetChild(1)).getArguments(), locals, body);
		evaluator.getVariableObject().putProperty(name, fo, name.hashCode());
	}

	// ---- the statement hooks

	public Object visit(ASTStatement node, Object data) {
		try {
			for (int i = 0; i < node.jjtGetNumChildren() && completion == NORMAL; i++) exec(node.jjtGetChild(i));
		} catch (EcmaScriptException e) {
			e.setLineNumber(node.getLineNumber());
			throw new Failure(e);
		} catch (Failure f) {
			f.error.setLineNumber(node.getLineNumber());
			throw f;
		}
		return value;
	}

	public Object visit(ASTStatementList node, Object data) {
		for (int i = 0; i < node.jjtGetNumChildren() && completion == NORMAL; i++) node.jjtGetChild(i).jjtAccept(this, data);
		return value;
	}

	public Object visit(ASTProgram node, Object data) {
		for (int i = 0; i < node.jjtGetNumChildren() && completion == NORMAL; i++) node.jjtGetChild(i).jjtAccept(this, data);
		return value;
	}

	public Object visit(ASTFunctionDeclaration node, Object data) { return value; }

	// ---- statements

	private void exec(Node n) throws EcmaScriptException {
		if (n instanceof ASTStatement || n instanceof ASTStatementList) {
			n.jjtAccept(this, null);
		} else if (n instanceof ASTVariableDeclaration) {
			if (n.jjtGetNumChildren() > 1) {
				String name = ((ASTIdentifier) n.jjtGetChild(0)).getName();
				// Unlike ECMAScript, the initializer is stored straight into the variable object
				// rather than assigned through the scope chain. So inside "with (o)" where o has a
				// property x, "var x = 1" sets the variable x and leaves o.x unchanged; in
				// ECMAScript it would set o.x.
				evaluator.getVariableObject().putProperty(name, get(n.jjtGetChild(1)), name.hashCode());
			}
		} else if (n instanceof ASTEmptyExpression || n instanceof ASTFunctionDeclaration) {
			// nothing to do
		} else if (n instanceof ASTIfStatement) {
			if (get(n.jjtGetChild(0)).booleanValue()) exec(n.jjtGetChild(1));
			else if (n.jjtGetNumChildren() > 2) exec(n.jjtGetChild(2));
		} else if (n instanceof ASTWhileStatement) {
			while (get(n.jjtGetChild(0)).booleanValue() && loopBody(n.jjtGetChild(1))) {
				// the body ran
			}
		} else if (n instanceof ASTForStatement || n instanceof ASTForVarStatement) {
			int k = n.jjtGetNumChildren();
			for (int i = 0; i < k - 3; i++) exec(n.jjtGetChild(i));
			Node cond = n.jjtGetChild(k - 3), update = n.jjtGetChild(k - 2);
			while ((cond instanceof ASTEmptyExpression || get(cond).booleanValue()) && loopBody(n.jjtGetChild(k - 1))) {
				if (!(update instanceof ASTEmptyExpression)) get(update);
			}
		} else if (n instanceof ASTForInStatement || n instanceof ASTForVarInStatement) {
			forIn(n);
		} else if (n instanceof ASTBreakStatement) {
			completion = BREAK;
		} else if (n instanceof ASTContinueStatement) {
			completion = CONTINUE;
		} else if (n instanceof ASTReturnStatement) {
			if (!acceptReturn) throw new EcmaScriptException("A return statement is not accepted here");
			value = n.jjtGetNumChildren() == 0 ? ESUndefined.theUndefined : get(n.jjtGetChild(0));
			completion = RETURN;
		} else if (n instanceof ASTWithStatement) {
			ScopeChain saved = evaluator.getScopeChain();
			evaluator.setScopeChain(new ScopeChain(object(get(n.jjtGetChild(0)), "with"), saved));
			try {
				exec(n.jjtGetChild(1));
			} finally {
				evaluator.setScopeChain(saved);
			}
		} else {
			value = get(n);
		}
	}

	/** Runs a loop body; false when the loop must stop (break or return). */
	private boolean loopBody(Node body) throws EcmaScriptException {
		exec(body);
		if (completion == CONTINUE) completion = NORMAL;
		if (completion == BREAK) {
			completion = NORMAL;
			return false;
		}
		return completion == NORMAL;
	}

	private void forIn(Node n) throws EcmaScriptException {
		Node target = n.jjtGetChild(0);
		if (target instanceof ASTVariableDeclaration) {
			exec(target);
			target = target.jjtGetChild(0);
		}
		ESObject obj = object(get(n.jjtGetChild(1)), "for in");
		// The target reference is worked out once, before the first pass. ECMAScript evaluates the
		// left-hand side anew on each pass. With i = 0 and an object holding three properties,
		// "for (a[i++] in o)" here writes all three names to a[0] and leaves i at 1, where
		// ECMAScript fills a[0], a[1] and a[2] and leaves i at 3.
		Ref ref = ref(target);
		for (Enumeration e = obj.getProperties(); e.hasMoreElements();) {
			Object element = e.nextElement();
			ESValue v = obj.isDirectEnumerator() ? ESWrapper.toES(element, evaluator) : new ESString(element.toString());
			if (target instanceof ASTIdentifier && ref.base == null) assignVariable(ref.name, v);
			else put(ref, v);
			if (!loopBody(n.jjtGetChild(2))) break;
		}
	}

	// ---- expressions

	private ESValue get(Node n) throws EcmaScriptException {
		if (n instanceof ASTLiteral) return ((ASTLiteral) n).getValue();
		if (n instanceof ASTIdentifier) {
			ASTIdentifier id = (ASTIdentifier) n;
			return evaluator.getScopeChain().getValue(id.getName(), id.hashCode());
		}
		if (n instanceof ASTThisReference) return evaluator.getThisObject();
		if (n instanceof ASTSuperReference) {
			ESObject s = evaluator.getSuperObject();
			if (s == null) throw new EcmaScriptException("'super' has no object here");
			return s;
		}
		if (n instanceof ASTCompositeReference) return composite(n, n.jjtGetNumChildren());
		if (n instanceof ASTAllocationExpression)
			return get(n.jjtGetChild(0)).doConstruct(evaluator.getThisObject(), arguments(n.jjtGetChild(1)));
		if (n instanceof ASTExpressionList) {
			ESValue v = ESUndefined.theUndefined;
			for (int i = 0; i < n.jjtGetNumChildren(); i++) v = get(n.jjtGetChild(i));
			return v;
		}
		if (n instanceof ASTAssignmentExpression) {
			Ref ref = ref(n.jjtGetChild(0));
			String op = ((ASTOperator) n.jjtGetChild(1)).getOperator();
			ESValue v = op.equals("=") ? get(n.jjtGetChild(2)) : binary(op.substring(0, op.length() - 1), get(ref), get(n.jjtGetChild(2)));
			put(ref, v);
			return v;
		}
		if (n instanceof ASTConditionalExpression)
			return get(n.jjtGetChild(get(n.jjtGetChild(0)).booleanValue() ? 1 : 2));
		if (n instanceof ASTOrExpressionSequence || n instanceof ASTAndExpressionSequence) {
			boolean or = n instanceof ASTOrExpressionSequence;
			ESValue v = null;
			for (int i = 0; i < n.jjtGetNumChildren(); i++) {
				v = get(n.jjtGetChild(i));
				if (v.booleanValue() == or) break;
			}
			return v;
		}
		if (n instanceof ASTBinaryExpressionSequence)
			return binary(((ASTOperator) n.jjtGetChild(1)).getOperator(), get(n.jjtGetChild(0)), get(n.jjtGetChild(2)));
		if (n instanceof ASTUnaryExpression) return unary(((ASTOperator) n.jjtGetChild(0)).getOperator(), n.jjtGetChild(1));
		if (n instanceof ASTPostfixExpression) {
			Ref ref = ref(n.jjtGetChild(0));
			ESValue old = get(ref);
			put(ref, ((ASTOperator) n.jjtGetChild(1)).getOperator().equals("++") ? old.increment() : old.decrement());
			return old.toESNumber();
		}
		if (n instanceof ASTEmptyExpression) return ESUndefined.theUndefined;
		throw new EcmaScriptException("Cannot evaluate " + n);
	}

	private ESValue[] arguments(Node params) throws EcmaScriptException {
		ESValue[] args = new ESValue[params.jjtGetNumChildren()];
		for (int i = 0; i < args.length; i++) args[i] = get(params.jjtGetChild(i));
		return args;
	}

	/** The property a ".name" or "[expression]" suffix denotes, on base. */
	private Ref property(ESObject base, Node suffix) throws EcmaScriptException {
		Node c = suffix.jjtGetChild(0);
		if (suffix instanceof ASTPropertyIdentifierReference) return new Ref(base, ((ASTIdentifier) c).getName(), -1);
		ESValue key = get(c);
		double d = key.isNumberValue() ? key.doubleValue() : -1;
		return new Ref(base, key.toString(), d >= 0 && d <= Integer.MAX_VALUE && d == Math.floor(d) ? (int) d : -1);
	}

	/** The object to take a property of (the suffix, for the message) or to run "with" or "for in" on. */
	private ESObject object(ESValue v, Object use) throws EcmaScriptException {
		if (v.getTypeOf() == ESValue.EStypeUndefined || v.getTypeOf() == ESValue.EStypeNull) {
			String what = use instanceof ASTPropertyIdentifierReference ? "property " + ((ASTIdentifier) ((Node) use).jjtGetChild(0)).getName()
					: use instanceof Node ? "a property" : use.toString();
			throw new EcmaScriptException("Cannot use " + v + " as an object (" + what + ")");
		}
		return v.toESObject(evaluator);
	}

	/** The value of the first end children of a reference: base, then properties, calls and method calls. */
	private ESValue composite(Node n, int end) throws EcmaScriptException {
		Node base = n.jjtGetChild(0);
		int i = 1;
		ESValue cur;
		if (base instanceof ASTIdentifier && end > 1 && n.jjtGetChild(1) instanceof ASTFunctionCallParameters) {
			ASTIdentifier id = (ASTIdentifier) base;
			cur = evaluator.getScopeChain().doIndirectCall(evaluator, id.getName(), id.hashCode(), arguments(n.jjtGetChild(1)));
			i = 2;
		} else {
			cur = get(base);
		}
		for (; i < end; i++) {
			Node s = n.jjtGetChild(i);
			if (s instanceof ASTFunctionCallParameters) {
				cur = cur.callFunction(evaluator.getGlobalObject(), arguments(s));
				continue;
			}
			Ref ref = property(object(cur, s), s);
			if (i + 1 < end && n.jjtGetChild(i + 1) instanceof ASTFunctionCallParameters) {
				ESObject target = i == 1 && base instanceof ASTSuperReference ? evaluator.getThisObject() : ref.base;
				ESValue[] args = arguments(n.jjtGetChild(++i));
				try {
					cur = ref.base.doIndirectCall(evaluator, target, ref.name, args);
				} catch (NoSuchMethodException e) {
					throw new EcmaScriptException("No function '" + ref.name + "' in " + ref.base.getESClassName(), e);
				}
			} else {
				cur = get(ref);
			}
		}
		return cur == null ? ESUndefined.theUndefined : cur;
	}

	private Ref ref(Node n) throws EcmaScriptException {
		if (n instanceof ASTIdentifier) return new Ref(null, ((ASTIdentifier) n).getName(), -1);
		if (n instanceof ASTCompositeReference) {
			int last = n.jjtGetNumChildren() - 1;
			return property(object(composite(n, last), n.jjtGetChild(last)), n.jjtGetChild(last));
		}
		throw new EcmaScriptException("Invalid assignment target");
	}

	private ESValue get(Ref ref) throws EcmaScriptException {
		if (ref.base == null) return evaluator.getScopeChain().getValue(ref.name, ref.name.hashCode());
		return ref.index >= 0 ? ref.base.getProperty(ref.index) : ref.base.getProperty(ref.name, ref.name.hashCode());
	}

	private void put(Ref ref, ESValue v) throws EcmaScriptException {
		if (ref.base == null) assignVariable(ref.name, v);
		else if (ref.index >= 0) ref.base.putProperty(ref.index, v);
		else ref.base.putProperty(ref.name, v, ref.name.hashCode());
	}

	/** Assigns to the innermost holder of the variable; an undeclared one is global, or an error in strict mode. */
	private void assignVariable(String name, ESValue v) throws EcmaScriptException {
		int hash = name.hashCode();
		ESObject holder = evaluator.getScopeChain().findObject(name, hash);
		if (holder == null) {
			if (evaluator.isStrictMode()) throw new EcmaScriptException("Variable '" + name + "' is not declared");
			holder = evaluator.getGlobalObject();
		}
		holder.putProperty(name, v, hash);
	}

	private ESValue unary(String op, Node operand) throws EcmaScriptException {
		switch (op) {
		case "delete": {
			Ref ref = ref(operand);
			ESObject holder = ref.base != null ? ref.base : evaluator.getScopeChain().findObject(ref.name, ref.name.hashCode());
			return ESBoolean.makeBoolean(holder == null || holder.deleteProperty(ref.name, ref.name.hashCode()));
		}
		case "typeof":
			if (operand instanceof ASTIdentifier) {
				ASTIdentifier id = (ASTIdentifier) operand;
				if (evaluator.getScopeChain().findObject(id.getName(), id.hashCode()) == null) return new ESString("undefined");
			}
			return new ESString(get(operand).getTypeofString());
		case "++":
		case "--": {
			Ref ref = ref(operand);
			ESValue v = op.equals("++") ? get(ref).increment() : get(ref).decrement();
			put(ref, v);
			return v;
		}
		default:
		}
		ESValue v = get(operand);
		switch (op) {
		case "void":
			return ESUndefined.theUndefined;
		case "+":
			return v.toESNumber();
		case "-":
			return ESNumber.valueOf(-v.doubleValue());
		case "~":
			return ESNumber.valueOf(~v.toInt32());
		default:
			return ESBoolean.makeBoolean(!v.booleanValue());
		}
	}

	private ESValue binary(String op, ESValue a, ESValue b) throws EcmaScriptException {
		switch (op) {
		case "+": return a.addValue(b);
		case "-": return a.subtract(b);
		case "*": return a.multiply(b);
		case "/": return a.divide(b);
		case "%": return a.modulo(b);
		case "<<": return ESNumber.valueOf(a.toInt32() << (b.toInt32() & 31));
		case ">>": return ESNumber.valueOf(a.toInt32() >> (b.toInt32() & 31));
		case ">>>": return ESNumber.valueOf((a.toInt32() & 0xFFFFFFFFL) >>> (b.toInt32() & 31));
		case "&": return ESNumber.valueOf(a.toInt32() & b.toInt32());
		case "|": return ESNumber.valueOf(a.toInt32() | b.toInt32());
		case "^": return ESNumber.valueOf(a.toInt32() ^ b.toInt32());
		case "<": return ESBoolean.makeBoolean(compare(a, b) == -1);
		case ">": return ESBoolean.makeBoolean(compare(a, b) == 1);
		case "<=": return ESBoolean.makeBoolean(compare(a, b) == -1 || compare(a, b) == 0);
		case ">=": return ESBoolean.makeBoolean(compare(a, b) == 1 || compare(a, b) == 0);
		case "==": return ESBoolean.makeBoolean(equal(a, b));
		case "!=": return ESBoolean.makeBoolean(!equal(a, b));
		case "===": return ESBoolean.makeBoolean(a.getTypeOf() == b.getTypeOf() && a.equalsSameType(b));
		case "!==": return ESBoolean.makeBoolean(!(a.getTypeOf() == b.getTypeOf() && a.equalsSameType(b)));
		default: throw new EcmaScriptException("Unknown operator " + op);
		}
	}

	/** -1, 0 or 1; 2 when the values are unordered (NaN). */
	private static int compare(ESValue a, ESValue b) throws EcmaScriptException {
		ESValue pa = a.toESPrimitive(ESValue.EStypeNumber), pb = b.toESPrimitive(ESValue.EStypeNumber);
		if (pa.isStringValue() && pb.isStringValue()) return Integer.signum(pa.toString().compareTo(pb.toString()));
		return a.compareNumbers(b);
	}

	private static boolean equal(ESValue a, ESValue b) throws EcmaScriptException {
		int ta = a.getTypeOf(), tb = b.getTypeOf();
		if (ta == tb) return a.equalsSameType(b);
		boolean nullA = ta == ESValue.EStypeUndefined || ta == ESValue.EStypeNull, nullB = tb == ESValue.EStypeUndefined || tb == ESValue.EStypeNull;
		if (nullA || nullB) return nullA && nullB;
		if ((ta == ESValue.EStypeNumber && tb == ESValue.EStypeString) || (ta == ESValue.EStypeString && tb == ESValue.EStypeNumber))
			return a.doubleValue() == b.doubleValue();
		if (ta == ESValue.EStypeBoolean) return equal(ESNumber.valueOf(a.doubleValue()), b);
		if (tb == ESValue.EStypeBoolean) return equal(a, ESNumber.valueOf(b.doubleValue()));
		if (tb == ESValue.EStypeObject && (ta == ESValue.EStypeNumber || ta == ESValue.EStypeString)) return equal(a, b.toESPrimitive());
		if (ta == ESValue.EStypeObject && (tb == ESValue.EStypeNumber || tb == ESValue.EStypeString)) return equal(a.toESPrimitive(), b);
		return false;
	}

	// ---- the other node types run through the same evaluation when visited directly

	private Object other(SimpleNode n) {
		try {
			exec(n);
			return value;
		} catch (EcmaScriptException e) {
			throw new Failure(e);
		}
	}

	public Object visit(SimpleNode node, Object data) { return other(node); }
	public Object visit(ASTVariableDeclaration node, Object data) { return other(node); }
	public Object visit(ASTIfStatement node, Object data) { return other(node); }
	public Object visit(ASTWhileStatement node, Object data) { return other(node); }
	public Object visit(ASTForStatement node, Object data) { return other(node); }
	public Object visit(ASTForVarStatement node, Object data) { return other(node); }
	public Object visit(ASTForInStatement node, Object data) { return other(node); }
	public Object visit(ASTForVarInStatement node, Object data) { return other(node); }
	public Object visit(ASTContinueStatement node, Object data) { return other(node); }
	public Object visit(ASTBreakStatement node, Object data) { return other(node); }
	public Object visit(ASTReturnStatement node, Object data) { return other(node); }
	public Object visit(ASTWithStatement node, Object data) { return other(node); }
	public Object visit(ASTEmptyExpression node, Object data) { return other(node); }
	public Object visit(ASTExpressionList node, Object data) { return other(node); }
	public Object visit(ASTAssignmentExpression node, Object data) { return other(node); }
	public Object visit(ASTConditionalExpression node, Object data) { return other(node); }
	public Object visit(ASTOrExpressionSequence node, Object data) { return other(node); }
	public Object visit(ASTAndExpressionSequence node, Object data) { return other(node); }
	public Object visit(ASTBinaryExpressionSequence node, Object data) { return other(node); }
	public Object visit(ASTOperator node, Object data) { return other(node); }
	public Object visit(ASTUnaryExpression node, Object data) { return other(node); }
	public Object visit(ASTPostfixExpression node, Object data) { return other(node); }
	public Object visit(ASTAllocationExpression node, Object data) { return other(node); }
	public Object visit(ASTCompositeReference node, Object data) { return other(node); }
	public Object visit(ASTFunctionCallParameters node, Object data) { return other(node); }
	public Object visit(ASTPropertyValueReference node, Object data) { return other(node); }
	public Object visit(ASTPropertyIdentifierReference node, Object data) { return other(node); }
	public Object visit(ASTThisReference node, Object data) { return other(node); }
	public Object visit(ASTSuperReference node, Object data) { return other(node); }
	public Object visit(ASTIdentifier node, Object data) { return other(node); }
	public Object visit(ASTLiteral node, Object data) { return other(node); }
	public Object visit(ASTFormalParameterList node, Object data) { return other(node); }
}

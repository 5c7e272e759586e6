// Stand-in for the FESI EcmaScript interpreter, written for this project (not FESI source).
package FESI.Parser;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import FESI.AST.*;
import FESI.Data.ESBoolean;
import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESString;

/**
 * Recursive-descent parser for EcmaScript (first edition, plus "super", "===" and "!=="),
 * building the AST node classes. Every statement node carries the line it starts on.
 */
public class EcmaScript implements EcmaScriptTreeConstants {
	private static final Set<String> KEYWORDS = new HashSet<String>(Arrays.asList("break", "continue", "delete", "else", "for",
			"function", "if", "in", "new", "return", "this", "super", "typeof", "var", "void", "while", "with", "true", "false", "null"));
	private static final String[] PUNCTUATORS = { ">>>=", "===", "!==", ">>>", "<<=", ">>=", "==", "!=", "<=", ">=", "&&", "||", "++",
			"--", "+=", "-=", "*=", "/=", "%=", "&=", "|=", "^=", "<<", ">>", "{", "}", "(", ")", "[", "]", ";", ",", ".", "<", ">",
			"+", "-", "*", "/", "%", "&", "|", "^", "!", "~", "?", ":", "=" };
	private static final String[][] BINARY = { { "|" }, { "^" }, { "&" }, { "==", "!=", "===", "!==" }, { "<", ">", "<=", ">=" },
			{ "<<", ">>", ">>>" }, { "+", "-" }, { "*", "/", "%" } };

	private static final int EOF = 0, NAME = 1, KEYWORD = 2, NUMBER = 3, STRING = 4, PUNCT = 5;

	private final String src;
	private int pos, line = 1;
	// the current token
	private int type, tokLine;
	private String text;
	private Object value;
	private boolean newlineBefore;

	public EcmaScript(Reader reader) {
		StringBuilder sb = new StringBuilder();
		char[] buf = new char[4096];
		try {
			for (int n; (n = reader.read(buf)) > 0;) sb.append(buf, 0, n);
		} catch (IOException e) {
			throw new TokenMgrError("Cannot read source: " + e.getMessage(), 0);
		}
		src = sb.toString();
	}

	// ---- entry points

	/** A whole program. */
	public Node Program() throws ParseException {
		next();
		ASTProgram p = new ASTProgram(JJTPROGRAM);
		while (type != EOF) p.add(type == KEYWORD && text.equals("function") ? function() : statement());
		return p;
	}

	/** Statements (and function declarations) up to the end of the input. */
	public Node StatementList() throws ParseException {
		next();
		ASTStatementList l = new ASTStatementList(JJTSTATEMENTLIST);
		while (type != EOF) l.add(type == KEYWORD && text.equals("function") ? function() : statement());
		return l;
	}

	/** Comma-separated parameter names up to the end of the input. */
	public Node FormalParameterList() throws ParseException {
		next();
		ASTFormalParameterList l = params(EOF, null);
		expect(EOF, null);
		return l;
	}

	// ---- statements

	/** A statement, or for a block the list of its statements. */
	private Node statement() throws ParseException {
		if (accept(PUNCT, "{")) {
			ASTStatementList l = new ASTStatementList(JJTSTATEMENTLIST);
			while (!is(PUNCT, "}")) l.add(statement());
			next();
			return l;
		}
		ASTStatement s = new ASTStatement(JJTSTATEMENT);
		s.setLinePosition(tokLine, 0);
		if (is(PUNCT, ";")) {
			next();
			s.add(new ASTEmptyExpression(JJTEMPTYEXPRESSION));
		} else if (type == KEYWORD) {
			switch (text) {
			case "var":
				next();
				do {
					s.add(variable());
				} while (accept(PUNCT, ","));
				semicolon();
				break;
			case "if": {
				next();
				ASTIfStatement n = new ASTIfStatement(JJTIFSTATEMENT);
				n.add(condition());
				n.add(statement());
				if (accept(KEYWORD, "else")) n.add(statement());
				s.add(n);
				break;
			}
			case "while": {
				next();
				ASTWhileStatement n = new ASTWhileStatement(JJTWHILESTATEMENT);
				n.add(condition());
				n.add(statement());
				s.add(n);
				break;
			}
			case "for":
				s.add(forStatement());
				break;
			case "with": {
				next();
				ASTWithStatement n = new ASTWithStatement(JJTWITHSTATEMENT);
				n.add(condition());
				n.add(statement());
				s.add(n);
				break;
			}
			case "continue":
			case "break":
				s.add(text.equals("break") ? new ASTBreakStatement(JJTBREAKSTATEMENT) : new ASTContinueStatement(JJTCONTINUESTATEMENT));
				next();
				semicolon();
				break;
			case "return": {
				next();
				ASTReturnStatement n = new ASTReturnStatement(JJTRETURNSTATEMENT);
				if (!newlineBefore && !is(PUNCT, ";") && !is(PUNCT, "}") && type != EOF) n.add(expression());
				semicolon();
				s.add(n);
				break;
			}
			case "function":
				throw error("Function declarations are allowed only at the top level of a program or function body");
			default:
				s.add(expression());
				semicolon();
			}
		} else {
			s.add(expression());
			semicolon();
		}
		return s;
	}

	private Node forStatement() throws ParseException {
		next();
		expect(PUNCT, "(");
		SimpleNode n;
		if (accept(KEYWORD, "var")) {
			ASTVariableDeclaration first = variable();
			if (accept(KEYWORD, "in")) {
				n = new ASTForVarInStatement(JJTFORVARINSTATEMENT);
				n.add(first);
				n.add(expression());
			} else {
				n = new ASTForVarStatement(JJTFORVARSTATEMENT);
				n.add(first);
				while (accept(PUNCT, ",")) n.add(variable());
				forTail(n);
			}
		} else {
			Node init = is(PUNCT, ";") ? new ASTEmptyExpression(JJTEMPTYEXPRESSION) : expression();
			if (accept(KEYWORD, "in")) {
				n = new ASTForInStatement(JJTFORINSTATEMENT);
				n.add(init);
				n.add(expression());
			} else {
				n = new ASTForStatement(JJTFORSTATEMENT);
				n.add(init);
				forTail(n);
			}
		}
		expect(PUNCT, ")");
		n.add(statement());
		return n;
	}

	/** "; condition; update" of a for statement. */
	private void forTail(SimpleNode n) throws ParseException {
		expect(PUNCT, ";");
		n.add(is(PUNCT, ";") ? new ASTEmptyExpression(JJTEMPTYEXPRESSION) : expression());
		expect(PUNCT, ";");
		n.add(is(PUNCT, ")") ? new ASTEmptyExpression(JJTEMPTYEXPRESSION) : expression());
	}

	private Node condition() throws ParseException {
		expect(PUNCT, "(");
		Node e = expression();
		expect(PUNCT, ")");
		return e;
	}

	private ASTVariableDeclaration variable() throws ParseException {
		ASTVariableDeclaration v = new ASTVariableDeclaration(JJTVARIABLEDECLARATION);
		v.add(identifier());
		if (accept(PUNCT, "=")) v.add(assignment());
		return v;
	}

	private ASTFunctionDeclaration function() throws ParseException {
		int startLine = tokLine;
		next();
		ASTFunctionDeclaration f = new ASTFunctionDeclaration(JJTFUNCTIONDECLARATION);
		f.setLinePosition(startLine, 0);
		f.add(identifier());
		expect(PUNCT, "(");
		f.add(params(PUNCT, ")"));
		expect(PUNCT, ")");
		expect(PUNCT, "{");
		ASTStatementList body = new ASTStatementList(JJTSTATEMENTLIST);
		while (!is(PUNCT, "}")) body.add(type == KEYWORD && text.equals("function") ? function() : statement());
		next();
		f.add(body);
		return f;
	}

	private ASTFormalParameterList params(int endType, String end) throws ParseException {
		ASTFormalParameterList l = new ASTFormalParameterList(JJTFORMALPARAMETERLIST);
		if (!is(endType, end)) {
			do {
				l.add(identifier());
			} while (accept(PUNCT, ","));
		}
		return l;
	}

	/** Automatic semicolon insertion: a missing ";" is accepted before "}", at the end and after a line break. */
	private void semicolon() throws ParseException {
		if (accept(PUNCT, ";") || is(PUNCT, "}") || type == EOF || newlineBefore) return;
		throw error("Expected ';'");
	}

	// ---- expressions

	private Node expression() throws ParseException {
		Node first = assignment();
		if (!is(PUNCT, ",")) return first;
		ASTExpressionList l = new ASTExpressionList(JJTEXPRESSIONLIST);
		l.add(first);
		while (accept(PUNCT, ",")) l.add(assignment());
		return l;
	}

	private Node assignment() throws ParseException {
		Node left = conditional();
		if (type == PUNCT && text.endsWith("=") && !text.equals("==") && !text.equals("!=") && !text.equals("<=") && !text.equals(">=")
				&& !text.equals("===") && !text.equals("!==")) {
			if (!isReference(left)) throw error("Invalid assignment target");
			ASTAssignmentExpression a = new ASTAssignmentExpression(JJTASSIGNMENTEXPRESSION);
			a.add(left);
			a.add(operator());
			a.add(assignment());
			return a;
		}
		return left;
	}

	private static boolean isReference(Node n) {
		if (n instanceof ASTIdentifier) return true;
		if (!(n instanceof ASTCompositeReference)) return false;
		Node last = n.jjtGetChild(n.jjtGetNumChildren() - 1);
		return last instanceof ASTPropertyIdentifierReference || last instanceof ASTPropertyValueReference;
	}

	private Node conditional() throws ParseException {
		Node c = sequence(true);
		if (!accept(PUNCT, "?")) return c;
		ASTConditionalExpression n = new ASTConditionalExpression(JJTCONDITIONALEXPRESSION);
		n.add(c);
		n.add(assignment());
		expect(PUNCT, ":");
		n.add(assignment());
		return n;
	}

	/** "||" (or) and "&&" (and) sequences. */
	private Node sequence(boolean or) throws ParseException {
		Node first = or ? sequence(false) : binary(0);
		String op = or ? "||" : "&&";
		if (!is(PUNCT, op)) return first;
		SimpleNode s = or ? new ASTOrExpressionSequence(JJTOREXPRESSIONSEQUENCE) : new ASTAndExpressionSequence(JJTANDEXPRESSIONSEQUENCE);
		s.add(first);
		while (accept(PUNCT, op)) s.add(or ? sequence(false) : binary(0));
		return s;
	}

	/** Left-associative binary operators by precedence level: [left, operator, right]. */
	private Node binary(int level) throws ParseException {
		if (level == BINARY.length) return unary();
		Node left = binary(level + 1);
		while (type == PUNCT && Arrays.asList(BINARY[level]).contains(text)) {
			ASTBinaryExpressionSequence b = new ASTBinaryExpressionSequence(JJTBINARYEXPRESSIONSEQUENCE);
			b.add(left);
			b.add(operator());
			b.add(binary(level + 1));
			left = b;
		}
		return left;
	}

	private Node unary() throws ParseException {
		if ((type == KEYWORD && (text.equals("delete") || text.equals("void") || text.equals("typeof")))
				|| (type == PUNCT && Arrays.asList("++", "--", "+", "-", "~", "!").contains(text))) {
			ASTUnaryExpression u = new ASTUnaryExpression(JJTUNARYEXPRESSION);
			String op = text;
			u.add(operator());
			Node operand = unary();
			if ((op.equals("++") || op.equals("--")) && !isReference(operand)) throw error("Invalid operand of " + op);
			u.add(operand);
			return u;
		}
		Node e = leftHandSide();
		if (type == PUNCT && (text.equals("++") || text.equals("--")) && !newlineBefore) {
			if (!isReference(e)) throw error("Invalid operand of " + text);
			ASTPostfixExpression p = new ASTPostfixExpression(JJTPOSTFIXEXPRESSION);
			p.add(e);
			p.add(operator());
			return p;
		}
		return e;
	}

	/** A primary or "new" expression followed by ".name", "[expr]" and "(args)" suffixes. */
	private Node leftHandSide() throws ParseException {
		Node base = is(KEYWORD, "new") ? allocation() : primary();
		List<Node> suffixes = new ArrayList<Node>();
		while (true) {
			if (is(PUNCT, "(")) suffixes.add(arguments());
			else if (!memberSuffix(suffixes)) break;
		}
		if (suffixes.isEmpty()) return base;
		ASTCompositeReference c = new ASTCompositeReference(JJTCOMPOSITEREFERENCE);
		c.add(base);
		for (Node s : suffixes) c.add(s);
		return c;
	}

	private boolean memberSuffix(List<Node> suffixes) throws ParseException {
		if (accept(PUNCT, ".")) {
			ASTPropertyIdentifierReference r = new ASTPropertyIdentifierReference(JJTPROPERTYIDENTIFIERREFERENCE);
			if (type != NAME && type != KEYWORD) throw error("Expected a property name");
			ASTIdentifier id = new ASTIdentifier(JJTIDENTIFIER);
			id.setName(text);
			next();
			r.add(id);
			suffixes.add(r);
			return true;
		}
		if (accept(PUNCT, "[")) {
			ASTPropertyValueReference r = new ASTPropertyValueReference(JJTPROPERTYVALUEREFERENCE);
			r.add(expression());
			expect(PUNCT, "]");
			suffixes.add(r);
			return true;
		}
		return false;
	}

	/** new MemberExpression [Arguments]: [constructor expression, call parameters]. */
	private Node allocation() throws ParseException {
		next();
		Node base = is(KEYWORD, "new") ? allocation() : primary();
		List<Node> suffixes = new ArrayList<Node>();
		while (memberSuffix(suffixes)) {
			// member accesses belong to the constructor expression
		}
		if (!suffixes.isEmpty()) {
			ASTCompositeReference c = new ASTCompositeReference(JJTCOMPOSITEREFERENCE);
			c.add(base);
			for (Node s : suffixes) c.add(s);
			base = c;
		}
		ASTAllocationExpression a = new ASTAllocationExpression(JJTALLOCATIONEXPRESSION);
		a.add(base);
		a.add(is(PUNCT, "(") ? arguments() : new ASTFunctionCallParameters(JJTFUNCTIONCALLPARAMETERS));
		return a;
	}

	private Node arguments() throws ParseException {
		expect(PUNCT, "(");
		ASTFunctionCallParameters p = new ASTFunctionCallParameters(JJTFUNCTIONCALLPARAMETERS);
		if (!is(PUNCT, ")")) {
			do {
				p.add(assignment());
			} while (accept(PUNCT, ","));
		}
		expect(PUNCT, ")");
		return p;
	}

	private Node primary() throws ParseException {
		ASTLiteral lit = new ASTLiteral(JJTLITERAL);
		switch (type) {
		case NAME:
			return identifier();
		case NUMBER:
			lit.setValue(ESNumber.valueOf((Double) value));
			next();
			return lit;
		case STRING:
			lit.setValue(new ESString((String) value));
			next();
			return lit;
		case KEYWORD:
			switch (text) {
			case "this":
				next();
				return new ASTThisReference(JJTTHISREFERENCE);
			case "super":
				next();
				return new ASTSuperReference(JJTSUPERREFERENCE);
			case "true":
			case "false":
				lit.setValue(ESBoolean.makeBoolean(text.equals("true")));
				next();
				return lit;
			case "null":
				lit.setValue(ESNull.theNull);
				next();
				return lit;
			default:
			}
			break;
		case PUNCT:
			if (accept(PUNCT, "(")) {
				Node e = expression();
				expect(PUNCT, ")");
				return e;
			}
			break;
		default:
		}
		throw error(type == EOF ? "Unexpected end of input" : "Unexpected '" + text + "'");
	}

	private ASTIdentifier identifier() throws ParseException {
		if (type != NAME) throw error(type == EOF ? "Unexpected end of input" : "Expected an identifier but found '" + text + "'");
		ASTIdentifier id = new ASTIdentifier(JJTIDENTIFIER);
		id.setName(text);
		next();
		return id;
	}

	private ASTOperator operator() throws ParseException {
		ASTOperator o = new ASTOperator(JJTOPERATOR);
		o.setOperator(text);
		next();
		return o;
	}

	// ---- tokens

	private boolean is(int t, String s) { return type == t && (s == null || s.equals(text)); }

	private boolean accept(int t, String s) throws ParseException {
		if (!is(t, s)) return false;
		next();
		return true;
	}

	private void expect(int t, String s) throws ParseException {
		if (!accept(t, s)) throw error(t == EOF ? "Unexpected '" + text + "'" : "Expected '" + s + "'");
	}

	private ParseException error(String message) {
		return new ParseException(message + (type == EOF || message.startsWith("Unexpected") ? "" : " but found '" + text + "'"), tokLine, type == EOF);
	}

	private void next() throws ParseException {
		newlineBefore = false;
		while (pos < src.length()) {
			char c = src.charAt(pos);
			if (c == '\n') {
				line++;
				newlineBefore = true;
				pos++;
			} else if (Character.isWhitespace(c)) {
				pos++;
			} else if (src.startsWith("//", pos)) {
				while (pos < src.length() && src.charAt(pos) != '\n') pos++;
			} else if (src.startsWith("/*", pos)) {
				int end = src.indexOf("*/", pos + 2);
				if (end < 0) throw new ParseException("Unterminated comment", line, true);
				for (int i = pos; i < end; i++) if (src.charAt(i) == '\n') {
					line++;
					newlineBefore = true;
				}
				pos = end + 2;
			} else {
				break;
			}
		}
		tokLine = line;
		if (pos >= src.length()) {
			type = EOF;
			text = "end of input";
			return;
		}
		char c = src.charAt(pos);
		int start = pos;
		if (Character.isJavaIdentifierStart(c) || src.startsWith("\\u", pos)) {
			StringBuilder name = new StringBuilder();
			for (char ch; pos < src.length(); name.append(ch)) {
				ch = src.charAt(pos);
				if (ch == '\\' && src.startsWith("\\u", pos)) {
					ch = unicodeEscape(pos + 2);
					pos += 6;
				} else if (Character.isJavaIdentifierPart(ch)) {
					pos++;
				} else {
					break;
				}
			}
			text = name.toString();
			type = KEYWORDS.contains(text) ? KEYWORD : NAME;
		} else if (Character.isDigit(c) || (c == '.' && pos + 1 < src.length() && Character.isDigit(src.charAt(pos + 1)))) {
			number();
		} else if (c == '"' || c == '\'') {
			string(c);
		} else {
			for (String p : PUNCTUATORS) {
				if (src.startsWith(p, pos)) {
					pos += p.length();
					type = PUNCT;
					text = p;
					return;
				}
			}
			throw new TokenMgrError("Unexpected character '" + c + "'", line);
		}
	}

	private void number() {
		int start = pos;
		double v;
		if (src.startsWith("0x", pos) || src.startsWith("0X", pos)) {
			pos += 2;
			while (pos < src.length() && Character.digit(src.charAt(pos), 16) >= 0) pos++;
			if (pos == start + 2) throw new TokenMgrError("Invalid hexadecimal number", line);
			v = new java.math.BigInteger(src.substring(start + 2, pos), 16).doubleValue();
		} else {
			while (pos < src.length() && Character.isDigit(src.charAt(pos))) pos++;
			boolean octal = src.charAt(start) == '0' && pos - start > 1;
			if (!octal && pos < src.length() && src.charAt(pos) == '.') {
				pos++;
				while (pos < src.length() && Character.isDigit(src.charAt(pos))) pos++;
			}
			if (!octal && pos < src.length() && (src.charAt(pos) == 'e' || src.charAt(pos) == 'E')) {
				int save = pos++;
				if (pos < src.length() && (src.charAt(pos) == '+' || src.charAt(pos) == '-')) pos++;
				if (pos < src.length() && Character.isDigit(src.charAt(pos))) {
					while (pos < src.length() && Character.isDigit(src.charAt(pos))) pos++;
				} else {
					pos = save;
				}
			}
			String s = src.substring(start, pos);
			try {
				v = octal ? Long.parseLong(s, 8) : Double.parseDouble(s);
			} catch (NumberFormatException e) {
				throw new TokenMgrError("Invalid number '" + s + "'", line);
			}
		}
		if (pos < src.length() && Character.isJavaIdentifierStart(src.charAt(pos))) throw new TokenMgrError("Invalid number", line);
		type = NUMBER;
		text = src.substring(start, pos);
		value = v;
	}

	private void string(char quote) throws ParseException {
		StringBuilder sb = new StringBuilder();
		int start = pos++;
		while (true) {
			if (pos >= src.length() || src.charAt(pos) == '\n') throw new ParseException("Unterminated string", line, pos >= src.length());
			char c = src.charAt(pos++);
			if (c == quote) break;
			if (c != '\\') {
				sb.append(c);
				continue;
			}
			if (pos >= src.length()) throw new ParseException("Unterminated string", line, true);
			c = src.charAt(pos++);
			switch (c) {
			case 'n': sb.append('\n'); break;
			case 't': sb.append('\t'); break;
			case 'b': sb.append('\b'); break;
			case 'f': sb.append('\f'); break;
			case 'r': sb.append('\r'); break;
			case 'v': sb.append('\u000B'); break;
			case 'x':
				sb.append((char) (hex(pos, 2)));
				pos += 2;
				break;
			case 'u':
				sb.append(unicodeEscape(pos));
				pos += 4;
				break;
			default:
				if (c >= '0' && c <= '7') {
					int v = c - '0';
					for (int i = 0; i < 2 && pos < src.length() && src.charAt(pos) >= '0' && src.charAt(pos) <= '7' && v * 8 + src.charAt(pos) - '0' < 256; i++)
						v = v * 8 + src.charAt(pos++) - '0';
					sb.append((char) v);
				} else {
					sb.append(c);
				}
			}
		}
		type = STRING;
		text = src.substring(start, pos);
		value = sb.toString();
	}

	/** The character of the four hex digits at from (of a unicode escape). */
	private char unicodeEscape(int from) {
		return (char) hex(from, 4);
	}

	private int hex(int from, int digits) {
		try {
			return Integer.parseInt(src.substring(from, from + digits), 16);
		} catch (RuntimeException e) {
			throw new TokenMgrError("Invalid escape sequence", line);
		}
	}
}

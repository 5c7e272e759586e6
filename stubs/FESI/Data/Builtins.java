// Stand-in for the FESI EcmaScript interpreter, written for this project (not FESI source).
package FESI.Data;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.TimeZone;
import java.util.Vector;

import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.ProgrammingError;
import FESI.Interpreter.Evaluator;

/** The standard objects: Object, Function, Array, String, Number, Boolean, Math, Date and the global functions. */
public final class Builtins {
	private Builtins() {}

	interface Body extends Serializable {
		ESValue call(Evaluator ev, ESObject self, ESValue[] a) throws EcmaScriptException;
	}

	/** A built-in function whose call (and, for constructors, construction) is given as a Body. */
	static final class Fn extends BuiltinFunctionObject {
		private static final long serialVersionUID = 1L;
		private final Body body, ctor;

		Fn(Evaluator ev, String name, int length, Body body, Body ctor) {
			super(ev.getFunctionPrototype(), ev, name, length);
			this.body = body;
			this.ctor = ctor;
		}

		public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException {
			return body.call(getEvaluator(), thisObject, arguments);
		}

		public ESObject doConstruct(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException {
			if (ctor == null) return super.doConstruct(thisObject, arguments);
			return (ESObject) ctor.call(getEvaluator(), thisObject, arguments);
		}
	}

	/** A String, Number or Boolean object holding its primitive value. */
	static final class ValueObject extends ObjectPrototype {
		private static final long serialVersionUID = 1L;
		final ESValue value;
		final String className;

		ValueObject(ESObject prototype, Evaluator ev, ESValue value, String className) {
			super(prototype, ev);
			this.value = value;
			this.className = className;
		}

		public String getESClassName() { return className; }
		public Object toJavaObject() { return value.toJavaObject(); }

		public ESValue getPropertyIfAvailable(String name, int hash) throws EcmaScriptException {
			if (value.isStringValue() && name.equals("length")) return ESNumber.valueOf(value.toString().length());
			return super.getPropertyIfAvailable(name, hash);
		}
	}

	static ESValue arg(ESValue[] a, int i) { return i < a.length ? a[i] : ESUndefined.theUndefined; }

	static Fn put(ESObject target, String name, int length, Body body) {
		Evaluator ev = target.getEvaluator();
		Fn f = new Fn(ev, name, length, body, null);
		hidden(target, name, f);
		return f;
	}

	static void hidden(ESObject target, String name, ESValue value) {
		try {
			target.putHiddenProperty(name, value);
		} catch (EcmaScriptException e) {
			throw new ProgrammingError(e.getMessage());
		}
	}

	/** The "prototype" of the global constructor named ctorName. */
	static ESObject prototypeOf(Evaluator ev, String ctorName) {
		ESValue c = ev.getGlobalObject().getFromPropertyMap(ctorName, ctorName.hashCode());
		ESValue p = c instanceof ESObject ? ((ESObject) c).getFromPropertyMap("prototype", "prototype".hashCode()) : null;
		return p instanceof ESObject ? (ESObject) p : ev.getObjectPrototype();
	}

	static ESObject wrap(Evaluator ev, ESValue value, String className) {
		return new ValueObject(prototypeOf(ev, className), ev, value, className);
	}

	/** The primitive value of a String, Number or Boolean object (or of a primitive used as this). */
	static ESValue valueOf(ESObject self, String className) throws EcmaScriptException {
		if (self instanceof ValueObject && ((ValueObject) self).className.equals(className)) return ((ValueObject) self).value;
		throw new EcmaScriptException(className + ".prototype method called on " + (self == null ? "null" : self.getESClassName()));
	}

	private static void constructor(Evaluator ev, ESObject global, Fn ctor, ESObject prototype) {
		hidden(ctor, "prototype", prototype);
		hidden(prototype, "constructor", ctor);
		hidden(global, ctor.getFunctionName(), ctor);
	}

	/** Fills the global object of ev; its Object and Function prototypes exist already. */
	public static void setUp(Evaluator ev) {
		ESObject global = ev.getGlobalObject(), op = ev.getObjectPrototype(), fp = ev.getFunctionPrototype();

		// Object
		put(op, "toString", 0, (e, self, a) -> new ESString("[object " + self.getESClassName() + "]"));
		put(op, "valueOf", 0, (e, self, a) -> self);
		ObjectObject object = new ObjectObject(fp, ev);
		hidden(object, "prototype", op);
		hidden(op, "constructor", object);
		hidden(global, "Object", object);

		// Function
		put(fp, "toString", 0, (e, self, a) -> new ESString(self.toString()));
		Fn function = new Fn(ev, "Function", 1, (e, self, a) -> e.makeFunction(a), (e, self, a) -> e.makeFunction(a));
		constructor(ev, global, function, fp);

		// Array
		ArrayObject.makeArrayObject(ev, (ObjectPrototype) op, (FunctionPrototype) fp);

		// String
		ESObject sp = new ValueObject(op, ev, new ESString(""), "String");
		Fn string = new Fn(ev, "String", 1, (e, self, a) -> a.length == 0 ? new ESString("") : arg(a, 0).toESString(),
				(e, self, a) -> wrap(e, a.length == 0 ? new ESString("") : arg(a, 0).toESString(), "String"));
		constructor(ev, global, string, sp);
		put(string, "fromCharCode", 1, (e, self, a) -> {
			StringBuilder sb = new StringBuilder();
			for (ESValue v : a) sb.append((char) v.toUInt16());
			return new ESString(sb.toString());
		});
		put(sp, "toString", 0, (e, self, a) -> valueOf(self, "String"));
		put(sp, "valueOf", 0, (e, self, a) -> valueOf(self, "String"));
		put(sp, "charAt", 1, (e, self, a) -> {
			String s = self.toString();
			double i = arg(a, 0).toInteger();
			return new ESString(i < 0 || i >= s.length() ? "" : s.substring((int) i, (int) i + 1));
		});
		put(sp, "charCodeAt", 1, (e, self, a) -> {
			String s = self.toString();
			double i = arg(a, 0).toInteger();
			return ESNumber.valueOf(i < 0 || i >= s.length() ? Double.NaN : s.charAt((int) i));
		});
		put(sp, "indexOf", 1, (e, self, a) -> {
			String s = self.toString();
			int from = (int) Math.min(Math.max(arg(a, 1).toInteger(), 0), s.length());
			return ESNumber.valueOf(s.indexOf(arg(a, 0).toString(), from));
		});
		put(sp, "lastIndexOf", 1, (e, self, a) -> {
			String s = self.toString();
			double from = arg(a, 1).doubleValue();
			int f = Double.isNaN(from) ? s.length() : (int) Math.min(Math.max(from, 0), s.length());
			return ESNumber.valueOf(s.lastIndexOf(arg(a, 0).toString(), f));
		});
		put(sp, "split", 1, (e, self, a) -> {
			String s = self.toString();
			ArrayPrototype r = new ArrayPrototype(e.getArrayPrototype(), e);
			if (a.length == 0 || arg(a, 0).getTypeOf() == ESValue.EStypeUndefined) {
				r.theArray.add(new ESString(s));
			} else {
				String sep = arg(a, 0).toString();
				if (sep.isEmpty()) {
					for (char c : s.toCharArray()) r.theArray.add(new ESString(String.valueOf(c)));
				} else {
					int start = 0, i;
					while ((i = s.indexOf(sep, start)) >= 0) {
						r.theArray.add(new ESString(s.substring(start, i)));
						start = i + sep.length();
					}
					r.theArray.add(new ESString(s.substring(start)));
				}
			}
			return r;
		});
		put(sp, "substring", 2, (e, self, a) -> {
			String s = self.toString();
			int n = s.length();
			int start = (int) Math.min(Math.max(arg(a, 0).toInteger(), 0), n);
			int end = a.length < 2 || arg(a, 1).getTypeOf() == ESValue.EStypeUndefined ? n
					: (int) Math.min(Math.max(arg(a, 1).toInteger(), 0), n);
			return new ESString(s.substring(Math.min(start, end), Math.max(start, end)));
		});
		put(sp, "toLowerCase", 0, (e, self, a) -> new ESString(self.toString().toLowerCase()));
		put(sp, "toUpperCase", 0, (e, self, a) -> new ESString(self.toString().toUpperCase()));

		// Number
		ESObject np = new ValueObject(op, ev, ESNumber.valueOf(0), "Number");
		Fn number = new Fn(ev, "Number", 1, (e, self, a) -> a.length == 0 ? ESNumber.valueOf(0) : arg(a, 0).toESNumber(),
				(e, self, a) -> wrap(e, a.length == 0 ? ESNumber.valueOf(0) : arg(a, 0).toESNumber(), "Number"));
		constructor(ev, global, number, np);
		hidden(number, "MAX_VALUE", ESNumber.valueOf(Double.MAX_VALUE));
		hidden(number, "MIN_VALUE", ESNumber.valueOf(Double.MIN_VALUE));
		hidden(number, "NaN", ESNumber.valueOf(Double.NaN));
		hidden(number, "NEGATIVE_INFINITY", ESNumber.valueOf(Double.NEGATIVE_INFINITY));
		hidden(number, "POSITIVE_INFINITY", ESNumber.valueOf(Double.POSITIVE_INFINITY));
		put(np, "valueOf", 0, (e, self, a) -> valueOf(self, "Number"));
		put(np, "toString", 1, (e, self, a) -> {
			ESValue v = valueOf(self, "Number");
			int radix = a.length == 0 || arg(a, 0).getTypeOf() == ESValue.EStypeUndefined ? 10 : arg(a, 0).toInt32();
			if (radix == 10 || !v.isIntegerValue()) return new ESString(v.toString());
			return new ESString(Long.toString((long) v.doubleValue(), radix));
		});

		// Boolean
		ESObject bp = new ValueObject(op, ev, ESBoolean.makeBoolean(false), "Boolean");
		Fn bool = new Fn(ev, "Boolean", 1, (e, self, a) -> arg(a, 0).toESBoolean(), (e, self, a) -> wrap(e, arg(a, 0).toESBoolean(), "Boolean"));
		constructor(ev, global, bool, bp);
		put(bp, "valueOf", 0, (e, self, a) -> valueOf(self, "Boolean"));
		put(bp, "toString", 0, (e, self, a) -> new ESString(valueOf(self, "Boolean").toString()));

		setUpMath(ev, global, op);
		setUpGlobalFunctions(ev, global);

		// Date
		DatePrototype dp = new DatePrototype(op, ev);
		ev.setDatePrototype(dp);
		DateObject date = new DateObject(fp, ev);
		setUpDate(date, ev, dp);
		hidden(global, "Date", date);
	}

	static void setUpArray(ArrayObject array, Evaluator ev, ObjectPrototype op, FunctionPrototype fp) {
		ESObject ap = ev.getArrayPrototype();
		if (ap == null) {
			ap = new ArrayPrototype(op, ev);
			ev.setArrayPrototype(ap);
			put(ap, "toString", 0, (e, self, a) -> new ESString(join(self, ",")));
			put(ap, "join", 1, (e, self, a) -> new ESString(join(self, a.length == 0 ? "," : arg(a, 0).toString())));
			put(ap, "reverse", 0, (e, self, a) -> {
				java.util.Collections.reverse(((ArrayPrototype) self).theArray);
				return self;
			});
			put(ap, "sort", 1, (e, self, a) -> {
				Vector v = ((ArrayPrototype) self).theArray;
				ESValue[] values = (ESValue[]) v.toArray(new ESValue[v.size()]);
				ESValue cmp = arg(a, 0);
				EcmaScriptException[] failure = new EcmaScriptException[1];
				Comparator<ESValue> c = (x, y) -> {
					try {
						if (x.getTypeOf() == ESValue.EStypeUndefined) return y.getTypeOf() == ESValue.EStypeUndefined ? 0 : 1;
						if (y.getTypeOf() == ESValue.EStypeUndefined) return -1;
						if (cmp instanceof FunctionPrototype) return (int) Math.signum(cmp.callFunction(e.getGlobalObject(), new ESValue[] { x, y }).doubleValue());
						return x.toString().compareTo(y.toString());
					} catch (EcmaScriptException ex) {
						failure[0] = ex;
						return 0;
					}
				};
				Arrays.sort(values, c);
				if (failure[0] != null) throw failure[0];
				v.clear();
				v.addAll(Arrays.asList(values));
				return self;
			});
		}
		hidden(array, "prototype", ap);
		hidden(ap, "constructor", array);
		hidden(ev.getGlobalObject(), "Array", array);
	}

	static String join(ESObject self, String sep) throws EcmaScriptException {
		if (!(self instanceof ArrayPrototype)) return self.toString();
		StringBuilder sb = new StringBuilder();
		Vector v = ((ArrayPrototype) self).theArray;
		for (int i = 0; i < v.size(); i++) {
			ESValue x = (ESValue) v.get(i);
			if (i > 0) sb.append(sep);
			if (x.getTypeOf() > ESValue.EStypeNull) sb.append(x.toString());
		}
		return sb.toString();
	}

	interface NumberFunction extends Serializable {
		double f(double x);
	}

	private static void math1(ESObject m, String name, NumberFunction f) {
		put(m, name, 1, (e, self, a) -> ESNumber.valueOf(f.f(arg(a, 0).doubleValue())));
	}

	private static void setUpMath(Evaluator ev, ESObject global, ESObject op) {
		ESObject m = new ObjectPrototype(op, ev);
		hidden(global, "Math", m);
		double[] values = { Math.E, Math.log(10), Math.log(2), 1 / Math.log(10), 1 / Math.log(2), Math.PI, Math.sqrt(0.5), Math.sqrt(2) };
		String[] names = { "E", "LN10", "LN2", "LOG10E", "LOG2E", "PI", "SQRT1_2", "SQRT2" };
		for (int i = 0; i < names.length; i++) hidden(m, names[i], ESNumber.valueOf(values[i]));
		math1(m, "abs", Math::abs);
		math1(m, "acos", Math::acos);
		math1(m, "asin", Math::asin);
		math1(m, "atan", Math::atan);
		math1(m, "ceil", Math::ceil);
		math1(m, "cos", Math::cos);
		math1(m, "exp", Math::exp);
		math1(m, "floor", Math::floor);
		math1(m, "log", Math::log);
		math1(m, "round", x -> Double.isNaN(x) || Double.isInfinite(x) ? x : Math.floor(x + 0.5));
		math1(m, "sin", Math::sin);
		math1(m, "sqrt", Math::sqrt);
		math1(m, "tan", Math::tan);
		put(m, "atan2", 2, (e, self, a) -> ESNumber.valueOf(Math.atan2(arg(a, 0).doubleValue(), arg(a, 1).doubleValue())));
		put(m, "pow", 2, (e, self, a) -> ESNumber.valueOf(Math.pow(arg(a, 0).doubleValue(), arg(a, 1).doubleValue())));
		put(m, "random", 0, (e, self, a) -> ESNumber.valueOf(Math.random()));
		put(m, "max", 2, (e, self, a) -> {
			double r = Double.NEGATIVE_INFINITY;
			for (ESValue v : a) r = Math.max(r, v.doubleValue());
			return ESNumber.valueOf(r);
		});
		put(m, "min", 2, (e, self, a) -> {
			double r = Double.POSITIVE_INFINITY;
			for (ESValue v : a) r = Math.min(r, v.doubleValue());
			return ESNumber.valueOf(r);
		});
	}

	private static final String ESCAPE_KEEP = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789@*_+-./";

	private static void setUpGlobalFunctions(Evaluator ev, ESObject global) {
		hidden(global, "undefined", ESUndefined.theUndefined);
		hidden(global, "NaN", ESNumber.valueOf(Double.NaN));
		hidden(global, "Infinity", ESNumber.valueOf(Double.POSITIVE_INFINITY));
		put(global, "eval", 1, (e, self, a) -> arg(a, 0).isStringValue() ? e.evaluateInCurrentScope(arg(a, 0).toString()) : arg(a, 0));
		put(global, "isNaN", 1, (e, self, a) -> ESBoolean.makeBoolean(Double.isNaN(arg(a, 0).doubleValue())));
		put(global, "isFinite", 1, (e, self, a) -> {
			double d = arg(a, 0).doubleValue();
			return ESBoolean.makeBoolean(!Double.isNaN(d) && !Double.isInfinite(d));
		});
		put(global, "parseFloat", 1, (e, self, a) -> {
			String s = arg(a, 0).toString().trim();
			java.util.regex.Matcher mt = java.util.regex.Pattern.compile("^[+-]?(Infinity|(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?)").matcher(s);
			if (!mt.find()) return ESNumber.valueOf(Double.NaN);
			String n = mt.group();
			return ESNumber.valueOf(n.endsWith("Infinity") ? (n.startsWith("-") ? Double.NEGATIVE_INFINITY : Double.POSITIVE_INFINITY) : Double.parseDouble(n));
		});
		put(global, "parseInt", 2, (e, self, a) -> {
			String s = arg(a, 0).toString().trim();
			int radix = arg(a, 1).toInt32();
			boolean neg = s.startsWith("-");
			if (neg || s.startsWith("+")) s = s.substring(1);
			if ((radix == 0 || radix == 16) && (s.startsWith("0x") || s.startsWith("0X"))) {
				s = s.substring(2);
				radix = 16;
			} else if (radix == 0) {
				radix = s.startsWith("0") && s.length() > 1 ? 8 : 10;
			}
			if (radix < 2 || radix > 36) return ESNumber.valueOf(Double.NaN);
			int end = 0;
			while (end < s.length() && Character.digit(s.charAt(end), radix) >= 0) end++;
			if (end == 0) return ESNumber.valueOf(Double.NaN);
			double r = new java.math.BigInteger(s.substring(0, end), radix).doubleValue();
			return ESNumber.valueOf(neg ? -r : r);
		});
		put(global, "escape", 1, (e, self, a) -> {
			StringBuilder sb = new StringBuilder();
			for (char c : arg(a, 0).toString().toCharArray()) {
				if (ESCAPE_KEEP.indexOf(c) >= 0) sb.append(c);
				else if (c < 256) sb.append(String.format("%%%02X", (int) c));
				else sb.append(String.format("%%u%04X", (int) c));
			}
			return new ESString(sb.toString());
		});
		put(global, "unescape", 1, (e, self, a) -> {
			String s = arg(a, 0).toString();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				try {
					if (c == '%' && i + 5 < s.length() && s.charAt(i + 1) == 'u') {
						sb.append((char) Integer.parseInt(s.substring(i + 2, i + 6), 16));
						i += 5;
						continue;
					}
					if (c == '%' && i + 2 < s.length()) {
						sb.append((char) Integer.parseInt(s.substring(i + 1, i + 3), 16));
						i += 2;
						continue;
					}
				} catch (NumberFormatException ex) {
					// not an escape: kept as it is
				}
				sb.append(c);
			}
			return new ESString(sb.toString());
		});
	}

	// ---- Date

	static final int[] YMDHMSM = { Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE,
			Calendar.SECOND, Calendar.MILLISECOND };

	/** Date constructor arguments (year, month[, day, h, m, s, ms]); a two-digit year means 19xx. */
	static ESValue[] dateFields(ESValue[] a) throws EcmaScriptException {
		ESValue[] r = new ESValue[7];
		for (int i = 0; i < 7; i++) r[i] = i < a.length ? a[i] : ESNumber.valueOf(i == 2 ? 1 : 0);
		double y = r[0].doubleValue();
		if (y >= 0 && y <= 99) r[0] = ESNumber.valueOf(1900 + y);
		return r;
	}

	private static final String[] DATE_FORMATS = { "EEE MMM dd HH:mm:ss zzz yyyy", "EEE, dd MMM yyyy HH:mm:ss zzz", "yyyy-MM-dd'T'HH:mm:ss.SSSX",
			"yyyy-MM-dd'T'HH:mm:ssX", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "MM/dd/yyyy HH:mm:ss", "MM/dd/yyyy" };

	/** The time value of a date string, NaN when no known format matches. */
	static double parseDate(String s, TimeZone zone) {
		for (String format : DATE_FORMATS) {
			java.text.SimpleDateFormat f = new java.text.SimpleDateFormat(format, java.util.Locale.US);
			f.setTimeZone(zone);
			f.setLenient(false);
			java.text.ParsePosition pos = new java.text.ParsePosition(0);
			java.util.Date d = f.parse(s.trim(), pos);
			if (d != null && pos.getIndex() == s.trim().length()) return d.getTime();
		}
		return Double.NaN;
	}

	private static DatePrototype date(ESObject self) throws EcmaScriptException {
		if (self instanceof DatePrototype) return (DatePrototype) self;
		throw new EcmaScriptException("Date method called on " + (self == null ? "null" : self.getESClassName()));
	}

	private static void getter(ESObject dp, String name, int field, int offset) {
		for (boolean utc : new boolean[] { false, true }) {
			put(dp, utc ? name.replace("get", "getUTC") : name, 0, (e, self, a) -> {
				DatePrototype d = date(self);
				if (d.getDate() == null) return ESNumber.valueOf(Double.NaN);
				return ESNumber.valueOf(d.calendar(utc).get(field) + offset);
			});
		}
	}

	private static void setter(ESObject dp, String name, int... fields) {
		for (boolean utc : new boolean[] { false, true }) {
			put(dp, utc ? name.replace("set", "setUTC") : name, fields.length, (e, self, a) -> date(self).setFields(a, fields, utc));
		}
	}

	static void setUpDate(DateObject date, Evaluator ev, DatePrototype dp) {
		hidden(date, "prototype", dp);
		hidden(dp, "constructor", date);
		put(date, "parse", 1, (e, self, a) -> ESNumber.valueOf(parseDate(arg(a, 0).toString(), e.getDefaultTimeZone())));
		put(date, "UTC", 7, (e, self, a) -> {
			DatePrototype d = new DatePrototype(e, 0);
			return d.setFields(dateFields(a), YMDHMSM, true);
		});
		put(dp, "toString", 0, (e, self, a) -> new ESString(date(self).toString()));
		put(dp, "toLocaleString", 0, (e, self, a) -> {
			DatePrototype d = date(self);
			if (d.getDate() == null) return new ESString("Invalid Date");
			java.text.DateFormat f = java.text.DateFormat.getDateTimeInstance();
			f.setTimeZone(d.zone(false));
			return new ESString(f.format(d.getDate()));
		});
		Body gmt = (e, self, a) -> {
			DatePrototype d = date(self);
			if (d.getDate() == null) return new ESString("Invalid Date");
			java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", java.util.Locale.US);
			f.setTimeZone(TimeZone.getTimeZone("UTC"));
			return new ESString(f.format(d.getDate()));
		};
		put(dp, "toGMTString", 0, gmt);
		put(dp, "toUTCString", 0, gmt);
		put(dp, "valueOf", 0, (e, self, a) -> ESNumber.valueOf(date(self).getTimeValue()));
		put(dp, "getTime", 0, (e, self, a) -> ESNumber.valueOf(date(self).getTimeValue()));
		put(dp, "setTime", 1, (e, self, a) -> date(self).setTimeValue(arg(a, 0).doubleValue()));
		put(dp, "getTimezoneOffset", 0, (e, self, a) -> {
			DatePrototype d = date(self);
			if (d.getDate() == null) return ESNumber.valueOf(Double.NaN);
			return ESNumber.valueOf(-d.zone(false).getOffset(d.getDate().getTime()) / 60000);
		});
		getter(dp, "getFullYear", Calendar.YEAR, 0);
		put(dp, "getYear", 0, (e, self, a) -> {
			DatePrototype d = date(self);
			return ESNumber.valueOf(d.getDate() == null ? Double.NaN : d.calendar(false).get(Calendar.YEAR) - 1900);
		});
		getter(dp, "getMonth", Calendar.MONTH, 0);
		getter(dp, "getDate", Calendar.DAY_OF_MONTH, 0);
		getter(dp, "getDay", Calendar.DAY_OF_WEEK, -1);
		getter(dp, "getHours", Calendar.HOUR_OF_DAY, 0);
		getter(dp, "getMinutes", Calendar.MINUTE, 0);
		getter(dp, "getSeconds", Calendar.SECOND, 0);
		getter(dp, "getMilliseconds", Calendar.MILLISECOND, 0);
		setter(dp, "setMilliseconds", Calendar.MILLISECOND);
		setter(dp, "setSeconds", Calendar.SECOND, Calendar.MILLISECOND);
		setter(dp, "setMinutes", Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND);
		setter(dp, "setHours", Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND);
		setter(dp, "setDate", Calendar.DAY_OF_MONTH);
		setter(dp, "setMonth", Calendar.MONTH, Calendar.DAY_OF_MONTH);
		setter(dp, "setFullYear", Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH);
		put(dp, "setYear", 1, (e, self, a) -> {
			double y = arg(a, 0).doubleValue();
			return date(self).setTime(new ESValue[] { ESNumber.valueOf(y >= 0 && y <= 99 ? 1900 + y : y) }, new int[] { Calendar.YEAR });
		});
	}
}

// Stand-in for the FESI EcmaScript interpreter, written for this project (not FESI source).
package FESI.Data;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

/** A Date object: a time value in milliseconds (NaN for an invalid date), fields in the evaluator's time zone. */
public class DatePrototype extends ESObject {
	private static final long serialVersionUID = 1L;
	private Date date;

	public DatePrototype(ESObject prototype, Evaluator evaluator) { super(prototype, evaluator); }

	public DatePrototype(Evaluator evaluator, Date date) {
		super(evaluator.getDatePrototype(), evaluator);
		this.date = date == null ? null : new Date(date.getTime());
	}

	public DatePrototype(Evaluator evaluator, long time) { this(evaluator, new Date(time)); }

	public String getESClassName() { return "Date"; }

	/** The date, or null when invalid. */
	public Date getDate() { return date; }

	/** Every change of the time value goes through here. */
	protected void setDate(Date date) { this.date = date; }

	public double getTimeValue() { return date == null ? Double.NaN : date.getTime(); }

	/** Sets the time value; NaN or out of range makes the date invalid. Returns the new time value. */
	public ESValue setTimeValue(double t) {
		setDate(Double.isNaN(t) || Math.abs(t) > 8.64e15 ? null : new Date((long) t));
		return ESNumber.valueOf(getTimeValue());
	}

	TimeZone zone(boolean utc) {
		return utc ? TimeZone.getTimeZone("UTC") : getEvaluator() == null ? TimeZone.getDefault() : getEvaluator().getDefaultTimeZone();
	}

	/** A calendar on this date (or on the epoch when invalid), local or UTC. */
	public Calendar calendar(boolean utc) {
		Calendar c = new GregorianCalendar(zone(utc));
		c.setTimeInMillis(date == null ? 0 : date.getTime());
		return c;
	}

	/** Sets the Calendar fields given by fields to the arguments, in local time. Returns the new time value. */
	public ESValue setTime(ESValue[] arguments, int[] fields) throws EcmaScriptException {
		return setFields(arguments, fields, false);
	}

	ESValue setFields(ESValue[] arguments, int[] fields, boolean utc) throws EcmaScriptException {
		Calendar c = calendar(utc);
		for (int i = 0; i < fields.length && i < arguments.length; i++) {
			double d = arguments[i].doubleValue();
			if (Double.isNaN(d) || Double.isInfinite(d)) return setTimeValue(Double.NaN);
			c.set(fields[i], (int) d);
		}
		return setTimeValue(c.getTimeInMillis());
	}

	public Object toJavaObject() { return date == null ? null : new Date(date.getTime()); }

	public ESValue getDefaultValue(int hint) throws EcmaScriptException {
		return super.getDefaultValue(hint == EStypeNumber ? EStypeNumber : EStypeString);
	}

	public String toString() {
		if (date == null) return "Invalid Date";
		java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", java.util.Locale.US);
		f.setTimeZone(zone(false));
		return f.format(date);
	}
}

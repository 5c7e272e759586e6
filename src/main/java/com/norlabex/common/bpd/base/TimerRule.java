package com.norlabex.common.bpd.base;

/**
 * Definition element <code>TimerRule</code> of the business process model. Scripts know the type
 * as <code>GTTimerRule</code>; the <code>es…Hash</code> constants are the hashes of the method, static
 * method, field and constant names its script object dispatches on.
 */
public class TimerRule extends Rule
{
	private static final String esClassname = "GTTimerRule";
	public static final int esIFescalationHash = "escalation".hashCode();
	public static final int esIFtimerHash = "timer".hashCode();
	public static final int esIMgetTimerHash = "getTimer".hashCode();
	public static final int esIMsetTimerHash = "setTimer".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}

	private EscalateAction escalation;
	private Time timer;

	public Time getTimer()
	{
		return timer;
	}

	public void setEscalation(EscalateAction value)
	{
		this.escalation = value;
	}

	public void setTimer(Time value)
	{
		this.timer = value;
	}
}

package com.norlabex.common.client.grasp;

/**
 * The event types a CLIENT_EVENT_Transportable carries, as the kernel reads them.
 */
public class EventType
{
	/** An INPUT element changed; Param1 holds its new value. */
	public static final int INPUT_CHANGED = 1;

	/** The component gained the focus. */
	public static final int FOCUS_GAINED = 3;

	/** A button was pressed: the built-in Action event (GT.Runtime.Events.Action). */
	public static final int ACTION = 4;

	/** A TEXTAREA element changed; Param1 holds its new value. */
	public static final int TEXTAREA_CHANGED = 12;

	/** A tab was selected. */
	public static final int TAB_SELECTED = 17;

	/** A tree node was expanded. */
	public static final int TREE_EXPAND = 21;

	/** A FORMSUBMIT button was pressed. */
	public static final int FORM_SUBMIT = 102;

	/**
	 * @return a name for the event type, for logs
	 */
	public static String eventName(int eventType)
	{
		switch (eventType)
		{
			case INPUT_CHANGED:
				return "INPUT_CHANGED";
			case FOCUS_GAINED:
				return "FOCUS_GAINED";
			case ACTION:
				return "ACTION";
			case TEXTAREA_CHANGED:
				return "TEXTAREA_CHANGED";
			case TAB_SELECTED:
				return "TAB_SELECTED";
			case TREE_EXPAND:
				return "TREE_EXPAND";
			case FORM_SUBMIT:
				return "FORM_SUBMIT";
			default:
				return "EVENT_" + eventType;
		}
	}
}

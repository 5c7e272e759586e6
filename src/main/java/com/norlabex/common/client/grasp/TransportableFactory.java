package com.norlabex.common.client.grasp;

import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.Map;

/**
 * Makes the transportable, or the array of transportables, for a transport code.
 * <p>
 * Codes that the kernel and its clients name in their own code (14 COMMAND, 16 ENVIRONMENT,
 * 43 FORM_HEAD, 44 FORM_LABELS, 45 FORM_BUTTONS, 47 FORM_SCROLL, 50 FORM_LIST_VALUE,
 * 71 STR_RESPONSE, 85 CONTROL_SETTING, 122 FORM_OBJECT, 123 SO_MESSAGE, 128 CLIENT_EVENT,
 * 149 FILE_UPLOAD, 150 INNER_FORM, 151 WEB_SO_MESSAGE, 155 COOKIE, 157 HEADER, 159 POPUP_FORM,
 * 161 EVENT_POST, 173 FORM_LIST_UPDATE, 177 KEY_PRESS, 182 ASYNC_PROC) keep their numbers; every
 * other kind's {@link Transportable#code()} gives its own.
 */
public class TransportableFactory
{
	private static final Class[] KINDS = {
		AFFIRMATION_Transportable.class,
		ANSWERS_Transportable.class,
		ASYNC_PROC_Transportable.class,
		CLIENT_EVENT_Transportable.class,
		CLIENT_LOG_MESSAGE_Transportable.class,
		COMMAND_Transportable.class,
		CONTROL_SETTING_Transportable.class,
		COOKIE_Transportable.class,
		DISPLAY_MESSAGE_CLEAR_Transportable.class,
		DISPLAY_MESSAGE_Transportable.class,
		ENVIRONMENT_Transportable.class,
		EVENT_PARAMETER_Transportable.class,
		EVENT_POST_Transportable.class,
		FILE_UPLOAD_Transportable.class,
		FONT_TABLE_Transportable.class,
		FORM_BUTTONS_Transportable.class,
		FORM_CUSTOM_COMPONENT_MESSAGE_PARAMETER_Transportable.class,
		FORM_CUSTOM_COMPONENT_MESSAGE_Transportable.class,
		FORM_CUSTOM_COMPONENT_VALUE_Transportable.class,
		FORM_FIELD_Transportable.class,
		FORM_HEAD_Transportable.class,
		FORM_LABELS_Transportable.class,
		FORM_LIST_UPDATE_Transportable.class,
		FORM_LIST_VALUE_Transportable.class,
		FORM_OBJECT_Transportable.class,
		FORM_PANE_SPLITTER_Transportable.class,
		FORM_SCROLL_Transportable.class,
		FORM_TEXT_UPDATE_Transportable.class,
		FORM_TEXT_VALUE_Transportable.class,
		FORM_TREE_IMAGE_LIST_Transportable.class,
		FORM_TREE_VALUE_Transportable.class,
		HEADER_Transportable.class,
		HEADER_VALUE_Transportable.class,
		HTTP_RESPONSE_CONTENT_Transportable.class,
		HTTP_RESPONSE_HEADER_Transportable.class,
		INFORMATION_Transportable.class,
		INNER_FORM_Transportable.class,
		KEY_PRESS_Transportable.class,
		LAYOUT_MANAGER_Transportable.class,
		LOCALE_LIST_Transportable.class,
		POPUP_FORM_Transportable.class,
		PRODUCT_INFO_Transportable.class,
		QUESTION_Transportable.class,
		REPRESENTATION_PARAMETER_Transportable.class,
		SCRIPTHEADER_Transportable.class,
		SESSION_LOCALES_Transportable.class,
		SNAP_ERROR_Transportable.class,
		SO_MESSAGE_Transportable.class,
		SPELL_CHECK_ENTRY_Transportable.class,
		SPELL_CHECK_Transportable.class,
		SPELL_CHECK_WORD_Transportable.class,
		STR_RESPONSE_Transportable.class,
		SUBSCRIBE_Transportable.class,
		VIEW_DESC_Transportable.class,
		VIEW_OPTION_LIST_Transportable.class,
		VIEW_OPTION_VALUE_Transportable.class,
		WEB_SO_MESSAGE_REPLY_Transportable.class,
		WEB_SO_MESSAGE_Transportable.class,
		WHENEVER_Transportable.class
	};

	private static final Map<Integer, Class> BY_CODE = new HashMap<Integer, Class>();

	static
	{
		for (int i = 0; i < KINDS.length; i++)
		{
			BY_CODE.put(Integer.valueOf(create(KINDS[i]).code()), KINDS[i]);
		}
	}

	private static Transportable create(Class kind)
	{
		try
		{
			return (Transportable) kind.newInstance();
		}
		catch (Exception e)
		{
			throw new IllegalStateException("Cannot create " + kind.getName() + ": " + e);
		}
	}

	/**
	 * @return the class of the transportables with the given code, or null for an unknown code
	 */
	public static Class getTransportableClass(int code)
	{
		return BY_CODE.get(Integer.valueOf(code));
	}

	/**
	 * @return a new, empty transportable for the code, or null for an unknown code
	 */
	public static Transportable newTransportable(int code)
	{
		Class kind = getTransportableClass(code);
		return kind == null ? null : create(kind);
	}

	/**
	 * @return an array of the given length whose runtime type is an array of the code's class, so
	 *         that it can be cast to that type; a plain Transportable[] for an unknown code
	 */
	public static Transportable[] newTransportableArray(int code, int length)
	{
		Class kind = getTransportableClass(code);
		return (Transportable[]) Array.newInstance(kind == null ? Transportable.class : kind, length);
	}
}

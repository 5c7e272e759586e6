/*
 * A mapper serves one localised form. processForm fills the shared transportable lists and item
 * map, which the getters then hand out. Each call adds the head first, then the components in item
 * order, then every value, so a client meets the head and all components before any value. Placing
 * components grows the head to their bounding box. A second call starts a new head but keeps
 * adding to the same lists and item map.
 */
package com.norlabex.common.channel.grasp;

import com.norlabex.common.bpd.base.Button;
import com.norlabex.common.bpd.base.CheckBox;
import com.norlabex.common.bpd.base.DataComponent;
import com.norlabex.common.bpd.base.EventComponent;
import com.norlabex.common.bpd.base.Form;
import com.norlabex.common.bpd.base.FormItem;
import com.norlabex.common.bpd.base.TextLabel;
import com.norlabex.common.bpd.interfaces.IForm;
import com.norlabex.common.bpd.interfaces.IRepresentation;
import com.norlabex.common.bpd.interfaces.IRepresentationReference;
import com.norlabex.common.client.grasp.EventComponentTransportable;
import com.norlabex.common.client.grasp.FORM_BUTTONS_Transportable;
import com.norlabex.common.client.grasp.FORM_FIELD_Transportable;
import com.norlabex.common.client.grasp.FORM_HEAD_Transportable;
import com.norlabex.common.client.grasp.FORM_LABELS_Transportable;
import com.norlabex.common.client.grasp.FORM_TEXT_VALUE_Transportable;
import com.norlabex.common.client.grasp.FormItemTransportable;
import com.norlabex.pk.bpd.grasp.LocalisedForm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns a form definition into the transportables a client draws it from: its head (FORM_HEAD),
 * a component for each label and button with its caption as a value, and a component of its kind
 * (FORM_FIELD) with an empty value (FORM_TEXT_VALUE) for each data field, all in the locale of the
 * localised form.
 */
public class FormGraspMapper
{
	private final LocalisedForm localisedForm;
	private final String locale;
	private final String basicFamily;
	private final Object styleManager;
	/**
	 * Everything processForm produces, in the order it was added.
	 */
	private final TransportableLists lists = new TransportableLists();
	/**
	 * Items by name, in form order. An item whose name is already present replaces the stored
	 * value but keeps the earlier position.
	 */
	private final Map formItems = new LinkedHashMap();
	/**
	 * Keyed by object id and attribute type joined by '/': object 12 with type "t" gives "12/t".
	 */
	private final Map<String, ImageDescriptor> imageDescriptors = new HashMap<String, ImageDescriptor>();
	/**
	 * Replaced at the start of each processForm call. The initial instance is only returned by
	 * getFormHead before the first call.
	 */
	private FORM_HEAD_Transportable formHead = new FORM_HEAD_Transportable();
	private int id;
	private boolean formCacheable;

	public FormGraspMapper(LocalisedForm localisedForm, String locale, Object basicFamily, Object styleManager)
	{
		this.localisedForm = localisedForm;
		this.locale = locale;
		// Stores the string form of whatever family object is passed; null stays null.
		this.basicFamily = basicFamily == null ? null : basicFamily.toString();
		this.styleManager = styleManager;
	}

	/**
	 * Builds the form's transportables.
	 * 
	 * @return the form given
	 */
	public IForm processForm(IForm form, int formID, String locale, boolean inFormHolder)
	{
		// Records the id of the last form processed, which getID returns.
		id = formID;
		formHead = new FORM_HEAD_Transportable();
		formHead.FormID = formID;
		formHead.Title = title(form);
		lists.add(formHead);
		// A form that is not a Form has no items, so only its head is added.
		FormItem[] items = form instanceof Form ? ((Form) form).getItems() : null;
		List<FORM_TEXT_VALUE_Transportable> values = new ArrayList<FORM_TEXT_VALUE_Transportable>();
		for (int i = 0; items != null && i < items.length; i++)
		{
			FormItem item = items[i];
			formItems.put(item.getName(), item);
			FormItemTransportable component = null;
			String caption = null;
			if (item instanceof Button)
			{
				component = new FORM_BUTTONS_Transportable();
				Button button = (Button) item;
				// A button with locale data takes the label of the variant matched to the locale
				// argument; otherwise it takes its plain text.
				caption = button.getButtonLocale() != null ? button.getButtonLocale().matchButtonVariant(locale).getLabel() : button.getText();
			}
			else if (item instanceof TextLabel)
			{
				component = new FORM_LABELS_Transportable();
				TextLabel label = (TextLabel) item;
				// A label gets a caption only from a TextLabel.Locale. With any other locale the
				// caption stays null, and no value is sent for the label.
				caption = label.getFormItemLocale() instanceof TextLabel.Locale
					? ((TextLabel.Locale) label.getFormItemLocale()).matchTextLabelVariant(locale).getLabel() : null;
			}
			else if (item instanceof DataComponent)
			{
				FORM_FIELD_Transportable field = new FORM_FIELD_Transportable();
				// The type is the item's simple class name, for example "CheckBox" for a CheckBox
				// item.
				field.Type = item.getClass().getSimpleName();
				CheckBox.Locale checkBoxLocale = item instanceof CheckBox ? ((CheckBox) item).getICheckBoxLocale() : null;
				// Only check boxes get a label; every other data field sends null.
				field.Label = checkBoxLocale == null ? null : checkBoxLocale.matchCheckBoxVariant(locale).getLabel();
				component = field;
			}
			// Items of any other kind are entered in the item map but produce no transportable.
			if (component != null)
			{
				place(component, item, formID, locale);
				// The event mask is copied only when both the item and its transportable carry
				// events.
				if (item instanceof EventComponent && component instanceof EventComponentTransportable)
				{
					((EventComponentTransportable) component).Events = ((EventComponent) item).getEvents();
				}
				lists.add(component);
			}
			// && binds tighter than ||, so a button or label needs a caption, while a data field
			// always gets a value. Its caption is null, so the value is "".
			if (component != null && caption != null || item instanceof DataComponent)
			{
				values.add(value(item, formID, caption == null ? "" : caption));
			}
		}
		// Values are added only after every component, so in the lists all components come before
		// all values.
		for (int i = 0; i < values.size(); i++)
		{
			lists.add(values.get(i));
		}
		return form;
	}

	private static String title(IForm form)
	{
		// The short title of the form's locale is used when there is one; otherwise the title is
		// the form name.
		if (form instanceof Form && ((Form) form).getLocale() != null && ((Form) form).getLocale().getShortTitle() != null)
		{
			return ((Form) form).getLocale().getShortTitle();
		}
		return form.getName();
	}

	private void place(FormItemTransportable component, FormItem item, int formID, String locale)
	{
		component.FormID = formID;
		component.ObjectID = item.getObjectId();
		component.Name = item.getName();
		// The form-item locale wins over the general locale. With neither, or no matching variant,
		// the component keeps its default position and size, and the head does not grow.
		FormItem.Locale itemLocale = item.getFormItemLocale() != null ? item.getFormItemLocale() : item.getLocale();
		FormItem.Locale variant = itemLocale == null ? null : itemLocale.matchFormItemVariant(locale);
		if (variant != null)
		{
			component.X = variant.getXCoord();
			component.Y = variant.getYCoord();
			component.Width = variant.getWidth();
			component.Height = variant.getHeight();
			// The head grows to the furthest right and bottom edges: components at X 10 width 100
			// and at X 50 width 30 give a Width of at least 110.
			formHead.Width = Math.max(formHead.Width, component.X + component.Width);
			formHead.Height = Math.max(formHead.Height, component.Y + component.Height);
		}
	}

	private static FORM_TEXT_VALUE_Transportable value(FormItem item, int formID, String value)
	{
		FORM_TEXT_VALUE_Transportable t = new FORM_TEXT_VALUE_Transportable();
		t.FormID = formID;
		t.ObjectID = item.getObjectId();
		t.Fieldname = item.getName();
		t.Filename = "this";
		t.Value = value;
		return t;
	}

	public FORM_HEAD_Transportable getFormHead()
	{
		return formHead;
	}

	public int getID()
	{
		return id;
	}

	public TransportableLists getTransportableLists()
	{
		return lists;
	}

	/**
	 * @return the transportables that send the form to a client
	 */
	public List getTransportableListsList()
	{
		return lists.getAll();
	}

	public Map getFormItemsMap()
	{
		return formItems;
	}

	public Object getFormItem(String name)
	{
		return formItems.get(name);
	}

	public boolean isFormCacheable()
	{
		return formCacheable;
	}

	public void setFormCacheable(boolean formCacheable)
	{
		this.formCacheable = formCacheable;
	}

	public ImageDescriptor getImageDescriptor(int objectID, String attributeType)
	{
		return imageDescriptors.get(objectID + "/" + attributeType);
	}

	/**
	 * localeID is not part of the key, so descriptors for the same object and type under different
	 * locales replace one another.
	 */
	public void setImageDescriptor(int localeID, int objectID, String attributeType, ImageDescriptor descriptor)
	{
		imageDescriptors.put(objectID + "/" + attributeType, descriptor);
	}

	/**
	 * @return the name of the form's representation for the client's basic family, or null
	 */
	public String getFormRepresentation()
	{
		return findFormPlatformRepresentation(basicFamily);
	}

	public String findFormPlatformRepresentation(String basicPlatform)
	{
		return null;
	}

	/**
	 * @return the first of the representations referenced that is found, or null
	 */
	public IRepresentation chooseRepresentation(IRepresentationReference[] representations, String platform)
	{
		// Tries the references in order through the localised form and returns the first one
		// found. A null array gives null.
		for (int i = 0; representations != null && i < representations.length; i++)
		{
			IRepresentation r = localisedForm.locateRepresentation(representations[i]);
			if (r != null)
			{
				return r;
			}
		}
		return null;
	}

	public IRepresentation findDefaultRepresentation(FormItem formItem, String platform)
	{
		return null;
	}
}

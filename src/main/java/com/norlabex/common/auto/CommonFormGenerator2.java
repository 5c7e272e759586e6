package com.norlabex.common.auto;

import com.norlabex.common.bpd.base.Button;
import com.norlabex.common.bpd.base.FormItem;
import com.norlabex.common.bpd.base.TextField;
import com.norlabex.common.bpd.base.TextLabel;
import com.norlabex.pk.ecmas.extensions.autoGeneration.FormDescriptor;
import com.norlabex.pk.ecmas.extensions.util.ObjectViewDescriptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Generates the form of an object view: a row for each field of the view (a label with the field's
 * name and a text field bound to the field) and a button for each procedure, one below the other.
 * It keeps what the last form generated needs besides its components: the field each data
 * component is bound to, the event procedures of its buttons and the form holder binds of its
 * fields.
 */
public class CommonFormGenerator2
{
	/** The name of the pane components are placed in when the view names none. */
	private static final String DEFAULT_PANE = "mainPane";
	/** The event a generated process form posts when one of its event buttons is pressed. */
	private static final String ACTION_EVENT = "GT.Runtime.Events.Action";

	private static final int MARGIN = 10;
	private static final int LABEL_WIDTH = 120;
	private static final int FIELD_WIDTH = 200;
	private static final int BUTTON_WIDTH = 100;
	private static final int ROW_HEIGHT = 20;
	private static final int SPACING = 5;

	private Map currentBindMapping = new HashMap();
	private Collection currentProcedures = new ArrayList();
	private Collection formHolderBinds = new ArrayList();

	private int nextObjectID;
	private int nextYCoord;

	/**
	 * Fills the form of the descriptor with the components of the view.
	 * 
	 * @return the form descriptor given
	 */
	public Object createForm(FormDescriptor formDescriptor, ObjectViewDescriptor view)
	{
		currentBindMapping = new HashMap();
		currentProcedures = new ArrayList();
		formHolderBinds = new ArrayList();
		nextObjectID = formDescriptor.getForm().getNumberItems() + 1;
		nextYCoord = MARGIN;
		if (view == null)
		{
			return formDescriptor;
		}
		if (view.getName() != null)
		{
			formDescriptor.getForm().setName(view.getName());
		}
		Collection items = view.getObjectViewItems();
		for (Iterator it = items == null ? null : items.iterator(); it != null && it.hasNext();)
		{
			Object item = it.next();
			if (item instanceof ICommonObjectViewField)
			{
				addField(formDescriptor, (ICommonObjectViewField) item);
			}
			else if (item instanceof IObjectViewProcedure)
			{
				addProcedure(formDescriptor, (IObjectViewProcedure) item);
			}
		}
		return formDescriptor;
	}

	/**
	 * Generates the form of a form process from the view of its in/out fields, with a button for
	 * each event signature of the process, and gives the process the form.
	 * 
	 * @return the form descriptor given
	 */
	public Object generateDefaultFormForSingleProcess(FormDescriptor formDescriptor, ICommonProcessDescriptor processDescriptor,
		ObjectViewDescriptor view)
	{
		createForm(formDescriptor, view);
		List signatures = processDescriptor.getEventSignatureList();
		for (int i = 0; signatures != null && i < signatures.size(); i++)
		{
			String signature = ((ICommonEventDescriptor) signatures.get(i)).getName();
			String buttonName = signature + "Button";
			if (!formDescriptor.containsComponentNamed(buttonName))
			{
				addButton(formDescriptor, buttonName, signature, DEFAULT_PANE);
			}
			processDescriptor.addEventProcedure(signature, ACTION_EVENT);
		}
		processDescriptor.setForm(formDescriptor);
		return formDescriptor;
	}

	private void addField(FormDescriptor formDescriptor, ICommonObjectViewField field)
	{
		String componentName = ((ICommonObjectViewItem) field).getName();
		String fieldName = field.getField() != null && field.getField().getName() != null ? field.getField().getName() : componentName;
		String pane = paneOf((ICommonObjectViewItem) field);

		TextLabel label = new TextLabel();
		formDescriptor.setCommonComponentProperties(label, componentName + "Label", nextObjectID++);
		TextLabel.Locale labelLocale = label.new Locale();
		labelLocale.setLabel(fieldName);
		place(labelLocale, MARGIN, LABEL_WIDTH);
		label.setFormItemLocale(labelLocale);
		label.setLabelFor(componentName);
		formDescriptor.addItem(label, pane);

		FormItem component = dataComponent(field);
		formDescriptor.setCommonComponentProperties(component, componentName, nextObjectID++);
		FormItem.Locale componentLocale = component.new Locale();
		place(componentLocale, MARGIN + LABEL_WIDTH + SPACING, FIELD_WIDTH);
		component.setFormItemLocale(componentLocale);
		formDescriptor.addItem(component, pane);
		nextYCoord += ROW_HEIGHT + SPACING;

		currentBindMapping.put(componentName, fieldName);
		if (field.hasFormHolderBind())
		{
			formHolderBinds.add(field.getCommonFormHolderBind());
		}
	}

	/**
	 * @return a new component of the kind the view shows the field as (the data component of its
	 *         compound component), a text field when the view names none
	 */
	private static FormItem dataComponent(ICommonObjectViewField field)
	{
		ICommonCompComponentDescriptor compound = field.getCompoundComponent();
		FormItem[] items = compound == null || compound.getCompoundComponent() == null ? null : compound.getCompoundComponent().getItems();
		if (items != null && items.length > 0 && items[0] != null)
		{
			try
			{
				return items[0].getClass().newInstance();
			}
			catch (Exception e)
			{
				// a component without a public constructor is shown as a text field
			}
		}
		return new TextField();
	}

	private void addProcedure(FormDescriptor formDescriptor, IObjectViewProcedure procedure)
	{
		String buttonName = ((ICommonObjectViewItem) procedure).getName();
		String signature = procedure.getProcedureSignature();
		addButton(formDescriptor, buttonName, signature == null ? buttonName : signature, paneOf((ICommonObjectViewItem) procedure));
		if (signature != null)
		{
			// the form prototype puts the path of the object holder before the name and the
			// object bound before the call
			EventProcedureDescriptor eventProcedure = new EventProcedureDescriptor();
			eventProcedure.setName(buttonName + "Pressed");
			eventProcedure.setSource(buttonName);
			eventProcedure.setEventType("Action");
			eventProcedure.setJavaScript(signature + "()");
			currentProcedures.add(eventProcedure);
		}
	}

	private void addButton(FormDescriptor formDescriptor, String name, String text, String pane)
	{
		Button button = new Button();
		formDescriptor.setCommonComponentProperties(button, name, nextObjectID++);
		button.setText(text);
		FormItem.Locale locale = button.new Locale();
		place(locale, MARGIN, BUTTON_WIDTH);
		button.setFormItemLocale(locale);
		formDescriptor.addItem(button, pane);
		nextYCoord += ROW_HEIGHT + SPACING;
	}

	private void place(FormItem.Locale locale, int xCoord, int width)
	{
		locale.setXCoord(xCoord);
		locale.setYCoord(nextYCoord);
		locale.setWidth(width);
		locale.setHeight(ROW_HEIGHT);
	}

	private static String paneOf(ICommonObjectViewItem item)
	{
		return item.getPaneName() == null ? DEFAULT_PANE : item.getPaneName();
	}

	/**
	 * @return the field each data component of the last form generated is bound to, by component
	 *         name
	 */
	public Map getCurrentBindMapping()
	{
		return currentBindMapping;
	}

	/**
	 * @return the event procedures ({@link EventProcedureDescriptor}) of the last form generated
	 */
	public Collection getCurrentProcedures()
	{
		return currentProcedures;
	}

	/**
	 * @return the form holder binds of the fields of the last form generated
	 */
	public Collection getFormHolderBinds()
	{
		return formHolderBinds;
	}
}

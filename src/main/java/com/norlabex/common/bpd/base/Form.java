/*
 * Holds a form definition as a TypeDefinition: flags, layout, panes, tab orders, locale data and a
 * growable FormItem array. Items enter whole through setItems or one at a time through addItem,
 * and getItem, getItems and getNumberItems all read that one array. The getI… methods return the
 * same objects typed as the interfaces.
 */
package com.norlabex.common.bpd.base;

import com.norlabex.common.bpd.interfaces.IForm;
import com.norlabex.common.bpd.interfaces.IPane;
import com.norlabex.common.bpd.interfaces.IStyleObjectReference;
import com.norlabex.common.bpd.interfaces.ITypeDefinition;

/**
 * Definition element <code>Form</code> of the business process model.
 */
public class Form extends TypeDefinition implements IForm
{
	/**
	 * Each constant is String.hashCode of the literal, computed at class initialization; it is not
	 * a compile-time constant, so it cannot be a switch case label, and equal hashes do not prove
	 * equal names.
	 */
	public static final int esIMcheckRequiredFieldsHash = "checkRequiredFields".hashCode();
	public static final int esIMdisableAllHash = "disableAll".hashCode();
	public static final int esIMenableAllHash = "enableAll".hashCode();
	public static final int esIMgetComponentsHash = "getComponents".hashCode();
	public static final int esIMgetLayoutGroupStateHash = "getLayoutGroupState".hashCode();
	public static final int esIMsetLayoutGroupStateHash = "setLayoutGroupState".hashCode();
	public static final int esIMsetShortTitleHash = "setShortTitle".hashCode();

	private ClientRuleBook clientRuleBook;
	private boolean closable;
	private DialogueExtension dialogueExtension;
	private long events;
	/**
	 * Separate from the locale field: setLocale writes only locale, and getFormLocale reads only
	 * this field.
	 */
	private Form.Locale formLocale;
	private FormItem[] items;
	private Layout layout;
	private Locale locale;
	private boolean modal;
	private boolean naturalSizeTabImage;
	private Pane pane;
	private Pane[] panes;
	private LayoutPane rootLayoutContainer;
	private boolean staticForm;
	private TabOrder[] tabOrders;

	/**
	 * Static, so it needs no enclosing Form; inside Form the simple name Locale means this class,
	 * not java.util.Locale.
	 */
	public static class Locale implements IForm.ILocale
	{
		/**
		 * Transient, so Java serialization skips it and it is null after deserialization, as it is
		 * after the no-argument constructor.
		 */
		private transient Form form;
		private BackgroundColour background;
		private String currentDefaultTabImageUrl;
		private String currentDisabledTabImageUrl;
		private String currentSelectedTabImageUrl;
		private FontTagReference font;
		private String iconSource;
		private int padding;
		private String shortTitle;
		private StyleObjectReference styleObjectRef;
		private String tabDisabledImage;
		private String tabImage;
		private String tabSelectedImage;
		private int titleAlignment;
		private Object useTabButton;

		public Locale()
		{
		}

		/**
		 * @param form the form this locale belongs to
		 */
		public Locale(Form form)
		{
			this.form = form;
		}

		public BackgroundColour getBackground()
		{
			return background;
		}

		public String getCurrentDefaultTabImageUrl()
		{
			return currentDefaultTabImageUrl;
		}

		public String getCurrentDisabledTabImageUrl()
		{
			return currentDisabledTabImageUrl;
		}

		public String getCurrentSelectedTabImageUrl()
		{
			return currentSelectedTabImageUrl;
		}

		public FontTagReference getFont()
		{
			return font;
		}

		public IStyleObjectReference getIStyleObjectRef()
		{
			return getStyleObjectRef();
		}

		public String getIconSource()
		{
			return iconSource;
		}

		public int getPadding()
		{
			return padding;
		}

		public String getShortTitle()
		{
			return shortTitle;
		}

		public StyleObjectReference getStyleObjectRef()
		{
			return styleObjectRef;
		}

		public String getTabDisabledImage()
		{
			return tabDisabledImage;
		}

		public String getTabImage()
		{
			return tabImage;
		}

		public String getTabSelectedImage()
		{
			return tabSelectedImage;
		}

		public int getTitleAlignment()
		{
			return titleAlignment;
		}

		public Object getUseTabButton()
		{
			return useTabButton;
		}

		public void setBackground(BackgroundColour value)
		{
			this.background = value;
		}

		public void setStyleObjectRef(StyleObjectReference value)
		{
			this.styleObjectRef = value;
		}
	}

	public void addItem(FormItem value)
	{
		// Sizes the new array one longer than the current one, with a null array counting as
		// empty: from null one add gives length 1, and from length 3 it gives 4.
		FormItem[] grown = new FormItem[items == null ? 1 : items.length + 1];
		if (items != null)
		{
			System.arraycopy(items, 0, grown, 0, items.length);
		}
		grown[grown.length - 1] = value;
		// The array is replaced, so an array returned earlier by getItems keeps its old length and
		// never sees this item; each add copies all n entries.
		items = grown;
	}

	public ClientRuleBook getClientRuleBook()
	{
		return clientRuleBook;
	}

	public boolean getClosable()
	{
		return closable;
	}

	public DialogueExtension getDialogueExtension()
	{
		return dialogueExtension;
	}

	public long getEvents()
	{
		return events;
	}

	public Form.Locale getFormLocale()
	{
		return formLocale;
	}

	public ITypeDefinition getIContainingObject()
	{
		return getContainingObject();
	}

	public IForm.ILocale getIFormLocale()
	{
		return getFormLocale();
	}

	/**
	 * Returns the Pane[] as IPane[] through array covariance; storing an IPane that is not a Pane
	 * into it throws ArrayStoreException.
	 */
	public IPane[] getIPanes()
	{
		return getPanes();
	}

	public FormItem getItem(int index)
	{
		// Throws NullPointerException while no items are set, and ArrayIndexOutOfBoundsException
		// for an index outside 0 to getNumberItems() - 1.
		return items[index];
	}

	public FormItem[] getItems()
	{
		return items;
	}

	public Layout getLayout()
	{
		return layout;
	}

	public Form.Locale getLocale()
	{
		return locale;
	}

	public boolean getModal()
	{
		return modal;
	}

	public boolean getNaturalSizeTabImage()
	{
		return naturalSizeTabImage;
	}

	public int getNumberItems()
	{
		// A null array reads as zero items, so this returns 0 before any item is added, where
		// getItem would throw.
		return items == null ? 0 : items.length;
	}

	public Pane getPane()
	{
		return pane;
	}

	public Pane[] getPanes()
	{
		return panes;
	}

	public boolean getStaticForm()
	{
		return staticForm;
	}

	public TabOrder[] getTabOrders()
	{
		return tabOrders;
	}

	public void setItems(FormItem[] value)
	{
		// Stores the caller's array itself, so later changes to it show through getItems and
		// getItem until addItem replaces it.
		this.items = value;
	}

	public void setLocale(Locale value)
	{
		this.locale = value;
	}

	public void setRootLayoutContainer(LayoutPane value)
	{
		this.rootLayoutContainer = value;
	}
}

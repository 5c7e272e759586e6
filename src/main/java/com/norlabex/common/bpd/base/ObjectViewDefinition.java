/*
 * Defines how an object is laid out on screen: the record it shows, the view items and pane views
 * that place its fields and procedures, ignored fields and procedures, the root layout pane, tab
 * order, template form and start size. List members are grown one at a time by the add methods,
 * replaced whole by setters, or, for ignored fields, allocated empty by newIgnoredFields for the
 * caller to fill. Getters return the stored array itself, so callers see whatever array the field
 * holds at that moment.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>ObjectViewDefinition</code> of the business process model. Scripts know the type
 * as <code>GTObjectViewDefinition</code>; the <code>es…Hash</code> constants are the hashes of the method, static
 * method, field and constant names its script object dispatches on.
 */
public class ObjectViewDefinition extends TypeDefinition
{
	private static final String esClassname = "GTObjectViewDefinition";

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}

	private String defaultPaneToAddTo;
	private ObjectViewDefinitionReference defaultView;
	private IgnoredField[] ignoredFields;
	private IgnoredProcedure[] ignoredProcedures;
	private ObjectViewItem[] objectViewItems;
	private PageTemplatesReference pageTemplates;
	private PaneView[] paneViews;
	private RecordDefinitionReference recordDefinitionReference;
	private LayoutPane rootLayoutContainer;
	private boolean shouldAddViewFieldOnChange;
	/**
	 * The start sizes and useDefaults are plain ints and read zero until set.
	 */
	private int startHeight;
	private int startWidth;
	private TabOrder tabOrder;
	private FormReference templateForm;
	private int useDefaults;

	public void addObjectViewItem(ObjectViewItem value)
	{
		// Copies into an array one slot longer and puts the new item last, so adding a third item
		// to two keeps indices 0 and 1 and puts the new one at 2. Over n adds this copies n(n-1)/2
		// references in all.
		ObjectViewItem[] grown = new ObjectViewItem[objectViewItems == null ? 1 : objectViewItems.length + 1];
		if (objectViewItems != null)
		{
			System.arraycopy(objectViewItems, 0, grown, 0, objectViewItems.length);
		}
		grown[grown.length - 1] = value;
		objectViewItems = grown;
	}

	public void addPaneView(PaneView value)
	{
		PaneView[] grown = new PaneView[paneViews == null ? 1 : paneViews.length + 1];
		if (paneViews != null)
		{
			System.arraycopy(paneViews, 0, grown, 0, paneViews.length);
		}
		grown[grown.length - 1] = value;
		paneViews = grown;
	}

	public String getDefaultPaneToAddTo()
	{
		return defaultPaneToAddTo;
	}

	public ObjectViewDefinitionReference getDefaultView()
	{
		return defaultView;
	}

	public IgnoredField[] getIgnoredFields()
	{
		return ignoredFields;
	}

	public IgnoredProcedure[] getIgnoredProcedures()
	{
		return ignoredProcedures;
	}

	public ObjectViewItem[] getObjectViewItems()
	{
		return objectViewItems;
	}

	public PaneView getPaneView(int index)
	{
		// Throws NullPointerException when no pane views were added or set, and
		// ArrayIndexOutOfBoundsException past the end.
		return paneViews[index];
	}

	public PaneView[] getPaneViews()
	{
		return paneViews;
	}

	public RecordDefinitionReference getRecordDefinitionReference()
	{
		return recordDefinitionReference;
	}

	public LayoutPane getRootLayoutContainer()
	{
		return rootLayoutContainer;
	}

	public boolean getShouldAddViewFieldOnChange()
	{
		return shouldAddViewFieldOnChange;
	}

	public int getStartHeight()
	{
		return startHeight;
	}

	public int getStartWidth()
	{
		return startWidth;
	}

	public TabOrder getTabOrder()
	{
		return tabOrder;
	}

	public FormReference getTemplateForm()
	{
		return templateForm;
	}

	public int getUseDefaults()
	{
		return useDefaults;
	}

	public IgnoredField[] newIgnoredFields(int size)
	{
		// Replaces any ignored fields with a new array of size null slots and returns it for the
		// caller to fill. A size of zero gives an empty list, and a negative size throws
		// NegativeArraySizeException.
		ignoredFields = new IgnoredField[size];
		return ignoredFields;
	}

	public void setDefaultPaneToAddTo(String value)
	{
		this.defaultPaneToAddTo = value;
	}

	public void setIgnoredProcedures(IgnoredProcedure[] value)
	{
		this.ignoredProcedures = value;
	}

	public void setObjectViewItems(ObjectViewItem[] value)
	{
		this.objectViewItems = value;
	}

	public void setPageTemplates(PageTemplatesReference value)
	{
		this.pageTemplates = value;
	}

	public void setPaneView(int index, PaneView value)
	{
		// Writes into the existing array, so the array must have been set first and the index must
		// be below its length.
		paneViews[index] = value;
	}

	public void setPaneViews(PaneView[] value)
	{
		this.paneViews = value;
	}

	public void setRecordDefinitionReference(RecordDefinitionReference value)
	{
		this.recordDefinitionReference = value;
	}

	public void setRootLayoutContainer(LayoutPane value)
	{
		this.rootLayoutContainer = value;
	}

	public void setShouldAddViewFieldOnChange(boolean value)
	{
		this.shouldAddViewFieldOnChange = value;
	}

	public void setStartHeight(int value)
	{
		this.startHeight = value;
	}

	public void setStartWidth(int value)
	{
		this.startWidth = value;
	}

	public void setTabOrder(TabOrder value)
	{
		this.tabOrder = value;
	}

	public void setTemplateForm(FormReference value)
	{
		this.templateForm = value;
	}
}

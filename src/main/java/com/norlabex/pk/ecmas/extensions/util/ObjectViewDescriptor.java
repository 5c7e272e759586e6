/*
 * Wraps an object view definition in an editable descriptor that a form editor works against. The
 * definition's items are copied into a vector of item descriptors, which then holds all edits.
 * Panes live in the definition's pane view array, where slot 0 is the default pane view. A
 * descriptor is built either from a stored view, optionally as a child view for a named field, or
 * as a synthesised "Dummy View" over a record descriptor, optionally laid over a template form's
 * panes. A bit mask read from the view lets a linked default view supply size, default pane, pane
 * view and change tracking.
 */
package com.norlabex.pk.ecmas.extensions.util;

import com.norlabex.common.auto.CommonFormProperties;
import com.norlabex.common.auto.CommonObjectViewDescriptor;
import com.norlabex.common.auto.ICommonCompComponentDescriptor;
import com.norlabex.common.auto.ICommonFieldDescriptor;
import com.norlabex.common.auto.ICommonFormCompDescriptor;
import com.norlabex.common.auto.ICommonObjectView;
import com.norlabex.common.auto.ICommonObjectViewField;
import com.norlabex.common.auto.ICommonObjectViewItem;
import com.norlabex.common.auto.ICommonRecordDescriptor;
import com.norlabex.common.auto.ICommonTabOrder;
import com.norlabex.common.auto.IObjectViewProcedure;
import com.norlabex.common.auto.IPaneView;
import com.norlabex.common.auto.IPrimaryObjectViewItem;
import com.norlabex.common.autogeneration.FieldDescriptor;
import com.norlabex.common.autogeneration.RecordDescriptor;
import com.norlabex.common.bpd.base.Button;
import com.norlabex.common.bpd.base.CompoundComponent;
import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.FieldDefinitionReference;
import com.norlabex.common.bpd.base.Form;
import com.norlabex.common.bpd.base.FormComponentReference;
import com.norlabex.common.bpd.base.FormItem;
import com.norlabex.common.bpd.base.FormReference;
import com.norlabex.common.bpd.base.IgnoredField;
import com.norlabex.common.bpd.base.IgnoredProcedure;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.ObjectDefinition;
import com.norlabex.common.bpd.base.ObjectViewDefinition;
import com.norlabex.common.bpd.base.ObjectViewDefinitionReference;
import com.norlabex.common.bpd.base.ObjectViewField;
import com.norlabex.common.bpd.base.ObjectViewGraphicsComponent;
import com.norlabex.common.bpd.base.ObjectViewGraphicsLine;
import com.norlabex.common.bpd.base.ObjectViewItem;
import com.norlabex.common.bpd.base.ObjectViewLayoutModifier;
import com.norlabex.common.bpd.base.ObjectViewProcedure;
import com.norlabex.common.bpd.base.PageTemplatesReference;
import com.norlabex.common.bpd.base.Pane;
import com.norlabex.common.bpd.base.PaneView;
import com.norlabex.common.bpd.base.Procedure;
import com.norlabex.common.bpd.base.ProcedureReference;
import com.norlabex.common.bpd.base.RecordDefinition;
import com.norlabex.common.bpd.base.RecordDefinitionReference;
import com.norlabex.common.bpd.base.TabOrder;
import com.norlabex.common.bpd.base.TextLabel;
import com.norlabex.common.util.FormComponentFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class ObjectViewDescriptor extends CommonObjectViewDescriptor {
	/**
	 * The underlying definition that most setters write through to; each constructor assigns it,
	 * so later methods use it without a null check.
	 */
	private final ObjectViewDefinition objectView;
	/**
	 * Working list of item descriptors. Lookups by name, uniqueness checks, tab order and
	 * validation all read this list rather than the definition's own item array.
	 */
	protected Vector objectViewItems = null;
	/**
	 * Optional linked view consulted by the getters below whenever the matching bit of defaults is
	 * set.
	 */
	private ObjectViewDefinition defaultView;
	/**
	 * Bit mask taken from the view's use-defaults setting: 4 selects height, 8 width, 0x10 default
	 * pane, 0x20 change tracking and 0x40 the default pane view. Values come from defaultView
	 * rather than objectView when the bit is set.
	 */
	private int defaults = 0;
	/**
	 * True only for the two record-based constructors; getTabOrder then derives the order from
	 * item order instead of a stored tab order.
	 */
	private boolean autoTabOrder = false;
	/**
	 * Maps an old component name to its replacement name; getUniqueReference consults it when tab
	 * orders are rebuilt.
	 */
	private final Map uniqueNameMap = new HashMap();

	public ObjectViewDescriptor(ObjectViewDefinition objectView) {
		this.objectView = objectView;
		// Items are copied before the default view and mask are read, so the working list exists
		// even if those lookups find nothing.
		setObjectViewItems(objectView);
		ObjectViewDefinitionReference defaultViewRef = objectView
				.getDefaultView();
		if (defaultViewRef != null)
			defaultView = defaultViewRef
					.getObjectViewDefinition();
		// If the view has no default view reference, defaultView stays null and every mask check
		// falls through to objectView regardless of these bits.
		defaults = objectView.getUseDefaults();
		// Seeds the shared form properties with the view's stored start height and width.
		initialiseCommonFormProperties();

	}

	public ObjectViewDescriptor(ICommonRecordDescriptor object) {
		// Builds a synthetic view straight from a record, with one root pane and one view field
		// per record field.
		recordDescriptor = object;
		autoTabOrder = true;
		this.objectView = new ObjectViewDefinition();
		PaneView defaultPaneView = new PaneView();
		defaultPaneView.setName("Defaults ");
		// The default pane view must occupy slot 0 before setPaneViews runs, because setPaneViews
		// copies slot 0 into the new array.
		setDefaultPaneView(defaultPaneView);
		PaneView rootPaneView = new PaneView();
		rootPaneView.setName("Root Pane");
		Vector paneViews = new Vector();
		paneViews.add(new PaneViewDescriptor(rootPaneView, defaultPaneView));
		setPaneViews(paneViews);
		objectView.setName("Dummy View");
		objectView.setLoaded(true);
		// Set before setObjectViewItems, because each generated field takes its pane name from
		// this value.
		objectView.setDefaultPaneToAddTo("Root Pane");
		// Requires the record descriptor to be a RecordDescriptor, since the cast reads its record
		// definition.
		setObjectForView();
		setObjectViewItems(recordDescriptor);
		// A blank property set is used here, so form size is not taken from the new definition.
		commonProperties = new CommonFormProperties();
	}

	public ObjectViewDescriptor(ICommonRecordDescriptor object,
			FormReference templateForm) {
		// Same as the record constructor, but one pane view is created per pane of the template
		// form, copying each pane's name.
		recordDescriptor = object;
		autoTabOrder = true;
		this.objectView = new ObjectViewDefinition();
		objectView.setTemplateForm(templateForm);
		PaneView defaultPaneView = new PaneView();
		defaultPaneView.setName("Defaults ");
		setDefaultPaneView(defaultPaneView);
		// Requires the reference to resolve to a form, since getForm is called without a check.
		Pane[] panes = templateForm.getForm().getPanes();
		Vector paneViews = new Vector();
		// The loop runs from 1 to panes.length and reads panes[i - 1], so three template panes
		// give three pane views. setPaneViews then places them in slots 1 to 3 behind the default
		// pane view.
		for (int i = 1; i <= panes.length; i++) {
			PaneViewDescriptor templatePaneView = new PaneViewDescriptor(
					new PaneView(), defaultPaneView);
			templatePaneView.setName(panes[i - 1].getName());
			paneViews.add(templatePaneView);
		}
		setPaneViews(paneViews);
		// Generated fields go to "Root Pane" even when no template pane has that name;
		// validateView moves items whose pane is unknown to this default pane.
		objectView.setDefaultPaneToAddTo("Root Pane");
		objectView.setName("Dummy View");
		objectView.setLoaded(true);
		setObjectForView();
		setObjectViewItems(recordDescriptor);
		commonProperties = new CommonFormProperties();
	}

	/**
	 * @param objectView
	 *            the new Object View to set as the child object.
	 * @param objectFieldName
	 *            the name of the field that contains the Object View
	 */
	public ObjectViewDescriptor(ObjectViewDefinition objectView,
			String objectFieldName) {
		this.objectView = objectView;
		this.objectFieldName = objectFieldName;
		setObjectViewItems(objectView);
		// A child view with no stored default pane falls back to "Root Pane", so fields added
		// later always have a pane name.
		if (this.objectView.getDefaultPaneToAddTo() == null)
			this.objectView.setDefaultPaneToAddTo("Root Pane");
		ObjectViewDefinitionReference defaultViewRef = objectView
				.getDefaultView();
		if (defaultViewRef != null)
			defaultView = defaultViewRef
					.getObjectViewDefinition();
		defaults = objectView.getUseDefaults();
		initialiseCommonFormProperties();

	}

	/**
	 * Points the definition at the record so that validateView and later reference resolution can
	 * find it. The reference carries both the name and the resolved object.
	 */
	private void setObjectForView() {
		RecordDefinitionReference recDefRef = new RecordDefinitionReference();
		recDefRef.setName(recordDescriptor.getName());
		recDefRef.setObject(((RecordDescriptor) recordDescriptor)
				.getRecordDefinition());
		objectView.setRecordDefinitionReference(recDefRef);
	}

	@Override
	public String getName() {
		return objectView.getName();
	}

	private void initialiseCommonFormProperties() {
		commonProperties = new CommonFormProperties();
		// Only height and width are copied into the shared properties; getFormHeight and
		// getFormWidth may still override them from defaultView.
		commonProperties.setFormHeight(objectView.getStartHeight());
		commonProperties.setFormWidth(objectView.getStartWidth());
	}

	/**
	 * Filters the working list down to primary items, that is the ones implementing
	 * IPrimaryObjectViewItem. A null list gives an empty vector rather than null.
	 */
	public Collection getObjectViewPrimaries() {
		Collection items = getObjectViewItems();
		Vector objectViews = new Vector();
		if (items == null)
			return objectViews;
		Iterator iter = items.iterator();
		while (iter.hasNext()) {
			Object item = iter.next();
			if (item instanceof IPrimaryObjectViewItem) {
				objectViews.add(item);
			}
		}
		return objectViews;
	}

	/**
	 * Returns the first object view item in the ObjectView that has a name that
	 * has the same hashcode as nameHashCode. This is because it is assumed that
	 * only unique names occur in the ObjectView.
	 * 
	 * @param nameHashCode
	 *            the hash code that is being matched
	 * @return the ObjectViewItem that matches the name hash code, null if no
	 *         item is found
	 */
	public ObjectViewItem getObjectViewItem(int nameHashCode) {
		// Searches the definition's own item array rather than the working list, so items added
		// only to the descriptor are not found here. Two names with equal hash codes return
		// whichever comes first.
		ObjectViewItem[] items = getObjectView().getObjectViewItems();
		for (int i = 0; i < items.length; i++) {
			if (items[i].getName().hashCode() == nameHashCode) {
				return items[i];
			}
		}

		return null;
	}

	/**
	 * Returns an ObjectViewItem given its name
	 * 
	 * @param name
	 *            the name of the ObjectVIewItem to be returned
	 * @return the ObjectViewItem, null if not found.
	 */
	public ObjectViewItem getObjectViewItem(String name) {
		// Compares against descriptor names in the working list and returns the wrapped definition
		// item, not the descriptor itself.
		Iterator iter = objectViewItems.iterator();
		while (iter.hasNext()) {
			ObjectViewItemDescriptor item = (ObjectViewItemDescriptor) iter
					.next();
			if (item.getName().equals(name)) {
				return item.getObjectViewItem();
			}
		}
		return null;
	}

	/**
	 * Removes all the ObjectViewItems from the underlying ObjectView
	 */
	public void clearObjectViewItems() {
		// Only the definition's array is emptied; the working list of descriptors keeps its items.
		objectView.setObjectViewItems(new ObjectViewItem[0]);
	}

	/**
	 * Adds the ObjectViewItems from the underlying ObjectView to the
	 * objectViewItems Vector. This Vector should always be used to access
	 * ObjectViewItems as it contains any changes made by the user to the
	 * objectViewItems of the ObjectView.
	 * 
	 * @param objectView
	 */
	public void setObjectViewItems(ObjectViewDefinition objectView) {
		// Replaces any previous working list. Each definition item is wrapped in the descriptor
		// class that matches its runtime type.
		objectViewItems = new Vector();
		ObjectViewItem[] items = objectView.getObjectViewItems();
		if (items != null) {
			for (int i = 0; i < items.length; i++) {
				ICommonObjectViewItem item;
				if (items[i] instanceof ObjectViewField) {
					item = new ObjectViewFieldDescriptor(
							(ObjectViewField) items[i]);
				} else if (items[i] instanceof ObjectViewProcedure) {
					item = new ObjectViewProcedureDescriptor(
							(ObjectViewProcedure) items[i]);
				} else if (items[i] instanceof ObjectViewGraphicsLine) {
					item = new ObjectViewGraphicsLineDesc(
							(ObjectViewGraphicsLine) items[i]);
				} else if (items[i] instanceof ObjectViewGraphicsComponent) {
					item = new ObjectViewGraphicsCompDesc(
							(ObjectViewGraphicsComponent) items[i]);
				} else if (items[i] instanceof ObjectViewLayoutModifier) {
					item = new ObjectViewLayModDesc(
							(ObjectViewLayoutModifier) items[i]);
				} else {
					return;
				}
				addObjectViewItem(item);
			}
		}

	}

	/**
	 * Linear scan over the working list; it is used only by getUniqueViewItemName.
	 */
	private boolean isUnique(String fieldName) {
		Iterator iter = getObjectViewItems().iterator();
		while (iter.hasNext()) {
			ICommonObjectViewItem item = (ICommonObjectViewItem) iter.next();
			if (item.getName().equals(fieldName))
				return false;
		}
		return true;
	}

	/**
	 * A suffix is always appended, even if the bare name is free. For "amount" the result is
	 * "amount_1", or "amount_2" if "amount_1" is already in the list, and so on.
	 */
	public String getUniqueViewItemName(String fieldName) {
		int suffix = 1;
		String newFieldName;
		do {
			newFieldName = fieldName + "_" + suffix++;
		} while (!isUnique(newFieldName));
		return newFieldName;
	}

	public void setObjectViewItems(ICommonRecordDescriptor object) {
		// Starts a fresh list, so names generated in this loop are unique only against fields
		// added earlier in the same loop.
		objectViewItems = new Vector();
		List objectFields = object.getFields();
		for (int i = 0; i < objectFields.size(); i++) {
			// Each entry is cast to FieldDescriptor, so the record's field list must hold only
			// that type.
			ICommonFieldDescriptor field = (FieldDescriptor) objectFields.get(i);
			ObjectViewFieldDescriptor viewField = new ObjectViewFieldDescriptor(
					field);
			viewField.setName(getUniqueViewItemName(field.getName()));
			// Uses the definition's current default pane, which is why the constructors set it
			// before calling here.
			viewField.setPaneName(objectView.getDefaultPaneToAddTo());
			viewField.setFieldType(field.getType());
			FieldDefinitionReference ref = new FieldDefinitionReference();
			ref.setName(field.getName());
			ref.setObject(((FieldDescriptor) field).getFieldDefinition());
			viewField.setField(ref);
			addObjectViewItem(viewField);
		}
		// For object definitions, every instance procedure is listed as ignored.
		// validateProcedures then adds no buttons for them unless the ignored list changes.
		if (((RecordDescriptor) object).getRecordDefinition() instanceof ObjectDefinition) {
			ObjectDefinition def = (ObjectDefinition) ((RecordDescriptor) object)
					.getRecordDefinition();
			if (def.getInstanceProcedures() != null) {
				Procedure[] procs = def.getInstanceProcedures().getProcedures();
				IgnoredProcedure[] igProcs = new IgnoredProcedure[procs.length];
				for (int i = 0; i < procs.length; i++) {
					igProcs[i] = new IgnoredProcedure();
					igProcs[i].setName(procs[i].getName());
				}
				objectView.setIgnoredProcedures(igProcs);
			}
		}

	}

	/**
	 * @return Returns the objectView.
	 */
	public ObjectViewDefinition getObjectView() {
		return objectView;
	}

	/**
	 * Creates an unsaved child view for a field's record type, linked back to this view as parent
	 * and keyed by the field name.
	 */
	public ICommonObjectView createDummyChildView(ICommonFieldDescriptor fieldDesc) {
		ICommonRecordDescriptor recordDescriptor = fieldDesc.getRecordDescriptor();
		ObjectViewDescriptor viewDesc = new ObjectViewDescriptor(recordDescriptor);
		viewDesc.setParent(this);
		viewDesc.setObjectFieldName(fieldDesc.getName());
		return viewDesc;
	}

	/**
	 * Returns true if the given field is readonly
	 * 
	 * @param fieldName
	 *            the fieldName to validate
	 */
	public boolean isReadOnly(String fieldName) {
		// The record descriptor is resolved once from the view's record reference and cached, and
		// the method then recurses a single time to answer from it. Only when both are null does
		// it return false.
		if (recordDescriptor != null) {
			return recordDescriptor.isReadOnly(fieldName);
		} else if (objectView != null) {
			recordDescriptor = getRecordDescriptorFromViewDef();
			return isReadOnly(fieldName);
		}
		return false;
	}

	private ICommonRecordDescriptor getRecordDescriptorFromViewDef() {
		// Resolution goes through the shared Locator, relative to this view, and the result must
		// be a RecordDefinition.
		RecordDefinition recDef = (RecordDefinition) Locator.getInstance()
				.resolveReference(
						objectView.getRecordDefinitionReference(),
						objectView);
		return new RecordDescriptor(recDef);
	}

	public int getFormHeight() {
		// Example: with defaults equal to 12, that is 4 | 8, both height and width come from
		// defaultView. With defaults equal to 8 only the width does, and the height comes from
		// commonProperties.
		if (defaultView != null && (defaults & 4) != 0) {
			return defaultView.getStartHeight();
		}
		return commonProperties.getFormHeight();
	}

	public int getFormWidth() {
		if (defaultView != null && (defaults & 8) != 0) {
			return defaultView.getStartWidth();
		}
		return commonProperties.getFormWidth();
	}

	public void setFormHeight(int value) {
		// Writes to both the shared properties and the definition, so either source reports the
		// new size.
		commonProperties.setFormHeight(value);
		objectView.setStartHeight(value);
	}

	public void setFormWidth(int value) {
		commonProperties.setFormWidth(value);
		objectView.setStartWidth(value);
	}

	/**
	 * Validate the ObjectView and update the objectView to reflect any changes
	 * to the underlying object definition.
	 * 
	 * @return always false
	 */
	public boolean validateView() {
		// The reconciliation below runs only for a stored view that tracks changes, has a record
		// reference and has a working list. Synthetic "Dummy View" descriptors are skipped by
		// name.
		super.validateView();
		if (objectView == null || !objectView.getShouldAddViewFieldOnChange()) {
			return false;
		} else if (objectView.getName().equals("Dummy View")) {
			return false;
		} else if (objectView.getRecordDefinitionReference() == null) {
			return false;
		} else if (getObjectViewItems() == null) {
			return false;
		}
		RecordDefinition record = (RecordDefinition) objectView
				.getRecordDefinitionReference().getObject();
		// Instance fields of the referenced record are the source of truth; view fields are
		// matched to them by field name.
		FieldDefinition[] fields = record.getInstanceFields().getFields();
		IgnoredField[] ignoredFields;
		if (objectView.getIgnoredFields() != null) {
			ignoredFields = objectView.getIgnoredFields();
		} else {
			ignoredFields = objectView.newIgnoredFields(0);
		}
		// Any item whose pane is not a current pane name is moved to the default pane, for example
		// after a template form's pane has been renamed or removed.
		HashSet paneNames = new HashSet(getPaneNames());
		Vector viewPrimaries = new Vector(getObjectViewPrimaries());
		// Starts as every primary item; entries are removed as they are matched, so whatever
		// remains after the field loop has no backing field.
		Vector invalidObjectViewFields = new Vector(getObjectViewPrimaries());
		Vector viewProcs = new Vector();
		Iterator iter = getObjectViewItems().iterator();
		while (iter.hasNext()) {
			ICommonObjectViewItem item = (ICommonObjectViewItem) iter.next();
			if (!paneNames.contains(item.getPaneName())) {
				item.setPaneName(objectView.getDefaultPaneToAddTo());
			}
			if (item instanceof IPrimaryObjectViewItem) {
				viewPrimaries.add(item);
				invalidObjectViewFields.add(item);
			}
		}

		// For each record field, the loop looks for a view field with a referenced field of the
		// same name.
		for (int i = 0; i < fields.length; i++) {
			String fieldName = fields[i].getName();
			boolean fieldHasEntry = false;
			for (int j = 0; j < viewPrimaries.size(); j++) {
				if (viewPrimaries.get(j) instanceof ObjectViewFieldDescriptor) {
					ObjectViewFieldDescriptor objViewField = (ObjectViewFieldDescriptor) viewPrimaries
							.get(j);
					if ((objViewField.getReferencedField() != null)
							&& objViewField.getFieldName().equals(fieldName)) {
						FieldDescriptor field = new FieldDescriptor(fields[i]);
						String fieldType = field.getType();
						// if the field type has changed
						if (!objViewField.getFieldType().equals(fieldType)
								&& !objViewField.getFieldType().equals(
										"ObjectField")
								&& (!objViewField.getFieldType().equals("list") || !new FieldDescriptor(
										fields[i]).isList())) {
							String requiredComp = FormComponentFactory
									.getDefaultBpdFileNameForFieldType(fieldType);
							Vector comps = new Vector();
							comps
									.add(FormComponentFactory
											.getDefaultFormItem(requiredComp));
							objViewField.getCompoundComponent().setComponents(
									comps);
						}
						fieldHasEntry = true;
						invalidObjectViewFields.remove(objViewField);

					}
				} else {
					// Primaries that are not field descriptors count as procedures here; they are
					// kept out of the invalid set and handed to validateProcedures.
					viewProcs.add(viewPrimaries.get(j));
					invalidObjectViewFields.remove(viewPrimaries.get(j));
				}
			}
			if (!fieldHasEntry) {
				// A field with no view entry is skipped if the view lists it as ignored. Otherwise
				// it gets a new view field with the default compound component for its type,
				// labelled with the field name.
				for (int j = 0; j < ignoredFields.length; j++) {
					if (ignoredFields[j].getName().equals(fieldName)) {
						fieldHasEntry = true;
					}
				}
				if (!fieldHasEntry) {
					ObjectViewField viewField = new ObjectViewField();
					FieldDefinitionReference fieldRef = new FieldDefinitionReference();
					fieldRef.setName(fieldName);
					fieldRef.setObject(fields[i]);
					viewField.setField(fieldRef);
					FieldDescriptor field = new FieldDescriptor(fields[i]);
					viewField.setFieldType(field.getType());
					String compType = FormComponentFactory
							.getDefaultBpdFileNameForFieldType(field.getType());
					CompoundComponent compComp = FormComponentFactory
							.getDefaultCompoundComponent(compType);
					((TextLabel.Locale) (Object) compComp.getCompCompLabel().getLabel()
							.getLabelLocale()).setLabel(fields[i].getName());
					viewField.setCompoundComponent(compComp);
					addObjectViewItem(new ObjectViewFieldDescriptor(viewField));
				}
			}
		}
		// Only field descriptors left in the invalid set are removed from the working list;
		// procedure items are handled by validateProcedures.
		if (!invalidObjectViewFields.isEmpty()) {
			iter = invalidObjectViewFields.iterator();
			while (iter.hasNext()) {
				Object invalidItem = iter.next();
				if (invalidItem instanceof ObjectViewFieldDescriptor)
					removeObjectViewField((ObjectViewFieldDescriptor) invalidItem);
			}
		}
		if (record instanceof ObjectDefinition) {
			Procedure[] procs = null;
			if (((ObjectDefinition) record).getInstanceProcedures() != null) {
				procs = ((ObjectDefinition) record).getInstanceProcedures()
						.getProcedures();
			} else {
				// An object definition with no instance procedures is treated as an empty array,
				// so validateProcedures can still remove stale procedure items.
				procs = new Procedure[0];
			}
			validateProcedures(viewProcs, procs);
			return false;
		}

		return false;
	}

	/**
	 * Returns the names of all the panes in the form
	 * 
	 * @return the paneNames
	 */
	public List getPaneNames() {
		// Without a template form, or one whose reference does not resolve, the only pane is "Root
		// Pane". Otherwise the names are the template form's pane names, in order.
		Vector paneNames = new Vector();
		if (objectView.getTemplateForm() == null
				|| objectView.getTemplateForm().getObject() == null) {
			paneNames.add("Root Pane");
		} else {
			Pane[] panes = ((Form) objectView.getTemplateForm().getObject())
					.getPanes();
			for (int i = 0; i < panes.length; i++) {
				paneNames.add(panes[i].getName());
			}
		}
		return paneNames;
	}

	/**
	 * Check the List of ObjectViewProcedures against the Array of procedures
	 * for the object. Add any objectViewProcedures that the ObjectView does not
	 * contain and remove ObjectViewProcedures that don't have a matching
	 * Procedure.
	 * 
	 * @param objectViewProcs
	 *            the list of ObjectViewProcedures
	 * @param objectsProcedures
	 *            the list of procedures for the object that the ObjectView is
	 *            for
	 * @return true if an ObjectViewProcedure was added or removed
	 */
	protected boolean validateProcedures(List objectViewProcs,
			Procedure[] objectsProcedures) {
		boolean viewChanged = false;
		// With no procedures on either side there is nothing to reconcile and the list is left
		// untouched.
		if (objectsProcedures.length == 0 && objectViewProcs.size() == 0) {
			return false;
		}
		Vector inValidViewProcedures = new Vector(objectViewProcs);
		IgnoredProcedure[] ignoredProcs;
		if (objectView.getIgnoredProcedures() != null) {
			ignoredProcs = objectView.getIgnoredProcedures();
		} else {
			ignoredProcs = new IgnoredProcedure[0];
		}
		for (int i = 0; i < objectsProcedures.length; i++) {
			boolean procPresent = false;
			Iterator objectViewProcsIter = objectViewProcs.iterator();
			while (objectViewProcsIter.hasNext()) {
				IObjectViewProcedure viewProc = (IObjectViewProcedure) objectViewProcsIter
						.next();
				// A view procedure matches when its signature string equals the procedure's name.
				// Every matching view procedure is kept, not just the first.
				if (viewProc.getProcedureSignature().equals(
						objectsProcedures[i].getName())) {
					inValidViewProcedures.remove(viewProc);
					procPresent = true;
				}
			}
			if (!procPresent) {
				boolean procHasObjectProc = false;
				// Procedures the view lists as ignored are not given a button even when missing
				// from the view.
				for (int j = 0; j < ignoredProcs.length; j++) {
					if (ignoredProcs[j].getName().equals(
							objectsProcedures[i].getName())) {
						procHasObjectProc = true;
					}
				}
				if (!procHasObjectProc) {
					// A missing procedure gets a new view procedure, referencing it by name and
					// object, with a default button component.
					ObjectViewProcedure viewProc = new ObjectViewProcedure();
					ProcedureReference ref = new ProcedureReference();
					ref.setName(objectsProcedures[i].getName());
					ref.setObject(objectsProcedures[i]);
					viewProc.setProcedure(ref);
					viewProc.setButton((Button) FormComponentFactory
							.getDefaultFormItem("Button"));
					addObjectViewItem(new ObjectViewProcedureDescriptor(
							viewProc));
					viewChanged = true;
				}
			}
		}
		// View procedures that matched no object procedure are removed from the working list, not
		// from the definition's item array.
		Iterator objectViewProcsIter = inValidViewProcedures.iterator();
		while (objectViewProcsIter.hasNext()) {
			objectViewItems.remove(objectViewProcsIter.next());
			viewChanged = true;
		}
		return viewChanged;
	}

	private void removeObjectViewField(ObjectViewFieldDescriptor descriptor) {
		objectViewItems.remove(descriptor);
	}

	public void setPageTemplateReference(PageTemplatesReference ptr) {
		objectView.setPageTemplates(ptr);

	}

	public void setTemplateForm(FormReference templateForm) {
		objectView.setTemplateForm(templateForm);
	}

	/**
	 * With bit 0x40 set and a default view present, slot 0 of that view is used. The result wraps
	 * the pane view with itself as its default.
	 */
	public IPaneView getDefaultPaneView() {
		PaneView paneView;
		if (defaultView != null && (defaults & 0x40) != 0)
			paneView = defaultView.getPaneView(0);
		else
			paneView = objectView.getPaneView(0);
		return new PaneViewDescriptor(paneView, paneView);
	}

	/**
	 * Set the first PaneView, this is the default PaneView
	 * 
	 * @param paneView
	 *            new PaneView.
	 */
	public void setDefaultPaneView(IPaneView paneView) {
		// Lazily creates the one-slot array so that slot 0 can be written even on a definition
		// with no pane views yet.
		if (objectView.getPaneViews() == null)
			objectView.setPaneViews(new PaneView[1]);
		objectView.setPaneView(0, ((PaneViewDescriptor) paneView)
				.getPaneView());

	}

	/**
	 * Rebuilds the array as the existing default pane view in slot 0, followed by the given
	 * descriptors. This requires slot 0 to be reachable before the call.
	 */
	public void setPaneViews(List<IPaneView> paneViewDescs) {
		PaneView[] paneViews = new PaneView[paneViewDescs.size() + 1];
		paneViews[0] = objectView.getPaneView(0);
		for (int i = 1; i <= paneViewDescs.size(); i++) {
			paneViews[i] = ((PaneViewDescriptor) paneViewDescs
					.get(i - 1)).getPaneView();
		}
		objectView.setPaneViews(paneViews);
	}

	private void setDefaultPaneView(PaneView paneView) {
		if (objectView.getPaneViews() == null)
			objectView.setPaneViews(new PaneView[1]);
		objectView.setPaneView(0, paneView);
	}

	public List getPaneViews() {
		// Refreshes slot 0 first, so a default view chosen by bit 0x40 is copied into this
		// definition before the panes are read.
		setDefaultPaneView(getDefaultPaneView());
		PaneView[] paneViews = objectView.getPaneViews();
		Vector paneViewVec = new Vector();
		if (paneViews != null) {
			// Starts at 1 to skip the default pane view in slot 0; getAllPaneViews includes it.
			for (int i = 1; i < paneViews.length; i++) {
				paneViewVec.add(new PaneViewDescriptor(paneViews[i],
						((PaneViewDescriptor) getDefaultPaneView())
								.getPaneView()));
			}
		}
		return paneViewVec;

	}

	/**
	 * @return Returns the object view item descriptors.
	 */
	public Collection getObjectViewItems() {
		// Returns the live working list, so callers that change it change this descriptor.
		return objectViewItems;
	}

	/**
	 * @param viewItem
	 *            The objectViewItem to add.
	 */
	public void addObjectViewItem(ICommonObjectViewItem viewItem) {
		objectViewItems.add(viewItem);
	}

	/**
	 * 
	 * @return true iff, there is a template form attached to this object view.
	 */
	public boolean hasTemplate() {
		if (objectView.getTemplateForm() != null) {
			return true;
		}
		return false;
	}

	public Collection getAllPaneViews() {
		setDefaultPaneView(getDefaultPaneView());
		PaneView[] paneViews = objectView.getPaneViews();
		Vector paneViewVec = new Vector();
		if (paneViews != null) {
			// Same as getPaneViews but from slot 0, so the default pane view appears first in the
			// result.
			for (int i = 0; i < paneViews.length; i++) {
				paneViewVec.add(new PaneViewDescriptor(paneViews[i],
						((PaneViewDescriptor) getDefaultPaneView())
								.getPaneView()));
			}
		}
		return paneViewVec;

	}

	/**
	 * A later call with the same old name replaces the earlier mapping.
	 */
	public void addUniqueNameMapper(String oldValue, String newValue) {
		uniqueNameMap.put(oldValue, newValue);
	}

	private FormComponentReference getUniqueReference(
			FormComponentReference oldValue) {
		// The replacement reference carries only the new name. With no mapping the original
		// reference object is returned, which generateInnerTabOrder relies on to detect a change
		// by identity.
		Object newValue = uniqueNameMap.get(oldValue.getName());
		if (newValue != null) {
			FormComponentReference newRef = new FormComponentReference();
			newRef.setName((String) newValue);
			return newRef;
		}
		return oldValue;
	}

	public ICommonTabOrder getTabOrder() {
		if (autoTabOrder) {
			return generateAutoTabOrder();
		} else {
			return generateInnerTabOrder();
		}
	}

	/**
	 * Follows working-list order. Every component of each field's compound component is added by
	 * name, while procedures and graphics items add nothing.
	 */
	private TabOrderDescriptor generateAutoTabOrder() {
		List retVal = new ArrayList();
		for (Iterator iterator = objectViewItems.iterator(); iterator
				.hasNext();) {
			Object objName = iterator.next();
			if (objName instanceof ICommonObjectViewField) {
				ICommonObjectViewField field = (ICommonObjectViewField) objName;
				ICommonCompComponentDescriptor compComponent = field
						.getCompoundComponent();
				Collection comps = compComponent.getComponents();
				for (Iterator iterator2 = comps.iterator(); iterator2
						.hasNext();) {
					ICommonFormCompDescriptor name = (ICommonFormCompDescriptor) iterator2
							.next();
					FormComponentReference ref = new FormComponentReference();
					ref.setName(name.getName());
					retVal.add(ref);
				}
			}
		}

		FormComponentReference[] refs = (FormComponentReference[]) retVal
				.toArray(new FormComponentReference[0]);
		TabOrder tabOrder = new TabOrder();
		tabOrder.setTabEntrys(refs);
		return new TabOrderDescriptor(tabOrder);
	}

	private TabOrderDescriptor generateInnerTabOrder() {
		// Returns null when the view has no stored tab order. Otherwise each entry is either kept,
		// renamed through uniqueNameMap, or replaced by the entries of an expanded child view.
		TabOrder tabOrder = objectView.getTabOrder();
		if (tabOrder != null) {
			FormComponentReference[] refs = tabOrder.getTabEntrys();
			List newRefs = new ArrayList();
			for (int i = 0; i < refs.length; i++) {
				String compName = refs[i].getName();
				TabOrder innerTab = getInnerTabOrder(compName);
				if (innerTab == null) {
					FormComponentReference rfs = getUniqueReference(refs[i]);
					newRefs.add(rfs);
					// Setting tabOrder to null marks that a rename or splice happened, so a new
					// TabOrder is built from newRefs. If nothing changed, the stored TabOrder
					// object is returned as is.
					if (rfs != refs[i])
						tabOrder = null;
				} else {
					// Child entries are spliced in place of the single parent component, each
					// renamed through uniqueNameMap. For example, entries [a, b, c], where b
					// expands to [x, y], give [a, x, y, c].
					FormComponentReference[] innerRefs = innerTab
							.getTabEntrys();
					for (int j = 0; j < innerRefs.length; j++) {
						newRefs.add(getUniqueReference(innerRefs[j]));
					}
					tabOrder = null;
				}

			}
			if (tabOrder == null) {
				refs = (FormComponentReference[]) newRefs
						.toArray(new FormComponentReference[0]);
				tabOrder = new TabOrder();
				tabOrder.setTabEntrys(refs);
			}
			return new TabOrderDescriptor(tabOrder);
		}
		return null;

	}

	/**
	 * Checks only the compound component's direct items by name; a null component never contains
	 * anything.
	 */
	private static boolean isContainComponent(CompoundComponent compComponent,
			String compName) {
		if (compComponent == null)
			return false;
		FormItem[] items = compComponent.getItems();
		for (int i = 0; i < items.length; i++) {
			if (compName.equals(items[i].getName())) {
				return true;
			}
		}
		return false;
	}

	private TabOrder getInnerTabOrder(String compName) {
		// The first view field whose compound component holds the named component decides the
		// result. The child view's tab order is used only when that field's expansion policy is 1;
		// otherwise the search stops with null.
		for (Iterator iterator = objectViewItems.iterator(); iterator.hasNext();) {
			Object objName = iterator.next();
			if (!(objName instanceof ObjectViewFieldDescriptor))
				continue;
			ObjectViewFieldDescriptor field = (ObjectViewFieldDescriptor) objName;
			ObjectViewField viewItem = (ObjectViewField) field
					.getObjectViewItem();
			if (!isContainComponent(viewItem.getCompoundComponent(), compName))
				continue;
			if (field.getExpansionPolicy() == 1) {
				ICommonObjectView view = field.getView();
				TabOrderDescriptor orderDesc = (TabOrderDescriptor) view
						.getTabOrder();
				return orderDesc.getTabOrder();
			}
			break;
		}
		return null;

	}

	public String getDefaultPaneToAddTo() {
		// Bit 0x10 takes the default pane from the linked default view; getPaneToAddTo always
		// reads this view's own setting.
		if (defaultView != null && (defaults & 0x10) != 0)
			return defaultView.getDefaultPaneToAddTo();
		return objectView.getDefaultPaneToAddTo();
	}

	public boolean reflectChanges() {
		// Bit 0x20 takes the change-tracking flag from the linked default view, but validateView
		// reads this view's own flag directly.
		if (defaultView != null
				&& (defaults & 0x20) != 0)
			return defaultView.getShouldAddViewFieldOnChange();
		return objectView.getShouldAddViewFieldOnChange();
	}

	public void setReflectChanges(boolean shouldReflect) {
		objectView.setShouldAddViewFieldOnChange(shouldReflect);
	}

	public IgnoredField[] getIgnoreFields() {
		// Returns the live array when present and an empty array otherwise, so callers need no
		// null check.
		IgnoredField[] fields = objectView.getIgnoredFields();
		if (fields != null)
			return fields;
		else
			return new IgnoredField[0];
	}

	public IgnoredProcedure[] getIgnoreProcedures() {
		IgnoredProcedure[] procs = objectView.getIgnoredProcedures();
		if (procs != null)
			return procs;
		else
			return new IgnoredProcedure[0];
	}

	public void setName(String name) {
		objectView.setName(name);
	}

	public void setRecordDefinition(RecordDefinitionReference recordDefRef) {
		objectView.setRecordDefinitionReference(recordDefRef);
	}

	public void addPaneView(String paneViewName) {
		// The pane view is appended through the definition, so it lands after the default pane
		// view in slot 0.
		PaneView newPaneView = new PaneViewDescriptor().getPaneView();
		newPaneView.setName(paneViewName);
		objectView.addPaneView(newPaneView);
	}

	public void setPaneToAddTo(String string) {
		objectView.setDefaultPaneToAddTo(string);

	}

	public String getPaneToAddTo() {
		return objectView.getDefaultPaneToAddTo();
	}

	public boolean hasLayoutManager() {
		boolean hasLayoutManager = false;
		// True only when a root layout container exists and its layout manager reference is set.
		if (objectView != null && objectView.getRootLayoutContainer() != null) {
			hasLayoutManager = !(objectView.getRootLayoutContainer()
					.getLayoutManagerObjectReference() == null);
		}
		return hasLayoutManager;
	}
}

package com.norlabex.pk.bpd.grasp;

import com.norlabex.common.bpd.base.ProcessDefinition;
import com.norlabex.common.bpd.base.Whenever;
import com.norlabex.common.client.grasp.WHENEVER_Transportable;
import com.norlabex.common.client.locale.LocalisedItem;
import com.norlabex.pk.bpd.common.LocalisedDataList;
import com.norlabex.pk.ecmas.common.IClientInstance;
import com.norlabex.pk.ecmas.common.IEcmascriptProcess;
import com.norlabex.pk.ecmas.common.IEventTranslator;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents a list of whenevers for transmission across GRASP.
 */
public class GraspWhenevers extends LocalisedDataList implements IClientInstance {

	private static final long serialVersionUID = -7655859365951030188L;

	protected ProcessDefinition processDefinition;
	protected Whenever[] whenevers;
	protected int [] objectIDs;
	IEventTranslator eventTranslator;

	@Override
	public IEventTranslator getKernelInstance() {
		return eventTranslator;
	}

	@Override
	public void setKernelInstance(IEventTranslator kernelInstance) {
		this.eventTranslator = kernelInstance;
	}

	public GraspWhenevers(String platform, ProcessDefinition processDefinition,
			int orderStart, IEcmascriptProcess eventTranslator) {
		super(platform, orderStart);
		this.processDefinition = processDefinition;
		this.whenevers = processDefinition.getWhenevers();
		this.isLastDisplayed = eventTranslator.truncatesWheneverList();
		this.eventTranslator = eventTranslator.getEventTranslator();

		// Each whenever gets a session-unique object ID.
		objectIDs = new int[countWhenevers()];
		// IDs are drawn in array order, so objectIDs[i] belongs to whenevers[i]. A null whenever
		// array gives an empty ID array.
		for (int i = 0; i < objectIDs.length; i++) {
			objectIDs[i] = eventTranslator.getGtEvaluator().getKernelSession()
					.getNextUniqueSessionNumber();
		}
	}

	int countWhenevers() {
		return (whenevers == null) ? 0 : whenevers.length;
	}

	/**
	 * Checks whether an object with a given object ID is present in the array
	 * of object IDs.
	 */
	public boolean contains(int objectId) {
		return indexOf(objectId) != -1;
	}

	/**
	 * Gets the index of an object with a particular ID, or -1 if no such object
	 * is present.
	 */
	public int indexOf(int objectId) {
		// Linear scan that returns the first matching position.
		for (int i = 0; i < objectIDs.length; i++)
			if (objectIDs[i] == objectId)
				return i;
		return -1;
	}

	@Override
	public LocalisedItem newItem(int id, String locale) {
		// The id parameter is the locale ID; the list's own item ID is passed separately.
		return new LocalisedWhenevers(getItemId(), id, locale);
	}

	/**
	 * Inner class built once per locale from the same outer whenevers, object IDs and process
	 * definition.
	 */
	private class LocalisedWhenevers extends LocalisedItem {

		private static final long serialVersionUID = -7173756631163829778L;

		private List data;

		@Override
		public List getData() {
			return data;
		}

		LocalisedWhenevers(int itemId, int localeId, String locale) {
			super(itemId, localeId);
			data = new ArrayList(countWhenevers());
			for (int i = 0; i < countWhenevers(); i++) {
				WHENEVER_Transportable t = new WHENEVER_Transportable();
				data.add(t);

				// Setting flags is language-independent.
				t.Flags = 0;
				// The bits combine, so a disabled, hidden item gets 6.
				if (whenevers[i].getSeparatorBefore())
					t.Flags |= 1;
				if (whenevers[i].getDisabled())
					t.Flags |= 2;
				if (whenevers[i].getHidden())
					t.Flags |= 4;

				// Setting IDs and other contents is language-dependent.
				t.LocaleID = localeId;
				Whenever.Locale menuItemLocale = whenevers[i].getWheneverLocale();
				// Without a whenever locale, only Flags and LocaleID are set on the transportable.
				// Every other field keeps its default.
				if (menuItemLocale != null) {
					menuItemLocale = menuItemLocale.matchWheneverVariant(locale);
					// Order continues from the item ID; item ID 10 gives 10, 11, 12 for three
					// whenevers.
					t.Order = itemId + i;
					t.ObjectID = objectIDs[i];
					t.Icon = GraspForm.getImageSourceURL(menuItemLocale
							.getImageSource(), processDefinition);
					t.Description = menuItemLocale.getHintText();
					t.Accel = menuItemLocale.getAccel();
					// The procedure is the object ID in decimal text, so ID 42 gives "42".
					t.WheneverProcedure = ""+t.ObjectID;
				}
			}
		}
	}

	/**
	 * Flag initialised from the process's truncatesWheneverList() when this
	 * object is constructed.
	 **/
	private boolean isLastDisplayed;
	public boolean isLastDisplayed() {
		return isLastDisplayed;
	}
	
}

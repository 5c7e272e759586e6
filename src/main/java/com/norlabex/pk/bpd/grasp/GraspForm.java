package com.norlabex.pk.bpd.grasp;

import com.norlabex.common.bpd.base.Form;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.bpd.base.ViewDefinition;
import com.norlabex.common.channel.grasp.ImageDescriptor;
import com.norlabex.common.client.locale.LocalisedItem;
import com.norlabex.common.util.StyleManager;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.bpd.common.LocalisedDataList;
import com.norlabex.pk.ecmas.common.IClientFormInstance;
import com.norlabex.pk.ecmas.common.IClientFormType;
import com.norlabex.pk.ecmas.common.IEventTranslator;

public class GraspForm extends LocalisedDataList implements IClientFormInstance {
	
	private static final long serialVersionUID = 2455599539404648812L;
	
	/**
	 * Weak reference, so the form does not keep the translator alive. getKernelInstance logs and
	 * returns null once it is gone; hasKernelInstance checks without logging.
	 */
	private WeakReferenceSerializable kernelInstanceWR;

	// The form for this item.
	private Form m_form;
	
	// Indicates whether this is the main screen.
	private boolean isMainScreen;
	
	// The frame that the form is to appear in.
	private String m_frame_name = null;
	
	// The associated form type.
	private IClientFormType formType;
	
	/**
	 * Forms are cacheable until setFormCacheable says otherwise.
	 */
	private boolean formCacheable = true;
	
	public boolean getIsMainScreen() {
		return isMainScreen;
	}

	public Form getForm() {
		return m_form;
	}
	
	public IEventTranslator getKernelInstance() {
		IEventTranslator instance = (IEventTranslator)kernelInstanceWR.get();
		if(instance == null) {
			ShipsLog.out.asError("Kernel instance no longer exists for graspform [" + getItemId() + "]");
		}
		return instance;
	}
	
	public boolean hasKernelInstance() {
		IEventTranslator instance = (IEventTranslator)kernelInstanceWR.get();
		return instance != null;		
	}
	
	public void setKernelInstance(IEventTranslator k_inst) {
		kernelInstanceWR = new WeakReferenceSerializable(k_inst);
	}
	
	public IClientFormType getType() {
		return formType;
	}	
	
	public void setFrame(String frame_name) {
		m_frame_name= frame_name;
	}
	
	public String getFrame() {
		return m_frame_name;
	}
	
	/** This is a helper function for obtaining an appropriate URL given a database key from a
	 * type definition.
	 * @param source The database key (as obtained from the workset).
	 * @param scopingType The scoping type for the object image scoping is permitted (this type is used to
	 *                    find image references from the current object).
	 * @return The appropriate URL.
	 */
	public static String getImageSourceURL(String source, TypeDefinition scopingType) {
		// A null or empty source, or one that matches no scoped type, gives an empty string, never
		// null.
		if ((source == null) || (source.length() == 0))  {
			return "";
		}

		TypeDefinition td = Locator.getInstance().findScopedType(scopingType, source);
		
		String sourceURL;		
		if (td == null) {
			sourceURL = "";
		} else {
			sourceURL = Locator.constructResourcePath(td);
			// A leading slash is added, e.g. a resource path a/b.png becomes /a/b.png.
			sourceURL = '/' + sourceURL;
		}
		
		return sourceURL;	
	}
	
	public GraspForm(IEventTranslator kernelInstance, Form form, String target_platform, int formId, boolean isMainScreen, IClientFormType formType) {
		super(target_platform, formId);
		kernelInstanceWR = new WeakReferenceSerializable(kernelInstance);	
		m_form = form;		
		this.isMainScreen = isMainScreen;
		this.formType = formType;
	}
	
	/**
	 * Called by getLocalisedItem only when this locale has no localised form yet.
	 */
	public LocalisedItem newItem(int locale_id, String target_platform) {

		return new LocalisedForm(this, getItemId(), locale_id, target_platform);		
	}
	
	public String toString() {
		return "GraspForm: [ID=" + getItemId() + "]";
	}
	
    /**
     * Get the form ID.
     * 
     * @return Integer form ID.
     */
    public int getFormID() {
    	return getItemId();
	}
    
   /**
     * Get the unique view name of a grasp view.
     * 
     */
    public String getUniqueViewname(ViewDefinition vd) {
    	return GraspView.getUniqueViewname(vd);
	}

    /**
     * Get the first locale ID we have available.
     * 
     */
	public int getLocaleId() {
		// Throws when no localised form has been created yet.
		return getFirstLocaleId();
	}
	
	public boolean getFormCacheable() {
		return formCacheable;
	}
	
	public void setFormCacheable(boolean m_cacheable) {
		formCacheable = m_cacheable;
	}	
	
	
	public StyleManager getStyleManager(int localeId) {
		// Only an existing localised form is asked, so unknown locales give null. The image
		// descriptor methods below create the form instead.
		if (containsLocalisedItem(localeId)) {
			IClientFormInstance clientForm = (IClientFormInstance)getLocalisedItem(localeId, "");
			return clientForm.getStyleManager(localeId);
		} else {
			return null;
		}
	}
	
	@Override
	public ImageDescriptor getImageDescriptor(int localeId, int viewId, String viewType) {
		// Creates the localised form for this locale on first use, with an empty channel.
		IClientFormInstance clientForm = (IClientFormInstance)getLocalisedItem(localeId, "");
		return clientForm.getImageDescriptor(localeId, viewId, viewType);
	}
	
	@Override
	public void setImageDescriptor(int localeId, int viewId, String viewType,
			ImageDescriptor imgDesc) {
		IClientFormInstance clientForm = (IClientFormInstance)getLocalisedItem(localeId, "");
		clientForm.setImageDescriptor(localeId, viewId, viewType, imgDesc);
	}
}

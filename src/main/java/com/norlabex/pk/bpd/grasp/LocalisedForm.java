package com.norlabex.pk.bpd.grasp;

import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.bpd.runtime.BusinessProcess;
import com.norlabex.common.bpd.base.ClientRule;
import com.norlabex.common.bpd.base.ClientRuleBook;
import com.norlabex.common.bpd.base.Form;
import com.norlabex.common.bpd.base.FormComponent;
import com.norlabex.common.bpd.base.FormItem;
import com.norlabex.common.bpd.base.KernelPackage;
import com.norlabex.common.bpd.base.Layout;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.Pane;
import com.norlabex.common.bpd.base.PlatformsTable;
import com.norlabex.common.bpd.base.ProcessDefinition;
import com.norlabex.common.bpd.base.Referenceable;
import com.norlabex.common.bpd.base.Representation;
import com.norlabex.common.bpd.base.RepresentationReference;
import com.norlabex.common.bpd.base.TabOrder;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.bpd.base.TypeDefinitionReference;
import com.norlabex.common.bpd.interfaces.IComponentTable;
import com.norlabex.common.bpd.interfaces.IDialogueExtension;
import com.norlabex.common.bpd.interfaces.IForm;
import com.norlabex.common.bpd.interfaces.IFormComponent;
import com.norlabex.common.bpd.interfaces.IPane;
import com.norlabex.common.bpd.interfaces.IPlatform;
import com.norlabex.common.bpd.interfaces.IRepresentation;
import com.norlabex.common.bpd.interfaces.IRepresentationReference;
import com.norlabex.common.bpd.interfaces.ITranslationCatalogueKey;
import com.norlabex.common.bpd.interfaces.ITypeDefinition;
import com.norlabex.common.bpd.interfaces.IViewDefinition;
import com.norlabex.common.channel.DisplayableForm;
import com.norlabex.common.channel.IComponentDescriptor;
import com.norlabex.common.channel.IPaneDescriptor;
import com.norlabex.common.channel.PaneDescriptor;
import com.norlabex.common.channel.grasp.FormGraspMapper;
import com.norlabex.common.channel.grasp.IModelProvider;
import com.norlabex.common.channel.grasp.ImageDescriptor;
import com.norlabex.common.channel.grasp.TransportableLists;
import com.norlabex.common.client.grasp.FORM_HEAD_Transportable;
import com.norlabex.common.client.grasp.Transportable;
import com.norlabex.common.translation.IFormItemTranslation;
import com.norlabex.common.translation.TranslationUtils;
import com.norlabex.common.util.StyleManager;
import com.norlabex.common.util.dialogue.ExternalDialoguePropertiesUtil;
import com.norlabex.common.util.dynamicResource.DynamicResourceRequest;
import com.norlabex.common.util.dynamicResource.IDynamicRequestParameterStore;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IClient;
import com.norlabex.pk.ecmas.common.IClientFormInstance;
import com.norlabex.pk.ecmas.common.IClientFormType;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IEventTranslator;
import com.norlabex.pk.ecmas.extensions.FormPrototype;
import com.norlabex.pk.ecmas.extensions.ProcessDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.RecordDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.StyleManagerHelper;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.client.WebPlatformConfigurationDefinitionPrototype;

import java.awt.Color;
import java.awt.Font;
import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * A LocalisedForm matches one of the localised instances of form held by an instance of the GraspForm servlet. NB Special processing takes place when displaying a
 * Form within a FormHolder This is ok because the first instance of the contained form creates the transportables
 */
public class LocalisedForm extends DisplayableForm implements IClientFormInstance, IModelProvider, Serializable {

    private static final long serialVersionUID = 7734384957923353729L;

    /**
     * Together these mark acceptor download URLs that getImageDescriptor passes through unchanged.
     */
    private static String RELATIVE_URL_INITIAL_TEXT = "/GTConnect/UnifiedAcceptor";
    private static String DOWNLOAD_MODE_URL = "&mode=download";

    GraspForm gf = null;

    Form.Locale formLocale;

    int flags;

    private final FormGraspMapper mapper;

    private final String locale;

    public GraspForm getGraspForm() {
        return gf;
    }

    @Override
    public void setFrame(final String frame_name) {
        gf.setFrame(frame_name);
    }

    @Override
    public String getFrame() {
        return gf.getFrame();
    }

    //TODO Remove reliance on hardcoded URL
    public String getPadImage() {
        return "/GTConnect/blank.gif";
    }

    public String getClientRuleLibrary() {
        return "/Resources/Client/WebClientRules";
    }

    public String getDatePickerDefaultImage() {
        return "/Resources/Images/DateInputField/showcalendar";
    }

    public Layout getFormLayout() {
        return gf.getForm().getLayout();
    }

    public TabOrder[] getTabOrders() {
        return gf.getForm().getTabOrders();
    }

    public boolean getClosable() {
        return getIForm().getClosable();
    }

    private IForm getIForm() {
        return getForm();
    }

    public boolean getModal() {
        return getIForm().getModal();
    }

    /**
     * Returns null, not an empty array, when the form has no client rule book.
     */
    public ClientRule[] getClientRules() {
        final ClientRuleBook crb = gf.getForm().getClientRuleBook();
        if (crb != null) {
            return crb.getRules();
        }
        return null;
    }

    public IPane[] getPanes() {
        return getIForm().getIPanes();
    }

    public IPaneDescriptor getRootPane() {
        // Returns null when the form has no root pane.
        if (getForm().getPane() != null) {
            return buildPaneDescriptor(getForm().getPane());
        }
        return null;
    }

    /**
     * A pane without child panes is a leaf. It keeps its layout and component descriptors, has no
     * rows or cols, and always gets resize policy 3. A pane with children drops its layout and
     * items, gets one descriptor per child pane built recursively, and keeps its own rows, cols
     * and mapped resize policy. Height and width always come from the pane variant matching this
     * instance's locale. Appending "" turns a null name into the text "null".
     */
    private IPaneDescriptor buildPaneDescriptor(final Pane pane) {
        if ((pane.getPanes() == null) || (pane.getPanes().length == 0)) {

            return newPaneDescriptor(pane.getLayout(), pane.getLocale().matchPaneVariant(locale).getHeight(),
                    pane.getLocale().matchPaneVariant(locale).getWidth(), pane.getName() + "", null, getIComponentDescriptors(pane.getItems()), null, null,
                    3);

        }
        return newPaneDescriptor(null, pane.getLocale().matchPaneVariant(locale).getHeight(), pane.getLocale().matchPaneVariant(locale).getWidth(), pane.getName()
                + "", getIPaneDescriptors(pane.getPanes()), null, pane.getRows(), pane.getCols(), PaneDescriptor.getPaneResizePolicy(pane.getResizePolicy()));

    }

    private IPaneDescriptor[] getIPaneDescriptors(final Pane[] panes) {
        final IPaneDescriptor[] res = new IPaneDescriptor[panes.length];
        for (int i = 0; i < panes.length; i++) {
            res[i] = buildPaneDescriptor(panes[i]);
        }
        return res;
    }

    private IComponentDescriptor[] getIComponentDescriptors(final FormItem[] items) {
        final IComponentDescriptor[] res = new IComponentDescriptor[items.length];
        for (int i = 0; i < items.length; i++) {
            res[i] = buildComponentDescriptor(items[i]);
        }
        return res;
    }

    private IComponentDescriptor buildComponentDescriptor(final FormItem item) {

        // Position and size come from the item variant matching this instance's locale.
        return newComponentDescriptor(item.getObjectId(), item.getName(), item.getFormItemLocale().matchFormItemVariant(locale).getXCoord(), item
                .getFormItemLocale().matchFormItemVariant(locale).getYCoord(), item.getFormItemLocale().matchFormItemVariant(locale).getWidth(), item
                .getFormItemLocale().matchFormItemVariant(locale).getHeight());
    }

    private IPaneDescriptor newPaneDescriptor(final Layout layout, final int height, final int width, final String name, final IPaneDescriptor[] childPanes,
            final IComponentDescriptor[] components, final String rows, final String cols, final int resizePolicy) {
        final PaneDescriptor pd = new PaneDescriptor();
        pd.setLayout(layout);
        pd.setHeight(height);
        pd.setWidth(width);
        pd.setName(name);
        pd.setChildPanes(childPanes);
        pd.setComponents(components);
        pd.setRows(rows);
        pd.setCols(cols);
        pd.setResizePolicy(resizePolicy);
        return pd;
    }

    private IComponentDescriptor newComponentDescriptor(final int objectID, final String name, final int x, final int y, final int width, final int height) {
        final ComponentDescriptor cd = new ComponentDescriptor();
        cd.setObjectID(objectID);
        cd.setName(name);
        cd.setX(x);
        cd.setY(y);
        cd.setWidth(width);
        cd.setHeight(height);
        return cd;
    }

    @Override
    public Form getForm() {
        return gf.getForm();
    }

    /**
     * This is required so that the template can access the basic elements of the form - such as width etc.
     */
    public FORM_HEAD_Transportable getFormHead() {
        return mapper.getFormHead();
    }

    /**
     * This method is used from the JSP templates to access the source for an image form item.
     * 
     * The method receives a base name for an image and returns the absolute path for the image
     * 
     * e.g. if the object alias is Main.Images.MyImage, the absolute path might be /GTEngine/Controller/Main/Images/MyImage.gif
     * 
     * This may differ from the original archive location, for example in the default floorplan project the archive location for this image will be
     * /Controller/Images/Main_Images_MyImage.gif
     * 
     * @param source
     *                   string representing a BPDObject pathname relative to the current package
     * @return a URL pathname of the object
     */
    public String getSourceURL(final String source) {
        final TypeDefinition formTD = getKernelInstance().getTypeDefinition();
        return GraspForm.getImageSourceURL(source, formTD);
    }

    /**
     * This method is used from the JSP templates to access the source for the form.
     * @return the Url pathname of the form - This is based on the aliased dot notation pathname
     */
    public String getFormURL() {
        final TypeDefinition formTD = getKernelInstance().getTypeDefinition();
        // Returns "" when the kernel instance has no type definition.
        if (formTD == null) {
            return "";
        }
        return Locator.getTypeDefinitionAddress(formTD);
    }

    public List<Transportable> getTransportablesListOfType(final int type) {
        return getTransportableLists().getTransportablesListOfType(type);
    }

    public Map getFormItemsMap() {
        return mapper.getFormItemsMap();
    }

    public String getFont() {
        return getFormHead().Font;
    }

    public String getShortTitle() {
        // These locale getters assume the form's locale is a Form.Locale; any other type fails the
        // cast.
        return gf.getForm().getLocale().getShortTitle();
    }

    public String getTabImage() {
        return gf.getForm().getLocale().getTabImage();
    }

    public String getTabSelectedImage() {
        return gf.getForm().getLocale().getTabSelectedImage();
    }

    public String getTabDisabledImage() {
        return gf.getForm().getLocale().getTabDisabledImage();
    }

    public String getIconSource() {
        return gf.getForm().getLocale().getIconSource();
    }

    public Object getComponent(final String name) {
        return mapper.getFormItem(name);
    }

    public String getTitle() {
        return getFormHead().Title;
    }

    /**
     * @return the number of form items in the form.
     */
    public int getComponentCount() {
        return getTransportableLists().getComponentCount();
    }

    /**
     * Return generic array of form item Transportables. Used by the getComponentPairs jsp method, It is much easier to handle an array of mixed component types from
     * a jsp His can then be iterated over and the renderer will sort the component pairs out.
     */
    public Object[] getComponents() {
        return getTransportableLists().getAsTransportableArray();
    }

    /**
     * Return Transportables for SO_DEFINITION transportables extracted from this form.
     */
    public Object[] getSO_Definitions() {

        final Vector sos = new Vector();
        // Copies the SO_DEFINITION list into a new array, so callers cannot alter the mapper's
        // lists through the result.
        final Iterator it = getTransportableLists().SO_DEFINITION_list.iterator();
        while (it.hasNext()) {
            sos.add(it.next());
        }
        return sos.toArray();
    }

    /**
     * @return the uri of the background image (or null if none)
     */
    public String getBackground() {
        return getFormHead().BgImage;
    }

    /**
     * @return a HTML specification of the background color ( in hex )
     */
    public String getBgColor() {
        return getFormHead().Background;
    }

    /**
     * @return a HTML specification of the foreground color ( in hex )
     */
    public String getFgColor() {
        return getFormHead().Foreground;
    }

    /**
     * @return the Form Width
     */
    public int getWidth() {
        return getFormHead().Width;
    }

    /**
     * @return the Form Height
     */
    public int getHeight() {
        return getFormHead().Height;

    }

    public String getName() {
        return getIForm().getName();
    }

    /**
     * Transportables are grouped into lists For example the FORM_HEAD class is in one list the SO_INPUT class is in another this method creates a temporary object
     * to manage the lists of transportables.
     */
    public TransportableLists getTransportableLists() {
        return mapper.getTransportableLists();
    }

    /**
     * This construtor is used when form are to be embedded in the Html page. The generic form is cached and theHtml is sent segmented direct from the jsps
     */
    public LocalisedForm() {
        // This instance has no GraspForm, so gf stays null and every method that delegates to gf
        // or to the kernel instance throws a NullPointerException. The mapper gets an empty locale
        // and no style manager, while getLocale reports "en-GB" and getStyleManager returns null.
        super(-1, -1);
        mapper = new FormGraspMapper(this, "", null, null); // No Family therefore no wantedPlatform
        locale = "en-GB";
    }

    /**
     * @return whether or not the GraspForm is the main screen on its window
     */
    public boolean getIsMainScreen() {
        return gf.getIsMainScreen();
    }

    /**
     * This contructor is use when the form is retrieved a localised instance at a tim
     * @param formId - the unique database ID of the form
     * @param localeId - the ID of the locale
     * @param locale - the text representation of the locale
     */
    public LocalisedForm(final GraspForm gf, final int formId, final int localeId, final String locale) {

        // Order matters here. gf must be set before getKernelInstance, which reads it.
        // styleManager must be configured before the mapper is built, because the mapper receives
        // it. The mapper is final, so every constructor assigns it exactly once. processForm runs
        // last, after locale, target platform and style manager are in place.
        super(formId, localeId);
        this.locale = locale;
        this.gf = gf;

        final IForm form = gf.getForm();
        final TypeDefinitionPrototype tdp = (TypeDefinitionPrototype) getKernelInstance();
        final IEcmascriptInterpreter interpreter = tdp.getGtEvaluator();
        final IClient anyclient = interpreter.getClientInterface();
        final String basic = anyclient.servesBasicFamily();

        setTargetPlatform(gf, basic);
        styleManager = StyleManagerHelper.configure(form, tdp);
        mapper = new FormGraspMapper(this, locale, basic, styleManager);
        mapper.processForm(form, formId, locale, isInFormHolder());
    }

    private void setTargetPlatform(final GraspForm gf, final String basic) {
        wantedplatform = gf.getTargetPlatform();
        // Falls back to the client's basic family when the GraspForm names no target platform, so
        // a null or "" target platform yields the value of servesBasicFamily.
        if ((getTargetPlatform() == null) || getTargetPlatform().equals("")) {
            wantedplatform = basic;
        }
    }

    //Different Transportable generation is required for forms within forms

    private boolean isInFormHolder() {
        boolean result = false;
        final TypeDefinitionPrototype tdp = (TypeDefinitionPrototype) getKernelInstance();

        // Only a form prototype that is a child of an object holder counts as being in a form
        // holder. The result goes to processForm, which generates transportables differently for
        // contained forms.
        if (tdp instanceof FormPrototype) {
            final FormPrototype proto = (FormPrototype) tdp;
            if (proto.isChildFormOfObjectHolder()) {
                result = true;
            }
        }
        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.norlabex.pk.ecmas.common.IClientFormInstance#getData()
     */
    @Override
    public List getData() {
        return mapper.getTransportableListsList();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.norlabex.pk.ecmas.common.IClientFormInstance#getKernelInstance()
     */
    @Override
    public IEventTranslator getKernelInstance() {
        return gf.getKernelInstance();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.norlabex.pk.ecmas.common.IClientFormInstance#setKernelInstance(com.norlabex.pk.ecmas.common.IEventTranslator)
     */
    @Override
    public void setKernelInstance(final IEventTranslator kernelInstance) {
        gf.setKernelInstance(kernelInstance);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.norlabex.pk.ecmas.common.IClientFormInstance#getType()
     */
    @Override
    public IClientFormType getType() {
        return gf.getType();
    }

    protected String wantedplatform = null;

    private StyleManager styleManager;

    /**
     * @return the requested platform. This is set either from the specific platform requested in a GraspForm URL or from the default platform for the family as
     *         stored in the TypeDefinitionPrototype
     */
    public String getWantedPlatform() {
        // Same value as getTargetPlatform: the GraspForm's target platform, or the basic family
        // fallback.
        return getTargetPlatform(); // Cruft!!!
    }

    public IFormItemTranslation getFormItemTranslation(final ITranslationCatalogueKey translationKey, final String locale) {
        return TranslationUtils.getFormItemTranslation(translationKey, locale);
    }

    public String getTargetPlatform() {
        return wantedplatform;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.norlabex.common.bpd.interfaces.ILocatable#locateRepresentation(com.norlabex.common.bpd.interfaces.IRepresentationReference)
     */
    public IRepresentation locateRepresentation(final IRepresentationReference r) {
        // Only a RepresentationReference can be resolved; any other implementation gives null.
        // Resolution is relative to the kernel instance's type definition.
        if (!(r instanceof RepresentationReference)) {
            return null;
        }

        final ITypeDefinition res = Locator.getInstance().resolveReference((RepresentationReference) r, getKernelInstance().getTypeDefinition());

        // A resolved type that is not a representation is logged as LF001 and dropped. An
        // unresolved reference returns null through the cast below.
        if ((res != null) && !(res instanceof IRepresentation)) {
            ShipsLog.kernel.asError("LF001", res.getLogicalUrl(), "Expected [{0}] to be a representation.");
            return null;
        }

        return (IRepresentation) res;
    }

    /**
     * The localeId argument is not used; lookup is by object id and attribute type only, although
     * setImageDescriptor passes a locale id on to the mapper.
     */
    @Override
    public ImageDescriptor getImageDescriptor(final int localeId, final int objectId, final String attributeType) {
        return mapper.getImageDescriptor(objectId, attributeType);
    }

    /**
     * Builds a dynamic resource request and returns an image description token for it.
     * If scoped is false then we expect a fully qualified label, 
     * else a path which is relative to this form.
     * 
     * If iconScoped is false then we expect a fully qualified label, 
     * else a path which is relative to this form.
     */
    public ImageDescriptor getImageDescriptor(final String imageName, final String iconName, final String componentLabel, final Integer textAlignment,
            final Integer verticalTextAlignment, final Boolean textAntiAlias, final Color bgColour, final Color fgColour, final Font font, final String mnemonic,
            final Integer padding, final boolean scoped, final boolean iconScoped) {
        final TypeDefinition formTD = getKernelInstance().getTypeDefinition();
        // Stays "" when no image name is given, whereas the icon URL below stays null.
        String sourceURL = "";

        TypeDefinition td = null;
        if ((imageName != null) && (imageName.length() != 0)) {
            // Scoped names are looked up relative to this form's type definition, unscoped ones as
            // fully qualified names.
            if (scoped) {
                td = Locator.getInstance().findScopedType(formTD, imageName);
            } else {
                td = Locator.getInstance().findQualifiedTypeDefinition(imageName);
            }

            if (td != null) {
                sourceURL = Locator.constructResourcePath(td);
            }
            if (!imageName.startsWith("http://") && !imageName.startsWith("https://")) {
                if (imageName.startsWith(RELATIVE_URL_INITIAL_TEXT) && imageName.contains(DOWNLOAD_MODE_URL)) {
                    sourceURL = imageName;
                } else {
                    sourceURL = '/' + sourceURL;
                }
            } else {
                sourceURL = imageName;
            }

        }

        String iconURL = null;

        // An icon URL is built only for a non-empty icon name and always starts with a slash.
        if ((iconName != null) && !iconName.equals("")) {
            TypeDefinition tdIcon = null;

            if (iconScoped) {
                tdIcon = Locator.getInstance().findScopedType(formTD, iconName);
            } else {
                tdIcon = Locator.getInstance().findQualifiedTypeDefinition(iconName);
            }

            iconURL = '/' + Locator.constructResourcePath(tdIcon);
        }

        final TypeDefinitionPrototype kernelInstance = (TypeDefinitionPrototype) getKernelInstance();
        final IEcmascriptInterpreter evaluator = (IEcmascriptInterpreter) kernelInstance.getEvaluator();
        final IDynamicRequestParameterStore sessionProvider = evaluator.getClientInterface().getDynamicRequestParameterStore();

        final DynamicResourceRequest request = new DynamicResourceRequest();
        request.populate(sourceURL, iconURL, componentLabel, textAlignment, verticalTextAlignment, bgColour, fgColour, font, textAntiAlias, mnemonic, padding,
                sessionProvider, false);

        return new ImageDescriptor(request.encodeRequest());
    }

    /* (non-Javadoc)
     * @see com.norlabex.common.channel.grasp.IModelProvider#getRepresentation(java.lang.String)
     */
    public IRepresentation getRepresentation(final String name) {

        final RepresentationReference rRef = new RepresentationReference();
        rRef.setName(name);

        Representation rep = null;
        rep = (Representation) Locator.getInstance().resolveReference(rRef, getForm());

        return rep;

    }

    /* 
     * (non-Javadoc)
     * @see com.norlabex.common.channel.grasp.IModelProvider#getDialogueExtensionForForm()
     */
    public IDialogueExtension getDialogueExtensionForForm() {
        return ExternalDialoguePropertiesUtil.getDialogueExtension(gf.getForm());
    }

    /* 
     * (non-Javadoc)
     * @see com.norlabex.common.channel.grasp.IModelProvider#getDialogueExtensionForComponent(com.norlabex.common.bpd.interfaces.IFormComponent)
     */
    public IDialogueExtension getDialogueExtensionForComponent(final IFormComponent formComponent) {
        return ExternalDialoguePropertiesUtil.getDialogueExtension((FormComponent) formComponent, gf.getForm());
    }

    @Override
    public boolean getFormCacheable() {
        return mapper.isFormCacheable();
    }

    public String getLocale() {
        return this.locale;
    }

    @Override
    public StyleManager getStyleManager(final int localeId) {
        return styleManager;
    }

    @Override
    public String toString() {
        return "LocalisedForm: [ID=" + getFormID() + "," + getLocaleId() + "]";
    }

    /**
     * No Executable commands here
     */
    public List getCommandDescriptors() {
        return null;
    }

    /**
     * Linear search by exact name, where the first match wins. Returns null when there is no
     * current business process, no platform table or platforms array, or no match.
     */
    public IPlatform getPlatform(final String name) {
        final BusinessProcess businessProcess = BusinessProcess.getBusinessProcess();
        if (businessProcess == null) {
            return null;
        }
        final PlatformsTable pt = businessProcess.getPlatformsTable();
        if ((pt == null) || (pt.getPlatforms() == null)) {
            return null;
        }
        for (int i = 0; i < pt.getPlatforms().length; i++) {
            if (pt.getPlatform(i).getName().equals(name)) {
                return pt.getPlatform(i);
            }
        }
        return null;
    }

    public IComponentTable getComponentTable() {
        return BusinessProcess.getBusinessProcess().getComponentTable();
    }

    public KernelPackage getVirtualPackage() {
        return BusinessProcess.getBusinessProcess().getVirtualPackage();
    }

    public String getUniqueViewname(final IViewDefinition vd) {
        return GraspView.getUniqueViewname(vd);
    }

    /**
     * getID and getFormID both return the mapper's ID, which toString also reports.
     */
    public int getID() {
        return mapper.getID();
    }

    @Override
    public int getFormID() {
        return mapper.getID();
    }

    @Override
    public void setFormCacheable(final boolean cacheable) {
        mapper.setFormCacheable(cacheable);
    }

    @Override
    public void setImageDescriptor(final int localeId, final int componentId, final String attributeType, final ImageDescriptor descriptor) {
        mapper.setImageDescriptor(localeId, componentId, attributeType, descriptor);
    }

    public String getFormRepresentation() {
        return mapper.getFormRepresentation();
    }

    public String findFormPlatformRepresentation(final String basicPlatform) {
        return mapper.findFormPlatformRepresentation(basicPlatform);
    }

    /* 
     * (non-Javadoc)
     * @see com.norlabex.common.channel.grasp.IModelProvider#getRepresentationForPlatform(com.norlabex.common.bpd.base.FormItem, java.lang.String)
     */
    public IRepresentation getRepresentationForPlatform(final FormItem formItem, final String platform) {
        // Representations referenced by the item take precedence. The mapper's default is looked
        // for only when none of them fits the platform.
        final IRepresentationReference[] representations = formItem.getIRepresentationss();
        IRepresentation r = mapper.chooseRepresentation(representations, platform);
        if (r == null) {
            r = mapper.findDefaultRepresentation(formItem, platform);
        }
        return r;
    }

    public Boolean getNaturalSizeTabImage() {
        return gf.getForm().getNaturalSizeTabImage();
    }

    /**
     * Resolves the layout manager name through the configuration of the owning process chain, falling back to a lookup in the scope of the form's parent.
     * 
     * @param managerName the name of the layout manager.
     * @return the configured layout manager in String format; may be the empty String if lookup fails.
     */
    public String resolveLayoutManager(final String managerName) {
        // The process configuration chain is tried first and the scope lookup second. An error is
        // logged only when both give "". A null or empty name returns "" at once without logging.
        if ((managerName == null) || (managerName.length() == 0)) {
            return "";
        }

        String resolvedName = resolveThroughProcess(managerName);
        if (resolvedName.length() == 0) {
            resolvedName = resolveViaScope(managerName);
        }

        if (resolvedName.length() == 0) {
            ShipsLog.out.asError("Unable to resolve layout manager \"" + managerName + "\" in " + gf.toString());
        }
        return resolvedName;
    }

    private String resolveViaScope(final String managerName) {
        final IEventTranslator kernelInstance = getKernelInstance();
        TypeDefinition typeDefinition = kernelInstance.getTypeDefinition();
        // For a form prototype the lookup is scoped to its parent object's type definition rather
        // than the form's own.
        if (kernelInstance instanceof FormPrototype) {
            final FormPrototype form = (FormPrototype) kernelInstance;
            if (form.getParentObject() == null) {
                return "";
            }
            typeDefinition = form.getParentObject().getTypeDefinition();
        }
        final TypeDefinitionReference typeDefinitionReference = new TypeDefinitionReference();
        typeDefinitionReference.setScopingType(typeDefinition);
        typeDefinitionReference.setName(managerName);

        Referenceable referenceable = null;
        TypeDefinition layoutManagerObject = null;
        // The cast sits inside the try. A referenceable that is not a TypeDefinition is therefore
        // caught like a failed lookup, logged at debug level as LF000, and gives "".
        try {
            referenceable = Locator.getInstance().findReferenceable(typeDefinition, typeDefinitionReference);
            layoutManagerObject = (TypeDefinition) referenceable;
        } catch (final Exception e) {
            ShipsLog.kernel.asDebug("LF000", new Object[] { typeDefinitionReference, typeDefinitionReference.getReferenceableType(), managerName },
                    "Reference [{0}] not found! Type [{1}] ScopingType [{2}]");
        }

        return (layoutManagerObject == null) ? "" : layoutManagerObject.getLogicalUrl();
    }

    private String resolveThroughProcess(final String managerName) {
        final IEventTranslator kernelInstance = getKernelInstance();
        // Only a form prototype with a parent object is resolved through processes. Anything else
        // gives "" and falls through to the scope lookup.
        if (kernelInstance instanceof FormPrototype) {
            final FormPrototype form = (FormPrototype) kernelInstance;
            final RecordDefinitionPrototype parentProcess = form.getParentObject();

            if (null != parentProcess) {
                return resolveInProcess(managerName, parentProcess);
            }
        }
        return "";
    }

    /**
     * Walks up the process chain. A configuration that resolves the name wins. Otherwise the
     * process's "parent" property is tried recursively, until a parent is not a
     * ProcessDefinitionPrototype. A null configuration counts as unresolved. A script exception
     * anywhere in the chain ends the search with "".
     */
    private String resolveInProcess(final String managerName, final RecordDefinitionPrototype process) {
        try {
            final WebPlatformConfigurationDefinitionPrototype configuration = (WebPlatformConfigurationDefinitionPrototype) process.callInstanceBuiltInMethod(
                    process.getEvaluator(), process, "getConfiguration", ProcessDefinition.esIMgetConfigurationHash, new ESValue[] {});
            String resolvedName = "";
            if (null != configuration) {
                resolvedName = configuration.resolveLayoutManager(managerName);
            }

            if (!"".equals(resolvedName)) {
                return resolvedName;
            }

            final ESValue parentProcess = process.getProperty("parent", ProcessDefinition.esIFparentHash);
            if (!(parentProcess instanceof ProcessDefinitionPrototype)) {
                return "";
            }
            return resolveInProcess(managerName, (ProcessDefinitionPrototype) parentProcess);
        } catch (final EcmaScriptException e) {
            e.printStackTrace();
            return "";
        }

    }

}

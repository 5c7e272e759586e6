package com.norlabex.pk.ecmas.extensions;
import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;
import com.norlabex.common.bpd.base.Combo;
import com.norlabex.common.bpd.base.DataComponent;
import com.norlabex.common.bpd.base.Form;
import com.norlabex.common.bpd.base.FormField;
import com.norlabex.common.bpd.base.FormItem;
import com.norlabex.common.bpd.base.ImageResourceDescriptor;
import com.norlabex.common.bpd.base.ListComponent;
import com.norlabex.common.bpd.base.ObjectHolder;
import com.norlabex.common.bpd.base.TreeComponent;
import com.norlabex.common.bpd.base.ViewDefinition;
import com.norlabex.common.channel.IConstants;
import com.norlabex.common.channel.grasp.FontSizeUtil;
import com.norlabex.common.client.grasp.ClientCommunicationException;
import com.norlabex.common.util.DataHolder;
import com.norlabex.common.util.FormFont;
import com.norlabex.common.util.StyleManager;
import com.norlabex.common.util.dynamicResource.DynamicResourceRequest;
import com.norlabex.httpClient.utils.TabButtonImageWidthCalculator;
import com.norlabex.pk.bpd.runtime.FontString;
import com.norlabex.pk.ecmas.common.IClient;
import com.norlabex.pk.ecmas.common.IClientFormInstance;
import com.norlabex.pk.ecmas.common.IClientFormType;
import com.norlabex.pk.ecmas.common.IEcmascriptForm;
import com.norlabex.pk.ecmas.common.IEcmascriptFormHolder;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IEcmascriptProcess;
import com.norlabex.pk.ecmas.common.IEventTranslator;
import com.norlabex.pk.ecmas.common.IFormHolder;
import com.norlabex.pk.ecmas.common.IFormatContext;
import com.norlabex.systemProperties.SystemProperties;

import java.awt.Font;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class FormPrototype extends GTFormControl implements IEventTranslator, IConstants, IEcmascriptForm, IFormatContext {
    private boolean isChildFormOfObjectHolder;

    /**
     * Cleared at the end of sendAllData.
     */
    private boolean forceRefresh = false;

    /**
     * Default processor whose process is always null, so eventProcessor is never null before a
     * real one is set.
     */
    static class NullEventProcessor implements IDeferredEventProcessor {
        @Override
        public IEcmascriptProcess getProcess() {
            return null;
        }
    }

    /**
     * Attribute keys holding the current tab image URLs. When unset, the form locale's URLs are
     * used instead.
     */
    private static final String CURRENT_DISABLED_TAB_IMAGE_URL = "CurrentDisabledTabImageUrl";

    private static final String CURRENT_SELECTED_TAB_IMAGE_URL = "CurrentSelectedTabImageUrl";

    private static final String CURRENT_DEFAULT_TAB_IMAGE_URL = "CurrentDefaultTabImageUrl";

    private static final long serialVersionUID = 3363152539508580337L;

    /**
     * Lists and combos found without a view. Any entry here prevents client instance creation in
     * the constructor.
     */
    private final List listsWithNoView = new ArrayList();

    private List pendingComponents = new ArrayList();

    private final Map treeImages = new Hashtable();

    private final Map dynamicPrompts = new Hashtable();

    private final Map<String, ESValue> layoutGroupStates = new Hashtable<String, ESValue>();

    private final Map objectViewLists = new Hashtable();

    private IFormHolder gfhc; // the object holder's forms holder
    private GTObjectHolderControl parentObjectHolder; // the object holder

    private FormField formField = null;

    private boolean mustSendAllValues = true;

    private boolean mustLookupFormField = true;

    private static final String applyV6ContextString = "applyV6Context".intern();

    private static final int applyV6ContextHash = applyV6ContextString.hashCode();

    private static final String popupString = "popup".intern();

    private static final int popupHash = popupString.hashCode();

    private static final String popdownString = "popdown".intern();

    private static final int popdownHash = popdownString.hashCode();

    private static final String clearString = "clear".intern();

    private static final int clearHash = clearString.hashCode();

    private static final String refreshString = "refresh".intern();

    private static final int refreshHash = refreshString.hashCode();

    private static final String lowerString = "lower".intern();

    private static final int lowerHash = lowerString.hashCode();

    private static final String raiseString = "raise".intern();

    private static final int raiseHash = raiseString.hashCode();

    private static final String getInputStatusString = "getInputStatus".intern();

    private static final int getInputStatusHash = getInputStatusString.hashCode();

    private static final String setInputStatusString = "setInputStatus".intern();

    private static final int setInputStatusHash = setInputStatusString.hashCode();

    private static final String resetInputStatusString = "resetInputStatus".intern();

    private static final int resetInputStatusHash = resetInputStatusString.hashCode();

    private static final String getStateString = "getState".intern();

    private static final int getStateHash = getStateString.hashCode();

    public static final int DOWN = 0;

    public static final int UP = 1;

    public static final String UP_STRING = "UP";

    public static final String DOWN_STRING = "DOWN";

    private final Collection sentFormHolderProcesses = new Vector();

    private boolean inputStatus = false;

    private GTFormControl[] esComponents = null;

    private int lastRefreshed = 0;

    protected IClientFormInstance clientFormInstance;

    private Map listItemMaps;

    protected RecordDefinitionPrototype parentObject; // the last record object referenced

    protected ProcessDefinitionPrototype parentProcess; // the parent process

    protected IDeferredEventProcessor eventProcessor = new NullEventProcessor();

    // Global map of generated views, shared by all forms
    private static Map<String, ViewDefinition> generatedViews = Collections.synchronizedMap(new HashMap<String, ViewDefinition>());

    private int state = DOWN;

    private ITplScopingContext m_tplScopingContext;

    public FormPrototype(FormConstructor constructor, ESObject prototype, Evaluator evaluator, RecordDefinitionPrototype parentObject, ProcessDefinitionPrototype parentProcess, boolean isMainScreen, boolean isChildOfInnerForm) throws EcmaScriptException {
        super(constructor, prototype, evaluator);

        // The parent record is the explicit argument if given, else the evaluator's this object
        // when it is a record. Otherwise it stays null.
        if (parentObject != null) {
            this.parentObject = parentObject;
        } else if (evaluator.getThisObject() instanceof RecordDefinitionPrototype) {
            this.parentObject = (RecordDefinitionPrototype) evaluator.getThisObject();
        }

        this.parentProcess = parentProcess;

        if (prototype instanceof FormPrototype) {
            setIsChildFormOfObjectHolder(((FormPrototype) prototype).isChildFormOfObjectHolder());
        }

        final IEcmascriptInterpreter interp = getGtEvaluator();
        this.client = interp.getClientInterface();

        // TODO: do we need this test or can we expect that the form will simply not
        // appear client-side
        if (this.client == null) {
            throw new EcmaScriptException("There is no client");
        }

        try {
            // The client form instance is only created here when every list has a view

            final FormItem[] formItems = getFormItems();
            // Reset on each construction so that only this form's tree components are pending.
            pendingComponents = new ArrayList();
            if (formItems != null) {
                this.esComponents = new GTFormControl[formItems.length];
                for (int i = 0; i < formItems.length; i++) {
                    final FormItem formItem = formItems[i];
                    if (formItem instanceof DataComponent) {
                        // Tree components are only collected here. They are handled later by
                        // processPendingComponents, and only if the client instance gets created.
                        if (formItem instanceof TreeComponent) {
                            pendingComponents.add(formItem);
                        } else {
                            // Force creation of view objects
                            final DataComponent dataComponent = (DataComponent) formItem;
                            ViewDefinition viewDefinition = getComponentView(dataComponent);
                            // The `|` binds tighter than `&&`, so this reads "no view and (list or
                            // combo)". Any such item is recorded and blocks client instance
                            // creation below.
                            if (viewDefinition == null && dataComponent instanceof ListComponent | (Object) dataComponent instanceof Combo) {
                                this.listsWithNoView.add(dataComponent);
                            }
                            if (viewDefinition != null && !viewDefinition.getIsDummy()) {
                                final ViewDefinitionObject vdo = (ViewDefinitionObject) interp.lookupSessionType(viewDefinition);
                                if (vdo != null) {
                                    this.client.localiseView(vdo.getClientViewType());
                                }
                            }
                        }
                    }
                    // refresh() runs once for each object holder item, before any client form
                    // instance exists.
                    if (formItems[i] instanceof ObjectHolder) {
                        refresh();
                    }
                }
            }

            // This replaces the flag copied from the prototype above, so the constructor argument
            // always wins.
            this.isChildFormOfObjectHolder = isChildOfInnerForm;

            // The client form instance is created only when every list and combo has a view.
            // Otherwise clientFormInstance stays null, and neither pending components nor form
            // holder statics are processed here.
            if (this.listsWithNoView.size() == 0) {
                this.clientFormInstance = getClientFormInstance(constructor, isMainScreen);
                processPendingComponents();

                // If this is a form within a form holder, must process statics
                processFormHolderStatics();
            }
        } catch (final ClientCommunicationException e) {
            throw new EcmaScriptException("Error creating instance of a form on the client", e);
        }
    }

    public FormPrototype(FormConstructor constructor, ESObject prototype, Evaluator evaluator) {
        super(constructor, prototype, evaluator);
    }

    public FormPrototype() {
    }

    public void storeListItemMaps(Map maps) {
        this.listItemMaps = maps;
    }

    public Map getListItemMaps() {
        return this.listItemMaps;
    }

    public void setFormHolder(IFormHolder gfhc) {
        this.gfhc = gfhc;
    }

    @Override
    public IEcmascriptFormHolder getFormHolder() {
        return this.gfhc;
    }

    protected GTObjectHolderControl getParentObjectHolder() {
        return this.parentObjectHolder;
    }

    void setParentObjectHolder(GTObjectHolderControl objectHolder) {
        this.parentObjectHolder = objectHolder;
    }

    @Override
    public IClientFormInstance getClientFormInstance() {
        return this.clientFormInstance;
    }

    public IClientFormInstance getClientFormInstance(FormConstructor formConstructor, boolean isMainScreen) throws ClientCommunicationException {
        final IClientFormType formType = formConstructor.getFormType();
        final Form form = getForm();

        // Localized form translation
        String locale = null;
        if (getParentProcess() != null) {
            locale = getParentProcess().getLocale();
        }

        // The locale-specific overload is used only when a parent process supplies a locale.
        if (locale != null) {
            return client.newFormInstance(formType, this, form, isMainScreen, locale);
        }
        return client.newFormInstance(formType, this, form, isMainScreen);
    }

    /**
     * Object holders are populated before values and labels are sent. forceRefresh is cleared only
     * after both sends succeed.
     */
    private List sendAllData(int modificationNumber) throws ClientCommunicationException, EcmaScriptException {
        // populate any object holder it contains
        refreshObjectHolders();

        final List refreshListeners = sendAllValues(modificationNumber);
        sendAllLabels(modificationNumber);

        this.forceRefresh = false;

        return refreshListeners;
    }

    public void setParentObject(RecordDefinitionPrototype parentObject, boolean sendData) throws ClientCommunicationException, EcmaScriptException {
        // Identity comparison: passing the same record again sends nothing.
        if (this.parentObject != parentObject) {
            this.parentObject = parentObject;
            if (sendData) {
                // -1 is passed as the modification number for a full resend.
                sendAllData(-1);
            }
        }
    }

    public RecordDefinitionPrototype getParentObject() {
        return this.parentObject;
    }

    public ProcessDefinitionPrototype getParentProcess() {
        return this.parentProcess;
    }

    public void setParentProcess(ProcessDefinitionPrototype process) {
        this.parentProcess = process;
    }

    /**
     * Never returns null. A form-less prototype yields an empty array.
     */
    public FormItem[] getFormItems() {
        FormItem[] formItems = null;
        final Form form = getForm();
        if (form != null) {
            formItems = form.getItems();
        } else {
            formItems = new FormItem[0];
        }
        return formItems;
    }

    /**
     * Out-of-range indexes give null. Unlike getFormItems, this dereferences the form without a
     * null check.
     */
    public FormItem getFormItem(int i) {
        if (i < getForm().getItems().length && i >= 0) {
            return getForm().getItems()[i];
        }
        return null;
    }

    /**
     * At least two arguments are required. Tab image handling applies only when a non-empty
     * default tab image URL exists. Otherwise the value is sent as a plain control setting.
     */
    public void setAttribute(ESValue[] args) throws EcmaScriptException {
        if (args != null && args.length >= 2) {
            String currentTabImageUrl = getAttributeValue(CURRENT_DEFAULT_TAB_IMAGE_URL);
            if (currentTabImageUrl == null) {
                currentTabImageUrl = getForm().getFormLocale().getCurrentDefaultTabImageUrl();
            }
            // Only update tab images when the form has a tab image
            if (currentTabImageUrl != null && !currentTabImageUrl.equals("")) {
                try {
                    // SHORT_TITLE updates the label on both tabs. ICON and TAB_IMAGE touch only
                    // the default tab, while SELECTED_ICON and TAB_SELECTED_IMAGE touch only the
                    // selected one.
                    if (args[0].toString().equals("SHORT_TITLE")) {
                        sendControl(args[0].toString(), args[1].toString());
                        updateTabImages("lbl", args[1].toString(), currentTabImageUrl, true, true);
                        final StyleManager styleManager = getClientFormInstance().getStyleManager(this.getFormLocaleId());
                        if (getForm().getNaturalSizeTabImage() || styleManager.getNaturalSizeTabImage()) {
                            client.sendAttributeControlSetting("", this.clientFormInstance.getFormID(), "NATURAL_SIZE_TAB_WIDTH", "" + calculateNaturalWidthFromTitle(args[1].toString()));
                        }
                    } else if (args[0].toString().equals("ICON")) {
                        updateTabImages("icon", args[1].toString(), currentTabImageUrl, true, false);
                    } else if (args[0].toString().equals("SELECTED_ICON")) {
                        updateTabImages("icon", args[1].toString(), currentTabImageUrl, false, true);
                    } else if (args[0].toString().equals("TAB_IMAGE")) {
                        updateTabImages("TAB_IMAGE", args[1].toString(), currentTabImageUrl, true, false);
                    } else if (args[0].toString().equals("TAB_SELECTED_IMAGE")) {
                        updateTabImages("TAB_IMAGE", args[1].toString(), currentTabImageUrl, false, true);
                    } else {
                        sendControl(args[0].toString(), args[1].toString());
                    }
                } catch (ClientCommunicationException cce) {
                    cce.printStackTrace(System.err);
                }
            } else {
                sendControl(args[0].toString(), args[1].toString());
            }
        } else {
            throw new EcmaScriptException("Wrong arguments used with setAttribute(String, String)!!");
        }
    }

    // Implement shortTitle and natural sizing
    public void setShortTitle(ESValue[] args) throws EcmaScriptException {
        // An empty argument list is rejected, while a null argument is ignored without sending
        // anything.
        if (args.length == 0) {
            throw new EcmaScriptException("Wrong arguments used with setShortTitle(String)!!");
        }

        try {
            if (!args[0].equals(ESNull.theNull)) {
                String currentTabImageUrl = getAttributeValue(CURRENT_DEFAULT_TAB_IMAGE_URL);
                if (currentTabImageUrl == null) {
                    currentTabImageUrl = getForm().getFormLocale().getCurrentDefaultTabImageUrl();
                }
                // Unlike setAttribute, the short title is sent even when the form has no tab
                // image.
                sendControl("SHORT_TITLE", args[0].toString());

                if (currentTabImageUrl != null && !currentTabImageUrl.equals("")) {
                    updateTabImages("lbl", args[0].toString(), currentTabImageUrl, true, true);
                    final StyleManager styleManager = getClientFormInstance().getStyleManager(this.getFormLocaleId());
                    // Use the style's natural size tab image attribute
                    boolean smNSTI = false;
                    // The style attribute is a Boolean that may be null, and null counts as false.
                    if (styleManager.getStyleAttributes().getNaturalSizeTabImage() != null) {
                        smNSTI = styleManager.getStyleAttributes().getNaturalSizeTabImage().booleanValue();
                    }
                    if (getForm().getNaturalSizeTabImage() || smNSTI) {
                        client.sendAttributeControlSetting("", this.clientFormInstance.getFormID(), "NATURAL_SIZE_TAB_WIDTH", "" + calculateNaturalWidthFromTitle(args[0].toString()));
                    }
                }
            }
        } catch (ClientCommunicationException cce) {
            cce.printStackTrace(System.err);
        }
    }

    /**
     * Width = text width + (icon width + 23 unless alignment is 1) + tab button width + locale
     * padding. For example, text 80, widest icon 16, buttons 10 and padding 4 give 80 + 16 + 23 +
     * 10 + 4 = 133.
     */
    private int calculateNaturalWidthFromTitle(String title) {
        // Natural sizing needs the font family the client serves
        final IEcmascriptInterpreter interpereter = getGtEvaluator();
        final IClient anyclient = interpereter.getClientInterface();
        final String basic = anyclient.servesBasicFamily();
        final Form.Locale formLocale = getForm().getFormLocale();
        String sFont = FontString.get(formLocale.getFont(), basic);

        // Fall back to the style's font when the form has none
        final StyleManager styleManager = StyleManagerHelper.configure(getForm(), this);

        // An empty font string from the form falls back to the style's font reference.
        if (sFont.length() == 0) {
            final String fontRef = styleManager.getStyleAttributes().getFontRef();
            sFont = FontString.get(fontRef, basic);
        }

        final Rectangle ifnatural = calculateTabNaturalSize(sFont, title);

        // Add the width of the icon (if it exists)
        final int align = formLocale.getTitleAlignment();
        if (align != 1) {
            int iconWidth = 0;
            final int paddingWidth = 23;
            String tabImage = getAttributeValue(CURRENT_DEFAULT_TAB_IMAGE_URL);
            if (tabImage == null) {
                tabImage = formLocale.getCurrentDefaultTabImageUrl();
            }
            String tabSelectedImage = getAttributeValue(CURRENT_SELECTED_TAB_IMAGE_URL);
            if (tabSelectedImage == null) {
                tabSelectedImage = formLocale.getCurrentSelectedTabImageUrl();
            }
            String tabDisabledImage = getAttributeValue(CURRENT_DISABLED_TAB_IMAGE_URL);
            if (tabDisabledImage == null) {
                tabDisabledImage = formLocale.getCurrentDisabledTabImageUrl();
            }

            // Start with default tab
            DynamicResourceRequest request = DynamicResourceRequest.decodeRequest(tabImage);
            String iconSource = request.getParameters().getParameterValue("icon");
            if (iconSource != null && !iconSource.equals("")) {
                final ImageResourceDescriptor iconDesc = (ImageResourceDescriptor) (Object) DataHolder.getBinaryResourceDescriptor(iconSource);
                if (iconDesc != null) {
                    iconWidth = iconDesc.getWidth();
                }
            }

            // Then selected
            if (!tabSelectedImage.equals(tabImage)) {
                request = DynamicResourceRequest.decodeRequest(tabSelectedImage);
                String iconUrl = request.getParameters().getParameterValue("icon");
                if (iconUrl != null && !iconUrl.equals(iconSource)) {
                    final ImageResourceDescriptor iconDesc = (ImageResourceDescriptor) (Object) DataHolder.getBinaryResourceDescriptor(iconUrl);
                    if (iconDesc != null && iconWidth < iconDesc.getWidth()) {
                        iconWidth = iconDesc.getWidth();
                    }
                }
            }

            // Then disabled
            if (!tabDisabledImage.equals(tabImage)) {
                request = DynamicResourceRequest.decodeRequest(tabDisabledImage);
                String iconUrl = request.getParameters().getParameterValue("icon");
                if (iconUrl != null && !iconUrl.equals(iconSource)) {
                    final ImageResourceDescriptor iconDesc = (ImageResourceDescriptor) (Object) DataHolder.getBinaryResourceDescriptor(iconUrl);
                    if (iconDesc != null && iconWidth < iconDesc.getWidth()) {
                        iconWidth = iconDesc.getWidth();
                    }
                }
            }

            ifnatural.width = ifnatural.width + iconWidth + paddingWidth;
        }

        // Add the width of the tab buttons
        ifnatural.width = ifnatural.width + TabButtonImageWidthCalculator.getInstance().getTabButtonWidth(formLocale.getUseTabButton(), getForm().getNaturalSizeTabImage());

        final int tabPadding = formLocale.getPadding();
        ifnatural.width = ifnatural.width + tabPadding;

        return ifnatural.width;

    }

    /**
     * Integer.parseInt also throws NumberFormatException on null, so a missing property falls back
     * to 12 as well.
     */
    private int getDefaultFontSize() {
        // Reads the default font size from the system properties, 12 if missing or invalid.
        final String value = SystemProperties.getInstance().getValue("webClient.layout.defaultFontSize");

        int fontSize = 12;
        try {
            fontSize = Integer.parseInt(value);
        } catch (NumberFormatException nfe) {

        }
        return fontSize;
    }

    /**
     * Height is the string bounds height plus 7 and width is the bounds width, both truncated by
     * the int cast. For example, bounds 57.8 x 14.2 give 57 x 21.
     */
    private Rectangle calculateTabNaturalSize(String font, String label) {
        // Render context without antialiasing, with fractional metrics.
        final FontRenderContext DEFAULT_CONTEXT = new FontRenderContext(null, false, true);
        final double paddingHeight = 7;
        // Create the font object by breaking the font the user entered by family, size and style.
        final FormFont fontToken = new FormFont(font);

        // An empty style means 0 (Font.PLAIN). A non-numeric style or size throws
        // NumberFormatException, which is not caught here.
        int style = 0;
        if (fontToken.style.equals("")) {
            style = 0;
        } else {
            style = Integer.parseInt(fontToken.style);
        }

        int size = 0;
        if (fontToken.size.equals("")) {
            size = getDefaultFontSize();
        } else {
            size = Integer.parseInt(fontToken.size);
        }

        // The size is adjusted unless the backwards-compatible property is set, so enabling that
        // property changes every computed width.
        if (!SystemProperties.getInstance().getValueAsBoolean("webClient.layout.naturalSizingBackwardsCompatible")) {
            size = FontSizeUtil.adjustForJavaError(size);
        }

        final Font myFont = new Font(font, style, size);
        final Rectangle2D bounds = myFont.getStringBounds(label, DEFAULT_CONTEXT);

        // Add vertical padding to the label height
        final int naturalHeight = (int) (bounds.getHeight() + paddingHeight);
        final int naturalWidth = (int) bounds.getWidth();

        return new Rectangle(0, 0, naturalWidth, naturalHeight);
    }

    /**
     * A TAB_IMAGE parameter replaces the resource name of the URL. Any other name is added as a
     * request parameter. The resulting URLs are stored as attributes so later calls and the width
     * calculation start from them.
     */
    private void updateTabImages(String parameterName, String parameterValue, String currentTabImageUrl, boolean updateDefaultTab, boolean updateSelectedTab) {
        String newDefaultTabUrl = null;

        if (updateDefaultTab) {
            final DynamicResourceRequest request = DynamicResourceRequest.decodeRequest(currentTabImageUrl);
            if (parameterName.equals("TAB_IMAGE")) {
                // New url has priority
                request.setResourceName(parameterValue);
            } else {
                request.getParameters().addParameter(parameterName, parameterValue);
            }
            newDefaultTabUrl = request.encodeRequest();

            // A failed send is only printed. The attribute below is still updated.
            try {
                sendControl("TAB_IMAGE", newDefaultTabUrl);
            } catch (EcmaScriptException e) {
                e.printStackTrace();
            }
            setAttribute(CURRENT_DEFAULT_TAB_IMAGE_URL, newDefaultTabUrl);
        }

        if (updateSelectedTab) {
            String selectedTabImageUrl = getAttributeValue(CURRENT_SELECTED_TAB_IMAGE_URL);
            if (selectedTabImageUrl == null) {
                selectedTabImageUrl = getForm().getFormLocale().getCurrentSelectedTabImageUrl();
            }

            // When default and selected URLs were equal and the default was just rebuilt, the
            // selected URL reuses it. Otherwise it is rebuilt from the current selected URL.
            String newSelectedImageUrl = newDefaultTabUrl; // Do not recalc this if defaults were the same
            if (!currentTabImageUrl.equals(selectedTabImageUrl) || newDefaultTabUrl == null) {
                final DynamicResourceRequest request = DynamicResourceRequest.decodeRequest(selectedTabImageUrl);
                if (parameterName.equals("TAB_IMAGE")) {
                    request.setResourceName(parameterValue);
                } else {
                    request.getParameters().addParameter(parameterName, parameterValue);
                }
                newSelectedImageUrl = request.encodeRequest();
            }
            try {
                sendControl("TAB_SELECTED_IMAGE", newSelectedImageUrl);
            } catch (EcmaScriptException e) {
                e.printStackTrace();
            }

            setAttribute(CURRENT_SELECTED_TAB_IMAGE_URL, newSelectedImageUrl);
        }

        // Caching is disabled on every call, even when neither tab is updated.
        setFormCacheable(false);

    }
}

package com.norlabex.pk.ecmas.extensions;
import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;
import com.norlabex.common.bpd.base.Combo;
import com.norlabex.common.bpd.base.DataComponent;
import com.norlabex.common.bpd.base.FontTagReference;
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
import FESI.Data.ESNumber;
import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.FieldView;
import com.norlabex.common.bpd.base.ImageResourceDescriptorReference;
import com.norlabex.common.bpd.base.ListBox;
import com.norlabex.common.bpd.base.ListDefinition;
import com.norlabex.common.bpd.base.ListViewDefinition;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.Menu;
import com.norlabex.common.bpd.base.NodeDataTypes;
import com.norlabex.common.bpd.base.NodeFields;
import com.norlabex.common.bpd.base.NodeView;
import com.norlabex.common.bpd.base.ObjectDefinition;
import com.norlabex.common.bpd.base.ObjectField;
import com.norlabex.common.bpd.base.RecordDefinition;
import com.norlabex.common.bpd.base.RecordViewDefinition;
import com.norlabex.common.bpd.base.RecordViewDefinitionReference;
import com.norlabex.common.bpd.base.TreeNodeRenderer;
import com.norlabex.common.bpd.base.TreeViewDefinition;
import com.norlabex.common.bpd.base.TreeViewDefinitionReference;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.bpd.base.TypeDefinitionReference;
import com.norlabex.common.bpd.base.ViewDefinitionReference;
import com.norlabex.common.bpd.base.initialise.InitialisationException;
import com.norlabex.common.util.logging.ShipsLog;
import java.util.Iterator;
import com.norlabex.bpd.runtime.BusinessProcess;
import com.norlabex.bpd.runtime.GtBpdContentException;
import com.norlabex.bpd.runtime.IncrementalLoader;
import com.norlabex.common.bpd.base.Bind;
import com.norlabex.common.bpd.base.Button;
import com.norlabex.common.bpd.base.CheckBox;
import com.norlabex.common.bpd.base.ChildProcess;
import com.norlabex.common.bpd.base.DataFlow;
import com.norlabex.common.bpd.base.DataFlowEntry;
import com.norlabex.common.bpd.base.EventDefinition;
import com.norlabex.common.bpd.base.EventDefinitionReference;
import com.norlabex.common.bpd.base.EventHandler;
import com.norlabex.common.bpd.base.FieldDefinitionReference;
import com.norlabex.common.bpd.base.Fork;
import com.norlabex.common.bpd.base.FormHolder;
import com.norlabex.common.bpd.base.FormHolderBind;
import com.norlabex.common.bpd.base.FormParagraph;
import com.norlabex.common.bpd.base.FromNode;
import com.norlabex.common.bpd.base.KernelPackage;
import com.norlabex.common.bpd.base.ObjectDefinitionReference;
import com.norlabex.common.bpd.base.ObjectViewDefinition;
import com.norlabex.common.bpd.base.ObjectViewField;
import com.norlabex.common.bpd.base.ObjectViewItem;
import com.norlabex.common.bpd.base.ProcedureReference;
import com.norlabex.common.bpd.base.ProcessDefinition;
import com.norlabex.common.bpd.base.ProcessDefinitionReference;
import com.norlabex.common.bpd.base.RadioButton;
import com.norlabex.common.bpd.base.StartNode;
import com.norlabex.common.bpd.base.StartNodeReference;
import com.norlabex.common.bpd.base.TextLabel;
import com.norlabex.common.bpd.base.ToNode;
import com.norlabex.common.bpd.base.Transition;
import com.norlabex.common.bpd.base.WebLink;
import com.norlabex.common.bpd.base.initialise.Initialiser;
import com.norlabex.common.bpd.base.initialise.ProcessDefinitionInitialiser;
import com.norlabex.pk.ecmas.extensions.util.FormHolderBindDescriptor;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.util.ObjectViewDescriptor;
import com.norlabex.pk.nav.ChildReference;
import java.io.Serializable;
import com.norlabex.common.bpd.base.ComboBind;
import com.norlabex.common.bpd.base.ListDefinitionReference;
import com.norlabex.common.bpd.base.PackageEntry;
import com.norlabex.common.bpd.base.PopdownCombo;
import com.norlabex.common.bpd.base.RecordDefinitionReference;
import com.norlabex.common.translation.IFormItemTranslation;
import com.norlabex.common.translation.TranslationUtils;
import com.norlabex.pk.bpd.grasp.GraspView;
import com.norlabex.pk.ecmas.common.IViewProcessor;
import com.norlabex.pk.ecmas.extensions.util.IRefreshCompleteListener;
import com.norlabex.pk.ecmas.extensions.util.ListOperationData;
import com.norlabex.pk.nav.KernelProperties;
import java.util.BitSet;
import java.util.StringTokenizer;
import java.util.WeakHashMap;
import FESI.Data.DatePrototype;
import FESI.Data.ESUndefined;
import com.norlabex.common.bpd.base.DateInputField;
import com.norlabex.common.bpd.base.Format;
import com.norlabex.common.bpd.base.FormatDefinitionReference;
import com.norlabex.common.bpd.base.GTParagraphObject;
import com.norlabex.common.bpd.base.ListColumn;
import com.norlabex.common.bpd.base.TextField;
import com.norlabex.common.bpd.base.TimeInputField;
import com.norlabex.pk.ecmas.common.IEcmascriptBlob;
import com.norlabex.pk.ecmas.common.IEcmascriptClob;
import com.norlabex.pk.ecmas.extensions.subtypes.GTEnumerationSubtype;
import FESI.Data.ESString;
import com.norlabex.common.bpd.base.Asset;
import com.norlabex.common.bpd.base.AssetLink;
import com.norlabex.common.bpd.base.CustomComponent;
import com.norlabex.common.bpd.base.CustomComponentProperty;
import com.norlabex.common.bpd.base.FormParagraphObject;
import com.norlabex.common.bpd.base.FormReference;
import com.norlabex.common.bpd.base.GTParagraphContent;
import com.norlabex.common.bpd.base.MultipleFormHolder;
import com.norlabex.common.bpd.base.TranslationCatalogueKey;
import com.norlabex.common.client.json.JSONUtil;
import com.norlabex.common.util.HTMLTagsTeleporter;
import com.norlabex.pk.ecmas.extensions.formControls.GTMultipleFormHolderControl;
import com.norlabex.pk.ecmas.extensions.formControls.IMultipleFormHolder;
import com.norlabex.pk.ecmas.extensions.json.ESToJSONConverter;
import com.norlabex.common.auto.EventProcedureDescriptor;
import com.norlabex.common.autogeneration.RecordDescriptor;
import com.norlabex.common.bpd.base.BackgroundColour;
import com.norlabex.common.bpd.base.FormComponent;
import com.norlabex.common.bpd.base.NamedView;
import com.norlabex.common.bpd.base.ObjectViewDefinitionReference;
import com.norlabex.common.bpd.base.ParameterAssignment;
import com.norlabex.common.bpd.base.StyleObject;
import com.norlabex.common.bpd.base.StyleObjectReference;
import com.norlabex.pk.ecmas.common.IClientInterfaceEvent;
import com.norlabex.pk.ecmas.common.SelectableControl;
import com.norlabex.pk.ecmas.extensions.autoGeneration.ProcessDescriptor;
import org.apache.commons.lang.StringUtils;
import com.norlabex.common.bpd.base.EnumerationSubtypeDefinition;
import com.norlabex.common.bpd.base.EnumerationSubtypeDefinitionReference;
import com.norlabex.common.bpd.base.EnumerationValue;
import com.norlabex.common.bpd.base.Procedure;
import com.norlabex.pk.bpd.grasp.GraspEvent;
import com.norlabex.pk.ecmas.common.IGtEvaluatorClient;
import com.norlabex.pk.ecmas.extensions.format.GTDateFormat;
import com.norlabex.pk.ecmas.extensions.json.JSONToESConverter;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import FESI.Data.ESBoolean;
import com.norlabex.common.bpd.base.AccordionFormHolder;
import com.norlabex.common.bpd.base.EventComponent;
import com.norlabex.common.bpd.base.FormObject;
import com.norlabex.common.bpd.base.ImageLabel;
import com.norlabex.common.bpd.base.RadioButtonGroup;
import com.norlabex.common.bpd.base.TabbedFormHolder;
import com.norlabex.common.bpd.base.TimerComponent;
import com.norlabex.common.layoutManager.LayoutableObject;
import com.norlabex.pk.bpd.grasp.GraspSO_MESSAGE;
import com.norlabex.pk.bpd.grasp.GraspWEB_SO_MESSAGE;
import com.norlabex.pk.ecmas.common.Command;
import com.norlabex.pk.ecmas.common.IClientEventResponse;
import com.norlabex.pk.ecmas.common.IEcmascriptEvent;
import com.norlabex.pk.ecmas.common.IEcmascriptType;
import com.norlabex.pk.ecmas.common.IEvent;
import com.norlabex.pk.ecmas.common.NavigationRequestInterrupt;
import com.norlabex.pk.ecmas.extensions.dialogue.GTFormDialogueExtension;
import com.norlabex.pk.ecmas.extensions.formControls.GTAccordionFormHolderControl;
import com.norlabex.pk.ecmas.extensions.formControls.GTRadioButtonGroupControl;
import com.norlabex.pk.ecmas.extensions.formControls.GTTabbedFormHolderControl;
import com.norlabex.pk.ecmas.extensions.formControls.ProcessLayerExceptionThrower;
import com.norlabex.pk.ecmas.extensions.util.IteratorDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionConstructor;
import com.norlabex.common.bpd.base.ActiveXFormObject;
import com.norlabex.common.bpd.base.CompoundComponent;
import com.norlabex.common.bpd.base.Prompt;
import com.norlabex.common.channel.dialogue.DynamicPrompt;
import com.norlabex.common.channel.dialogue.EventComponentUtils;
import com.norlabex.common.channel.grasp.ImageDescriptor;
import com.norlabex.pk.bpd.grasp.DialogueGraspEvent;
import com.norlabex.pk.tpl.ecmas.IFormFinder;
import com.norlabex.pk.tpl.ecmas.IFormLocation;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.TplException;

/**
 * Script object for one form instance; it is itself a GTFormControl whose component name is set to
 * "" by setupFields. It translates client events through IEventTranslator and supplies getContext
 * to value formatters through IFormatContext. The form definition is its type definition, so
 * getForm() casts getTypeDefinition().
 */
public class FormPrototype extends GTFormControl implements IEventTranslator, IConstants, IEcmascriptForm, IFormatContext {
    /**
     * Taken from the prototype form in the constructor and then overwritten from
     * isChildOfInnerForm. processObjectHolders sets it to true while child forms are being
     * constructed and back to false afterwards, so the child constructors read true.
     */
    private boolean isChildFormOfObjectHolder;

    /**
     * Set by refresh(). While true, conditionalRefresh sends even when the modification number has
     * not moved, and bound fields and labels are sent whether or not they report a change.
     * sendAllData clears it after a full pass.
     */
    private boolean forceRefresh = false;

    /**
     * Placeholder used until a real process is attached by setEventProcessor,
     * setDeferredEventProcessor or applyV6Context. Events translated before then carry a null
     * process.
     */
    static class NullEventProcessor implements IDeferredEventProcessor {
        @Override
        public IEcmascriptProcess getProcess() {
            return null;
        }
    }

    /**
     * Keys into the control attribute store that hold the tab image URLs last sent. When a key has
     * no value, the form locale's matching URL is used instead, so these keys only exist after
     * updateTabImages has run.
     */
    private static final String CURRENT_DISABLED_TAB_IMAGE_URL = "CurrentDisabledTabImageUrl";

    private static final String CURRENT_SELECTED_TAB_IMAGE_URL = "CurrentSelectedTabImageUrl";

    private static final String CURRENT_DEFAULT_TAB_IMAGE_URL = "CurrentDefaultTabImageUrl";

    private static final long serialVersionUID = 3363152539508580337L;

    /**
     * Lists and combos for which no view could be found during construction. While this list is
     * not empty the constructor leaves clientFormInstance null, and processListsWithNoView drains
     * it later.
     */
    private final List listsWithNoView = new ArrayList();

    /**
     * Tree components held back until the client form instance exists, because loadTreeView sends
     * the image list using the client form ID.
     */
    private List pendingComponents = new ArrayList();

    /**
     * Maps each TreeComponent to the image paths collected for it. The position of a path in the
     * list is the image ID stored on the matching node renderer.
     */
    private final Map treeImages = new Hashtable();

    /**
     * Maps a component ID to the list of DynamicPrompt objects set for that component.
     */
    private final Map dynamicPrompts = new Hashtable();

    /**
     * Layout group name to its state object. Script calls to setLayoutGroupState and client
     * updates through updateLayoutGroupState both write here.
     */
    private final Map<String, ESValue> layoutGroupStates = new Hashtable<String, ESValue>();

    /**
     * Cache of lists produced by ObjectView list procedures, keyed by the component name cut at
     * its last underscore. It saves calling the procedure again on every refresh;
     * getLDPForListInObjectHolder only uses entries that are ListDefinitionPrototype values.
     */
    private final Map objectViewLists = new Hashtable();

    /**
     * popdownImpl calls onPopdownForm on this holder and then clears the field, so a later popdown
     * does not notify the same holder twice.
     */
    private IFormHolder gfhc; // the object holder's forms holder
    private GTObjectHolderControl parentObjectHolder; // the object holder

    /**
     * Cached result of getFormField; valid only while mustLookupFormField is false.
     */
    private FormField formField = null;

    /**
     * True until the first popup has finished a full send. Afterwards paragraph content can go out
     * as appended updates, and unbound paragraphs and web links are not re-sent.
     */
    private boolean mustSendAllValues = true;

    /**
     * Cleared by setFormField. getFormField only calls setFormField when it finds a field, so a
     * form with no matching field searches again on every call.
     */
    private boolean mustLookupFormField = true;

    /**
     * Names of the built-in script methods paired with their precomputed hash codes.
     * callInstanceBuiltInMethod compares the int hash first and only calls equals on a hash match,
     * which rejects most names with one comparison.
     */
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

    /**
     * Values of state; popup moves the form UP and popdownImpl moves it DOWN. The same change is
     * mirrored as the "STATE" attribute using the strings below.
     */
    public static final int DOWN = 0;

    public static final int UP = 1;

    public static final String UP_STRING = "UP";

    public static final String DOWN_STRING = "DOWN";

    /**
     * Names of form holders whose bound child process has already been inserted, so
     * sendFormHolderValues inserts each one only once for this form instance.
     */
    private final Collection sentFormHolderProcesses = new Vector();

    /**
     * Result of the last data modification event: true when the value was stored, false when
     * validation failed. Script code can also set and reset it directly.
     */
    private boolean inputStatus = false;

    /**
     * One slot per form item, in the same order as getFormItems(). Slots stay null until
     * getFormControl creates them, and item kinds without a control stay null.
     */
    private GTFormControl[] esComponents = null;

    /**
     * Evaluator modification number taken at the end of the last sendAllValues. conditionalRefresh
     * passes it on so that bound references report changes made after it.
     */
    private int lastRefreshed = 0;

    protected IClientFormInstance clientFormInstance;

    /**
     * Opaque maps stored and returned as given; nothing in this class reads them.
     */
    private Map listItemMaps;

    protected RecordDefinitionPrototype parentObject; // the last record object referenced

    protected ProcessDefinitionPrototype parentProcess; // the parent process

    /**
     * Supplies the process that translated events are delivered to. It starts as the null
     * processor and is replaced when the form is popped up or a TPL context is applied.
     */
    protected IDeferredEventProcessor eventProcessor = new NullEventProcessor();

    // Global map of generated views, shared by all forms
    private static Map<String, ViewDefinition> generatedViews = Collections.synchronizedMap(new HashMap<String, ViewDefinition>());

    /**
     * Either DOWN or UP; getState returns it to script code as a number.
     */
    private int state = DOWN;

    /**
     * Scoping context passed to every FieldInRecordReference created by createFieldReference; set
     * by applyV6Context from the form location found in the TPL context.
     */
    private ITplScopingContext m_tplScopingContext;

    /**
     * Builds a live form: resolves the parent record, checks that a client exists, prepares every
     * data component's view and, when every list or combo has a view, creates the client form
     * instance, loads pending trees and shows static forms in form holders. A
     * ClientCommunicationException from any of these steps becomes an EcmaScriptException.
     */
    public FormPrototype(FormConstructor constructor, ESObject prototype, Evaluator evaluator, RecordDefinitionPrototype parentObject, ProcessDefinitionPrototype parentProcess, boolean isMainScreen, boolean isChildOfInnerForm) throws EcmaScriptException {
        super(constructor, prototype, evaluator);

        // An explicit parent object wins; otherwise the evaluator's current this object is used
        // when it is a record, so a form created inside a record method binds to that record.
        if (parentObject != null) {
            this.parentObject = parentObject;
        } else if (evaluator.getThisObject() instanceof RecordDefinitionPrototype) {
            this.parentObject = (RecordDefinitionPrototype) evaluator.getThisObject();
        }

        this.parentProcess = parentProcess;

        // The flag is inherited from a prototype form first, but the constructor overwrites it
        // with isChildOfInnerForm once the items are processed.
        if (prototype instanceof FormPrototype) {
            setIsChildFormOfObjectHolder(((FormPrototype) prototype).isChildFormOfObjectHolder());
        }

        // Every value sent later goes through this client interface, so construction stops here
        // when there is none.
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
            // Reset so that a reused prototype does not carry tree components from another
            // instance.
            pendingComponents = new ArrayList();
            if (formItems != null) {
                // Controls are not built here; getFormControl fills these slots on demand.
                this.esComponents = new GTFormControl[formItems.length];
                for (int i = 0; i < formItems.length; i++) {
                    final FormItem formItem = formItems[i];
                    if (formItem instanceof DataComponent) {
                        // Trees need the client form ID to receive their image list, so they wait
                        // for processPendingComponents.
                        if (formItem instanceof TreeComponent) {
                            pendingComponents.add(formItem);
                        } else {
                            // Force creation of view objects
                            final DataComponent dataComponent = (DataComponent) formItem;
                            // getComponentView also replaces a deprecated view with a reloaded
                            // one, so the view returned here is the one used for localisation.
                            ViewDefinition viewDefinition = getComponentView(dataComponent);
                            // A list or combo without a view cannot be shown yet; recording it
                            // stops the client form instance from being created below.
                            if (viewDefinition == null && dataComponent instanceof ListComponent | (Object) dataComponent instanceof Combo) {
                                this.listsWithNoView.add(dataComponent);
                            }
                            // Dummy views have no client representation. For the others the
                            // session type of the view is looked up so the client can localise the
                            // view type.
                            if (viewDefinition != null && !viewDefinition.getIsDummy()) {
                                final ViewDefinitionObject vdo = (ViewDefinitionObject) interp.lookupSessionType(viewDefinition);
                                if (vdo != null) {
                                    this.client.localiseView(vdo.getClientViewType());
                                }
                            }
                        }
                    }
                    // refresh() here only sets forceRefresh, so the first data send for a form
                    // with an object holder goes out even when nothing reports a change.
                    if (formItems[i] instanceof ObjectHolder) {
                        refresh();
                    }
                }
            }

            // Overwrites the value copied from the prototype; processObjectHoldersWithObjectView
            // passes this flag on when it constructs child forms.
            this.isChildFormOfObjectHolder = isChildOfInnerForm;

            // With pending lists the client instance stays null; popup, clear, lower and raise
            // then call processListsWithNoView before talking to the client.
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

    /**
     * Lightweight constructor that sets up no client state: clientFormInstance and esComponents
     * stay null until set by other calls.
     */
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

    /**
     * Creates the client-side instance of this form. When the parent process has a locale the
     * localised variant of newFormInstance is used, otherwise the client's default locale applies.
     */
    public IClientFormInstance getClientFormInstance(FormConstructor formConstructor, boolean isMainScreen) throws ClientCommunicationException {
        final IClientFormType formType = formConstructor.getFormType();
        final Form form = getForm();

        // Localized form translation
        String locale = null;
        if (getParentProcess() != null) {
            locale = getParentProcess().getLocale();
        }

        if (locale != null) {
            return client.newFormInstance(formType, this, form, isMainScreen, locale);
        }
        return client.newFormInstance(formType, this, form, isMainScreen);
    }

    /**
     * Full outbound pass. Object holders are processed first so their child forms exist before
     * values are sent; values come next, then labels whose placeholders depend on those values.
     * The returned listeners must be given refreshComplete by the caller, as popup does through
     * refreshListeners.
     */
    private List sendAllData(int modificationNumber) throws ClientCommunicationException, EcmaScriptException {
        // populate any object holder it contains
        refreshObjectHolders();

        final List refreshListeners = sendAllValues(modificationNumber);
        sendAllLabels(modificationNumber);

        // Cleared only after a complete pass, so a failure part way through leaves the forced
        // refresh pending for the next attempt.
        this.forceRefresh = false;

        return refreshListeners;
    }

    /**
     * Rebinds the form to another record. Nothing happens when the same object is passed again.
     * With sendData the whole form is sent with -1, which makes sendListComponentValues send whole
     * lists instead of element updates.
     */
    public void setParentObject(RecordDefinitionPrototype parentObject, boolean sendData) throws ClientCommunicationException, EcmaScriptException {
        if (this.parentObject != parentObject) {
            this.parentObject = parentObject;
            if (sendData) {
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
     * Never returns null: a form without a definition yields an empty array, so callers can loop
     * without a check.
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
     * Out-of-range indexes, including the -1 returned by findFormItemIndex, give null;
     * translateEvent treats null as a form-level event.
     */
    public FormItem getFormItem(int i) {
        if (i < getForm().getItems().length && i >= 0) {
            return getForm().getItems()[i];
        }
        return null;
    }

    /**
     * Script setAttribute(name, value). Needs at least two arguments. When the form has a default
     * tab image, tab-related names rewrite the tab image URLs: SHORT_TITLE and the icon names add
     * a parameter to the URL, TAB_IMAGE names replace its resource name. Without a tab image every
     * name is sent as a plain control setting. Client errors are printed, not rethrown.
     */
    public void setAttribute(ESValue[] args) throws EcmaScriptException {
        if (args != null && args.length >= 2) {
            // The URL stored by an earlier updateTabImages wins over the one in the form locale.
            String currentTabImageUrl = getAttributeValue(CURRENT_DEFAULT_TAB_IMAGE_URL);
            if (currentTabImageUrl == null) {
                currentTabImageUrl = getForm().getFormLocale().getCurrentDefaultTabImageUrl();
            }
            // Only update tab images when the form has a tab image
            if (currentTabImageUrl != null && !currentTabImageUrl.equals("")) {
                try {
                    // The short title becomes the "lbl" parameter of both the default and the
                    // selected tab image, and with natural sizing the client also receives the
                    // computed tab width.
                    if (args[0].toString().equals("SHORT_TITLE")) {
                        sendControl(args[0].toString(), args[1].toString());
                        updateTabImages("lbl", args[1].toString(), currentTabImageUrl, true, true);
                        final StyleManager styleManager = getClientFormInstance().getStyleManager(this.getFormLocaleId());
                        if (getForm().getNaturalSizeTabImage() || styleManager.getNaturalSizeTabImage()) {
                            client.sendAttributeControlSetting("", this.clientFormInstance.getFormID(), "NATURAL_SIZE_TAB_WIDTH", "" + calculateNaturalWidthFromTitle(args[1].toString()));
                        }
                    } else if (args[0].toString().equals("ICON")) {
                        // ICON changes only the default tab image and SELECTED_ICON only the
                        // selected one; both set the "icon" parameter read back by
                        // calculateNaturalWidthFromTitle.
                        updateTabImages("icon", args[1].toString(), currentTabImageUrl, true, false);
                    } else if (args[0].toString().equals("SELECTED_ICON")) {
                        updateTabImages("icon", args[1].toString(), currentTabImageUrl, false, true);
                    } else if (args[0].toString().equals("TAB_IMAGE")) {
                        // TAB_IMAGE and TAB_SELECTED_IMAGE swap the image resource itself while
                        // keeping the parameters already on the URL.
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
                // No tab image, so there are no URLs to rewrite; the attribute goes straight to
                // the client.
                sendControl(args[0].toString(), args[1].toString());
            }
        } else {
            // Reached for null or short argument arrays; checkFor2StringArgs in
            // callInstanceBuiltInMethod runs before this on the script path.
            throw new EcmaScriptException("Wrong arguments used with setAttribute(String, String)!!");
        }
    }

    // Implement shortTitle and natural sizing
    public void setShortTitle(ESValue[] args) throws EcmaScriptException {
        // Script setShortTitle(title). Fails on no arguments and ignores a null title. The title
        // is always sent as SHORT_TITLE; tab images and the natural width are only updated when a
        // default tab image exists.
        if (args.length == 0) {
            throw new EcmaScriptException("Wrong arguments used with setShortTitle(String)!!");
        }

        try {
            if (!args[0].equals(ESNull.theNull)) {
                String currentTabImageUrl = getAttributeValue(CURRENT_DEFAULT_TAB_IMAGE_URL);
                if (currentTabImageUrl == null) {
                    currentTabImageUrl = getForm().getFormLocale().getCurrentDefaultTabImageUrl();
                }
                sendControl("SHORT_TITLE", args[0].toString());

                if (currentTabImageUrl != null && !currentTabImageUrl.equals("")) {
                    updateTabImages("lbl", args[0].toString(), currentTabImageUrl, true, true);
                    final StyleManager styleManager = getClientFormInstance().getStyleManager(this.getFormLocaleId());
                    // Use the style's natural size tab image attribute
                    boolean smNSTI = false;
                    // The style flag is a Boolean that may be missing, so it counts as false
                    // unless set; setAttribute reads the style manager's own flag instead.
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
     * Width in pixels of a naturally sized tab: text width of the title in the form font, plus,
     * unless title alignment is 1, the widest icon among the default, selected and disabled tab
     * images and 23 pixels of padding, plus the tab button width and the locale padding. Example:
     * text 60, icon 16, button 10, padding 4 gives 60 + 16 + 23 + 10 + 4 = 113.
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

        // An empty form font string means the form sets no font, so the font of the style is
        // measured instead.
        if (sFont.length() == 0) {
            final FontTagReference fontRef = styleManager.getStyleAttributes().getFontRef();
            sFont = FontString.get(fontRef, basic);
        }

        // Only the width of this rectangle is used; its height is discarded.
        final Rectangle ifnatural = calculateTabNaturalSize(sFont, title);

        // Add the width of the icon (if it exists)
        final int align = formLocale.getTitleAlignment();
        // With alignment 1 neither icon width nor the 23 pixel padding is added.
        if (align != 1) {
            int iconWidth = 0;
            // Fixed gap added next to the icon area.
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
            // The icon is a parameter of the encoded tab image request; its width comes from the
            // binary resource descriptor registered under that name, and stays 0 when no
            // descriptor exists.
            String iconSource = request.getParameters().getParameterValue("icon");
            if (iconSource != null && !iconSource.equals("")) {
                final ImageResourceDescriptor iconDesc = (ImageResourceDescriptor) (Object) DataHolder.getBinaryResourceDescriptor(iconSource);
                if (iconDesc != null) {
                    iconWidth = iconDesc.getWidth();
                }
            }

            // Then selected
            if (!tabSelectedImage.equals(tabImage)) {
                // Selected and disabled images are only decoded when their URL differs from the
                // default one, and an icon is only measured when it differs from the default icon;
                // the largest width wins.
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

            // Icon width and padding are added once, however many images carry an icon.
            ifnatural.width = ifnatural.width + iconWidth + paddingWidth;
        }

        // Add the width of the tab buttons
        ifnatural.width = ifnatural.width + TabButtonImageWidthCalculator.getInstance().getTabButtonWidth(formLocale.getUseTabButton(), getForm().getNaturalSizeTabImage());

        // Locale padding is added for every alignment.
        final int tabPadding = formLocale.getPadding();
        ifnatural.width = ifnatural.width + tabPadding;

        return ifnatural.width;

    }

    private int getDefaultFontSize() {
        // Reads the default font size from the system properties, 12 if missing or invalid.
        final String value = SystemProperties.getInstance().getValue("webClient.layout.defaultFontSize");

        // Property missing or not a number falls back to 12: parseInt(null) also throws
        // NumberFormatException, so both cases land in the empty catch.
        int fontSize = 12;
        try {
            fontSize = Integer.parseInt(value);
        } catch (NumberFormatException nfe) {

        }
        return fontSize;
    }

    /**
     * Measures a label in the given font without antialiasing and with fractional metrics.
     * FormFont splits the font string into family, size and style; an empty style means 0 and an
     * empty size means getDefaultFontSize(). The height gets 7 pixels of padding. Example: bounds
     * of 58.6 by 14.2 give a rectangle 58 wide and 21 high, since both values are truncated by the
     * int cast.
     */
    private Rectangle calculateTabNaturalSize(String font, String label) {
        // Render context without antialiasing, with fractional metrics.
        final FontRenderContext DEFAULT_CONTEXT = new FontRenderContext(null, false, true);
        final double paddingHeight = 7;
        // Create the font object by breaking the font the user entered by family, size and style.
        final FormFont fontToken = new FormFont(font);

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

        // Unless the backwards-compatible property is set, the size goes through
        // FontSizeUtil.adjustForJavaError before the font is built.
        if (!SystemProperties.getInstance().getValueAsBoolean("webClient.layout.naturalSizingBackwardsCompatible")) {
            size = FontSizeUtil.adjustForJavaError(size);
        }

        final Font myFont = new Font(font, style, size);
        final Rectangle2D bounds = myFont.getStringBounds(label, DEFAULT_CONTEXT);

        // Add vertical padding to the label height
        final int naturalHeight = (int) (bounds.getHeight() + paddingHeight);
        // Truncated, not rounded, so a fractional width loses up to one pixel.
        final int naturalWidth = (int) bounds.getWidth();

        return new Rectangle(0, 0, naturalWidth, naturalHeight);
    }

    /**
     * Rewrites the default and/or selected tab image URL with one changed parameter and sends the
     * result. For TAB_IMAGE the resource name is replaced; for any other name the value is added
     * as a request parameter. Each new URL is stored in the attribute store so later calls build
     * on it, and the form is then marked not cacheable.
     */
    private void updateTabImages(String parameterName, String parameterValue, String currentTabImageUrl, boolean updateDefaultTab, boolean updateSelectedTab) {
        String newDefaultTabUrl = null;

        // The default URL is decoded from the URL the caller resolved, so repeated calls
        // accumulate parameters on the same request.
        if (updateDefaultTab) {
            final DynamicResourceRequest request = DynamicResourceRequest.decodeRequest(currentTabImageUrl);
            if (parameterName.equals("TAB_IMAGE")) {
                // New url has priority
                request.setResourceName(parameterValue);
            } else {
                request.getParameters().addParameter(parameterName, parameterValue);
            }
            // Encoding the modified request yields the URL both sent to the client and stored for
            // the next call.
            newDefaultTabUrl = request.encodeRequest();

            try {
                sendControl("TAB_IMAGE", newDefaultTabUrl);
            } catch (EcmaScriptException e) {
                e.printStackTrace();
            }
            // Stored even when sending failed, since the exception is only printed.
            setAttribute(CURRENT_DEFAULT_TAB_IMAGE_URL, newDefaultTabUrl);
        }

        if (updateSelectedTab) {
            // The selected URL is resolved like the default one: stored attribute first, then the
            // form locale.
            String selectedTabImageUrl = getAttributeValue(CURRENT_SELECTED_TAB_IMAGE_URL);
            if (selectedTabImageUrl == null) {
                selectedTabImageUrl = getForm().getFormLocale().getCurrentSelectedTabImageUrl();
            }

            // When default and selected URLs were identical and the default was just rebuilt, the
            // same result serves both and no second decode is needed.
            String newSelectedImageUrl = newDefaultTabUrl; // Do not recalc this if defaults were the same
            // Recomputed when the two URLs differ or when only the selected tab is being updated,
            // in which case no default result exists.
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

        // Runs for every call, even when neither tab was updated.
        setFormCacheable(false);

    }  
    /**
     * Binding of a combo: the inherited data reference points at the list that fills the combo,
     * and field points at the record field that holds the chosen value. field is null when no
     * ComboBind names one.
     */
    class ComboRecordFieldReference extends RecordFieldReference {
        private static final long serialVersionUID = 659384894244159609L;
        /**
         * Reference to the field that receives the selected value; read by sendDataComponentValue,
         * setSelection and setComboBoundValue.
         */
        private IBoundFieldReference field;
        /**
         * The list reference goes to the superclass as data, so code that only knows
         * RecordFieldReference sees the list part.
         */
        public ComboRecordFieldReference(IBoundFieldReference field, IBoundFieldReference list) {
            super(list);
            this.field = field;
        }
        
        /**
         * @return Returns the field.
         */
        public IBoundFieldReference getField() {
            return field;
        }
        /**
         * @param fieldDef The field to set.
         */
        public void setField(IBoundFieldReference fieldDef) {
            this.field = fieldDef;
        }
    }
	/**
	 * This class keeps references to the data field bound.
	 */
	static class RecordFieldReference implements Serializable
	{
		private static final long serialVersionUID = -7077276590877536198L;
		private IBoundFieldReference data;
		
		public RecordFieldReference()
		{
			System.out.println("FOR TESTING PURPOSES ONLY ! ");
		}

		public RecordFieldReference(IBoundFieldReference data)
		{
			this.data = data;
		}
		
		/**
		 * Returns the data.
		 * @return IBoundFieldReference
		 */
		public IBoundFieldReference getData()
		{
			return data;
		}

		/**
		 * Sets the data.
		 * @param data The data to set
		 */
		public void setData(IBoundFieldReference data)
		{
			this.data = data;
		}

	}
    
    /**
     * Finds the field of the parent object that holds this form. Only object parents are searched:
     * first the instance variables, then the class variables of its constructor, comparing by
     * identity after unwrapping FormPrototypeReference values. The field definition at the
     * matching index becomes the result; it is cached only when it is a FormField.
     */
    protected FormField getFormField() {
		// always lookup the form field if we need to, otherwise return previous result
		if (!mustLookupFormField)
			return formField;
		
		FieldDefinition field = null;
		// Parents that are plain records or processes of other kinds are not searched, and the
		// previously cached value (initially null) is returned.
		if (parentObject instanceof ObjectDefinitionPrototype) {
			int count = 0;
			if (parentObject.instance_variables != null)
				count = parentObject.instance_variables.length;
			
			for (int i = 0; i < count; i++) {
				if (parentObject.instance_variables[i] != null) {
					ESValue value = parentObject.instance_variables[i].getValue();
					if (value instanceof FormPrototypeReference)
						// use the actual instance (otherwise comparison fails)
						value = ((FormPrototypeReference)value).getFormInstance();
					
					// Identity, not equality: only the variable holding this exact instance
					// counts.
					if (value != null && value == this) {
						ObjectDefinition objDef = ((ObjectDefinitionPrototype)parentObject).getObjdef();
				        field = objDef.getInstanceFields().getField(i);
						break;
					}
				}
			}
			// Class variables are only searched when no instance variable holds this form.
			if (field == null) {
				ObjectDefinitionConstructor objectConstructor = (ObjectDefinitionConstructor)parentObject.getConstructor();
				count = 0;
				if (objectConstructor.class_variables != null)
					count = objectConstructor.class_variables.length;
				for (int i = 0; i < count; i++) {
					if (objectConstructor.class_variables[i] != null) {
						ESValue value = objectConstructor.class_variables[i].getValue();
						if (value instanceof FormPrototypeReference)
							// use the actual instance (otherwise comparison fails)
							value = ((FormPrototypeReference)value).getFormInstance();
						if (value != null && value == this) {
							// Class variable indexes map to getClassFields(), instance ones to
							// getInstanceFields().
							ObjectDefinition objDef = (ObjectDefinition)objectConstructor.getTypeDefinition();
					        field = objDef.getClassFields().getField(i);
							break;
						}
					}
				}
			}
		}
		if (field != null && field instanceof FormField)
			setFormField((FormField)field);
		return formField;
	}
	
	/**
	 * Fixes the form field explicitly; later getFormField calls return it without searching, even
	 * when it is null.
	 */
	public void setFormField(FormField field) {
		this.formField = field;
		this.mustLookupFormField = false;
	}
    /**
     * Loads the tree views of the pending tree components.
     */
    private void processPendingComponents() throws ClientCommunicationException
    {
        // Needs clientFormInstance, since loadTreeView sends each tree's image list with the
        // client form ID.
        for( int i = 0; i < pendingComponents.size(); i++ ) 
            loadTreeView( (TreeComponent) pendingComponents.get( i ),getForm() );
    }

    /**
     * -1 until the client form instance has been created.
     */
    public int getClientFormID()
    {
        int clientFormID = -1;
        if( clientFormInstance != null )
            clientFormID = clientFormInstance.getFormID();

        return clientFormID;
    }
    
    /**
     * Attaches a view to a list or combo through a new reference carrying the view's name and
     * object; other component kinds are left unchanged.
     */
    public void setViewForList(DataComponent dataComponent, ViewDefinition viewDefinition)
    {
        ViewDefinitionReference vdr = new ViewDefinitionReference();
        vdr.setName( viewDefinition.getName() );
        vdr.setObject( viewDefinition );
        if (dataComponent instanceof ListComponent)
            ((ListComponent)dataComponent).setViewDefinition( vdr );
        else if ((Object) dataComponent instanceof Combo)
            ((Combo)(Object)dataComponent).setViewDefinition( vdr );
    }

    /**
     * Processes data bound components for which we have not been able to
     * find a view at creation.
     */
    public void processListsWithNoView( boolean allowCaching ) throws EcmaScriptException
    {
       // Finishes construction for forms whose lists had no view: finds a list definition for each
       // pending component, generates or reuses a view, attaches it and localises it, then
       // replaces any client form instance with a new one, sets its caching and loads trees and
       // static forms. Returns at once when no list is pending.
       if( listsWithNoView.size() == 0 ) return;

      IEcmascriptInterpreter interp = getGtEvaluator();
          
      try
      {
       Iterator componentIter = listsWithNoView.iterator();
       while( componentIter.hasNext() )
       {
           // Components whose list is found are removed from the iterator; the rest stay pending
           // for a later call.
           DataComponent dataComponent = (DataComponent) componentIter.next();

           ListDefinition listDef = null;
           // Outside an object holder a combo is looked up by the name of its list reference, not
           // by its own name.
           if( ((Object) dataComponent instanceof Combo) && 
                   (getParentObjectHolder() == null )) {
            ComboRecordFieldReference boundFields = (ComboRecordFieldReference) 
            getBoundFields( dataComponent );
          String listName=boundFields.getData().getComponentName(); 
          listDef = getListDefinitionForDataComponent(listName);
           } else {
           // Inside object holders this first asks the ObjectView for its list, then the holder
           // binding, then the component name.
           listDef = getListDefinitionForDataComponent(dataComponent);
           }
           // Last resort: the list held in an attribute of the bound object; when found, the bound
           // object field also gets the list's type.
           if (listDef == null)
           {
               listDef = getListDefForDynamicObjectView(dataComponent);
               setTypeDefOnObjectField(listDef, getBoundFields( dataComponent ));
           }

           if (listDef != null)
           {
               // getView returns a cached generated view when one exists for the list's logical
               // URL.
               ViewDefinition viewDefinition = getView( listDef );
               setViewForList( dataComponent, viewDefinition );
       
               ViewDefinitionObject vdo = (ViewDefinitionObject) interp.lookupSessionType( viewDefinition );
               if( vdo != null )
                 client.localiseView( vdo.getClientViewType() );

               // Only components that now have a view leave the pending list.
               componentIter.remove();
           }
       }
       
       // An existing client instance goes back to the client pool before it is replaced below.
       if( clientFormInstance != null )
           client.addFormInstanceToPool( clientFormInstance );

       // Without a constructor the existing clientFormInstance is kept.
       TypeDefinitionConstructor typeDefinitionConstructor = getConstructor();
           if( typeDefinitionConstructor != null )
           {
               FormConstructor formConstructor = (FormConstructor) typeDefinitionConstructor;
               clientFormInstance = getClientFormInstance( formConstructor, false );
           }

       // popup, clear, lower and raise pass true here; processObjectViewForm passes false.
       clientFormInstance.setFormCacheable( allowCaching );
       
       // Trees and static forms were skipped by the constructor while lists were pending, so they
       // are handled now that the client instance exists.
       processPendingComponents();
       processFormHolderStatics();                                
      }
      catch( ClientCommunicationException  e )
      {
        throw new EcmaScriptException( "Error creating instance of a form on the client", e );
      }
    }
    
    private String getBoundObjectName(RecordFieldReference boundFields)
    {
        // Drops the last dotted segment of the bound name: "order.lines" gives "order"; a name
        // without a dot is returned unchanged, and a null name stays null.
        String boundObjName = boundFields.getData().getComponentName();
        if (boundObjName != null) {
            int lastDotIndex = boundObjName.lastIndexOf('.');
            if (lastDotIndex > -1)
                boundObjName = boundObjName.substring(0, lastDotIndex);
        }
        
        return boundObjName;
    }
    
    /**
     * Looks for a list stored in an attribute of the bound object. The attribute name is the
     * component name up to its last underscore: component "lines_list" bound under "order.x" reads
     * attribute "lines" of property "order". Returns null when the property is not an object, the
     * attribute is missing or it holds no list.
     */
    protected ListDefinition getListDefForDynamicObjectView(DataComponent dataComponent) throws EcmaScriptException
    {
        ListDefinition listDef = null;
        RecordFieldReference boundFields = getBoundFields( dataComponent );
        String boundObjName = getBoundObjectName(boundFields);
        
        ESValue instanceField = parentObject.getProperty(boundObjName, boundObjName.hashCode());
        if (instanceField instanceof ObjectDefinitionPrototype) {
            // lastIndexOf gives -1 for a name without an underscore, which makes substring throw.
            String dataComponentName = dataComponent.getName().substring(0, dataComponent.getName().lastIndexOf('_'));
            int index = ((ObjectDefinitionPrototype)instanceField).findAttributeIndex(dataComponentName.hashCode(), dataComponentName);
            if (index != -1) {
                ESValue instanceVariable = ((ObjectDefinitionPrototype)instanceField).getInstanceVariableValue(index);
                if (instanceVariable instanceof com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype)
                    listDef = ((com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype)instanceVariable).getListDefinition();
            }
        }
        return listDef;
    }
    
    /**
     * Gives the bound object field the type of the list found for it: the list's first record type
     * when it has one, otherwise a reference to the list definition itself. Nothing happens for a
     * null list, an invalid reference or a field that is not an ObjectField.
     */
    protected void setTypeDefOnObjectField(ListDefinition listDef, RecordFieldReference boundFields)
    {
        if (listDef != null)
        {
            IBoundFieldReference ref = boundFields.getData();
            if (isValidFieldReference(ref))
            {
                // The record holding the field is located from the field name, and the field
                // definition is fetched by its attribute index there.
                String name=ref.getRecordFieldName();
                IRecord record=ref.findRecord(name);
                int index=record.findAttributeIndex(name.hashCode(), name);
                FieldDefinition recordField = record.getField(index);
                if (recordField instanceof ObjectField)
                {
                    // The reference is initialised before the list is attached; a failure is only
                    // logged and the reference is still used.
                    TypeDefinitionReference tdr = new TypeDefinitionReference();
                    try {
                        tdr.initialise();
                    }
                    catch ( InitialisationException e) {
                        ShipsLog.out.asError("Failed to initialise type definition reference {0}", tdr.getName());
                    }
                    tdr.setObject(listDef);
                    if (listDef.getRecordTypes().length > 0)
                        ((ObjectField)recordField).setTypeDefinition(listDef.getRecordType(0));
                    else
                        ((ObjectField)recordField).setTypeDefinition(tdr);
                }
            }
        }
    }
    
    public int getFormId() {
        return getClientFormID();
    }
    
    /**
     * Uses the form definition's name, or "FormPrototype" when the instance has no type
     * definition.
     */
    public String getESClassName() {
        if (getTypeDefinition() == null) return "FormPrototype";
        return getTypeDefinition().getName();
    }
    
    /**
     * Collects the node images of a tree component and sends them to the client. A record view
     * takes precedence over a tree view. Each renderer with an icon gets an image ID equal to the
     * position of its path in the list, and the list is stored for the component before the names
     * are sent.
     */
    private void loadTreeView(TreeComponent treeComponent, TypeDefinition scopingType) throws ClientCommunicationException
    {
        ShipsLog.out.asTrace("FormPrototype.loadTreeView() for treeComponent ["+treeComponent.getName()+"]");
        //doing this twice is problematic.
        //the traversal is designed to terminate with the first instance
        //that it encounters in case of recursion and it is only guaranteed
        //to find such a reference correctly if it resolves the references
        //as it goes. ie. if it referes to a component reference and then one of
        //the imageresourcereference then its imageID may not be assigned if
        //that reference was seen in a previous traversal and was recursed on. 
        List previousRVDRs = new java.util.ArrayList();
        List previousTVDRs = new java.util.ArrayList();
        List imageList = new java.util.ArrayList();
        // Only one of the two view kinds is walked: the tree view is used only when the component
        // has no record view.
        RecordViewDefinitionReference rvdr = treeComponent.getRecordViewDefinitionRef();
        TreeViewDefinitionReference tvdr = null;
        if (rvdr == null)
        {
        	tvdr =treeComponent.getTreeViewDefinitionRef();
        	loadTreeViewDefinition(tvdr, scopingType, previousTVDRs, imageList);
        }
        else
        	loadRecordViewDefinition(rvdr, scopingType, previousRVDRs, imageList);
        setImageListForTree(treeComponent,imageList);
        // The names sent to the client are copied here, after the first traversal.
        String[] imageNames = new String[imageList.size()];
        imageNames = (String[]) imageList.toArray(imageNames);
        
        if (rvdr == null)
        {
        	tvdr =treeComponent.getTreeViewDefinitionRef();
        	loadTreeViewDefinition(tvdr, scopingType, previousTVDRs, imageList);
        }
        else
        	loadRecordViewDefinition(rvdr, scopingType, previousRVDRs, imageList);
        
        // Needs the client form instance to exist, which is why trees wait in pendingComponents
        // during construction.
        client.sendTreeImageList(imageNames,getClientFormInstance().getFormID(),treeComponent.getObjectId());       
    }
    
    public List getImageListForTree(TreeComponent treeComponent)
    {
    	return (List)treeImages.get(treeComponent);
    }
    
    public void setImageListForTree(TreeComponent treeComponent, List listOfImages)
    {
    	treeImages.put(treeComponent,listOfImages);
    }
	
	/**
	 * Walks a record view for node images. The previousRVDRs list stops recursion: a reference
	 * already visited is skipped. An unresolvable reference or one of the wrong type is logged and
	 * skipped. For list views the content view's renderer and fields come before the list view's
	 * own.
	 */
	private void loadRecordViewDefinition(RecordViewDefinitionReference currentRVDR, TypeDefinition scopingType, List previousRVDRs,List imageList)
    {
	    if (currentRVDR == null || previousRVDRs.contains(currentRVDR))
	        return;
	    RecordViewDefinition rvd = null;
	    // Marked as visited before resolving, so a view that refers back to itself ends the walk.
	    previousRVDRs.add(currentRVDR);
	    Locator.getInstance().resolveReference(currentRVDR,scopingType);  
	    
	    try{
	      // A null result is turned into the same ClassCastException path as a wrong type, so both
	      // produce the same log message.
	      rvd = currentRVDR.getRecordViewDefinition();
	      if (rvd == null) throw new ClassCastException();
	    }catch(ClassCastException cce)
	    {
	    	ShipsLog.out.asError("The RecordViewDefinition '" + currentRVDR.getName() + "' referenced by Form '"+
	    	        scopingType.getName()+ "' is not a RecordViewDefinition or cannot be found, referenced type IGNORED");
	      return;
	    }
	    // The view's record type is resolved relative to the view; only record types are walked.
	    Locator.getInstance().resolveReference(rvd.getRecordDefinitionRef(),rvd);    
	    TypeDefinition definition2 = rvd.getRecordDefinitionRef().getTypeDefinition();
	    if (definition2 instanceof RecordDefinition)
	    {
	        // A list view also carries a view for its elements, whose images are collected first.
	        if ((Object) rvd instanceof ListViewDefinition)
	        {
	            RecordViewDefinition contentRVD = ((ListViewDefinition)(Object)rvd).getContentObjectView();
	            if (contentRVD != null)
	            {
	                loadTreeNodeRenderer(contentRVD.getRenderer(),rvd, imageList);
	    	        loadFieldViews(contentRVD.getFieldViews(), rvd, previousRVDRs, imageList);
	            }
	        }
	        
	        // The view's own renderer and field views follow the content view.
	        loadTreeNodeRenderer(rvd.getRenderer(),rvd, imageList);
	        loadFieldViews(rvd.getFieldViews(), rvd, previousRVDRs, imageList);
	    }
	    else  
	    {
	    	ShipsLog.out.asError("The RecordDefinition '"+rvd.getRecordDefinitionRef().getName()
	                +"' referenced by RecordViewDefinition '"+rvd.getName()+"' is not a RecordDefinition, referenced type IGNORED");
	        
	    }
    }
	
	/**
	 * Same walk as loadRecordViewDefinition for tree views: visited references are skipped, bad
	 * references logged, and for a valid record type the node tree starting at the root node is
	 * walked.
	 */
	private void loadTreeViewDefinition(TreeViewDefinitionReference currentTVDR, TypeDefinition scopingType, List previousTVDRs,List imageList)
    {
	    if (currentTVDR == null || previousTVDRs.contains(currentTVDR))
	        return;
	    TreeViewDefinition tvd = null;
	    previousTVDRs.add(currentTVDR);
	    Locator.getInstance().resolveReference(currentTVDR,scopingType);  
	    
	    try{
	      tvd = currentTVDR.getTreeViewDefinition();
	      if (tvd == null) throw new ClassCastException();
	    }catch(ClassCastException cce)
	    {
	    	ShipsLog.out.asError("The TreeViewDefinition '" + currentTVDR.getName() + "' referenced by Form '"+
	    	        scopingType.getName()+ "' is not a TreeViewDefinition or cannot be found, referenced type IGNORED");
	      return;
	    }
	    Locator.getInstance().resolveReference(tvd.getRecordDefinitionRef(),tvd);    
	    TypeDefinition recordDefinition = tvd.getRecordDefinitionRef().getTypeDefinition();
	    if (recordDefinition instanceof RecordDefinition)
	    {
	    	// All images of a tree view come from its node hierarchy.
	    	NodeView rootNode = tvd.getRootNode();
	    	loadNodeView(rootNode, tvd, imageList);
	    }
	    else
	    {
	    	ShipsLog.out.asError("The RecordDefinition '"+tvd.getRecordDefinitionRef().getName()
	                +"' referenced by TreeViewDefinition '"+tvd.getName()+"' is not a RecordDefinition, referenced type IGNORED");	        
	    }
    }
	
	/**
	 * Depth first: data type nodes, then field nodes, then this node's renderer, so descendants
	 * get lower image IDs than their parent.
	 */
	private void loadNodeView(NodeView nodeView, TreeViewDefinition tvd, List imageList)
	{
		NodeDataTypes dataTypes = nodeView.getDataTypes();
		if(dataTypes!=null)
		{
			for(int i=0;i<dataTypes.getNumberNodess();i++)
			{
			  NodeView dataNodeView = dataTypes.getNodes(i);
			  loadNodeView(dataNodeView, tvd, imageList);
 			}
		}
		
		NodeFields nodeFields = nodeView.getFields();
		if(nodeFields!=null)
		{
			for(int i=0;i< nodeFields.getNumberNodess();i++)
			{
			  NodeView fieldNodeView = nodeFields.getNodes(i);
			  loadNodeView(fieldNodeView, tvd, imageList);
 			}
		}
		
		loadTreeNodeRenderer(nodeView.getRenderer(),tvd, imageList);
	}
	
	/**
	 * Resets the renderer's image ID to -1 and, when its icon resolves to an image resource,
	 * appends "/" plus the resource path and sets the ID to that position. Example: with two
	 * images already listed, the new one gets ID 2. A missing or wrong resource leaves the ID at
	 * -1 and is logged.
	 */
	private void loadTreeNodeRenderer(TreeNodeRenderer tnr, TypeDefinition scopingType, List imageList)
    {
	    if (tnr != null)
	    {
	        // -1 marks a renderer without an image even when it had an ID from an earlier pass.
	        tnr.setImageID(-1);
	    	ImageResourceDescriptorReference irdRef = tnr.getIconSource();
		    if(irdRef != null)
		    {
		        Locator.getInstance().resolveReference(irdRef,scopingType);  
		        try
		        {
		            ImageResourceDescriptor imageRD = irdRef.getImageResourceDescriptor();
		            if (imageRD!=null)
		            {
			            imageList.add("/"+Locator.constructResourcePath(imageRD));
			            // The ID is the index of the entry just added.
			            tnr.setImageID(imageList.size()-1);
		            }
		            else
		            {
		                ShipsLog.out.asError("The ImageResource '"+irdRef.getName()+"' referenced within Type '"+scopingType.getName()+" cannot be found");
		            }
		        }
				catch(ClassCastException cce)
			    {
				    ShipsLog.out.asError("The ImageResource '" + irdRef.getName() + "' referenced within Type '"+
					    scopingType.getName()+ "' is not a ImageResouceURL, referenced type IGNORED");
				}
            } 
	    }
    }
	
	/**
	 * Each field view contributes its renderer image and then any record view it points to,
	 * sharing the visited list with the caller.
	 */
	private void loadFieldViews(FieldView[] fieldViews, TypeDefinition scopingType, List previousRVDRs,List imageList)
    {
	    for (int i = 0; i < fieldViews.length; i++)
	    {
            loadTreeNodeRenderer(fieldViews[i].getRenderer(),scopingType, imageList);
	        loadRecordViewDefinition(fieldViews[i].getRecordViewDefinitionReference(), scopingType, previousRVDRs, imageList);
        }
    }
	
    /**
     * Resolves script property reads. Form item names come first, then FORM_ID, then the
     * superclass properties, so an item named like an inherited property hides it. Items are
     * matched by hash first and name second.
     */
    protected AbstractProperty findInstanceProperty( String propertyName, int hash ) throws EcmaScriptException
    {
        FormItem[] formItems = getFormItems();
        for( int i = 0; i < formItems.length; i++ )
        {
          if( formItems[i].getNameHash() == hash && formItems[i].getName().equals( propertyName ))
          {
            // Reading the property creates the control on first access; the returned property
            // object always yields that same control.
            final GTFormControl formControl = getFormControl( i );
            
            return new ReadOnlyProperty( propertyName ){ public ESValue getValue() throws EcmaScriptException
            {
              return formControl;
            }};
          }  
        }

        // Read at access time, so it reflects whatever client form instance exists then; before
        // creation clientFormInstance is null.
        if( propertyName.equals( "FORM_ID" ))
        {
            return new ReadOnlyProperty( "FORM_ID" ){ public ESValue getValue() throws EcmaScriptException
            {
              return ESNumber.valueOf( clientFormInstance.getFormID() );
            }};
        }
 
        return super.findInstanceProperty( propertyName, hash );
    }

    /**
     * View used to show a data component. List boxes, combos and menus carry a view reference; a
     * list view control with a view set on it overrides that reference. A reference to something
     * that is not a view is logged and gives null.
     */
    private ViewDefinition getComponentView(DataComponent dataComponent)
    {
        ViewDefinition viewDefinition = null;
        ViewDefinitionReference vdr = null;
        if (dataComponent instanceof ListBox)
            vdr = ((ListBox)(dataComponent)).getViewDefinition();
        else if ((Object) dataComponent instanceof Combo)
            vdr = ((Combo)(Object)(dataComponent)).getViewDefinition();
        else if ((Object) dataComponent instanceof Menu)
            vdr = ((Menu)(Object)(dataComponent)).getViewDefinition();

        // Finds the control by script class name; this creates controls for items scanned along
        // the way.
        GTFormControl formControl = formControlFromComponentName(dataComponent.getName());

        if (formControl instanceof GTListViewControl)
        {
            GTListViewControl listViewControl = (GTListViewControl)formControl;
            ViewDefinition overrideView = listViewControl.getViewDefinition();
            if (overrideView != null)
            {
                viewDefinition = overrideView;
                vdr = null;
            }
        }

        // Only reached when no override view was found, since the override clears vdr.
        if (vdr != null)
        {
            try {
                viewDefinition = getLatestViewDefinition(dataComponent, vdr);
            }
            catch (ClassCastException cce) {
                ShipsLog.out.asError("The View '" + vdr.getName()
                        + "' referenced by Form component '"+
                        dataComponent.getName() +
                        "' is not a ViewDefinition, referenced type IGNORED");
                viewDefinition = null;
            }
        }
        return viewDefinition;
    }

	/**
	 * Returns the view behind the reference; a deprecated view is reloaded through
	 * IncrementalLoader and written back into the reference and the component, so later reads get
	 * the fresh one directly.
	 */
	private ViewDefinition getLatestViewDefinition(DataComponent dataComponent, ViewDefinitionReference vdr) {
		ViewDefinition viewDefinition = vdr.getViewDefinition();
		if (viewDefinition != null && viewDefinition.getDeprecated()) {
			ShipsLog.out.asDebug("The View '" + vdr.getName() + "' referenced by Form component '" + dataComponent.getName() + "' is DEPRECATED - needs re-loading");
			viewDefinition = (ViewDefinition)IncrementalLoader.loadDeprecatedTypeDefinition(viewDefinition);
			vdr.setObject(viewDefinition);
			if (dataComponent instanceof ListBox) {
				((ListBox)dataComponent).setViewDefinition(vdr);
			} else if (dataComponent instanceof Combo) {
				((Combo)dataComponent).setViewDefinition(vdr);
			} else if (dataComponent instanceof Menu) {
				((Menu)dataComponent).setViewDefinition(vdr);
			}
		}
		return viewDefinition;
	}

	/**
	 * Sends what changed since the last refresh, or everything changed when refresh() was called.
	 * Returns the refresh listeners from that pass, or null when nothing needed sending or the
	 * send failed; client errors are dropped and script errors are logged.
	 */
	public List conditionalRefresh() {
		int modificationNumber = getGtEvaluator().getModificationNumber();

		if (lastRefreshed != modificationNumber || forceRefresh) {

			try {
				// lastRefreshed is the modification number of the previous pass, so references
				// report changes made after it.
				return sendAllData(lastRefreshed);				
			} catch (ClientCommunicationException e) {
				// nothing to send
			} catch (EcmaScriptException e) {
				ShipsLog.out.asError(e);
			}
			
		}

		return null;
	}

	/**
	 * Bound field references for the placeholders in a label. Only buttons, radio buttons, check
	 * boxes and text labels are considered, using the label of the locale variant matching the
	 * client locale. Returns null for other items and an empty list for labels without
	 * placeholders.
	 */
	protected List getBoundFieldsToLabels(FormItem formItem) {
		String label = null;
		List components = null;
		if (formItem instanceof Button) {
			Button.Locale textButtonLocale = (Button.Locale) formItem.getLocale();	
			textButtonLocale = textButtonLocale.matchButtonVariant(client.getFormLocale());
			label = textButtonLocale.getLabel();
			components = PlaceHoldExpander.parse(label);
		} else if (formItem instanceof RadioButton) {
			RadioButton.Locale radioButtonLocale = (RadioButton.Locale) formItem.getLocale();	
			radioButtonLocale = radioButtonLocale.matchRadioButtonVariant(client.getFormLocale());
			label = radioButtonLocale.getLabel();
			components = PlaceHoldExpander.parse(label);
		} else if (formItem instanceof CheckBox) {
			CheckBox.Locale checkBoxLocale = (CheckBox.Locale) formItem.getLocale();
			checkBoxLocale = checkBoxLocale.matchCheckBoxVariant(client.getFormLocale());
			label = checkBoxLocale.getLabel();
			components = PlaceHoldExpander.parse(label);
		} else if (formItem instanceof TextLabel) {
			TextLabel.Locale textLabelLocale =  (TextLabel.Locale) formItem.getLocale();
			textLabelLocale = textLabelLocale.matchTextLabelVariant(client.getFormLocale());
			label = textLabelLocale.getLabel();
			components = PlaceHoldExpander.parse(label);
		}
		
		if (components != null) {
			List recordFieldReferences = new ArrayList();
			for (int i = 0; i < components.size(); i++) {
				// Only the PlaceHolder parts of the parsed label name fields; literal text parts
				// are skipped.
				if (components.get(i) instanceof PlaceHolder) {
					String placeHolderName = components.get(i).toString();
                    recordFieldReferences.add(new RecordFieldReference(createFieldReference(placeHolderName)));
				}
			}
			return recordFieldReferences;
		}
		
		return null;
	}

	/**
	 * Resolves a dotted bound name against the parent object within the current TPL scoping
	 * context.
	 */
	private IBoundFieldReference createFieldReference(String boundName) {
		return FieldInRecordReference.createFieldInRecordReference(boundName, parentObject, m_tplScopingContext);
	}

	/**
	 * Inserts the child process named by this form's FormHolderBind for the given holder; nothing
	 * happens when the form has no form field.
	 */
	private void sendBoundProcessForFormHolder(FormHolder holder) throws EcmaScriptException {
		FormField formField = getFormField();

		if (formField != null) {
			Bind[] binds = formField.getBinds();
			processFormHolderBinds(binds, holder.getName());
		}
		
	}

	/**
	 * Only binds naming this component and of FormHolderBind type are processed.
	 */
	private void processFormHolderBinds(Bind[] binds, String componentName) throws EcmaScriptException {
		for (int i = 0; i < binds.length;i++) {
			if (componentName.equals(binds[i].getDataComponent())) {
				if (binds[i] instanceof FormHolderBind) {
					processFormHolderBind((FormHolderBind) binds[i]);
				}
			}
		}
	}
	
	
	/**
	 * Same processing for bind descriptors generated for an object holder form.
	 */
	private void processFormHolderBinds(Collection binds) throws EcmaScriptException {
		Iterator iter = binds.iterator();
		while(iter.hasNext()) {
			FormHolderBindDescriptor bind = (FormHolderBindDescriptor)iter.next();
			processFormHolderBind(bind.getFormHolderBind());
		}
	}
	
	/**
	 * Adds the process named in a form holder bind as a child of the parent process. Only works
	 * when the parent object is a process. The child node is named after the bound component plus
	 * "NODE", so component "detail" gives "detailNODE". It has no transitions of its own, gets the
	 * bind's data flow, is spliced in after the start node and gets event capabilities.
	 */
	private void processFormHolderBind(FormHolderBind bind) throws EcmaScriptException {
		String boundProcessName = null;
		boundProcessName = bind.getProcess();
		if (parentObject instanceof ProcessDefinitionPrototype) {
			// The bound name is resolved relative to the parent's process definition; a missing or
			// non-process result is logged by findProcess and gives null.
			ProcessDefinition childDefinition = (ProcessDefinition)findProcess(((ProcessDefinitionPrototype)parentObject).getProcessDefinition(), boundProcessName);
			if (childDefinition != null) {
				
				// Built fresh for each bind, so the process definition itself is not modified by
				// the insertion.
				ChildProcess cp = new ChildProcess();
				ProcessDefinitionReference pdr = new ProcessDefinitionReference();
				
				// Set the ChildProcess.
				String nodeName = bind.getDataComponent() + "NODE";
				cp.setName(nodeName);
				cp.setNameHash(nodeName.hashCode());
				
				// Set the ProcessDefinitionReference.
				pdr.setName(childDefinition.getName());
				pdr.setObject(childDefinition);				
				
				// Set the parameters.
				cp.setTransitions(new Transition[0]);
								
				// Add the Process Definition Reference to the Child Process.
				cp.setProcessDefinition(pdr);
				
				// Set Data Flow.
				processDataFlowForFormHolderBind(bind, cp);
									
				// Insert the process.
				insertProcess(cp);
				
				// A missing or wrongly typed event definition is printed and the child stays
				// inserted without that capability.
				try {
					setEventCapabilities(cp, childDefinition);
				} catch (GtBpdContentException e) {
					e.printStackTrace();
				}
			} else {
				ShipsLog.out.asError("Could not find process "+boundProcessName+" in form holder bind on process " + ((ProcessDefinitionPrototype) parentObject).getProcessDefinition().getName());
			}
		}
	}
	
	/**
	 * Moves the bind's data flow onto the child process. Each entry is marked as coming from this
	 * side, and its source field gets its index in the parent process's instance attributes, so
	 * the flow reads the parent's current value. The bind's own entry objects are modified and
	 * shared with the child.
	 */
	private void processDataFlowForFormHolderBind(FormHolderBind bind, ChildProcess childProcess) {
		DataFlow bindDataFlow = bind.getDataFlow();
		
		DataFlowEntry[] dataFlowEntries = bindDataFlow.getDataFlows();
		
		for (int i =0;i<dataFlowEntries.length;i++) {
			dataFlowEntries[i].setFromThis(true);
			
			// create the field member, set the index
			// obtain the fdr from the from field
			FieldDefinitionReference fromFDR = dataFlowEntries[i].getFromField().getField();
			
			// Entries with a literal source have no field reference and keep no index.
			if (fromFDR != null) {
				// lookup the prototype's instance index
				int index = ((ProcessDefinitionPrototype) parentObject).findInstanceAttributeIndex(fromFDR.getName().hashCode(), fromFDR.getName());
			
				// set the index in fromFDR
				fromFDR.setIndex(index);
			}
			
						
			// add bind's data flow entries to the child process
			childProcess.addInwardDataFlow(dataFlowEntries[i]);
		}
		
	}
	
	/**
	 * Splices a child process into the parent process after its start node. The start node is
	 * copied and set per instance so the shared definition is not altered. If the start node's
	 * first transition already leads into a fork, the child is added as one more branch; otherwise
	 * a fork is created so that start goes to the fork, and the fork continues to the original
	 * target and to the child. Requires the start node to have at least one transition.
	 */
	private void insertProcess(ChildProcess childProcess) throws EcmaScriptException {

		ProcessDefinitionPrototype processDefinitionPrototype  = (ProcessDefinitionPrototype) parentObject;

		// The reference ties the child node to the parent prototype and the evaluator; its parent
		// is the process's own child reference.
		ChildReference childRef = new ChildReference(childProcess,
				processDefinitionPrototype, (IEcmascriptInterpreter) getEvaluator());

		childRef.setParent(processDefinitionPrototype.childReference);

		// Wait on parent.
		childProcess.setWaitOnParent(true);
		
		// Place the child process between the start node and the next process.					
		// Get the parent's start node.
		StartNode  startNode = new StartNode();
		// Copying keeps the original start node untouched for other instances of the same process.
		StartNode  origStartNode = processDefinitionPrototype.getStartNode();
		startNode.copyFrom(origStartNode);
		processDefinitionPrototype.setPerInstanceStartNode(startNode);

		// Get the transition, check if fork exists on next transition.
		Transition transition = startNode.getTransition(0);
		
		Fork   fork = null;
		// A second form holder bind finds the fork made by the first and only adds another branch.
		if(transition.getContainer() instanceof Fork)		
			fork = (Fork) transition.getContainer();
		else
		{
			// First insertion: the single start transition is split into start→fork and
			// fork→original target.
			fork = new Fork();
			// Copy contents of transition into a new one for the fork.
			// Remove contents from original transition.
			Fork.PreTransition preTransition = fork.new PreTransition();
			
			// Redirect the Start node transition's to go to a pre transition in the fork.
			// Configure Transition.
			FromNode start = new StartNodeReference();
			// The start node reference has an empty name and points straight at the per-instance
			// copy.
			start.setName("");
			start.setObject(startNode);
			
			Transition inTrans = new Transition();
			inTrans.setFromProcess(start);
			inTrans.setContainer(fork);
			preTransition.setTransition(inTrans);
			fork.setPreTransition(preTransition);
			
			// Configure the post transitions.
			Transition postTransition = new Transition();
			// The post transition copies the original target and other settings, then loses its
			// source since the fork is now its origin.
			postTransition.copyFrom(transition);
			
			// Remove from old transition.
			postTransition.setFromProcess(null);
			postTransition.setContainer(fork);
			fork.addPostTransition(postTransition);
			
			// Configure start node.
			startNode.setTransitions(new Transition[0]);
			// The start node now has only the transition into the fork.
			startNode.addTransition(inTrans);
			
		}
		
		// Add a new transition from the fork to the child node.
		ToNode toNode = new ToNode();
		// The branch to the child carries the child reference's name so the runtime can find the
		// node.
		toNode.setName(childRef.getName());
		toNode.setObject(childProcess);
		Transition outTrans = new Transition();
		outTrans.setToProcess(toNode);
		outTrans.setContainer(fork);
		fork.addPostTransition(outTrans);
	}
	
	/**
	 * Sets the capabilities for the form client
	 * to register for events and block when waiting
	 * on those events.
	 */
	void setEventCapabilities(ChildProcess childProcess, ProcessDefinition processDef)
		throws GtBpdContentException {
		// Registers the events the child can wait for: every event handled by the child process
		// definition, plus events on the child node's transitions after resolving them in the
		// given definition's scope. Children built by processFormHolderBind have no transitions,
		// so only the handlers count there.
		ProcessDefinition childPD = childProcess.getProcessDefinition().getProcessDefinition();
		// Add the event handlers.
		EventHandler[] ehArray = childPD.getEventHandlers();
		for(int i = 0; i < ehArray.length; i++) {
			ProcessDefinitionInitialiser.addEventCapability(childProcess, ehArray[i].getEventType().getEventDefinition());
		}

		// Add the capabilities for the transitions.
		Transition[] trArray = childProcess.getTransitions();

		if (trArray != null) {
			for (int i = 0; i < trArray.length; i++) {
				if (trArray[i].getEventType() != null) {
					initializeEventReference(trArray[i].getEventType(), processDef);
					ProcessDefinitionInitialiser.addEventCapability(childProcess, trArray[i].getEventType().getEventDefinition());
				}
			}
		}
	}
	
	/**
	 * This method maps event definition references
	 * to the event definition.
	 * @param edr the event definition reference.
	 * @throws GtBpdContentException
	 */
	void initializeEventReference(EventDefinitionReference edr, ObjectDefinition obj) 
		throws GtBpdContentException {

		// Binds an event definition reference to its definition: first resolved in the scope of
		// the given object, then searched in the events package by name. Fails when neither finds
		// it or the result is not an event definition. Null references are left alone.
		if (Initialiser.nonNullReference(edr)) {

			Object ed =
				Locator.getInstance().resolveEventDefinitionReference(
					edr,
					obj);
			
			if (ed == null) {
				KernelPackage eventsPackage = BusinessProcess.getBusinessProcess().getEventsPackage();
				ed = Locator.getInstance().findInPackage(eventsPackage, edr.getName());
			}
			
			if (ed == null) {
				throw new GtBpdContentException(
					"Could not find event definition "
						+ edr.getName(),
					null);
			}
			
			if (!(ed instanceof EventDefinition)) {
				throw new GtBpdContentException(
					"Type named "
						+ edr.getName()
						+ " incorrectly referenced as an EventDefinition",
					null);
			}

			// set the reference to the event definition
			edr.setObject(ed);			
		}
	}

	/**
	 * Looks up a process by name relative to another process; logs and gives null when nothing is
	 * found, with "<unnamed>" shown for blank names, or when the result is not a process.
	 */
	private TypeDefinition findProcess(ProcessDefinition process,
			String childName) {
		
		GtEvaluator eval = (GtEvaluator) getEvaluator();

		TypeDefinition td = eval.lookupProcess(childName, process);

		if (td == null) {
			ShipsLog.out.asError("Could not find process " + (childName.trim().length() == 0 ? "<unnamed>" : childName));
			return null;
		}

		if (!(td instanceof ProcessDefinition)) {
			ShipsLog.out.asError(childName + " is not a process");
			return null;
		}

		return td;
	}

	/**
	 * References to the record data a component is bound to. Inside an object holder the holder's
	 * binding decides. Otherwise the overload is picked by component kind; the casts are needed
	 * because overloads are chosen at compile time from the declared type.
	 */
	protected RecordFieldReference getBoundFields(DataComponent dataComponent) {
		if (parentObjectHolder != null) {
			return getObjectHolderBoundFields(dataComponent);
		} 
		
		if (dataComponent instanceof Combo) {
			return getBoundFieldsForDataComponent((Combo)dataComponent);
		} else if (dataComponent instanceof RadioButton) {
			return getBoundFieldsForDataComponent((RadioButton)dataComponent);
		} else if (dataComponent instanceof FormParagraph) {
			return getBoundFieldsForDataComponent((FormParagraph) dataComponent);
		} else if (dataComponent instanceof WebLink) {
			return getBoundFieldsForDataComponent((WebLink) dataComponent);
		} else {
			return getBoundFieldsForDataComponent(dataComponent);
		}
	}

	/**
	 * Bound name inside an object holder: the holder's full field name, a dot, and the holder's
	 * binding for this component. Example: holder "order", binding "customer" gives
	 * "order.customer". Combos get a combo reference whose value field part is null.
	 */
	RecordFieldReference getObjectHolderBoundFields(DataComponent dataComponent) {
		String parentField = parentObjectHolder.getFullFieldName();
		String boundName = parentField + "." + parentObjectHolder.getBindingForComponent(dataComponent.getName());
		if (dataComponent instanceof Combo) {
			return new ComboRecordFieldReference(null, createFieldReference(boundName));
		} else {
			return new RecordFieldReference(createFieldReference(boundName));
		}		
	}

	/**
	 * Name of the record field a component is bound to: the data of the first bind naming the
	 * component, else the holder path when the form sits in an object holder, else the component
	 * name itself.
	 */
	private String getBoundFieldNameForDataComponent(String componentName) {
		String boundFieldName = componentName;
	
		FormField formField = getFormField();

		// The holder path is only tried when the form has no form field; binds on the form field
		// take precedence.
		if (formField != null) {
			Bind[] binds = formField.getBinds();
			
			for (int i = 0; i < binds.length;i++) {
				if (componentName.equals(binds[i].getDataComponent())) {
					boundFieldName = binds[i].getData();
					return boundFieldName;
				}
			}
			

		} else if (parentObjectHolder != null) {
			boundFieldName = parentObjectHolder.getFullFieldName() + "." + parentObjectHolder.getBindingForComponent(componentName);
		}

		return boundFieldName;
	}

	/**
	 * List definition bound to a data component. Inside an object holder the ObjectView's list
	 * comes first, then the holder binding; everywhere else the component name's bound field is
	 * used.
	 */
	private ListDefinition getListDefinitionForDataComponent(DataComponent dataComponent) throws EcmaScriptException {

		if (getParentObjectHolder() != null) {
			// check for list defined in objectview and return it
			ListDefinition listDef = getBoundListDefinitionForDataComponent(dataComponent.getName());
			if (listDef != null) {
				return listDef;
			}
			
			// otherwise check for list defined against obj holder, if such exists
			RecordFieldReference ref =  getObjectHolderBoundFields(dataComponent);
			if(ref != null) {
				return getListDefinitionForDataComponent(ref.getData().getComponentName());
			}
		} 
		// Reached outside object holders, and inside them only when the holder binding gave
		// nothing.
		return getListDefinitionForDataComponent(dataComponent.getName());

	}

	/**
	 * Returns the list definition typed on the component's bound object field, or null when there
	 * is no such field or its type is not a list.
	 */
	private ListDefinition getListDefinitionForDataComponent(String dataComponentName) {

		ObjectField field = getBoundFieldForDataComponent(dataComponentName);

		TypeDefinition typeDef = null;
		if (field != null) {
			typeDef = field.getTypeDefinition().getTypeDefinition();

			if (typeDef instanceof ListDefinition) {
				return (ListDefinition) typeDef;
			}
		} 

		return null;

	}

	/**
	 * Returns a list definition object from the parent objectHolder object
	 * @param dataComponentName the name of the data component
	 * @return ListDefinition for the data component provided
	 * @throws EcmaScriptException
	 */
	private ListDefinition getBoundListDefinitionForDataComponent(String dataComponentName) throws EcmaScriptException {
		// The list's type definition is the list definition for this component; only object holder
		// forms get one here.
		if (getParentObjectHolder() != null) {
			RecordDefinitionPrototype ldp = getLDPForListInObjectHolder(dataComponentName);
			if (ldp != null) {
				return (ListDefinition)ldp.getTypeDefinition();
			}
		}
		return null;
	}

	/**
	 * Returns a list definition prototype for the listing contained within the specified object view
	 * @param dataComponentName the name of the data component
	 * @return ListDefinitionPrototype
	 * @throws EcmaScriptException
	 */
	private ListDefinitionPrototype getLDPForListInObjectHolder(String dataComponentName) throws EcmaScriptException {
		// Returns the list an ObjectView supplies for a component in an object holder. The list
		// name is the component name cut at its last underscore. A cached list is returned
		// directly; otherwise the view item must be an ObjectViewField naming both a list object
		// and a list procedure. The procedure is called on that object's constructor, and a list
		// result is cached and returned; any other result gives null.
		String listName = getListNameForObjectViewComp(dataComponentName);
		if (objectViewLists.containsKey(listName)) {
			Object val = objectViewLists.get(listName);
			if (val != null) {
				if(val instanceof ListDefinitionPrototype) {
					return (ListDefinitionPrototype)val;
				}
			}
		}
		// Relies on the parent holder's view descriptor being an ObjectViewDescriptor.
		ObjectViewDescriptor objViewDesc = (ObjectViewDescriptor)getParentObjectHolder().getViewDescriptor();
		ObjectViewItem item = objViewDesc.getObjectViewItem(listName);
		if (item != null && item instanceof ObjectViewField) {
			ObjectViewField viewField = (ObjectViewField)item;
			ObjectDefinitionReference objRef = viewField.getListObjectRef();
			ProcedureReference procRef = viewField.getListProcRef();
			// Both halves are needed to produce a list; a field without them has no list.
			if (objRef == null || procRef == null) {
				return null;
			} else {
				ObjectViewDefinition objView = objViewDesc.getObjectView();
				Locator.getInstance().resolveReference(objRef,objView);
				ObjectDefinition objectDef;
				try {
					objectDef = objRef.getObjectDefinition();
					if (objectDef == null) {
						throw new ClassCastException();
					}
				} catch (ClassCastException cce) {
					ShipsLog.out.asError("The ObjectDefinition '" + objRef.getName()+ "' referenced by View '" + objView.getName() + "' is not a ObjectDefinition or cannot be found, referenced type IGNORED");
					return null;
				}
				// The constructor is initialised for the session before the procedure is called
				// indirectly without arguments.
				ObjectDefinitionConstructor objConstructor =
					(ObjectDefinitionConstructor)ObjectDefinitionConstructor.initializeConstructor(objectDef,((GtEvaluator)getGtEvaluator()));
				try {
					ESValue esValue = objConstructor.doIndirectCall((GtEvaluator)getGtEvaluator(),objConstructor,procRef.getName(),null);
					if (esValue != null) {
						if (esValue instanceof ListDefinitionPrototype) {
							// Only list results are cached here; getValueOfRecordFieldRef caches
							// any non-null value under the same key.
							objectViewLists.put(listName,esValue);
							return (ListDefinitionPrototype)esValue;
						}
					}
				} catch (NoSuchMethodException e) {
					ShipsLog.out.asError("Unable to obtain list for objectView: "+objView.getName()+" using method "+procRef.getName()+" on object "+objConstructor.getESClassName());
					return null;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the relevant listname that the data component name relates to
	 * @param componentName the data component name
	 * @return String representing the list name
	 */
	private String getListNameForObjectViewComp(String componentName) {
		String result = componentName;
		// Example: "lines_list" gives "lines" and "a_b_c" gives "a_b"; a name without an
		// underscore is returned unchanged.
		int lastIndex = componentName.lastIndexOf('_');
		if (lastIndex!=-1) {
			result = componentName.substring(0,lastIndex);
		}
		return result;
	}

	private ObjectField getBoundFieldForDataComponent(String dataComponentName) {
		
		// Inside an object holder the given name is already a full path; outside, the bind or the
		// component name supplies it.
		String boundFieldName = dataComponentName;
		if (parentObjectHolder == null) {
			boundFieldName = getBoundFieldNameForDataComponent(dataComponentName);
		}

		// Each dotted part is looked up in the current record definition. Parts that are not
		// object fields are skipped without moving on.
		StringTokenizer st = new StringTokenizer(boundFieldName, ".");
		RecordDefinition parentObjectDefinition = parentObject
				.getRecordDefinition();
		FieldDefinition field = null;

		while (st.hasMoreTokens()) {
			String name = st.nextToken();
			field = Locator.getInstance().findFieldDefinition(parentObjectDefinition, name);
			if ((field != null) && (field instanceof ObjectField)) {
				ObjectField castedField = (ObjectField) field;
				// Inside a holder the walk descends into the field's type until the last part,
				// returning that part's field; outside a holder the first object field found on
				// the path is returned.
				if (getParentObjectHolder() != null) {
					if (!st.hasMoreTokens()) {
						return castedField;
					}
					parentObjectDefinition = (RecordDefinition) castedField.getTypeDefinition().getTypeDefinition();
				} else {
					return castedField;
				}
			}
		}
		return null;
	}

	private RecordFieldReference getBoundFieldsForDataComponent(DataComponent dataComponent) {
		
		// Default case: one reference to the field named by the bind, holder path or component
		// name.
		String boundFieldName = getBoundFieldNameForDataComponent(dataComponent.getName());

		RecordFieldReference boundFields = 
				new RecordFieldReference(createFieldReference(boundFieldName));
		return boundFields;
		
	}

	/**
	 * Web links use a bind when present; otherwise they bind to a parent attribute with the
	 * component's own name, searching instance attributes and then type attributes. Without either
	 * the link is unbound and null is returned, which makes sendDataComponentValue send its static
	 * attributes.
	 */
	private RecordFieldReference getBoundFieldsForDataComponent(WebLink webLink) {
		
		String componentName = webLink.getName();
		String boundFieldName = null;
		FormField formField = getFormField();
		
		if (formField != null) {
			Bind binds[] = formField.getBinds();
			for (int i = 0; i < binds.length; i++) {
				if (componentName.equals(binds[i].getDataComponent())) {
					boundFieldName = binds[i].getData();
					return new RecordFieldReference(
							createFieldReference(boundFieldName));
				}
			}
		}
			
		int attrIndex = Locator.findInstanceAttributeIndex(parentObject.getRecordDefinition(),
				componentName);
		if (attrIndex == -1) {
			attrIndex = Locator.getInstance().findTypeAttributeIndex(parentObject.getRecordDefinition(), 
					componentName);
		}
		if (attrIndex != -1) {
			return new RecordFieldReference(createFieldReference(componentName));
		}

		return null;
		
	}

	/**
	 * Same rule as for web links: bind, else an attribute with the paragraph's name, else null,
	 * which leads to the static paragraph text being sent.
	 */
	private RecordFieldReference getBoundFieldsForDataComponent(FormParagraph formParagraph) {
		
		String componentName = formParagraph.getName();
		String boundFieldName = null;
		FormField formField = getFormField();
		
		if (formField != null) {
			Bind binds[] = formField.getBinds();
			for (int i = 0; i < binds.length; i++) {
				if (componentName.equals(binds[i].getDataComponent())) {
					boundFieldName = binds[i].getData();
					return new RecordFieldReference(
							createFieldReference(boundFieldName));
				}
			}
		}
			
		int attrIndex = Locator.findInstanceAttributeIndex(parentObject.getRecordDefinition(),
				componentName);
		if (attrIndex == -1) {
			attrIndex = Locator.getInstance().findTypeAttributeIndex(parentObject.getRecordDefinition(), 
					componentName);
		}
		if (attrIndex != -1) {
			return new RecordFieldReference(createFieldReference(componentName));
		}

		return null;
		
	}

	/**
	 * Radio buttons bind through their group name, so every button in a group shares one field.
	 */
	private RecordFieldReference getBoundFieldsForDataComponent(RadioButton radio) {
		String boundFieldName = getBoundFieldNameForDataComponent(radio.getGroupName());
		return new RecordFieldReference(createFieldReference(boundFieldName));
	}

	/**
	 * A combo binds two things: the list of choices and the field holding the choice. A ComboBind
	 * naming this combo gives both; otherwise the field is absent and the list is looked up under
	 * the combo's own name. If the bound list name does not resolve, the combo name is tried
	 * instead.
	 */
	private RecordFieldReference getBoundFieldsForDataComponent(Combo combo) {
		String componentName = combo.getName();
		String boundField = null;
		String boundList = componentName;

		FormField formField = getFormField();

		if (formField != null) {
			Bind binds[] = formField.getBinds();
			for (int i = 0; i < binds.length; i++) {
				Bind bind = binds[i];
				if (componentName.equals(bind.getDataComponent())
						&& bind instanceof ComboBind) {
					boundField = binds[i].getData();
					boundList = ((ComboBind) bind).getList();
					break;
				}
			}
		}

		IBoundFieldReference fieldRef = null;
		if (boundField != null) {
			fieldRef = createFieldReference(boundField);
		}
		IBoundFieldReference listRef = createFieldReference(boundList);
		// Falls back to the combo's name only when the bound list name does not form a valid
		// reference.
		if (!listRef.isValid()) {
			listRef = createFieldReference(componentName);
		}
		
		return new ComboRecordFieldReference(fieldRef, listRef);
	}
	
	/**
	 * Record field name of the list that fills the combo; used when storing look-ahead fetch
	 * events on the process.
	 */
	public String getBoundListName(Combo combo) {
		RecordFieldReference recordFieldRef = getBoundFieldsForDataComponent(combo);
		return recordFieldRef.getData().getRecordFieldName();
	}

	boolean getForceRefresh() {
		return forceRefresh;
	}

	// Sends the label of a form item to the client; subclasses supply how the
	// label text is taken from the translation or the locale variant.
	private abstract class LabelSetter implements Serializable {

		/**
		 * Subclass instances are created anonymously inside sendAllLabels.
		 */
		private static final long serialVersionUID = 8978587533548165123L;

		/**
		 * Re-sends one item's label when any field named by its placeholders has changed, or on a
		 * forced refresh. The translation for the client locale is tried before the locale
		 * variant's label, and placeholders are expanded by the parent process. Script errors
		 * while sending are logged as warnings.
		 */
		public void invoke(FormItem formItem, int modificationNumber) {

			List recordFieldReferences = null;
			recordFieldReferences = getBoundFieldsToLabels(formItem);

			// send the label once, as soon as a bound field has changed
			if ((recordFieldReferences != null) && !recordFieldReferences.isEmpty()) {
				// Stops at the first changed field: one change is enough to resend the whole
				// expanded label.
				for (int j = 0; j < recordFieldReferences.size(); j++) {
					RecordFieldReference recordFieldReference = (RecordFieldReference) recordFieldReferences.get(j);
					IBoundFieldReference ref = recordFieldReference.getData();
					if (ref.hasChanged(modificationNumber) || getForceRefresh()) {
						// The translation and the variant both follow the client's current form
						// locale.
						String localeToUse = client.getFormLocale();
						IFormItemTranslation formItemTranslation = TranslationUtils.getFormItemTranslation(formItem
								.getTranslationKey(), localeToUse);
						FormItem.Locale variant = formItem
								.getFormItemLocale();
						String label = null;
						// Without a locale variant the label stays null and null is sent.
						if (variant != null) {
							variant = variant.matchFormItemVariant(localeToUse);
							// The parent object is cast to a process here, since expansion calls a
							// procedure on it.
							label = expandPlaceholders(getVariantLabel(formItemTranslation, variant), (ProcessDefinitionPrototype) getParentObject());
						}
						// The control for the item is fetched as a script property, which creates
						// it on first use.
						try {
							GTFormControl fc = (GTFormControl) getProperty(formItem.getName(),
									formItem.getNameHash());

							fc.sendControl("LABEL", label);
						} catch (EcmaScriptException e) {
							ShipsLog.out.asWarning(e);
						}
						break;
					}
				}
			}

		}

		public abstract String getVariantLabel(IFormItemTranslation formItemTranslation,
				FormItem.Locale variant);

	}

	/**
	 * Re-sends labels for buttons, radio buttons, check boxes and text labels. Nothing is sent
	 * without a parent object, a client or a form. Each kind uses a subclass whose label prefers
	 * the translation and otherwise uses the variant's own label.
	 */
	private void sendAllLabels(int modificationNumber) {
		if (parentObject == null) {
			// nothing to send stuff to, return
			return;
		}

		if (client == null) {
			return;
		}

		Form form = getForm();
		if (form == null) {
			return;
		}

		int numberItems = form.getNumberItems();
		for (int i = 0; i < numberItems; i++) {
			final FormItem formItem = form.getItem(i);

			if (formItem instanceof Button) {
				new LabelSetter() {

					private static final long serialVersionUID = 4204715972816687978L;

					@Override
					public String getVariantLabel(IFormItemTranslation formItemTranslation,
							FormItem.Locale variant) {
						// The translation's label wins; the variant label is used only when there
						// is no translation or it has no label.
						String label = (formItemTranslation != null) ? formItemTranslation.getLabel() : null;
						if ((label == null) && (variant instanceof Button.Locale)) {
							label = ((Button.Locale) variant).getLabel();
						}
						return label;
					}
				}.invoke(formItem, modificationNumber);
			} else if (formItem instanceof RadioButton) {
				new LabelSetter() {

					private static final long serialVersionUID = -6120203417528942201L;

					@Override
					public String getVariantLabel(IFormItemTranslation formItemTranslation,
							FormItem.Locale variant) {
						String label = (formItemTranslation != null) ? formItemTranslation.getLabel() : null;
						if ((label == null) && (variant instanceof RadioButton.Locale)) {
							label = ((RadioButton.Locale) variant).getLabel();
						}
						return label;
					}
				}.invoke(formItem, modificationNumber);
			} else if (formItem instanceof CheckBox) {
				new LabelSetter() {

					private static final long serialVersionUID = -8370079497561152979L;

					@Override
					public String getVariantLabel(IFormItemTranslation formItemTranslation,
							FormItem.Locale variant) {
						String label = (formItemTranslation != null) ? formItemTranslation.getLabel() : null;
						if ((label == null) && (variant instanceof CheckBox.Locale)) {
							label = ((CheckBox.Locale) variant).getLabel();
						}
						return label;
					}
				}.invoke(formItem, modificationNumber);
			} else if (formItem instanceof TextLabel) {
				new LabelSetter() {

					private static final long serialVersionUID = -6925418387444205276L;

					@Override
					public String getVariantLabel(IFormItemTranslation formItemTranslation,
							FormItem.Locale variant) {
						String label = (formItemTranslation != null) ? formItemTranslation.getLabel() : null;
						if ((label == null) && (variant instanceof TextLabel.Locale)) {
							label = ((TextLabel.Locale) variant).getLabel();
						}
						return label;
					}
				}.invoke(formItem, modificationNumber);
			}
		}
	}

	/**
	 * Send values for the given tree component to the client associated with
	 * this form.
	 * 
	 * @param treeComponent
	 *            the TreeComponent we are sending data for.
	 * @param esValue
	 *            The ecmascript object containing the value we're sending over.
	 * @throws EcmaScriptException
	 * @throws ClientCommunicationException
	 */
	private void sendTreeComponentValues(TreeComponent treeComponent,
			RecordDefinitionPrototype esValue) throws EcmaScriptException,
			ClientCommunicationException {
		// Builds the client tree from a record value. A record view takes precedence, then a tree
		// view, then a default layout. With a tree view, a failed construction returns before the
		// node value is set.
		GTTreeControl treeControl = (GTTreeControl) getProperty(treeComponent
				.getName(), treeComponent.getNameHash());

		RecordViewDefinitionReference rvdr = treeComponent.getRecordViewDefinitionRef();
		TreeViewDefinitionReference tvdr = treeComponent.getTreeViewDefinitionRef();
		if (rvdr != null && rvdr.getRecordViewDefinition() != null) {
			treeControl.constructTree(rvdr.getRecordViewDefinition(), esValue);
		} else if (tvdr != null && tvdr.getTreeViewDefinition() != null) {
			// Only this branch reports failure; the other constructTree calls are followed by
			// setNodeValue unconditionally.
			boolean constructed = treeControl.constructTree(tvdr.getTreeViewDefinition(), esValue, true);
			if (!constructed) {
				return;
			}
		} else {
			treeControl.constructTree(esValue);
		}
		// Runs after the nodes exist so the client can mark the current node.
		treeControl.setNodeValue();
	}

	// Used by sendListComponentValues() to work out whether we need to send an
	// entire list, or just updates to a list.
	private final WeakHashMap fullListsSentToClient = new WeakHashMap();

	/**
	 * Send values for the given list component to the client associated with
	 * this form.
	 * 
	 * @param dataComponent
	 *            The list component we are sending
	 * @param ldp
	 *            The listdefinition object containing the data we are sending
	 * @param viewDefinition
	 *            The view to use when sending the data
	 * @param modificationNumber
	 *            Unless this is -1, we will check the ListDefinitionPrototype's
	 *            operation history to see if we can send single element
	 *            updates
	 * @return the ListDefinitionPrototype that was sent
	 * @throws ClientCommunicationException
	 * @throws EcmaScriptException
	 */
	private IRefreshCompleteListener sendListComponentValues(DataComponent dataComponent,
			ListDefinitionPrototype ldp, ViewDefinition viewDefinition,
			int modificationNumber) throws ClientCommunicationException,
			EcmaScriptException {
		// Sends a list's contents to a list component. Without a view nothing is sent, but the
		// list is still returned as the listener. List boxes and popdown combos whose full list
		// already reached the client may instead get element updates, if the list allows it and a
		// modification number other than -1 is given. The list is the returned listener in every
		// case.
		if (viewDefinition == null) {
			return ldp;
		}
		// Menus count as tabular, list boxes follow their tabulate flag, other components do not.
		boolean isTabular = getIsTabular(dataComponent);

		String dataComponentName = dataComponent.getName();
		// ListBox and PopdownCombo components can be updated element by
		// element once the full list has been sent
		if (((dataComponent instanceof ListBox) ||
				(dataComponent instanceof PopdownCombo)) && 
				(modificationNumber != -1) &&
				ldp.updateSingleElementOnly() &&
				fullListsSentToClient.containsKey(dataComponentName)) {
			// Try the single element update first; if it cannot be done, fall
			// back to sending the whole list.
			boolean singleListElementUpdateSent = sendListUpdates(dataComponent, ldp,
					viewDefinition, isTabular);
			// If singleElement update was sent, then return now.
			// Otherwise fall through to the rest of the method and actually
			// build the ViewProcessor that we need.
			if (singleListElementUpdateSent) {
				// The element updates replaced the full list, so nothing else is sent.
				return ldp;
			}
		}

		// Reached for the first send, for -1, for components other than list boxes and popdown
		// combos, and when updates could not be sent.
		IViewProcessor viewProcessor = new ViewProcessor(viewDefinition, client
				.getFormLocale(), isTabular, dataComponent, this, client);

		// The whole list together with its selection goes to the client.
		List values = (List) ldp.toJavaObject();
		client.setListComponentValue(clientFormInstance, dataComponent,
				viewProcessor, values, ldp.getSelectionSet());
		// record what we have just sent over
		fullListsSentToClient.put(dataComponentName, Boolean.TRUE);
		// Marks this component name so the next change can be sent as element updates.
		return ldp;
	}

	/**
	 * We take the ListOperationData from the ldp and send them over to the
	 * client as individual events.
	 * 
	 * @param dataComponent
	 *            The list component being updated
	 * @param ldp
	 *            The ListDefinitionPrototype we're sending over
	 * @param viewDefinition
	 *            The view to use when formatting the data
	 * @param isTabular
	 *            Whether the data is tabular
	 * @return true if the updates were actually processed and sent, false
	 *         otherwise. False implies that the client should be sent the
	 *         entire list instead of just updates. This will happen when
	 *         removals are mixed with other operations.
	 * @throws ClientCommunicationException
	 * @throws EcmaScriptException
	 */
	private boolean sendListUpdates(DataComponent dataComponent, ListDefinitionPrototype ldp,
			ViewDefinition viewDefinition, boolean isTabular)
			throws ClientCommunicationException, EcmaScriptException {

		// Sends the list's operation history as element updates. All operations must be removals,
		// or all must be non-removals; a mix returns false so the caller sends the full list.
		// Removals go by view name; other changes go with the changed elements and their selection
		// flags.
		List operationHistory = ldp.getOperationHistory();
		Iterator operations = operationHistory.iterator();
		// This is the mask we're going to send to the client to tell it what of
		// the new elements are selected.
		BitSet historySelectionSet = new BitSet(operationHistory.size());
		// Selection of the list before the updates; an empty set when the list has none.
		BitSet fullSelectionSet = getOriginalSelectionSet(ldp, operationHistory);

		// Next free position in the bit set sent to the client; advanced only for elements with a
		// valid index.
		int selectionIndex = 0;

		// Modification type 2 is counted as a removal.
		int removeCount = 0;
		int nonRemoveCount = 0;

		// List of changed elements for single list update on client.
		List changedElements = new ArrayList();

		// Traverse the history list, collecting the changed elements and
		// their selection state
		while (operations.hasNext()) {
			ListOperationData data = (ListOperationData) operations.next();
			if (data.getModificationType() == 2) {
				++removeCount;
			} else {
				++nonRemoveCount;
			}
			// Checked after each step, so the first operation of the other kind aborts. Example:
			// remove then add returns false on the add.
			if ((removeCount > 0) && (nonRemoveCount > 0)) {
				return false;
			}
			int modifiedElementIndex = data.getModifiedElementIndex();
			changedElements.add(data.getModifiedElement());
			// Bit k of the sent set takes the selection of the k-th element that has an index.
			// Example: elements at indexes 4 and 7 with only 7 selected give bits 0 clear and 1
			// set.
			if (modifiedElementIndex >= 0) {
				historySelectionSet.set(selectionIndex++, fullSelectionSet
						.get(modifiedElementIndex));
			}
		}

		if (removeCount > 0) {
			// Removals need only the unique view name, not a full view processor.
			String viewName = GraspView.getUniqueViewname(viewDefinition);
			return client.sendSingleListRemove(clientFormInstance, dataComponent, viewName,
					operationHistory);
		} else {
			// The client result is returned as is: false again means the full list must be sent.
			IViewProcessor viewProcessor = new ViewProcessor(viewDefinition, client.getFormLocale(),
					isTabular, dataComponent, this, client);

			return client.sendSingleListUpdate(clientFormInstance, dataComponent, viewProcessor,
					operationHistory, changedElements, historySelectionSet);
		}
	}

	/**
	 * Get the original selection set for the ListDefintionPrototype ldp. If
	 * none is set, an empty one is returned.
	 * 
	 * @param ldp
	 * @param operationHistory
	 * @return the selection set of the list
	 */
	private BitSet getOriginalSelectionSet(ListDefinitionPrototype ldp, List operationHistory) {
		// The list's selection, or an empty set sized by the history when the list has none.
		BitSet fullSelectionSet = ldp.getSelectionSet();
		if (fullSelectionSet == null) {
			fullSelectionSet = new BitSet(operationHistory.size());
		}
		return fullSelectionSet;
	}

	/**
	 * Returns the view to be used to format the objects in the list definition
	 * specified. If no correct view exists, one is generated on-the-fly using
	 * the <code>listDef</code>'s field definitions.
	 * 
	 * @param listDef
	 *            The <code>ListDefinition</code> object for which the view must
	 *            be generated
	 * @return The view to be used when the list is used in a form
	 * @throws EcmaScriptException
	 *             In case of errors in the ListDefinition
	 */
	protected ViewDefinition getView(ListDefinition listDef) throws EcmaScriptException
	{
		// The shared generatedViews map is checked first, keyed by the list's logical URL, so all
		// forms reuse a view generated for the same list.
		ViewDefinition viewDefinition = generatedViews.get(listDef.getLogicalUrl());

		if (viewDefinition == null)
		{
			boolean saveView = false;
			// The primitive list GTList gets a single-column view, which is cached in all cases.
			if (listDef.getName().equals("GTList")) {
				viewDefinition = createDefaultPrimitiveView(listDef);
				saveView = true;
			} else {
				viewDefinition = createDefaultView(listDef);
				// Views generated for other lists are only cached when hot updates are off.
				if (!KernelProperties.getAllowHotUpdates()) saveView = true;				
			}
			if (saveView) {
				generatedViews.put(listDef.getLogicalUrl(), viewDefinition);
			}
		}

		return viewDefinition;
	}

	/**
	 * Generates a view for a list with one column per instance field of each record type. The view
	 * is named after the list plus "View", made unique within the list's containing object or
	 * package, attached to that object as an inner type and initialised. The object's constructor
	 * is then initialised again, and a view without a containing object gets its own package
	 * entry.
	 */
	private ViewDefinition createDefaultView(ListDefinition unvalidatedListDef)
			throws EcmaScriptException {
		
		ViewDefinition viewDef = new ViewDefinition();
		// The list definition is validated before use; the unvalidated argument is not read again.
		ListDefinition listDef = 
		  Locator.getInstance().validateDefinition( unvalidatedListDef );
		ObjectDefinition objDef = listDef.getContainingObject();

		String name = listDef.getName() + "View";
		// Uniqueness is checked against the object's inner types when there is a containing
		// object, otherwise against the package.
		name = getUniqueNameForView(name, objDef, listDef.getContainingEntry().getKernelPackage());
		viewDef.setName(name);

		/*
		 * Get the fields from the record definitions and add to the columns
		 */
		for (int i = 0; i < listDef.getRecordTypes().length; i++) {
			// Several record types add their columns one after another into the same view.
			RecordDefinitionReference rdr = listDef.getRecordType(i);
			RecordDefinition recordDef = (RecordDefinition) rdr.getObject();
			RecordDefinition.InstanceFields iFields = recordDef.getInstanceFields();
			
			addViewColumns(viewDef,iFields);
			
		}

		// The view starts in the list's package entry; views without an object get their own entry
		// at the end.
		viewDef.setContainingEntry(listDef.getContainingEntry());
		viewDef.setContainingObject(objDef);

		if (objDef != null) {
			objDef.addInnerType(viewDef);
		}

		IEcmascriptInterpreter interp = getGtEvaluator();

		// Marked loaded before initialising; an initialisation failure is only logged and the view
		// is still returned.
		viewDef.setLoaded(true);
		
		try {
			viewDef.initialise();
		} catch ( InitialisationException e ) {
			ShipsLog.out.asError( "", viewDef, "InitialisationException initialising [{0}]" );
			ShipsLog.out.asError( e );
		}

		// The object's constructor is initialised again after it gained the new inner type.
		if (objDef != null) {	
			ObjectDefinitionConstructor odc = null;
			odc = (ObjectDefinitionConstructor) interp.lookupSessionType(objDef);
			odc.initialise();
		}

		/* Set the list definition reference after initialisation */
		ListDefinitionReference ldr = new ListDefinitionReference();
		// Set only after initialisation.
		ldr.setObject(listDef);
		viewDef.setListDefinitionReference(ldr);
		
		// Without a containing object the view is registered in the list's package under a new
		// entry and moved to it.
		if (objDef==null) {
			KernelPackage currentPackage = listDef.getContainingEntry().getKernelPackage();
			PackageEntry entry = new PackageEntry();
			entry.setKernelPackage(currentPackage);
			entry.setTypeDefinition(viewDef);
		    currentPackage.addPackageEntry(entry);
		    viewDef.setContainingEntry(entry);
		}

		return viewDef;
	};

	/**
	 * View for lists of plain values: one column named "values" in the default documents package,
	 * registered under a new package entry next to the list.
	 */
	private ViewDefinition createDefaultPrimitiveView(ListDefinition listDef) throws EcmaScriptException
	{
		ViewDefinition viewDef = new ViewDefinition();
		String name = listDef.getName() + "View"; // $NON-NLS-1$
		KernelPackage defaultDocumentsPackage = BusinessProcess.getBusinessProcess().getDefaultDocumentsPackage();
		name = getUniqueNameForView(name, null, defaultDocumentsPackage);
		viewDef.setName(name);
		// The field name doesn't matter for primitives as the field name will
		// always be set to "values", so that is what we use as the
		// text and column header value.
		addViewColumn(viewDef, 1, 0, "values"); // $NON-NLS-1$
		// The containing entry is replaced by the new package entry once the view is initialised.
		viewDef.setContainingEntry(listDef.getContainingEntry());
		viewDef.setLoaded(true);
		try
		{
			viewDef.initialise();
		}
		catch (InitialisationException e)
		{
			ShipsLog.out.asError("", viewDef, "InitialisationException initialising [{0}]"); // $NON-NLS-1$ //$NON-NLS-2$
			ShipsLog.out.asError(e);
		}
		ListDefinitionReference ldr = new ListDefinitionReference();
		ldr.setObject(listDef);
		viewDef.setListDefinitionReference(ldr);
		// put the view def into the same package as the list def
		KernelPackage currentPackage = listDef.getContainingEntry().getKernelPackage();
		PackageEntry entry = new PackageEntry();
		entry.setKernelPackage(currentPackage);
		entry.setTypeDefinition(viewDef);
		currentPackage.addPackageEntry(entry);
		viewDef.setContainingEntry(entry);
		return viewDef;
	}

	/**
	 * Unique type name: in the package when no object is given, otherwise among the object's inner
	 * types through its session constructor.
	 */
	public String getUniqueNameForView(String originalName, ObjectDefinition objDef, KernelPackage currentPackage)
			throws EcmaScriptException
	{
		IEcmascriptInterpreter interp = getGtEvaluator();
		if (objDef == null)
			return currentPackage.getUniqueNameForNewType(originalName);
		ObjectDefinitionConstructor odc = null;
		odc = (ObjectDefinitionConstructor) interp.lookupSessionType(objDef);
		return odc.getUniqueNameForNewInnerType(originalName);
	}

	/**
	 * Adds a column for each field of the instance fields; null fields add none.
	 */
	public void addViewColumns(ViewDefinition viewDef, RecordDefinition.InstanceFields iFields)
	{
		int numberOfFields = 0;
		if (iFields != null)
			numberOfFields = iFields.getNumberFields();

		for (int i = 0; i < numberOfFields; i++)
		{
			FieldDefinition fieldDef = iFields.getField(i);
			addViewColumn(viewDef, numberOfFields, i, fieldDef.getName());
		}
	}

	/**
	 * One view column for a field: type 0, position in the record, label equal to the field name
	 * and an equal share of the width. The width is integer division of 100 by the field count:
	 * three fields give 33 each and one field gives 100.
	 */
	public void addViewColumn(ViewDefinition viewDef, int numberOfFields, int fieldIndex, String fieldName)
	{
		ListColumn listColumn = new ListColumn();
		listColumn.setFieldName(fieldName);
		// Stores the hash of the field name, which setCellEditValue later uses to read the
		// column's value from a row object.
		listColumn.setFileNameHash(fieldName.hashCode());
		listColumn.setFieldType(0);
		listColumn.setFieldIndex(fieldIndex);
		ListColumn.Locale locale = listColumn.new Locale();
		locale.setLabel(fieldName);
		locale.setWidth(100 / numberOfFields);
		listColumn.setLocale(locale);
		viewDef.addListColumn(listColumn);
	}

	/**
	 * Refreshes a form holder. Its bound child process is inserted the first time this holder is
	 * refreshed. When the property is a form holder control, its refresh listeners are returned;
	 * otherwise null.
	 */
	private List sendFormHolderValues(FormHolder formHolder) throws EcmaScriptException
	{
		ESValue formHolderComponent = getProperty(formHolder.getName(), formHolder.getNameHash());
		// Holder names recorded here are never removed, so the process insertion happens once per
		// form instance.
		if (!sentFormHolderProcesses.contains(formHolder.getName()))
		{
			sentFormHolderProcesses.add(formHolder.getName());
			sendBoundProcessForFormHolder(formHolder);
		}
		if (formHolderComponent instanceof IFormHolder)
		{
			IFormHolder formHolderControl = (IFormHolder) formHolderComponent;
			return formHolderControl.refresh();
		}
		return null;
	}

	/**
	 * Object holders are refreshed through their control; nothing is returned because the child
	 * form handles its own listeners.
	 */
	private void sendObjectHolderValues(ObjectHolder objectHolder) throws EcmaScriptException
	{
		ESValue objectHolderComponent = getProperty(objectHolder.getName(), objectHolder.getNameHash());
		if (objectHolderComponent instanceof GTObjectHolderControl)
		{
			((GTObjectHolderControl) objectHolderComponent).refresh();
		}
	}

	/**
	 * Clears a list or combo on the client by sending an empty list with an empty selection;
	 * nothing is sent without a view.
	 */
	private void sendEmptyListValue(DataComponent dataComponent, ViewDefinition viewDefinition)
			throws ClientCommunicationException, EcmaScriptException
	{
		if (viewDefinition != null)
		{
			ViewProcessor viewProcessor = new ViewProcessor(viewDefinition, client.getFormLocale(), false,
					dataComponent, this, client);
			client.setListComponentValue(clientFormInstance, dataComponent, viewProcessor, new ArrayList(),
					new BitSet());
		}
	}

	/**
	 * Empties the tree control, clears its selection on the client and resets the node value.
	 */
	private void sendEmptyTreeValue(TreeComponent treeComponent) throws EcmaScriptException,
			com.norlabex.common.client.grasp.ClientCommunicationException
	{
		GTTreeControl treeControl = (GTTreeControl) getProperty(treeComponent.getName(), treeComponent.getNameHash());
		treeControl.clear();
		client.clearTreeNodeSelection(getFormId(), treeComponent.getObjectId());
		client.setTreeNodeValue(treeControl.getFormId(), treeControl.objectID);
	}

	/**
	 * Sends the seven web link attributes as currently held by the link's control, each as a
	 * separate attribute setting.
	 */
	private void sendWebLinkValues(DataComponent dataComponent) throws ClientCommunicationException, EcmaScriptException
	{
		GTWebLinkControl webLinkControl = (GTWebLinkControl) getProperty(dataComponent.getName(), dataComponent
				.getNameHash());
		client.sendAttributeControlSetting(dataComponent.getName(), clientFormInstance.getFormID(), "TEXT",
				webLinkControl.getAttributeValue("TEXT"));
		client.sendAttributeControlSetting(dataComponent.getName(), clientFormInstance.getFormID(), "HREF",
				webLinkControl.getAttributeValue("HREF"));
		client.sendAttributeControlSetting(dataComponent.getName(), clientFormInstance.getFormID(), "REL",
				webLinkControl.getAttributeValue("REL"));
		client.sendAttributeControlSetting(dataComponent.getName(), clientFormInstance.getFormID(), "TARGET",
				webLinkControl.getAttributeValue("TARGET"));
		client.sendAttributeControlSetting(dataComponent.getName(), clientFormInstance.getFormID(), "DESCRIPTION",
				webLinkControl.getAttributeValue("DESCRIPTION"));
		client.sendAttributeControlSetting(dataComponent.getName(), clientFormInstance.getFormID(), "ONCLICK",
				webLinkControl.getAttributeValue("ONCLICK"));
		client.sendAttributeControlSetting(dataComponent.getName(), clientFormInstance.getFormID(), "HINT_TEXT",
				webLinkControl.getAttributeValue("HINT_TEXT"));
	}

	/**
	 * Sends paragraph content: text, URL and embedded objects, in that order. The content object
	 * is returned as the listener.
	 */
	private IRefreshCompleteListener sendFormParagraphValues(DataComponent dataComponent,
			GTParagraphContentPrototype gtpc) throws ClientCommunicationException, EcmaScriptException
	{
		String locale = client.getFormLocale();

		sendFormParagraphText(dataComponent, gtpc, locale);
		client.sendAttributeControlSetting(dataComponent.getName(), clientFormInstance.getFormID(), "URL", gtpc
				.getURL());

		sendFormParagraphObjectList(dataComponent, gtpc, locale);

		return gtpc;
	}

	private void sendFormParagraphText(DataComponent dataComponent, GTParagraphContentPrototype gtpc, String locale)
			throws ClientCommunicationException
	{
		// Updates are only used after the first full send and when the content asks for them.
		if (gtpc.shouldSendAsUpdate() && !mustSendAllValues)
		{
			sendFormParagraphTextAsUpdate(dataComponent, gtpc, locale);
		} else
		{
			// Set all text
			sendFormParagraphTextAsValue(dataComponent, gtpc, locale);
		}
	}

	/**
	 * Sends only text appended since the last send. When nothing was appended nothing is sent;
	 * when the client refuses the update the full text is sent instead.
	 */
	private void sendFormParagraphTextAsUpdate(DataComponent dataComponent, GTParagraphContentPrototype gtpc,
			String locale) throws ClientCommunicationException
	{
		// First send appended text
		boolean sendAsUpdatePerformed = false;
		if (gtpc.hasAppendedText(locale))
		{
			String text = gtpc.getAppendedText(locale);
			sendAsUpdatePerformed = client.sendComponentValueUpdate(clientFormInstance, dataComponent, text);
			if (!sendAsUpdatePerformed)
				sendFormParagraphTextAsValue(dataComponent, gtpc, locale);
		}
	}

	/**
	 * Replaces the whole paragraph text with the text for the locale.
	 */
	private void sendFormParagraphTextAsValue(DataComponent dataComponent, GTParagraphContentPrototype gtpc,
			String locale) throws ClientCommunicationException
	{
		String text = gtpc.getText(locale);
		client.setComponentValue(clientFormInstance, dataComponent, text);
	}

	/**
	 * Sends the paragraph's embedded objects with the view processor the content supplies for this
	 * component and locale. Update and full paths follow the same rule as the text.
	 */
	private void sendFormParagraphObjectList(DataComponent dataComponent, GTParagraphContentPrototype gtpc,
			String locale) throws ClientCommunicationException, EcmaScriptException
	{
		IViewProcessor viewProcessor = gtpc.getViewProcessor(dataComponent.getName(), locale);
		List<GTParagraphObject> appendedValues = gtpc.getAppendedParagraphObjects();
		List<GTParagraphObject> allValues = gtpc.getParagraphObjects();

		if (gtpc.shouldSendAsUpdate() && !mustSendAllValues)
		{
			sendFormParagraphObjectListAsUpdate(dataComponent, gtpc, viewProcessor, appendedValues, allValues);
		} else
		{
			sendFormParagraphObjectListAsValue(dataComponent, viewProcessor, allValues);
		}
	}

	/**
	 * Appended objects go as a single-list update with an empty selection; the full list follows
	 * when the client refuses. Without an operation history nothing is sent.
	 */
	private void sendFormParagraphObjectListAsUpdate(DataComponent dataComponent, GTParagraphContentPrototype gtpc,
			IViewProcessor viewProcessor, List appendedValues, List allValues) throws ClientCommunicationException,
			EcmaScriptException
	{
		boolean sendAsUpdatePerformed;
		if (gtpc.hasOperationHistory())
		{
			sendAsUpdatePerformed = client.sendSingleListUpdate(clientFormInstance, dataComponent, viewProcessor, gtpc
					.getOperationHistory(), appendedValues, new BitSet());
			if (!sendAsUpdatePerformed)
			{
				sendFormParagraphObjectListAsValue(dataComponent, viewProcessor, allValues);
			}
		}
	}

	/**
	 * Full object list with an empty selection.
	 */
	private void sendFormParagraphObjectListAsValue(DataComponent dataComponent, IViewProcessor viewProcessor,
			List<GTParagraphObject> values) throws ClientCommunicationException, EcmaScriptException
	{
		client.setListComponentValue(clientFormInstance, dataComponent, viewProcessor, values, new BitSet());
	}

	/**
	 * Large text and binary values go to the client unformatted.
	 */
	private void sendClobValue(DataComponent dataComponent, IEcmascriptClob clobValue)
			throws ClientCommunicationException
	{
		client.setComponentValue(clientFormInstance, dataComponent, clobValue);
	}

	private void sendBlobValue(DataComponent dataComponent, IEcmascriptBlob blobValue)
			throws ClientCommunicationException
	{
		client.setComponentValue(clientFormInstance, dataComponent, blobValue);
	}

	/**
	 * Context string for value formatting: the form name followed by a colon.
	 */
	@Override
	public String getContext()
	{
		return getForm().getName() + ":";
	}

	/**
	 * Sends the bound value as text. Text fields use the format of their locale variant. Date and
	 * time input fields holding a date use the fixed pattern "yyyy-MM-dd HH:mm:ss", the same
	 * pattern parseDateString reads back. Other components get an unformatted value.
	 */
	private void sendFormattableValue(DataComponent dataComponent, IBoundFieldReference rfr)
			throws ClientCommunicationException
	{
		// sends the value of a component attribute,
		// also tries to format the value if a format is available
		Format format = null;
		if (dataComponent instanceof TextField)
		{
			TextField field = (TextField) dataComponent;
			TextField.Locale fl = field.getTextFieldLocale();
			if (fl != null)
			{
				String locale = client.getFormLocale();
				fl = fl.matchTextFieldVariant(locale);
				format = fl.getFormat();
			}
		} else if ((dataComponent instanceof DateInputField || dataComponent instanceof TimeInputField)
				&& rfr.isValid() && rfr.getValue() instanceof DatePrototype)
		{
			// The formatter reference is identified only by its name "DateFormat".
			format = new Format();
			format.setFormatParameter("yyyy-MM-dd HH:mm:ss");
			FormatDefinitionReference formatter = new FormatDefinitionReference();
			formatter.setName("DateFormat");
			format.setFormatter(formatter);
		}
		// The reference formats its own value with this form as context and the client locale.
		String formattedString = rfr.getFormattedValue(format, this, client.getFormLocale());
		client.setComponentValue(clientFormInstance, dataComponent, formattedString);
	}

	/**
	 * Builds or refreshes the child forms of all object holders on this form.
	 */
	private void refreshObjectHolders() throws EcmaScriptException
	{
		processObjectHolders();
	}

	/**
	 * Sends every form item's value: form holders refresh and may add listeners, object holders
	 * refresh, and data components send their bound value. Returns the collected listeners.
	 * Without a parent object nothing is sent and lastRefreshed is unchanged; without a client the
	 * empty list is returned.
	 */
	private List sendAllValues(int modificationNumber) throws EcmaScriptException,
			com.norlabex.common.client.grasp.ClientCommunicationException
	{
		List refreshListeners = new ArrayList();
		if (parentObject != null)
		{
			if (client == null)
				return refreshListeners;

			Form form = getForm();
			if (form != null)
			{

				for (int i = 0; i < form.getNumberItems(); i++)
				{
					FormItem formItem = form.getItem(i);
					// Form holders are checked first, so a holder that is also a data component is
					// treated as a holder.
					if (formItem instanceof FormHolder)
					{
						List listeners = sendFormHolderValues((FormHolder) formItem);
						if (listeners != null)
							refreshListeners.addAll(listeners);
					} else if (formItem instanceof ObjectHolder)
					{
						sendObjectHolderValues((ObjectHolder) formItem);
					} else if (formItem instanceof DataComponent)
					{
						// An unbound component gets a null reference and may still send static
						// content.
						RecordFieldReference recordFieldReference = getBoundFields((DataComponent) formItem);
						IRefreshCompleteListener listener = sendDataComponentValue(modificationNumber,
								(DataComponent) formItem, recordFieldReference);
						if (listener != null)
						{
							refreshListeners.add(listener);
						}
					}
				}
			}
			// Taken after all items are sent, so changes made during this pass count as already
			// sent.
			lastRefreshed = getGtEvaluator().getModificationNumber();
		}
		return refreshListeners;
	}

	// Sends the value of a data component to the client and returns the
	// refresh listener, or null if nothing was sent that needs one.
	private IRefreshCompleteListener sendDataComponentValue(int modificationNumber, DataComponent dataComponent,
			RecordFieldReference recordFieldReference) throws ClientCommunicationException, EcmaScriptException
	{
		// Stays null unless a list or paragraph was sent.
		IRefreshCompleteListener refreshListener = null;
		if (recordFieldReference != null)
		{
			// The view is needed both for the data part and for the combo field part below.
			ViewDefinition viewDefinition = getComponentView(dataComponent);
			IBoundFieldReference ref = recordFieldReference.getData();
			// The data part: for combos the list of choices, otherwise the bound value.
			if (ref != null && ref.isValid())
			{
				// Fetched before the change test because object holder lists come from a procedure
				// call rather than the reference.
				ESValue esValue = getValueOfRecordFieldRef(dataComponent, ref);
				if (ref.hasChanged(modificationNumber) || forceRefresh)
				{
					refreshListener = sendDataComponentValueInner(dataComponent, esValue, ref, viewDefinition,
							modificationNumber);
				}
			}

			// For supporting drop down list components we need to see if the value
			// of the list field needs to be updated
			if (recordFieldReference instanceof ComboRecordFieldReference)
			{
				// For combos the chosen value is sent separately, after the list of choices.
				ref = ((ComboRecordFieldReference) recordFieldReference).getField();
				if (isValidFieldReference(ref) && (forceRefresh || ref.hasChanged(modificationNumber)))
				{
					// The value field can itself hold a list, an object shown through the view, or
					// a plain value.
					if (ref.getValue() instanceof ListDefinitionPrototype)
						refreshListener = sendListComponentValues(dataComponent,
								(ListDefinitionPrototype) ref.getValue(), viewDefinition, modificationNumber);
					else if (ref.getValue() instanceof ObjectDefinitionPrototype)
					{
						// An object is shown as the text the view produces for it; null becomes
						// "".
						String selectedValue = getComboDisplayedTextForObject((ObjectDefinitionPrototype) ref
								.getValue(), viewDefinition, dataComponent);
						client.setComponentValue(clientFormInstance, dataComponent, selectedValue != null ? selectedValue
								: "");
					} else
					{
						boolean wasEnumerationSubtype = false;
						// The enumeration list is only used when the combo's data part did not
						// already supply a list.
						if (!recordFieldReference.getData().isValid()
								|| !(recordFieldReference.getData().getValue() instanceof ListDefinitionPrototype))
							wasEnumerationSubtype = sendEnumerationSubtypeData(dataComponent, viewDefinition, ref,
									modificationNumber);
						// Plain values fall back to formatted text when the field has no
						// enumeration subtype.
						if (!wasEnumerationSubtype)
							sendFormattableValue(dataComponent, ref);
					}
				}
			}

		} else
		{
			// Unbound paragraphs and web links show definition content, sent only until the first
			// popup completes.
			if (dataComponent instanceof FormParagraph && mustSendAllValues)
			{
				sendStaticFormParagraphValues((FormParagraph) dataComponent);

			}
			if (dataComponent instanceof WebLink && mustSendAllValues)
			{
				sendWebLinkValues(dataComponent);
			}

		}
		return refreshListener;
	}

	/**
	 * For a field typed with an enumeration subtype, sends the subtype's values as the component's
	 * list with the current value selected, and reports true. Returns false when the record is
	 * missing or the subtype is not an enumeration.
	 */
	private boolean sendEnumerationSubtypeData(DataComponent dataComponent, ViewDefinition viewDefinition,
			IBoundFieldReference ref, int modificationNumber) throws EcmaScriptException,
			ClientCommunicationException
	{
		String name = ref.getRecordFieldName();
		IRecord record = ref.findRecord(name);
		if (record != null)
		{
			// The attribute index is found through the name's hash first.
			int hash = name.hashCode();
			// obtain the index of the field from the object
			int index = record.findAttributeIndex(hash, name);
			// use this index to obtain the type of the field
			IConstrainedType subtype = record.getSubtype(index);
			if (subtype instanceof GTEnumerationSubtype)
			{
				ListDefinitionPrototype values = ((GTEnumerationSubtype) subtype).getESValues();
				ESValue value = ref.getValue();
				// Null and undefined leave the selection unchanged.
				if (value != null && value != ESNull.theNull && value != ESUndefined.theUndefined)
				{
					// select the relevant item if it exists
					int valueIndex = ((List) values.toJavaObject()).indexOf(value);
					// indexOf compares with equals; a value not among the choices selects nothing.
					if (valueIndex != -1)
					{
						values.selectItem(valueIndex, false);
					}
				}
				// The enumeration list is sent like any other list, so element updates can apply.
				IRefreshCompleteListener listener = sendListComponentValues(dataComponent, values, viewDefinition,
						modificationNumber);
				// Nothing else is sent for this list, so it is told at once that refresh has
				// completed.
				listener.refreshComplete();
				return true;
			}
		}
		return false;
	}

	/**
	 * Text a combo shows for an object: the view is applied to it and its value used; without a
	 * view the text is "".
	 */
	private String getComboDisplayedTextForObject(ObjectDefinitionPrototype obj, ViewDefinition viewDefinition,
			DataComponent dataComponent) throws EcmaScriptException
	{
		boolean isTabular = getIsTabular(dataComponent);
		if (viewDefinition != null)
		{
			ViewProcessor viewProcessor = new ViewProcessor(viewDefinition, client.getFormLocale(), isTabular,
					dataComponent, this, client);
			ViewElement viewElement = viewProcessor.applyView(obj);
			return viewElement.getValue();
		}
		return "";
	}
    
    /**
     * Event processor callback
     */
    private static class DefaultEventProcessor implements IDeferredEventProcessor
    {
        /**
         * Process that events translated by this form are delivered to.
         */
        private final IEcmascriptProcess process;

        public DefaultEventProcessor(IEcmascriptProcess eventProcessor)
        {
            this.process = eventProcessor;
        }

        @Override
        public IEcmascriptProcess getProcess()
        {
            return process;
        }
    }	
	/**
	 * Value to show for a bound reference. For combos and list boxes inside an object holder, the
	 * list comes from the ObjectView's list procedure, cached per list name; when the view gives
	 * no list, the reference's own value is returned. Errors looking up the list object or the
	 * procedure are logged and give the reference's value.
	 */
	private ESValue getValueOfRecordFieldRef(DataComponent dataComponent, IBoundFieldReference ref)
        throws EcmaScriptException {
        // Read first so it can be returned on any early exit.
        ESValue esValue = ref.getValue();

        //we may need to do an extra call to retrieve the list values
        if ((dataComponent instanceof Combo || (dataComponent instanceof ListBox)) &&
                getParentObjectHolder() != null) {
            ObjectViewDescriptor objViewDesc = (ObjectViewDescriptor) parentObjectHolder
                .getViewDescriptor();
            ObjectViewDefinition objView = objViewDesc.getObjectView();
            // Same name derivation as getLDPForListInObjectHolder, so both share cache entries.
            String viewFieldName = getListNameForObjectViewComp(dataComponent.getName());
            // Any cached ESValue is returned, not only lists.
            if (objectViewLists.containsKey(viewFieldName)) {
                Object val = objectViewLists.get(viewFieldName);
                if ((val != null) && (val instanceof ESValue)) {
                    return (ESValue)val;
                }
            }
            
            ObjectViewItem item = objViewDesc.getObjectViewItem(viewFieldName);
            if ((item != null) && (item instanceof ObjectViewField)) {
                ObjectViewField viewField = (ObjectViewField) item;
                ObjectDefinitionReference objRef = viewField.getListObjectRef();
                ProcedureReference procRef = viewField.getListProcRef();
                // Only fields naming both a list object and a procedure supply lists.
                if ((objRef != null) && (procRef != null)) {
                    Locator.getInstance().resolveReference(objRef, objView);
                    ObjectDefinition objectDef;
                    try {
                        objectDef = objRef.getObjectDefinition();
                        if (objectDef == null) {
                            throw new ClassCastException();
                        }
                    } catch (ClassCastException cce) {
                        ShipsLog.out
                            .asError("The ObjectDefinition '" + objRef.getName() + "' referenced by " +
                                "View '" + objView.getName()
                                +
                                "' is not a ObjectDefinition or cannot be found, referenced type IGNORED");
                        return esValue;
                    }

                    ObjectDefinitionConstructor objConstructor = (ObjectDefinitionConstructor)ObjectDefinitionConstructor.initializeConstructor(objectDef,
                            (GtEvaluator)getGtEvaluator());
                    
                    // The procedure result replaces the reference's value even when it is null.
                    try {
                        esValue = objConstructor
                            .doIndirectCall((GtEvaluator)getGtEvaluator(), objConstructor,
                                procRef.getName(), null);
                        // Only non-null results are cached, so a null result calls the procedure
                        // again next time.
                        if (esValue != null) {
                              objectViewLists.put(viewFieldName, esValue);
                          }

                    } catch (NoSuchMethodException e) {
                        ShipsLog.out
                            .asError("Unable to obtain list for objectView: " + objView.getName() +
                                " using method " + procRef.getName() + " on object " +
                                objConstructor.getESClassName());
                        return esValue;
                    }                    
                }
            }
                
        }

        return esValue;
    }

	private IRefreshCompleteListener sendDataComponentValueInner(
		DataComponent dataComponent,
		ESValue esValue,
		IBoundFieldReference ref,
		ViewDefinition viewDefinition,
		int modificationNumber)
		throws ClientCommunicationException, EcmaScriptException {
		
		// Only list and paragraph content sends produce a listener.
		IRefreshCompleteListener listener = null;		
		// Custom components receive any value as JSON, including null and undefined.
		if (dataComponent instanceof CustomComponent) {
			sendValueAsJSON((CustomComponent)dataComponent, esValue);
		}
		else {			   
		    // Null or undefined clears lists, combos and trees; all components other than trees
		    // also get the formatted value of the reference.
		    if (esValue.equals(ESNull.theNull) || esValue.equals(ESUndefined.theUndefined)) {
		    	if (dataComponent instanceof ListBox || dataComponent instanceof Combo) {
		    		sendEmptyListValue(dataComponent, viewDefinition);
		    	}
		    	if (dataComponent instanceof TreeComponent) {
		    		sendEmptyTreeValue((TreeComponent) dataComponent);		    	
		    	}
		    	else {
		    		sendFormattableValue(dataComponent, ref);
		    	}
		    }
		    else {
		    	// A tree needs its image list before its nodes, so loadTreeView runs before the
		    	// tree is built.
		    	if (dataComponent instanceof TreeComponent && esValue instanceof RecordDefinitionPrototype) {
		    		loadTreeView((TreeComponent) dataComponent, getForm());
		    		sendTreeComponentValues((TreeComponent) dataComponent, (RecordDefinitionPrototype) esValue);
		    	}
		    	else if (esValue instanceof ListDefinitionPrototype) {
		    		// A list value is sent through sendListComponentValues and becomes the
		    		// listener.
		    		listener = sendListComponentValues(dataComponent, (ListDefinitionPrototype) esValue,viewDefinition, modificationNumber);
		    	}
		    	else if (dataComponent instanceof FormParagraph && esValue instanceof GTParagraphContentPrototype) {
		    		// Paragraph content objects return themselves as the listener.
		    		listener = sendFormParagraphValues(dataComponent, (GTParagraphContentPrototype) esValue);
		    	}
		    	else if (dataComponent instanceof FormParagraph && esValue instanceof AssetPrototype) {
		    		// Asset content is converted into paragraph content; no listener comes back
		    		// from this path.
		    		sendFormParagraphValues(dataComponent, (AssetPrototype) esValue);
		    	}
		    	else if (esValue instanceof IEcmascriptClob) {
					// Large values are checked before the formatting fallback, so they are not
					// turned into text.
					sendClobValue(dataComponent, (IEcmascriptClob)esValue);
				}
				else if (esValue instanceof IEcmascriptBlob) {
					sendBlobValue(dataComponent, (IEcmascriptBlob)esValue);
				}
				else {
					// All remaining values go out as formatted text.
					sendFormattableValue(dataComponent, ref);
				}
		    } 
		}
		return listener;
	}

    /**
     * Sends a value to a custom component as JSON together with the component's custom properties
     * as a JSON object. The properties JSON is null when the component has none.
     */
    private void sendValueAsJSON(CustomComponent component, ESValue esValue) throws EcmaScriptException {
    	ESToJSONConverter converter = new ESToJSONConverter.Builder().build();
		String json = converter.convert(esValue);
		CustomComponentProperty[] customProperties = component.getCustomPropertys();
		// Property names map to their values; a repeated name keeps the last value.
		HashMap propertyMap = new HashMap();
        for (int i = 0; i < customProperties.length; i++) {
			propertyMap.put(customProperties[i].getName(), customProperties[i].getValue());
		}
        String propertiesJson = null;
        if (!propertyMap.isEmpty()) {
        	propertiesJson = JSONUtil.getInstance().toJSON(propertyMap);
        }
        client.setJSONComponentValue(clientFormInstance, component, json, propertiesJson);
	}

	/**
	 * Builds paragraph content from the form definition and sends it, used when a paragraph is not
	 * bound to data. The translation for the client locale is preferred, then the locale variant's
	 * text, with "" when both are missing. Embedded objects take their text from their locale
	 * variant. Nothing is sent when the text is empty and there are no objects.
	 */
	private void sendStaticFormParagraphValues(FormParagraph para)
    	throws ClientCommunicationException, EcmaScriptException {
    	
    	//Constructs and populates a GTParagraphContent object from the default
    	//values in the form definition and sends it to the client
    	
    	String locale = client.getFormLocale();
    	// Reused for each constructor and setter call below.
    	ESValue[] args = null;
    	
    	//Create a new GTParagraphContent object
    	GTParagraphContentConstructor gpcc = (GTParagraphContentConstructor)((GtEvaluator) getEvaluator()).
    		getInternalObjectsTable().lookup(((GtEvaluator) getEvaluator()),
                GTParagraphContent.getESClassname(), GTParagraphContent.getESClassname().hashCode());
    	GTParagraphContentPrototype gpcp = (GTParagraphContentPrototype) gpcc.doConstruct(this, new ESValue[]{});
    	
    	//Set the locale and text
    	    	
    	//grab translated value first, as this overrides the default value
    	TranslationCatalogueKey key = para.getTranslationKey();
    	String text = null;
    	// Paragraphs without a translation key go straight to the locale variant.
    	if (key != null) {
			IFormItemTranslation formItemTranslation = TranslationUtils.getFormItemTranslation(key, locale);
			if (formItemTranslation != null) {
				text = formItemTranslation.getLabel();
			}
    	}
    	
    	//If the translated value is null, use the default value
    	if (text == null) {
        	// Used only when no translated text was found.
        	FormParagraph.Locale paraLocale = para.getFormParagraphLocale();		
        	paraLocale = paraLocale.matchFormParagraphVariant(locale);
        	text = paraLocale.getText();
        	// Empty text lets the emptiness check below decide whether anything is sent.
        	if (text == null) {
        		text = "";
        	}
    	}
    	
    	//Create ESStrings and add them to the GPCP object
    	ESValue para_loc = new ESString(locale);
    	// Kept for the emptiness check at the end.
    	ESValue para_text = new ESString(text);
    	
    	//Set the paragraph values
    	args = new ESValue[] {para_text, para_loc};    	
    	// Text first and locale second is the order setText reads.
    	gpcp.setText(args);
    	    	    	
    	//Loop through the paragraph objects (hyperlinks, inline images, etc) and store in the GPCP
    	FormParagraphObject[] paraobjs = para.getObjects();
    	
    	// A paragraph without objects is treated as having none.
    	if (paraobjs == null) {
    		paraobjs = new FormParagraphObject[0];
    	}
    	    	    	
    	// Each object becomes a paragraph object stored under its own index.
    	for (int j = 0; j < paraobjs.length; j++) {
    		FormParagraphObject paraobj = paraobjs[j];
    		
    		//Get the default (or translated) text
    		FormParagraphObject.Locale paraobjLocale = paraobj.getLocale();
    		// Object text follows the locale variant matching the client locale.
    		paraobjLocale = paraobjLocale.matchFormParagraphObjectVariant(locale);
    		    		
    		//Convert from Java Strings to ESStrings or ESNumbers
    		ESValue obj_text = new ESString(paraobjLocale.getText());
    		ESValue obj_url = new ESString(paraobj.getUrl());
    		// Type and action are passed as numbers.
    		ESValue obj_type  = ESNumber.valueOf(paraobj.getType());
    		ESValue obj_action  = ESNumber.valueOf(paraobj.getAction());
    		ESValue obj_loc = new ESString(locale);   
    		ESValue obj_idx = ESNumber.valueOf(paraobj.getIndex());
    		ESValue obj_tag = new ESString("");
    		
    		//Set up array to pass into constructor; the tag is not passed
    		args = new ESValue[] {obj_text, obj_url, obj_type, obj_action, obj_loc, obj_tag};
    		args = new ESValue[] {obj_text, obj_url, obj_type, obj_action, obj_loc};
    		
    		// Constructors are looked up by script class name in the evaluator's internal objects
    		// table.
    		GTParagraphObjectConstructor gpoc = (GTParagraphObjectConstructor)((GtEvaluator) getEvaluator()).
    			getInternalObjectsTable().lookup(((GtEvaluator) getEvaluator()),
                	GTParagraphObject.getESClassname(), GTParagraphObject.getESClassname().hashCode());
    		GTParagraphObjectPrototype gpop = (GTParagraphObjectPrototype) gpoc.doConstruct(this, args);
        	
        	args = new ESValue[] {obj_idx, gpop};
        	// Stored by index, so objects with the same index replace each other.
        	gpcp.putParagraphObject(args);
		}
    	
    	//Only send the record if the text is not blank or there are one or more embedded objects or images
    	
    	if (!((ESString)para_text).toString().equals("") || paraobjs.length != 0) {
    		// Goes through the same sending as bound paragraph content, including the update rule.
    		this.sendFormParagraphValues(para, gpcp);
    	}
    }    

    /**
     * Shows an asset in a paragraph: the asset's markup for the client locale becomes the text and
     * its links become paragraph objects, each with its tag passed through HTMLTagsTeleporter. The
     * content is sent even when empty.
     */
    private void sendFormParagraphValues(DataComponent para, AssetPrototype assetproto)
    	throws ClientCommunicationException, EcmaScriptException {
    	
    	String locale = client.getFormLocale();
    	    	
    	// The asset definition comes from the constructor of the prototype, not from the
    	// prototype's values.
    	Asset asset = (Asset)assetproto.getConstructor().getTypeDefinition();
    	// The locale variant matching the client locale supplies markup and link text.
    	Asset.Locale assetLocale = asset.getAssetLocale().matchAssetVariant(locale);
    	ESValue[] args = null;
    	
    	//Create a new GTParagraphContent object
    	GTParagraphContentConstructor gpcc = (GTParagraphContentConstructor)((GtEvaluator) getEvaluator()).
    		getInternalObjectsTable().lookup(((GtEvaluator) getEvaluator()),
                GTParagraphContent.getESClassname(), GTParagraphContent.getESClassname().hashCode());
    	GTParagraphContentPrototype gpcp = (GTParagraphContentPrototype) gpcc.doConstruct(this, new ESValue[]{});
    	  
    	
    	// Missing markup becomes "".
    	String text = assetLocale.getMarkup();
    	if (text == null) {
    		text = "";
    	}
    	
    	//Create ESStrings and add them to the GPCP object
    	ESValue para_loc = new ESString(locale);
    	ESValue para_text = new ESString(text);
    	
    	args = new ESValue[] {para_text, para_loc};    	
    	gpcp.setText(args);

    	//loop through the assets links and create GPoc objects
    	for (int i=0;i < asset.getNumberLinkEntrys(); ++i) {
    		// Links are indexed by their id, in definition order.
    		AssetLink link = asset.getLinkEntry(i);
    		
    		//Get the default (or translated) text
    		AssetLink.Locale linkLocale = link.getLocale().matchAssetLinkVariant(locale);
    		    		
    		//Convert from Java Strings to ESStrings or ESNumbers
    		ESValue obj_text = new ESString(linkLocale.getText());
    		ESValue obj_url = new ESString(linkLocale.getUrl());
    		ESValue obj_type  = ESNumber.valueOf(link.getType());
    		ESValue obj_action  = ESNumber.valueOf(link.getAction());
    		ESValue obj_loc = new ESString(locale);   
    		ESValue obj_idx = ESNumber.valueOf(link.getId());
    		// The tag is encoded for transfer rather than sent raw.
    		ESValue obj_tag = new ESString(HTMLTagsTeleporter.getHTMLTagTransferString(linkLocale.getTag()));
    		
    		//Set up array to pass into constructor
    		args = new ESValue[] {obj_text, obj_url, obj_type, obj_action, obj_loc, obj_tag};
    		
    		GTParagraphObjectConstructor gpoc = (GTParagraphObjectConstructor)((GtEvaluator) getEvaluator()).
    			getInternalObjectsTable().lookup(((GtEvaluator) getEvaluator()),
            		GTParagraphObject.getESClassname(), GTParagraphObject.getESClassname().hashCode());
    		GTParagraphObjectPrototype gpop = (GTParagraphObjectPrototype) gpoc.doConstruct(this, args);
    	
    		args = new ESValue[] {obj_idx, gpop};
    		gpcp.putParagraphObject(args);
    	}
    	
    	// No listener comes back from this overload.
    	this.sendFormParagraphValues(para, gpcp);
    }	
	

    /**
     * The type definition is the form definition; a null type definition gives null.
     */
    public Form getForm() {
        return (Form) getTypeDefinition();
    }
    
    public String getFormName() {
    	return getForm().getName();
    }
    
    /**
     * Sets the process that receives events from this form, and passes it to the multiple form
     * holder controls that already exist.
     */
    public void setEventProcessor(IEcmascriptProcess eventProcessor) {
      this.eventProcessor = new DefaultEventProcessor(eventProcessor);
      
      // Only controls already created get the process; holders created later do not.
      FormItem[] formItem = getFormItems();
      for(int i=0; i<formItem.length; i++) {      	
      	if (!(formItem[i] instanceof FormHolder)) {
      		// Multiple form holders are handled only when the item is not a plain FormHolder.
      		if (formItem[i] instanceof MultipleFormHolder) {
      			//The FormHolder could be a MultipleFormHolder
      			GTMultipleFormHolderControl gtmfhc = (GTMultipleFormHolderControl)esComponents[i];
      			if (gtmfhc != null) { 
	      			gtmfhc.setEventProcessor(eventProcessor);
      			}
      		}
      	}
      }
    }

    /**
     * Script popup. An optional first argument is a form holder, or a frame name string; null or
     * undefined mean neither. Events then go to the calling process. With a holder the form is
     * shown inside it; otherwise the client pops it up, after finishing any pending lists, and the
     * form is registered with the kernel session. The first popup also sends all data and notifies
     * listeners. Finally state is UP, controls are initialised and the modification number is
     * incremented.
     */
    public void popup(ESValue[] arguments,FormPrototypeReference callingReference)        
        throws ClientCommunicationException, EcmaScriptException {
        IEcmascriptInterpreter gte = getGtEvaluator();
        IFormHolder formHolder = null;
        String frameName = null;

        //First - work out what arguments we have been given:
        // 1. a formHolder object - we show the form into this, else
        // 2. a frameName string - we attempt to show the form into this named frame, else
        // 3. nothing - we defer this task to the client
        if (arguments != null && arguments.length > 0) {        	
            ESValue formHolderArgument = arguments[0];
            // Null and undefined fall through to a top-level popup.
            if ((formHolderArgument == ESNull.theNull) || (formHolderArgument == ESUndefined.theUndefined)) {
            	//do nothing
            }
            else if (formHolderArgument instanceof IFormHolder) {
                formHolder = (IFormHolder) formHolderArgument;
            } else if (formHolderArgument.toJavaObject() instanceof IFormHolder) {
                // Also accepts wrappers whose Java object is a form holder.
                formHolder = (IFormHolder) formHolderArgument.toJavaObject();
            } else if (formHolderArgument instanceof ESString) {
                //store the frame name
                frameName = ((ESString) formHolderArgument).toString();
            } else {
                // Any other argument type is refused before anything is shown.
                throw new EcmaScriptException("Argument should be a form holder"); 
            }
        }
        
        //make sure the event processor is set for this form
        setEventProcessor(gte.getCallingEcmaProcess());

        //let the client popup the form (or pass the formHolder to the
        //embedded multiple form holder)
        if (formHolder != null) {
            //this makes the call going into the client for the embedded multiple form holder
            formHolder.showForm(callingReference);
        } else {
            // A form whose lists had no view at construction gets its client instance here, with
            // caching allowed.
            if (clientFormInstance == null) {               	
               // The kernel session tracks popped-up top-level forms; popdownImpl pops it off
               // again.
               processListsWithNoView(true);                
            }
                        
            //This is where the initial pop up client side call happens
            //for a top level (non-embedded) form
            client.popupForm(clientFormInstance, frameName);

            //Register the form with the kernel session
            getGtEvaluator().getKernelSession().pushForm(callingReference);
        }
        //all values are only sent on the first popup
        if (mustSendAllValues) {
        	// -1 makes lists go out whole the first time.
        	List listeners = sendAllData(-1);
        	// Listeners are notified only after all values are sent.
        	refreshListeners(listeners);
        	
        	// From now on paragraphs may be sent as updates and static content is not sent again.
        	mustSendAllValues = false;
        }
        
        // Controls are initialised after the data send so their attributes reach a populated form.
        setStateUp();
        initialiseControls();
        // Moves the evaluator's modification number on after the popup.
        getGtEvaluator().incrementModificationNumber();
    }
    
    /**
     * Tells each listener its data reached the client; a null list is ignored.
     */
    private void refreshListeners(List refreshListeners) {
        if (refreshListeners != null) {
        	for (Iterator listeners = refreshListeners.iterator(); listeners.hasNext();) {
        		IRefreshCompleteListener listener = (IRefreshCompleteListener) listeners.next();
        		listener.refreshComplete();
        	}
        }
	}

	/**
	 * Sets the state and its "STATE" attribute together.
	 */
	public void setStateUp() {
        state = UP;
        attributes.put("STATE", "UP");
    }
    
    /**
     * Takes the form off the screen: child forms of object holders first, then the kernel session
     * entry, then the client form. The state moves to DOWN and any form holder showing this form
     * is notified and detached.
     */
    public void popdownImpl(FormPrototypeReference instanceReference) throws EcmaScriptException {
    	//if the form has ObjectHolder controls, pop down all the embedded forms first
    	popdownObjectHolderForms();    
        
        //Remove it from the kernel session
       getGtEvaluator().getKernelSession().popForm(instanceReference);
        // The client is told after the session entry is removed.
        client.popdownForm(clientFormInstance);
        state = DOWN;
        attributes.put("STATE", "DOWN");
        // A form shown inside a holder detaches from it here; a later popup needs a holder again.
        if (gfhc != null) {
            gfhc.onPopdownForm(instanceReference);
            gfhc = null;
        }
    }

    /**
     * Hides the child forms shown in the object holder controls of this form.
     */
    private void popdownObjectHolderForms() throws EcmaScriptException {       
    	//if we have no object holder controls there is no point continuing
    	if (!formHasObjectHolderControls) {
    		// The flag is set by processObjectHolders, so forms that have not been refreshed skip
    		// this.
    		return;
    	}
    	    	    	    	
    	//get all the form items
    	FormItem[] formItem = getFormItems();
    	// getFormItems never returns null, so this return is not reached in practice.
    	if (formItem == null) {
    		return;
    	}
    	    	    	
    	// Object holder controls are created on demand if needed, and only those showing a child
    	// form hide it.
    	for(int i=0; i<formItem.length; i++) {
    		if (formItem[i] instanceof ObjectHolder) {
    			GTObjectHolderControl objectHolderControl = (GTObjectHolderControl) getFormControl(i);
    			if (objectHolderControl.getChildForm() != null) {
    				objectHolderControl.hideForm();
    			}
    		}
    	}
    }
    
   /**
    * Shows the static forms of every form holder. Each static form reference is resolved against
    * this form, its session constructor builds a new instance with the parent object and process,
    * and the holder shows it. Multiple form holders then activate their first tab. A missing
    * constructor is logged and the next form is tried.
    */
   public void processFormHolderStatics() throws EcmaScriptException {        
        FormItem[] formItem = getFormItems();
               
        if (formItem == null) {
            return;
        }

        for (int i = 0; i < formItem.length; i++) {
            if (formItem[i] instanceof FormHolder) {
                IFormHolder ifh = (IFormHolder) getFormControl(i);
                // Holders without static forms are skipped, and so is the tab activation.
                FormReference[] staticForms = ifh.getStaticForms();
                if (staticForms != null) {
                    for (int j = 0; j < staticForms.length; j++) {
                        FormReference fr = staticForms[j];
                        // Resolved relative to this form definition.
                        Locator.getInstance().resolveReference(fr, getForm());

                        //we lookup the session type
                        ESValue sessionType = ((IEcmascriptInterpreter) getEvaluator()).lookupSessionType(fr.getForm());
                        
                        FormConstructor innerConstructor = (FormConstructor) sessionType;                        
                        
                        if (innerConstructor != null) {
                            // Constructing passes the parent object and process, so the inner form
                            // binds to the same data as this form.
                            FormPrototypeReference innerFrmInstance = (FormPrototypeReference) innerConstructor
                                    .doConstruct(null, new ESValue[] { parentObject, parentProcess });
                            //this construction of the ref creates a new form instance
                            ifh.showForm(innerFrmInstance);                            
                        } else {
                            ShipsLog.out.asError("Unable to find constructor for form [" + fr.getName() + "]");
                        }
                    } 
                    
                    //set the active tab
                    if (ifh instanceof IMultipleFormHolder) {
                    	((IMultipleFormHolder)ifh).setActiveTabAndNotifyClient(0);
                    }
                }
            }
        }        
    }

    private void processObjectHolders() throws EcmaScriptException {
    	// Reset on each pass and set again when any object holder is found.
    	formHasObjectHolderControls = false;
    	FormItem[] formItem = getFormItems();
        if (formItem == null) {
        	return;
        }

        for (int i = 0; i < formItem.length; i++) {
            if (formItem[i] instanceof ObjectHolder) {
            	// Read by popdownObjectHolderForms to skip the scan on forms without holders.
            	formHasObjectHolderControls = true;      
            	// True while child forms are built, so their constructors mark them as object
            	// holder children.
            	isChildFormOfObjectHolder = true;
                processObjectHolder((ObjectHolder)formItem[i],i);
            }
        }
        // Reset after all holders are processed.
        isChildFormOfObjectHolder = false;
    }
    
    /**
     * Stays false until processObjectHolders runs on this form.
     */
    private boolean formHasObjectHolderControls = false;
    
    public boolean isChildFormOfObjectHolder() {
    	return isChildFormOfObjectHolder;
    }
    
    //sets if the form is a child of an object holder
    public void setIsChildFormOfObjectHolder(boolean childBoolean) {
    	// Overwritten by the constructor and by processObjectHolders.
    	isChildFormOfObjectHolder = childBoolean;
    }

  /**
   * The ObjectHolder may reference an ObjectView using a named view, using a fixed view or using an auto
   * generated view. If a named view is set, the record bound to the ObjectHolder supplies that view
   * (processObjectHolderWithNamedView()). Otherwise the fixed ObjectView of the holder is used, or an
   * auto generated view when none is set (processObjectHolderWithFixedObjectView()).
   */
  private void processObjectHolder(ObjectHolder objectHolder, int id) throws EcmaScriptException {
    // Holders without a bound object field are ignored.
    ObjectField objectField = getObjectFieldForHolder(parentObjectHolder, objectHolder.getName());
    if (objectField == null) {
      return;
    }
    String namedViewName = objectHolder.getNamedView();
    if (StringUtils.isNotBlank(namedViewName)) {
      processObjectHolderWithNamedView(objectHolder, id, namedViewName, objectField);
    } else {
      processObjectHolderWithFixedObjectView(objectHolder, id, objectField);
    }
  }

  /**
   * Fixed or generated ObjectView: the view is resolved, which also copies the holder size onto
   * it, and a child form is created only when the holder is not already showing one.
   */
  private void processObjectHolderWithFixedObjectView(ObjectHolder objectHolder, int id, ObjectField objectField) throws EcmaScriptException {
    GTObjectHolderControl objectHolderControl = (GTObjectHolderControl) getFormControl(id);
    ObjectViewDefinition objectViewDefn = resolveObjectView(objectHolder, objectHolderControl);
    // The child form is created once; later refreshes leave it in place.
    if (objectHolderControl.getChildForm() != null) {
      // is already set up
      return;
    }
    processObjectHolderWithObjectView(objectHolder, objectField, objectViewDefn, objectHolderControl);
  }

  /**
   * The binding Record to the ObjectHolder has a named view, process that and use it for setting up the
   * ObjectHolder
   */
  private void processObjectHolderWithNamedView(ObjectHolder objectHolder, int id, String namedViewName, ObjectField objectField) throws EcmaScriptException {
    // Named view: the bound value must be a record, whose definition supplies the named view and
    // through it the ObjectView. Wrong value types are logged and skipped.
    RecordFieldReference recordFieldReference = getBoundFields(objectHolder);
    if (recordFieldReference == null) {
      return;
    }
    IBoundFieldReference ref = recordFieldReference.getData();
    // Invalid references end the call quietly.
    if (ref != null && ref.isValid()) {
      ESValue esValue = getValueOfRecordFieldRef(objectHolder, ref);
      // Only records have named views; other values are logged with the holder and form address.
      if (!(esValue instanceof RecordDefinitionPrototype)) {
        ShipsLog.out.asError("KEY", new Object[] { esValue, objectHolder.getName(), getTypeDefinitionAddress() },
            "Value [{1}] bound to ObjectHolder [{2}] on form [{3}] is not an instance of a RecordDefinition");
        return;
      }
      RecordDefinitionPrototype recordPrototype = (RecordDefinitionPrototype) esValue;
      NamedView namedView = recordPrototype.getRecordDefinition().getNamedViews().lookupNamedViewByName(namedViewName);
      // A missing named view is not checked for before its ObjectView reference is read.
      processNamedViewObjectView(objectHolder, id, objectField, recordPrototype, namedView, namedView.getObjectViewReference());
    }
  }

  private void processNamedViewObjectView(ObjectHolder objectHolder, int id, ObjectField objectField, RecordDefinitionPrototype recordPrototype, NamedView namedView,
      ObjectViewDefinitionReference objectViewRef) throws EcmaScriptException {
    // A reference that resolves to nothing is logged as a warning and no child form is created.
    ObjectViewDefinition objectViewDefinition = objectViewRef.getObjectViewDefinition();
    if (objectViewDefinition == null) {
      ShipsLog.out.asWarning("KEY", new Object[] { objectViewRef.getName(), namedView.getName(), recordPrototype.getTypeDefinitionAddress() },
          "ObjectViewDefinition [{1}] referenced by named view [{2}] on Record [{3}] could not be found");
      return;
    }
    GTObjectHolderControl objectHolderControl = (GTObjectHolderControl) getFormControl(id);
    processObjectHolderWithObjectView(objectHolder, objectField, objectViewDefinition, objectHolderControl);
  }

  /**
   * Creates and shows the child form of an object holder. The holder gets a descriptor for the
   * given ObjectView, or for the bound record when there is none, and is linked to a parent holder
   * when nested. An auto form constructor is obtained with the parent process's style, the form is
   * styled and laid out, constructed for the parent object and shown. For process parents the
   * generated event procedures and form holder binds are rewritten to this holder's path first.
   */
  private void processObjectHolderWithObjectView(ObjectHolder objectHolder, ObjectField objectField, ObjectViewDefinition objectViewDefn,
      GTObjectHolderControl objectHolderControl) throws EcmaScriptException {

    // The bound field's type, looked up as a session type, is the record constructor that
    // generates the form.
    ESValue sessionType = ((IEcmascriptInterpreter) getEvaluator()).lookupSessionType(objectField.getTypeDefinition().getTypeDefinition());
    RecordDefinitionConstructor recordDefinitionConstructor = (RecordDefinitionConstructor) sessionType;

    // Object holders assume an object parent; the generated form is created within its object
    // definition.
    ObjectDefinitionPrototype formContainer = (ObjectDefinitionPrototype) parentObject;
    // determine the effective object definition
    ObjectViewDescriptor ovd;
    // A view given explicitly is named after the bound field; otherwise the record definition is
    // described directly.
    if (objectViewDefn != null) {
      ovd = new ObjectViewDescriptor(objectViewDefn, objectField.getName());
    } else {
      ovd = new ObjectViewDescriptor(new RecordDescriptor(recordDefinitionConstructor.getRecordDefinition()));
    }
    // Nested holders link both the control and the descriptor to their parent.
    if (parentObjectHolder != null) {
      // this is a cascade of ObjectHolders so let the new objectholder know who its parent is
      objectHolderControl.setParentHolder(parentObjectHolder);
      ovd.setParent(parentObjectHolder.getViewDescriptor());
    }
    // Set before the form is constructed, since binding and list lookup in the child read this
    // descriptor.
    objectHolderControl.setViewDescriptor(ovd);

    // only a process parent supplies a style object for the generated form
    StyleObject parentStyle = null;
    // Only a process parent with a style object passes a style to the generated form.
    if (parentObject instanceof ProcessDefinitionPrototype && ((ProcessDefinitionPrototype) parentObject).getStyleObject() != null) {
      parentStyle = ((ProcessDefinitionPrototype) parentObject).getStyleObject().getStyleObject();
    }

    FormConstructor formConstructor = recordDefinitionConstructor.getAutoFormConstructor(formContainer.getObjdef(), ovd, parentStyle);
    // Nothing is shown when no form constructor can be generated.
    if (formConstructor != null) {
      StyleObjectReference styleRef = null;

      if (null != parentStyle) {
        styleRef = new StyleObjectReference();
        styleRef.setName(parentStyle.getName());
        styleRef.setObject(parentStyle);
      }

      // Initialised before its locale settings are changed below; failure is only logged.
      try {
        // initialise the child form before its locale properties are set
        formConstructor.getForm().initialise();
      } catch (InitialisationException e) {
        ShipsLog.out.asError(e);
      }

      // Null when there is no parent style, which takes the background path below.
      formConstructor.getForm().getFormLocale().setStyleObjectRef(styleRef);

      // if there was no style obj then we take the background from the template form of the view
      if (null == styleRef) {
        Object obj = ovd.getObjectView();
        BackgroundColour backgroundColour = null;

        if (obj != null && obj instanceof ObjectViewDefinition) {
          ObjectViewDefinition objViewDef = (ObjectViewDefinition) obj;
          FormReference formRef = objViewDef.getTemplateForm();
          if (formRef != null) {
            Object formObject = formRef.getObject();
            if (formObject instanceof Form) {
              Form form = (Form) formObject;
              Form.Locale locale = form.getLocale();
              if (locale != null) {
                backgroundColour = locale.getBackground();
              }
            }
          }
        }
        // Set even when no template form supplies a colour, leaving the background null.
        formConstructor.getForm().getFormLocale().setBackground(backgroundColour);
      }

      // Fixed and named views give their layout to the generated form.
      if (objectViewDefn != null) {
        formConstructor.getForm().setRootLayoutContainer(objectViewDefn.getRootLayoutContainer());
      }

      // The child form is constructed with the parent object and this form's object holder flag.
      FormPrototypeReference innerFormInstance = (FormPrototypeReference) formConstructor.doConstruct(new ESValue[] { parentObject }, isChildFormOfObjectHolder);

      // The child sends its events to the same process as this form.
      innerFormInstance.getFormInstance().setEventProcessor(eventProcessor.getProcess());
      // Generated forms are not cached on the client.
      innerFormInstance.getFormInstance().setFormCacheable(false);

      if (parentObject instanceof ProcessDefinitionPrototype) {
        // Both names are needed to rename procedures and rewrite binds below.
        String objectHolderName = getFullyQualifiedComponentName(parentObjectHolder, objectHolder.getName());
        String objectName = getBoundFieldNameForDataComponent(objectHolder.getName());
        Collection procedures = recordDefinitionConstructor.getAutoFormProcedures();
        addEventProcedures(procedures, objectHolderName, objectName);
        Collection formHolderBinds = recordDefinitionConstructor.getFormHolderBinds();
        addFormProcessesForBinds(formHolderBinds, formConstructor.getForm(), objectHolderName, objectName);
      }
      // Bindings come from the record constructor that produced the form.
      objectHolderControl.setFormBindings(recordDefinitionConstructor.getAutoFormBindings());
      // The field name tells the holder which parent field it shows.
      objectHolderControl.showForm(innerFormInstance, objectField.getName());
    }

  }

  /**
   * Rewrites bind sources to the object holder path, then inserts their child processes.
   */
  private void addFormProcessesForBinds(Collection formHolderBinds, Form form, String objectHolderName, String objectName) throws EcmaScriptException {
    updateFormHolderBindsForObjectHolder(form, formHolderBinds, objectHolderName, objectName);
    processFormHolderBinds(formHolderBinds);
  }

  /**
   * Renames the generated procedures and adds them to the parent process definition through a
   * descriptor.
   */
  private void addEventProcedures(Collection procedures, String objectHolderName, String objectName) {
    updateEventProcedures(procedures, objectHolderName, objectName);
    // Procedures are added to the definition of the parent process, which is shared.
    ProcessDescriptor parentProcessDesc = new ProcessDescriptor(((ProcessDefinitionPrototype) parentObject).getProcessDefinition());
    parentProcessDesc.addEventProcedures(procedures);
  }

  /**
   * Resolves the ObjectView to show in the holder. An ObjectView set at runtime on the control is used
   * first, otherwise the reference of the holder is resolved. The size of the holder is copied to the view.
   * 
   * @param objectHolder
   * @param objectHolderControl
   */
  private ObjectViewDefinition resolveObjectView(ObjectHolder objectHolder, GTObjectHolderControl objectHolderControl) {
    // A view set on the control at run time takes precedence over the holder's reference.
    ObjectViewDefinition objectViewDefn = objectHolderControl.getRuntimeObjectDefinition();
    if (objectViewDefn == null) {
      ObjectViewDefinitionReference objectViewDefnRef = objectHolder.getObjectView();
      if (objectViewDefnRef != null && objectViewDefnRef.getName() != null) {
        // The reference is resolved in the scope of this form.
        Locator.getInstance().resolveReference(objectViewDefnRef, getForm());
        try {
          objectViewDefn = objectViewDefnRef.getObjectViewDefinition();
          if (objectViewDefn == null) {
            throw new ClassCastException();
          }
          // resolve the default view of the ObjectView as well

          ObjectViewDefinitionReference defaultViewRef = objectViewDefn.getDefaultView();

          // The default view is only resolved here, not returned.
          if (defaultViewRef != null && defaultViewRef.getName() != null) {
            Locator.getInstance().resolveReference(defaultViewRef, objectViewDefn);
          }
        } catch (ClassCastException cce) {
          ShipsLog.out.asError("The ObjectViewDefinition '" + objectViewDefnRef.getName() + "' referenced by Form '" + getForm().getName()
              + "' is not an ObjectViewDefinition or cannot be found, referenced type IGNORED");
        }
      }
    }

    // Copies the holder's height and width onto the view, which is shared with other users of the
    // definition.
    if (objectViewDefn != null) {
      ObjectHolder.Locale locale = (ObjectHolder.Locale) objectHolder.getLocale();
      if (locale != null) {
        objectViewDefn.setStartHeight(locale.getHeight());
        objectViewDefn.setStartWidth(locale.getWidth());
      }
    }

    return objectViewDefn;
  }

  /**
   * Moves the generated event procedures onto the bound object: each procedure is renamed after its
   * path through the nested object holders ("form.holder.innerForm.procedure") and its script is
   * called on the object bound to the holder.
   * 
   * @param procedures
   * @param objectHolderName
   * @param objectName
   */
  protected void updateEventProcedures(Collection procedures, String objectHolderName, String objectName) {
    // Mutates each procedure descriptor in place.
    Iterator iter = procedures.iterator();
    while (iter.hasNext()) {
      EventProcedureDescriptor epd = (EventProcedureDescriptor) iter.next();
      // Example: form field "main", holder "detail", procedure "onClick" gives source
      // "main.detail.innerForm.onClick".
      String source = getFormFieldName(this) + "." + objectHolderName + ".innerForm." + epd.getName();
      epd.setSource(source);
      // Dots become underscores for the procedure name: "main_detail_innerForm_onClick".
      epd.setName(source.replace('.', '_'));
      // The script is called on the bound object: object name "cust" and script "validate()" give
      // "cust.validate()".
      String methodCall = objectName + "." + epd.getJavaScript();
      epd.setJavaScript(methodCall);
    }
  }

  /**
   * Rewrites the source values of generated form holder binds. A value naming a component of the
   * holder's form becomes "<form field>.<holder>.innerForm.<value>"; any other value is prefixed
   * with the bound object name unless it already starts with it. Example: object "cust" and value
   * "name" give "cust.name", while "cust.name" stays.
   */
  private void updateFormHolderBindsForObjectHolder(Form objectHolderForm, Collection binds, String objectHolderName, String objectName) {
    Iterator iter = binds.iterator();
    while (iter.hasNext()) {
      FormHolderBindDescriptor bindDescriptor = (FormHolderBindDescriptor) iter.next();
      FormHolderBind bind = bindDescriptor.getFormHolderBind();
      DataFlowEntry[] entries = bind.getDataFlow().getDataFlows();
      for (int i = 0; i < entries.length; i++) {
        // flow path as follows: target<-source so we need to update the
        // source (from field)
        ParameterAssignment paramAssign = entries[i].getFromField().getLiteralValue();
        // The literal text is the source expression of the data flow.
        String text = paramAssign.getText();
        if (containsComponentNamed(objectHolderForm, text)) {
          text = getFormFieldName(this) + "." + objectHolderName + ".innerForm." + text;
        } else if (!text.startsWith(objectName + ".")) {
          text = objectName + "." + text;
        }
        paramAssign.setText(text);
      }
    }
  }

  /**
   * Exact name match against the form's items.
   */
  private boolean containsComponentNamed(Form form, String componentName) {
    FormItem[] items = form.getItems();
    for (int i = 0; i < items.length; i++) {
      if (items[i].getName().equals(componentName)) {
        return true;
      }
    }
    return false;
  }

  /**
   * gets the field name of the form. A nested form without a field of its own uses the name of the
   * form that owns its parent object holder.
   * 
   * @param form
   *          the owner of the objectholder
   * @return the field name of the form
   */
  private String getFormFieldName(FormPrototype form) {
    // A form that has its own form field uses its name; otherwise the name is taken from the form
    // owning its parent object holder, recursively.
    String fieldName;
    if (form.getFormField() != null) {
      fieldName = form.getFormField().getName();
    } else {
      // use the form of the parent object holder control as my base
      fieldName = getFormFieldName(form.getParentObjectHolder().formPrototype);
    }
    // Used as the first part of generated procedure and bind names.
    return fieldName;
  }

  /**
   * completes the name of an objectholder within objectholders so for example: ROOT_FORM
   * -> DETAIL (objectholder) -> SUBDETAIL (objectholder) -> text A chain of objectholder
   * names is constructed with a ".innerForm." separator. See updateEventProcedures()
   * 
   * @param parentHolder
   *          is the holder control that is the parent to the leaf descendant
   * @param componentName
   *          is the leaf objectholder
   * @return prefixed object holder name string
   */
  private String getFullyQualifiedComponentName(GTObjectHolderControl parentHolder, String componentName) {
    // Builds the holder path from the outermost holder inward, joined by ".innerForm.". Example:
    // SUBDETAIL inside DETAIL gives "DETAIL.innerForm.SUBDETAIL"; one more level above DETAIL is
    // prefixed the same way. Without a parent holder the name is returned as is.
    String name = componentName;
    if (parentHolder != null) {
      name = parentHolder.componentName + ".innerForm." + name;
      if (parentHolder.hasParent()) {
        name = getFullyQualifiedComponentName(parentHolder.getParent(), name);
      }
    }
    return name;
  }

  /**
   * Object field bound to an object holder. The normal bind lookup is tried first; for nested
   * holders that fail, the path is rebuilt from the outermost holder: the parent holder's field is
   * found recursively, and the holder's binding is walked through the types below it.
   */
  private ObjectField getObjectFieldForHolder(GTObjectHolderControl parentHolder, String objectHolderName) {
    // Top-level holders resolve here; nested ones usually need the walk below.
    ObjectField objectField = getBoundFieldForDataComponent(objectHolderName);
    if ( objectField == null ) {
      // A holder outside other holders with no bound field is not processed.
      if ( parentHolder == null ) {
        return null; // not a nested objectholder
      }
      RecordDefinition parentObjectDefinition = parentObject.getRecordDefinition();

      // we are in an objectholder in objectholder (or more)
      // hence find the path to the leaf object holder down through the objectfields at
      // each layer
      String boundFieldName = parentHolder.getBindingForComponent(objectHolderName);
      // The parent holder's script class name is the name used to look it up one level up.
      String parentObjectName = parentHolder.getESClassName();
      String parentObjectFieldName = parentHolder.getFieldName();
      // get the field def of the parent holder first
      ObjectField parentObjectField = null;
      // Recursion climbs until a holder without a parent, whose field is looked up directly on the
      // parent object.
      if ( parentHolder.hasParent() ) {
        parentObjectField = getObjectFieldForHolder(parentHolder.getParent(), parentObjectName);
      } else {
        // The outermost holder's field is found by field name on the parent object's record.
        parentObjectField = (ObjectField) Locator.getInstance().findFieldDefinition(parentObjectDefinition, parentObjectFieldName);
      }
      // from the parent object we know the type of the record below the
      // ObjectHolder so climb
      // from there down to the field name of the objectholder
      RecordDefinition rd = (RecordDefinition) parentObjectField.getTypeDefinition().getTypeDefinition();
      
      // tokens on the path
      StringTokenizer st = new StringTokenizer(boundFieldName, ".");
      ObjectField field = null;
      // Each part of the binding moves one type down; the last found field is the result.
      while (st.hasMoreTokens()) {
        String name = st.nextToken();
        field = (ObjectField) Locator.getInstance().findFieldDefinition(rd, name);
        // go further down into the current/new TypeDef object
        if (field != null) {
          // The walk only moves down when a part is found; a missing part keeps the current type.
          rd = (RecordDefinition) field.getTypeDefinition().getTypeDefinition();
        }
      }
      objectField = field;
    }
    return objectField;
  }

  /**
   * Clears the client form, first finishing construction when lists had no view.
   */
  public void clear() throws ClientCommunicationException, EcmaScriptException {
    if (clientFormInstance == null) {
      processListsWithNoView(true);
    }
    client.clearForm(clientFormInstance);
  }

  /**
   * Forces the next conditionalRefresh or data send to send everything; nothing is sent here.
   */
  public void refresh() {
    forceRefresh = true;
  }

  /**
   * Sends the form to the back on the client, creating the client instance first if needed.
   */
  public void lower() throws EcmaScriptException {
    if (clientFormInstance == null) {
      processListsWithNoView(true);
    }
    client.lowerForm(clientFormInstance);
  }

  /**
   * Brings the form to the front on the client, creating the client instance first if needed.
   */
  public void raise() throws EcmaScriptException {
    if (clientFormInstance == null) {
      processListsWithNoView(true);
    }
    client.raiseForm(clientFormInstance);
  }

  /**
   * True when the last data modification stored its value.
   */
  public boolean getInputStatus() {
    return inputStatus;
  }

  public void setInputStatus() {
    inputStatus = true;
  }

  public void resetInputStatus() {
    inputStatus = false;
  }

  /**
   * Switches the multiple form holder to the tab given by the event's sub-object id; a bad number
   * leaves the tab unchanged.
   */
  private void setActiveTab(MultipleFormHolder eventComponent, IClientInterfaceEvent clientEvent) throws EcmaScriptException {
    MultipleFormHolder multipleFormHolder = eventComponent;
    try {
      ESValue multipleFormHolderControl = getProperty(multipleFormHolder.getName(), multipleFormHolder.getNameHash());
      if (multipleFormHolderControl instanceof GTMultipleFormHolderControl) {
        ((GTMultipleFormHolderControl) multipleFormHolderControl).setActiveTab(clientEvent.getSubObjectID());
      }
    } catch (NumberFormatException nfe) {
      // the active tab is left unchanged
    }
  }

  /**
   * Applies a selection event from a list, tree or combo. Combos check both the list part and the
   * value field part. Inside object holders, a field that is not a list takes the value picked
   * from the ObjectView's list and stores it in the record; otherwise the control syncs its
   * selection with the bound value.
   */
  private void setSelection(FormComponent eventComponent, IClientInterfaceEvent clientEvent) throws EcmaScriptException {
    // eventComponent can be a combo or list box
    ESValue gtfcESValue = getProperty(eventComponent.getName(), eventComponent.getNameHash());
    // Only controls that can select react; others are ignored.
    if (gtfcESValue instanceof SelectableControl) {
      // first check the fields of the component
      RecordFieldReference recordFieldReference = null;
      if (eventComponent instanceof DataComponent) {
        recordFieldReference = getBoundFields((DataComponent) eventComponent);
      }
      if (recordFieldReference != null) {
        // Combos have two references, other components one.
        int total = 1;
        if (recordFieldReference instanceof ComboRecordFieldReference)
          total = 2; // this is a combobox
        for (int i = 0; i < total; i++) { // the combo part and the list part have their field set
          // so we iterate over them
          IBoundFieldReference ref = recordFieldReference.getData();
          if (i == 1)
            ref = ((ComboRecordFieldReference) recordFieldReference).getField();
          if (isValidFieldReference(ref)) {
            ESValue esval = null;
            // Marks the event as changing data when the reference is a data modifier.
            if (ref.isDataModifier()) {
              clientEvent.setDataModified(true);
            }
            // Inside object holders the value may come from an ObjectView list rather than the
            // bound field.
            if (getParentObjectHolder() != null) {
              String name = ref.getRecordFieldName();
              IRecord record = ref.findRecord(name);
              // A record that cannot be found ends the whole call.
              if (record == null) {
                return;
              }
              boolean recordIsList = false;
              boolean isObjectField = false;
              // The field's definition decides whether the record stores a list or a single value.
              int index = record.findAttributeIndex(name.hashCode(), name); // in the objectholder record
              FieldDefinition recordField = record.getField(index);
              if (recordField instanceof ObjectField) { // we need this to ascertain whether its value is a list obj
                isObjectField = true;
                TypeDefinitionReference recordFieldTypeDef = ((ObjectField) recordField).getTypeDefinition();
                if (recordFieldTypeDef != null && recordFieldTypeDef.getObject() instanceof ListDefinition) {
                  recordIsList = true;
                }
              }
              // List fields take the ordinary path below; other fields are filled from the
              // ObjectView's list.
              if (!recordIsList) { // no list object, look at the list of the component then store its first selected
                // Null when the ObjectView supplies no list, which also falls through to the
                // ordinary path.
                ListDefinitionPrototype ldp = getLDPForListInObjectHolder(eventComponent.getName());
                if (ldp != null) {
                  ((SelectableControl) gtfcESValue).onSelectionEvent(clientEvent, ldp); // get the list synced with what the user selects
                  int selectedIndex = clientEvent.getSubObjectID(); // -1: the user didn't select anything, leave the list as it is
                  // -1 means no new selection: the list keeps its current selection.
                  if (selectedIndex != -1) {
                    ldp.selectItem(clientEvent.getSubObjectID(), true);
                  }
                  // The first selected element is what gets stored.
                  Object selectedVal = ldp.firstSelected();
                  // Object fields store the element itself; other fields store the element's first
                  // instance variable.
                  if (isObjectField) { // we got something from the ListDef that we can store in a field
                    validateAndSetValue(record, index, (ESValue) selectedVal, formControlFromComponentName(eventComponent.getName()));
                  } else { // it's a record, store its first instance variable
                    validateAndSetValue(record, index, ((RecordDefinitionPrototype) selectedVal).getInstanceVariableValue(0), formControlFromComponentName(eventComponent
                        .getName()));
                  }
                  return; // the selection has been stored in the record
                }
              }
            }
            // Ordinary path: the control updates its selection against the bound value.
            esval = ref.getValue();
            ((SelectableControl) gtfcESValue).onSelectionEvent(clientEvent, esval);
          } // end_if(isValid(ref))
        } // end_for(i=0;...)
      } // end_if(recordFieldReference != null)
    } // end_if(gtfcESValue instanceof SelectableControl)
  }

	/**
	 * Passes tree expansion events to the tree control when the tree is bound to valid data.
	 */
	private void setExpansion(FormComponent eventComponent ,IClientInterfaceEvent clientEvent) throws EcmaScriptException
	{
		ESValue gtfcESValue = this.getProperty(eventComponent.getName(),eventComponent.getNameHash());
		if(gtfcESValue instanceof GTTreeControl)
		{
			RecordFieldReference recordFieldReference = null;
			if(eventComponent instanceof DataComponent)
			{
				recordFieldReference = getBoundFields((DataComponent)eventComponent); // data populated
			}				
			if (recordFieldReference != null) 
			{
				IBoundFieldReference ref = recordFieldReference.getData();
				// Unbound trees have nothing to expand, so the event is not passed on.
				if (isValidFieldReference(ref))
				{
					((GTTreeControl)gtfcESValue).onExpansionEvent(clientEvent);			
				}
			}						
		}
	}
	
	/**
	 * Converts client text to a value for one record field and stores it through
	 * validateAndSetValue, returning its validation message. Date input fields parse a full date,
	 * time input fields keep the stored day and take the new time, custom components parse JSON,
	 * and all other input is converted by the record for the client locale. A null record gives
	 * null.
	 */
	private String setValue(IRecord record, int index, String value, DataComponent dataComponent) throws EcmaScriptException
	{
		if (record == null)
			return null;

		ESValue esValue = null;
		// Date handling only applies when the record declares the field as a date.
		boolean isDate = record.hasFields() && record.isDateField(index);

		// handle date input fields (including date portion of date/time ) 
		if (isDate && dataComponent instanceof DateInputField)
		{
			esValue = parseDateString(value);
		}
		// handle time input fields (just fill in new time value)
		else if (isDate && dataComponent instanceof TimeInputField)
		{
			// Time fields keep the date part of the stored value.
			esValue = mergeCurrentDateAndNewTime(record, index, value);
		}
		// handle custom components (JSON)
		else if (dataComponent instanceof CustomComponent)
		{
            // The bound object is passed to the JSON converter so the result can reuse it.
            RecordFieldReference fieldRef = getBoundFields(dataComponent);            
            RecordDefinitionPrototype boundObject = null;
            if (fieldRef != null && fieldRef.getData() != null)
            {
                ESValue boundValue = fieldRef.getData().getValue();
                if (boundValue instanceof RecordDefinitionPrototype)
                    boundObject = (RecordDefinitionPrototype)boundValue;
            }
			// Any value can arrive as JSON from a custom component.
			esValue = convertJsonToESValue(value, boundObject);
		}
		// all other types use regular parsing
		else
		{
			// The record converts the text according to the field type and locale.
			esValue = record.convertStringForVariable(index, value, client.getFormLocale());
		}
		// The control is found by its script class name.
		return validateAndSetValue(record, index, esValue, formControlFromComponentName(dataComponent.getName()));
	}

	/*
	 *   get new time from value parameter, current date from existing record value
	 *   and use new date object to store;
	 */
	private ESValue mergeCurrentDateAndNewTime(IRecord record, int index, String value) throws EcmaScriptException
	{
		// Parsed input; replaced by the merged date when both values are dates.
		ESValue esValue;
		ESValue currentDateValue;
		// Parsed with the same fixed pattern used when sending dates.
		esValue = parseDateString(value);
		currentDateValue = record.getVariableValue(index);
		// When either value is not a date, the parsed input is returned unchanged.
		if (currentDateValue instanceof DatePrototype && esValue instanceof DatePrototype)
		{
			// Both calendars use the default time zone, so the fields merged are local time.
			GregorianCalendar currentCalendar = new GregorianCalendar(TimeZone.getDefault());
			currentCalendar.setTime((Date)currentDateValue.toJavaObject());
			GregorianCalendar newCalendar = new GregorianCalendar(TimeZone.getDefault());
			newCalendar.setTime((Date)esValue.toJavaObject());
			// Keeps the day of the stored value and takes hour, minute, second and millisecond
			// from the input.
			currentCalendar.set(Calendar.HOUR_OF_DAY, newCalendar.get(Calendar.HOUR_OF_DAY));
			currentCalendar.set(Calendar.MINUTE, newCalendar.get(Calendar.MINUTE));
			currentCalendar.set(Calendar.SECOND, newCalendar.get(Calendar.SECOND));
			currentCalendar.set(Calendar.MILLISECOND, newCalendar.get(Calendar.MILLISECOND));
			// A new date object is stored rather than changing the existing one.
			esValue = new DatePrototype(getEvaluator(), currentCalendar.getTime());
		}
		return esValue;
	}

	/**
	 * JSON conversion that may fill the bound record.
	 */
	private ESValue convertJsonToESValue(String value, RecordDefinitionPrototype boundObject)
	{
		JSONToESConverter converter = new JSONToESConverter(getGtEvaluator(), boundObject);
		return converter.convertJSONEncodedString(value);
	}
	
	/**
	 * JSON conversion without a target object, used for custom events.
	 */
	private ESValue convertJsonToESValue(String value)
	{
		JSONToESConverter converter = new JSONToESConverter(getGtEvaluator());
		return converter.convertJSONEncodedString(value);
	}	
	
	/**
	 * Stores a value in a record field after validating it. For object records with a set
	 * procedure for the field, the procedure runs in the object's execution scope and, when it
	 * returns a non-null value of type 5, its text is returned; the procedure does any storing.
	 * Otherwise a constrained subtype with a validation message checks the value. The value is
	 * stored with its validity, except when invalid and the subtype ignores invalid form
	 * assignments. Returns the message when invalid, else null.
	 */
	private String validateAndSetValue(IRecord record, int index, ESValue esValue, GTFormControl component) throws EcmaScriptException
	{
		/**
		 * First try to validate with the set procedure, if any.
		 */
		if (record instanceof ObjectDefinitionPrototype)
		{
			final ObjectDefinitionPrototype odp = (ObjectDefinitionPrototype)record;
			ObjectDefinition od = odp.getObjdef();
			
			// Only record prototypes have set procedures; others give null.
			final Procedure proc = getSetProcedure(record, index, od);			
			if (proc != null)
			{
				final ESValue args[] = { esValue };
				// Run within the object's execution scope so the procedure sees it as its own
				// object.
				ESValue retval = InExecutionScope.execute(getGtEvaluator(), odp , new InExecutionScope.Function() {
					@Override
					public ESValue execAndReturn() throws EcmaScriptException {
						return odp.callInstanceProcedure(proc, args);
					}
				});
				// Null means success.
				String validationString = null;
				// a string result is the validation message
				if (retval != ESNull.theNull && retval.getTypeOf() == 5)
				{
					validationString = retval.toString();					
				}
				// Returned even when null, so the subtype check is skipped whenever a set
				// procedure exists.
				return validationString;
			}
		}
		
		/**
		 * Else validate with constrained type if any... 
		 */
		Boolean isValid = null;
		// Null unless the constrained type rejects the value.
		String message = null;
		// A subtype without a validation message is not consulted, and the value is stored with
		// null validity.
		IConstrainedType subtype = record.getSubtype(index);
		// Example: a subtype with message "Too long" rejects the value; unless it ignores invalid
		// assignments, the value is still stored marked invalid and "Too long" is returned.
		if (subtype != null && (subtype.getValidationMessage() != null && !"".equals(subtype.getValidationMessage()))) {
			isValid = subtype.isValid(esValue)? Boolean.TRUE: Boolean.FALSE;
			if (!isValid.booleanValue())
				message = subtype.getValidationMessage();
		}
		//If invalid, check ignore assignment option and do not assign if true
		if (!(isValid == null || Boolean.TRUE.equals(isValid) || !subtype.getIgnoreInvalidFormAssignment())) {
			// do not assign
		}
		else {
			// Stores the value along with its validity and the control that changed it.
			record.setVariableValue(index, esValue, isValid, component);		
		}
		// Null when the value was valid or not checked.
		return message;
	}

	/**
	 * Set procedure for the field at index, or null when the record is not a record prototype or
	 * there is no procedure at that index.
	 */
	private Procedure getSetProcedure(IRecord record, int index, ObjectDefinition od)
	{
		Procedure proc = null;
		if (record instanceof RecordDefinitionPrototype)
		{
			Procedure setProcs[] = od.getSetProcedures();
			// Indexes beyond the array mean the field has no set procedure.
			if (setProcs != null && index < setProcs.length)
			{
				proc = od.getSetProcedures()[index];
			}	
		}
		return proc;
	}

	/**
	 * Parses date text with the global GTDateFormat using the pattern "yyyy-MM-dd HH:mm:ss"; null
	 * or empty text gives null.
	 */
	private ESValue parseDateString(String value) throws EcmaScriptException
	{
		ESValue esValue;
		if (value != null && !value.equals(""))
		{
			GTDateFormat formatter = (GTDateFormat)getGtEvaluator().lookupGlobal("GTDateFormat", "GTDateFormat".hashCode());
			// The third argument is passed as null.
			ESValue args[] = { new ESString(value), new ESString("yyyy-MM-dd HH:mm:ss"), ESNull.theNull };
			esValue = formatter.parse(args);
		}
		else
		{
			esValue = ESNull.theNull;
		}
		return esValue;
	}

	/**
	 * Stores a client value in the field bound to the component and returns any validation
	 * message.
	 */
	public String setBoundValue(DataComponent eventComponent, IClientInterfaceEvent clientEvent) throws EcmaScriptException
	{
		RecordFieldReference recordFieldReference = getBoundFields(eventComponent); // data populated
		return doSetBoundValue(eventComponent, clientEvent, recordFieldReference);
	}

	/**
	 * Combos store through their value field, other components through their data reference.
	 */
	public String doSetBoundValue(DataComponent eventComponent, IClientInterfaceEvent clientEvent, RecordFieldReference recordFieldReference) throws EcmaScriptException
	{
		if (eventComponent instanceof Combo)
		{
			return setComboBoundValue(eventComponent, clientEvent, recordFieldReference);
		}
		else
		{
			return setNonComboBoundValue(eventComponent, clientEvent, recordFieldReference);
		}	
	}

	/**
	 * Sends queued look-ahead events for this form's items. The map is keyed by each form item's
	 * hashCode() boxed as an Integer.
	 */
	public void sendLookAheadEvents(HashMap componentEvents)
	{
		FormItem[] formItems = getForm().getItems();
		for (int i = 0; i < formItems.length; i++)
		{
			// Items without an entry are skipped.
			GraspEvent event = (GraspEvent)componentEvents.get(formItems[i].hashCode());
			if (event != null)
				sendFormLookAheadEvent(formItems[i], event);
		}
	}

	/*
	 *  fill in boundForm info and update look ahead buffer for next ahead list
	 */
	public void sendFormLookAheadEvent(FormItem item, GraspEvent event)
	{
		// Fills in the form and object ids of a look-ahead event and routes it. Only data
		// components are handled, and a null event is ignored. Lists and combos on form processes
		// are stored on the process as fetch events; everything else goes to the kernel session.
		if (!(item instanceof DataComponent))
			return;
		DataComponent cmp = (DataComponent)item;

		if (event == null)
			return; 
		// The event is addressed to the client form and component, and translated back through
		// this form.
		event.setParentID(getClientFormID());
		event.setObjectID(cmp.getObjectId());
		event.setEventTranslator(this);

		//put list/combo events on the process, send the others to the kernel session
		if (isComboOrListComponent(item) && parentObject instanceof FormProcessPrototype)
			storeFetchEventOnProcess(item, event);
		else 
			sendEventToKernelSession(event);
	}

	private boolean isComboOrListComponent(FormItem item)
	{
		return item instanceof Combo || item instanceof ListComponent;
	}

	/**
	 * Stores a look-ahead fetch on the form process under the bound list's field name.
	 */
	private void storeFetchEventOnProcess(FormItem item, GraspEvent dataSetter)
	{
		String fieldName;
		if (item instanceof Combo)
			fieldName = getBoundListName((Combo)item);
		else
			fieldName = getBoundListName((ListComponent)item);
		FormProcessPrototype formProcess = (FormProcessPrototype)parentObject;
		formProcess.addLookAheadFetchEvent(fieldName, dataSetter);
	}
	
	/**
	 * List components use the generic data component lookup.
	 */
	protected String getBoundListName(ListComponent item)
	{
		RecordFieldReference recordFieldRef = getBoundFieldsForDataComponent(item);
		return recordFieldRef.getData().getRecordFieldName();
	}

	/**
	 * Hands the event to the kernel session of the evaluator.
	 */
	private void sendEventToKernelSession(GraspEvent dataSetter)
	{
		GtEvaluator gte = (GtEvaluator)getEvaluator();
		IGtEvaluatorClient kernelSession = gte.getKernelSession();
		kernelSession.handleEvent(dataSetter);
	}

	/**
	 * Assigns the value of a non-combo component back to the ecmascript.
	 * This uses the reference to the lowest level object containing the
	 * variable (generated by getBoundFields) to access the value.
	 */
	private String setNonComboBoundValue(DataComponent eventComponent, IClientInterfaceEvent clientEvent, RecordFieldReference recordFieldReference) throws EcmaScriptException
	{
		// Null unless validation failed.
		String validationString = null;
		if (recordFieldReference != null)
		{
			String value = clientEvent.getParam1();
			IBoundFieldReference data = recordFieldReference.getData();
			// Invalid references drop the event without storing anything.
			if (isValidFieldReference(data))
			{
				String name = data.getRecordFieldName();
				IRecord record = data.findRecord(name);
				if (record != null)
				{
					// -1 means the value is for the bound field itself; other sub-object ids are
					// rows of a tabular list.
					if (clientEvent.getSubObjectID() == -1)
					{
						// The attribute index is found by name within the record located for the
						// name.
						int index = record.findAttributeIndex(name.hashCode(), name);
						validationString = setValue(record, index, value, eventComponent);
					}
					else
					{
						// The row's value comes from the bound list.
						ESValue esval = data.getValue();
						if (esval != null)
							validationString = setCellEditValue(eventComponent, clientEvent, value, esval, validationString);
					}
				}
			}
		}
		return validationString;
	}

	/**
	 * Usable only when it exists and resolves.
	 */
	private boolean isValidFieldReference(IBoundFieldReference data)
	{
		return data != null && data.isValid();
	}

    /**
     * Assigns the value of a combo component back to the ecmascript.
     * This uses the reference to the lowest level object containing the
     * variable (generated by getBoundFields) to access the value.
     */
	private String setComboBoundValue(DataComponent eventComponent, IClientInterfaceEvent clientEvent, RecordFieldReference recordFieldReference) throws EcmaScriptException
    {
        // Stores a combo selection. Inside object holders, a field that does not hold a list takes
        // the object selected in the ObjectView's list, after which the list's selection is
        // cleared. Otherwise the client text goes through setValue. Returns the validation
        // message, or null.
        String validationString = null;
        if (recordFieldReference != null)
        {
            String value = clientEvent.getParam1();
            // The value field receives the choice; the list part is not changed here.
            IBoundFieldReference field = ((ComboRecordFieldReference)recordFieldReference).getField();
            if (isValidFieldReference(field))
            {
                String name = field.getRecordFieldName();
                IRecord record = field.findRecord(name);
                if (record != null)
                {
                    // Found before the object holder check because both paths store at this index.
                    int index = record.findAttributeIndex(name.hashCode(), name);

                    /*
                     * Handle combos set to objects within an object holder component. 
                     */
                    if (getParentObjectHolder() != null) 
                    {
                        FieldDefinition recordField = record.getField(index);
                        if (recordField instanceof ObjectField) 
                        {
                            // A list-typed field keeps the normal text path.
                            if (!(((ObjectField)recordField).getTypeDefinition().getObject() instanceof ListDefinition)) 
                            {
                                ListDefinitionPrototype ldp = getLDPForListInObjectHolder(eventComponent.getName());
                                if (ldp != null)
                                {
                                    // -1 leaves the list's selection unchanged.
                                    int selectedIndex = clientEvent.getSubObjectID(); 
                                    if (selectedIndex != -1)
                                        ldp.selectItem(clientEvent.getSubObjectID(), true);
                                    Object selectedVal = ldp.firstSelected();
                                    // The selection is toggled off after reading, so the list does
                                    // not keep the choice.
                                    ldp.toggleSelection(selectedIndex, false);
                                    // Only objects are stored directly; other elements fall
                                    // through to the text path.
                                    if (selectedVal instanceof ObjectDefinitionPrototype) 
                                    {
                                        ESValue esValue = (ESValue)selectedVal;                                      
                                        return validateAndSetValue(record, index, esValue, formControlFromComponentName(eventComponent.getName()));
                                    }
                                }
                            }
                        }
                    }
                    // Reached for all other combos and for object holder combos whose list gives
                    // no object.
                    return setValue(record, index, value, eventComponent);
                }
            }
        }
        return validationString;
    }

	/**
	 * This gets the new value from an editable cell of a tabular list.
	 * The row is taken from the parent's value (esval).
	 */
	private String setCellEditValue(DataComponent eventComponent, IClientInterfaceEvent clientEvent, String value, ESValue esval, String validationString) throws EcmaScriptException
	{
		// Stores an edited cell of a tabular list. The row comes from the sub-object id and the
		// column from the second parameter, which defaults to column 0 when not a number. Record
		// rows resolve the column's field by name, following dotted paths for index -2; other rows
		// read the column as a property of the row object. Class field columns store on the
		// record's constructor. Option columns store the chosen option, others convert the text.
		String validatedString = validationString;
		Object obj = esval.toJavaObject();
		boolean isTabular = getIsTabular(eventComponent);
		// Only lists shown as tables have editable cells.
		if (obj instanceof List && isTabular)
		{
			List list = (List)obj;
			int rowId = clientEvent.getSubObjectID();
			// A row id outside the list throws.
			ESValue rowval = (ESValue)list.get(rowId);
			int cellId = 0;
			try 
			{
				cellId = Integer.parseInt(clientEvent.getParam2());
			}
			catch (NumberFormatException nfe) {} 
			ViewDefinition viewDefinition = getComponentView(eventComponent);
			// The view gives the column; its field index decides how the field is found.
			ListColumn listColumn = viewDefinition.getListColumn(cellId);
			int fieldIndex = listColumn.getFieldIndex();
			RecordDefinitionPrototype rdp = null;

			// Record rows resolve fields directly.
			if (rowval instanceof RecordDefinitionPrototype)
			{
				rdp = (RecordDefinitionPrototype)rowval;
				// -2: the column names a dotted path to a nested field
				if (fieldIndex == -2)
				{
					// Example: "address.city" walks to the address record, then looks up "city"
					// there. The walk stops early when a part is not a record.
					String next = null;
					String name = listColumn.getFieldName();
					StringTokenizer st = new StringTokenizer(name, ".");
					while (st.hasMoreTokens())
					{
						next = st.nextToken();
						ESValue object = rdp.getProperty(next, next.hashCode());
						if (st.hasMoreTokens())
						{
							if (object instanceof RecordDefinitionPrototype)
							{
								rdp = (RecordDefinitionPrototype)object;
							}		
							else
							{
								break;
							}
						}	
					}
					// The last part names the field in the record reached.
					fieldIndex = rdp.findInstanceAttributeIndex(next.hashCode(), next);
				}
				else
				{
					// Other columns are looked up by field name in the row's instance attributes,
					// replacing the index from the view.
					String fieldName = listColumn.getFieldName();
					fieldIndex = rdp.findInstanceAttributeIndex(fieldName.hashCode(), fieldName);
				}
			}
			else
			{
				// ListFile is an ObjectHolder or its children
				// data entries are stored in ESObject levels
				ESObject esObject = (ESObject)rowval;
				// Rows that are not records hold the column's value as a property named by the
				// column.
				rowval = esObject.getProperty(listColumn.getFileName(), listColumn.getFileNameHash());
				if( rowval instanceof RecordDefinitionPrototype ){
				    rdp = (RecordDefinitionPrototype)rowval;
				}
			}
			// Rows without a record at the column are not stored.
			if (rdp != null)
			{
				boolean isClassField = listColumn.getIsClassField();
				IRecord record;

				// Class fields live on the constructor, shared by all rows.
				if (isClassField)
				{
					record = rdp.getConstructor();
				}
				else
				{
					record = rdp;
				}
				
				// Option list columns send the chosen index rather than text.
				if( listColumn.getShowAsOptionMenu() == true ){
					setListBoxOptionListValue( record, fieldIndex, value, eventComponent, listColumn, (RecordDefinitionPrototype)rowval );
				}
				else {
					// Returns the validation message of the cell.
					validatedString = setValue(record, fieldIndex, value, eventComponent);
				}
			}
		}
		return validatedString;
	}
	
	// sets the value chosen from an option list inside a list box cell
	private void setListBoxOptionListValue(IRecord record, int fieldIndex, String value, DataComponent eventComponent, ListColumn listColumn, RecordDefinitionPrototype rowObject) throws EcmaScriptException
	{
		// Stores the option chosen in a list cell. The value is the option's position. When a
		// "please select" entry is shown, positions move up by one, so "0" means nothing chosen
		// and gives undefined, while "3" picks list element 2. Dynamic, List Field and Enumeration
		// columns supply the options; a bound field picks a nested property of a record option.
		int index = Integer.parseInt(value);
		List<ESValue> listValues = null;
		String pleaseSelectText = null;
		String boundField = null;
		
		// Dynamic columns take options from the option list registered on the list control for
		// this column.
		if( listColumn.getListType().equals( "Dynamic" )){
			
			GTListControl formControl = (GTListControl)formControlFromComponentName(eventComponent.getName());
			
			// The option list is looked up by the column's field name.
			GTListControl.OptionList optionList = formControl.getOptionList(listColumn.getFieldName());							

			ListDefinitionPrototype list = optionList.getList();
			
			listValues = list.getList();
			pleaseSelectText = optionList.getPleaseSelectText();
			boundField = optionList.getBoundField();
		}
		else if( listColumn.getListType().equals( "List Field" )){
			ListDefinitionPrototype list = getOptionListFromField( listColumn, rowObject );
            listValues = list.getList();
            boundField = listColumn.getBoundField();
            ListColumn.Locale locale = listColumn.getListColumnLocale();
            pleaseSelectText = locale.getPleaseSelectText();
		}
		else if( listColumn.getListType().equals( "Enumeration" )){
			EnumerationSubtypeDefinitionReference enumerationRef = listColumn.getEnumeration();
			EnumerationSubtypeDefinition enumeration = enumerationRef.getEnumerationSubtypeDefinition();
			
			listValues = getOptionListValues( enumeration );
			ListColumn.Locale locale = listColumn.getListColumnLocale();
			pleaseSelectText = locale.getPleaseSelectText();
		}

		// A "please select" entry takes the first position.
		if( pleaseSelectText != null ){
			index--;	
		}
		
		// Undefined is stored when nothing is chosen.
		ESValue esValue = ESUndefined.theUndefined;
		if( index > -1 ){
			esValue = listValues.get( index );
		}					
		
		// With a bound field the stored value is the named nested property of the chosen record,
		// not the record itself.
		if( boundField != null && boundField.length() > 0 ){
			if( esValue instanceof RecordDefinitionPrototype ){
				RecordDefinitionPrototype rdp = (RecordDefinitionPrototype)esValue;
				esValue = rdp.getNestedProperty( boundField );
			}
		}
		
		// No validation: the value is stored directly.
		record.setVariableValue( fieldIndex, esValue ); 
 	}

	// builds a list of ESValues for an enumeration 
	private List<ESValue> getOptionListValues(EnumerationSubtypeDefinition enumeration)
	{
		// Enumeration values as strings, in definition order.
		EnumerationValue[] enumerationValues = enumeration.getValues();
		List<ESValue> values = new ArrayList<ESValue>();
		for (int i = 0; i < enumerationValues.length; i++)
		{
			String value = enumerationValues[i].getValue();
			values.add(new ESString(value));
		}
		
		return values;
	}

	// returns the list field denoted in the column
	protected ListDefinitionPrototype getOptionListFromField(ListColumn listColumn, RecordDefinitionPrototype rowObject) throws EcmaScriptException
	{
        // The list field named by the column, read as a nested property of the row object. A
        // missing name or a value that is not a list throws.
        String listFieldName = listColumn.getListField();
        if (listFieldName != null && !listFieldName.equals(""))
        {
            ESValue value = rowObject.getNestedProperty(listFieldName);
            // Any value other than a list is refused.
            if (!(value instanceof ListDefinitionPrototype))
                throw new EcmaScriptException("showAsOptionList - the list field " + listFieldName + " must be an object of type List");
            return (ListDefinitionPrototype)value;
        }
        else
        {
        	// A column shown as an option list must name its list field.
        	throw new EcmaScriptException("showAsOptionList - no list field specified for column " + listColumn.getFieldName());
        }
	}

	private boolean getIsTabular(DataComponent dc)
	{
		// List boxes follow their tabulate setting; menus are tabular; other components are not.
		if (dc instanceof ListBox)
		{
			ListBox lb = (ListBox)dc;
			return lb.getTabulate();
		}
		else if (dc instanceof Menu)
		{
			return true;
		}
		return false;
	}

	/**
	 * Returns the esComponents.
	 * @return GTFormControl[]
	 */
	protected GTFormControl[] getFormControls()
	{
		// Returns the array itself, not a copy.
		return esComponents;
	}

	/**
	 * Sets the esComponents.
	 * @param controls The esComponents to set
	 */
	void setFormControls(GTFormControl[] controls)
	{
		this.esComponents = controls;
	}

	/**
	 * Collects created controls that are form holders; slots not yet created are not included.
	 */
	public List getFormHoldersOnForm()
	{
		List formHolders = new ArrayList();
		for (int i = 0; i < esComponents.length; i++)
		{
			if (esComponents[i] instanceof IFormHolder)
			{
				formHolders.add(esComponents[i]);
			}
		}

		return formHolders;
	}


    /**
     * Get the component that is the owner of a particular FormItem, creating it on first use.
     *
     * @return the corresponding GTFormControl.
     */
    public GTFormControl getFormControl (int componentId) throws EcmaScriptException {
        // componentId indexes both esComponents and getFormItems(), so it must be within both
        // arrays.
        GTFormControl fc = this.esComponents [componentId];
        // A slot is filled once; later calls return the same control.
        if (null == fc) {
            FormItem [] formItems = this.getFormItems();
            // The item kind decides the control class. Order matters where an item fits several
            // kinds: the first matching test wins.
            if (formItems[componentId] instanceof TimerComponent)
                esComponents [componentId] = new GTTimerControl (this, componentId);
            else if (formItems[componentId] instanceof TreeComponent)
                esComponents [componentId] = new GTTreeControl (this, componentId);
            else if (formItems[componentId] instanceof ListComponent)
                esComponents [componentId] = new GTListControl (this, componentId);
            else if (formItems[componentId] instanceof Combo)
                esComponents [componentId] = new GTComboControl (this, componentId);
            else if (formItems[componentId] instanceof RadioButtonGroup)
                esComponents [componentId] = new GTRadioButtonGroupControl (this, componentId);
            else if (formItems[componentId] instanceof ObjectHolder)
                esComponents [componentId] = new GTObjectHolderControl (this, componentId);
            else if (formItems[componentId] instanceof FormObject) {
                // Form objects choose their control by component type code.
                FormObject fo = (FormObject) formItems[componentId];
                
                switch (fo.getComponentType()) {
                    case 0 :
                        esComponents[componentId] = new GTActiveXControl (this, componentId);
                        break;
                    case 1 :
                        // Type 1 builds a form holder control, handed the form holder definition.
                        esComponents[componentId] = new GTFormHolderControl(this, componentId, (FormHolder)fo);
                        break;
                    case 2 :
                        esComponents[componentId] = new GTQuestionAreaControl(this, componentId);
                        break;
                    case 3 :
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                        // Types 3 to 9 create no control: the slot stays null and each call
                        // returns null.
                        break;
                    case 10:
                        // Types 10 and 11 build tabbed and accordion holder controls.
                        esComponents[componentId] = new GTTabbedFormHolderControl(this, componentId, (TabbedFormHolder)fo);
                        break;
                    case 11:
                        esComponents[componentId] = new GTAccordionFormHolderControl(this, componentId, (AccordionFormHolder)fo, new ProcessLayerExceptionThrower());
                        break;
                    default:
                        // Unknown type codes get the generic control.
                        esComponents[componentId] = new GTFormControl (this, componentId);
                        break;
                }
            }
            else if (formItems[componentId] instanceof TextLabel) {
                esComponents[componentId] = new GTTextLabelControl(this, componentId);
            }
            else if (formItems[componentId] instanceof ImageLabel) {
                esComponents[componentId] = new GTImageLabelControl(this, componentId);
            }
            else if (formItems[componentId] instanceof TextField) {
                esComponents[componentId] = new GTTextFieldControl(this, componentId);
            }
            else if (formItems[componentId] instanceof WebLink) {
                esComponents[componentId] = new GTWebLinkControl(this, componentId);
            }
            else if (formItems[componentId] instanceof FormParagraph) {
                esComponents[componentId] = new GTFormParagraphControl(this, componentId);
            }
            else if (formItems[componentId] instanceof Button) {
                esComponents[componentId] = new GTButtonControl(this, componentId);
            }
            else if (formItems[componentId] instanceof CustomComponent) {
                CustomComponent customComponent = (CustomComponent)formItems[componentId];
                // Custom components get a control that knows their custom type.
                esComponents[componentId] = new GTCustomComponent(this, componentId, customComponent.getCustomType());
            }
            else
                esComponents[componentId] = new GTFormControl (this, componentId);
            // Items of no listed kind get the generic control.
            fc = esComponents[componentId];
        }
        return fc;
    }

    /**
     * Response attached to a client event when a bound value failed validation; it carries the
     * validation message.
     */
    private static class ValidationFailed implements IClientEventResponse, Serializable {
        private static final long serialVersionUID = 4562217034862538425L;

        /**
         * Message returned to the client as the response string.
         */
        String validationString;

        /**
         * Code 0 reports the response to the client as unsuccessful.
         */
        public int getSuccessCode(){
        	return 0;
        }
        
        public ValidationFailed(String validationString) {
            this.validationString = validationString;
        }
        
        public String getResponseString() {
            return validationString;
        }   
    }

    /**
     * Changes only the field; the "STATE" attribute is set by setStateUp and popdownImpl.
     */
    public void setState (int state) {
        this.state = state;
    }

    public int getState() {
        return this.state;
    }

    /**
     * Enables or disables every control, creating missing ones first; item kinds without a control
     * are skipped.
     */
    private void setComponentsEnabled(boolean enabled) throws EcmaScriptException {
        if (this.esComponents != null) {
            for (int i = 0; i < this.esComponents.length; i++) {
                if (this.esComponents[i] == null)
                    this.getFormControl(i);
                if (this.esComponents[i] != null)
                    this.esComponents[i].setEnabled(enabled);
            }
        }    
    }

    /**
     * Iterator over all controls, creating missing ones first. The list is a GTList from the
     * default documents; when that type cannot be found an error is thrown.
     */
    private IteratorDefinitionPrototype getComponentIterator() throws EcmaScriptException {
        ListDefinitionConstructor constr = null;
        ListDefinitionPrototype list = null;
        
        // GTList must exist under the default documents package.
        TypeDefinition listDefinition = (TypeDefinition)Locator.getInstance().findQualifiedObject("GT.Runtime.DefaultDocuments.GTList");
        if (listDefinition != null) {
            constr = (ListDefinitionConstructor)((GtEvaluator)this.getEvaluator()).lookupSessionType(listDefinition);
            list = (ListDefinitionPrototype)constr.doConstruct(this, new ESValue[0]);
            // Slots without a control are left out, so the list can be shorter than the item
            // count.
            for (int i = 0; i < this.esComponents.length; i++) {
                if (this.esComponents[i] == null)
                    this.getFormControl(i);
                if (this.esComponents[i] != null)
                    list.add(this.esComponents[i]);
            }
            return new IteratorDefinitionPrototype(list);
        }
        else {
            throw new EcmaScriptException("Cannot create List: missing GTList default document under /GT/Runtime/DefaultDocuments/");
        }
        
    }
    /**
     * This is the master entry point for interpreting methods targeting this object instance.
     */
    public ESValue callInstanceBuiltInMethod(Evaluator evaluator, ESObject target, String functionName,
                                             int hash, ESValue[] arguments,
    		FormPrototypeReference callingReference)
        		throws EcmaScriptException {

        // Methods that return nothing give null to the script.
        ESValue retval = ESNull.theNull;
        // Resets the control fields so the form acts as its own control before any method runs.
        this.setupFields();

        try {
        	// Each name is matched by hash first, then by string.
        	if (hash == popupHash && functionName.equals(popupString))
        		callingReference.popup(arguments);
        	else if (hash == popdownHash && functionName.equals(popdownString))
        		callingReference.popdown();
        	else if (hash == clearHash && functionName.equals(clearString))
        		this.clear();
        	else if (hash == refreshHash && functionName.equals(refreshString))
        		this.refresh();
        	else if (hash == lowerHash && functionName.equals(lowerString))
        		this.lower();
        	else if (hash == raiseHash && functionName.equals(raiseString))
        		this.raise();
        	else if (hash == getInputStatusHash && functionName.equals(getInputStatusString))
        		retval = ESBoolean.makeBoolean(this.getInputStatus());
        	else if (hash == setInputStatusHash && functionName.equals(setInputStatusString))
        		this.setInputStatus();
        	else if (hash == resetInputStatusHash && functionName.equals(resetInputStatusString))
        		this.resetInputStatus();
        	else if (hash == getStateHash && functionName.equals(getStateString))
        		retval = ESNumber.valueOf(this.getState());
        	else if (hash == Form.esIMsetShortTitleHash && functionName.equals("setShortTitle"))        
        		this.setShortTitle(arguments);
        	else if (hash == Form.esIMenableAllHash && functionName.equals("enableAll"))        
        		this.setComponentsEnabled(true);
        	else if (hash == Form.esIMdisableAllHash && functionName.equals("disableAll"))        
        		this.setComponentsEnabled(false);   
        	else if (hash == Form.esIMgetComponentsHash && functionName.equals("getComponents"))        
        		retval = getComponentIterator();
        	else if (functionName.equals("getDialogueExtension")) {
        		// Matched by name only; every call returns a new extension.
        		retval = new GTFormDialogueExtension(this,this.getEvaluator());
        	}
        	else if (hash == setAttributeHash && functionName.equals("setAttribute")) {
        		// Argument types are checked before setAttribute reads them.
        		this.checkFor2StringArgs(arguments);
        		this.setAttribute(arguments);
        	}
        	else if (hash == applyV6ContextHash && functionName.equals(applyV6ContextString)) {
        	    // Takes the event processor, calling record and scoping context from the TPL
        	    // context.
        	    this.applyV6Context();
        	}
        	else if(hash == Form.esIMsetLayoutGroupStateHash && functionName.equals("setLayoutGroupState")) {
        		// Validation throws before any state changes.
        		validateSetLayoutGroupStateArguments(arguments);
        		setLayoutGroupState(arguments);
        	}
        	else if(hash == Form.esIMgetLayoutGroupStateHash && functionName.equals("getLayoutGroupState")) {
        		validateGetLayoutGroupStateArguments(arguments);
        		retval = getLayoutGroupState(arguments);
        	}
        	else if(hash == Form.esIMcheckRequiredFieldsHash && functionName.equals("checkRequiredFields")){
				// Returns a list of the required controls that are empty.
				retval = checkRequiredFields();
			}
        	else
        		retval = super.callInstanceBuiltInMethod(evaluator, target, functionName, hash, arguments);
        	return retval;

        } catch (ClientCommunicationException e) {
        	// Client failures become script errors carrying only the exception text.
        	throw new EcmaScriptException(e.toString());
        }

	}

	/**
	 * Collects required controls that hold no value into a GTList. Trees are empty when no node is
	 * selected; lists when nothing is selected; other fields when null, undefined or an empty
	 * string. Child forms of form holders are checked too, and their results added. Only controls
	 * already created are checked.
	 */
	private ESValue checkRequiredFields() throws EcmaScriptException {
		ListDefinitionConstructor constr = null;      
		TypeDefinition listDefinition = (TypeDefinition)Locator.getInstance().findQualifiedObject("GT.Runtime.DefaultDocuments.GTList");
        if (listDefinition != null) {
            constr = (ListDefinitionConstructor)((GtEvaluator)this.getEvaluator()).lookupSessionType(listDefinition);
            
            ListDefinitionPrototype list = (ListDefinitionPrototype)constr.doConstruct(this, new ESValue[0]);
			
			// Uncreated slots are skipped, so items never accessed are not checked.
			for (int i = 0; i < this.esComponents.length; i++) {
				GTFormControl control = this.esComponents[i];
				if (control != null) {
					// A form holder's child form is checked whether or not the holder itself is
					// required.
					if(control instanceof GTFormHolderControl){
						recurseFormHolderControls(list, control);
					}
					if (control.isRequired()) {
						FormItem item = this.getFormItem(i);
						// Trees are judged by selection, not by bound data.
						if (control instanceof GTTreeControl) {
							GTTreeControl treeControl = (GTTreeControl) control;
							if (treeControl.getSelectedNodes().size() == 0)
							{
								addComponentToEmptyRequiredFieldList(list, i, item);
							}
						}
						else {
							// Unbound components are not reported.
							RecordFieldReference field = getBoundFields((DataComponent)item);
							if (field != null) {
								IBoundFieldReference reference = field.getData();
								// A combo whose list is not valid is judged by its value field.
								if (!reference.isValid() && control instanceof GTComboControl) {
									reference = ((ComboRecordFieldReference)field).getField();
								}
								if (reference != null && reference.isValid()) {
									ESValue esValue = reference.getValue();
									// A list counts as empty when nothing is selected.
									if (esValue instanceof ListDefinitionPrototype
											&& ((ListDefinitionPrototype)esValue).firstSelected() == ESNull.theNull) {
										addComponentToEmptyRequiredFieldList(list, i, item);
									}
									else if (esValue != null && 
											(esValue == ESNull.theNull
											|| esValue.equals(ESUndefined.theUndefined)
											|| (esValue.isStringValue()&& esValue.toString().equals("")))) {
										// Empty strings count as missing; whitespace does not.
										addComponentToEmptyRequiredFieldList(list, i, item);
									}
									else {
										ShipsLog.out.asDebug("Required component: " + this.esComponents[i].getComponentName() + " of type: " + item.getTypeName() + " filled in"); 
									}
								}
							}
						}
					}	
				}
				
			}
			return list;
		}
		else {
			throw new EcmaScriptException("Cannot create List: missing GTList default document under /GT/Runtime/DefaultDocuments/");			
		}
	}

	// adds the empty required fields of the form held by a form holder control
	private void recurseFormHolderControls(ListDefinitionPrototype list, GTFormControl control)
			throws EcmaScriptException {
		// Only holders showing a child form contribute.
		GTFormHolderControl fhControl = (GTFormHolderControl) control;
		FormPrototypeReference prototypeReference = fhControl.getChildForm();
		if (prototypeReference != null) {
			FormPrototype prototype = prototypeReference.getFormInstance();
			if (prototype != null) {
				// The child form's own required check adds its missing controls to this list.
				ListDefinitionPrototype returnedList = (ListDefinitionPrototype) prototype.checkRequiredFields();
				list.addAll(returnedList.getList());
			}
		}
	}

	private void addComponentToEmptyRequiredFieldList(
			ListDefinitionPrototype list, int i, FormItem item) throws EcmaScriptException {
			// Adds the control at index i and logs it.
			ShipsLog.out.asDebug("Required component: " + this.esComponents[i].getComponentName() + " of type: " + item.getTypeName() + " not filled in");
			list.add(this.esComponents[i]);
	}

	private void validateGetLayoutGroupStateArguments(ESValue[] arguments)
			throws EcmaScriptException {
		// One string argument: the layout group name.
		if(arguments.length < 1){
			throw new EcmaScriptException("Wrong number of arguments. One is required");
		}
		if(!arguments[0].isStringValue()){
			throw new EcmaScriptException("Argument is not of type string");
		}
	}

	private ESValue getLayoutGroupState(ESValue[] arguments) {
		// Null when no state has been stored for the name.
		ESValue state = layoutGroupStates.get(arguments[0].toString());
		if(state!=null){
			return state;
		}
		else{
			return ESNull.theNull;
		}
		
	}

	private void validateSetLayoutGroupStateArguments(ESValue[] arguments)
			throws EcmaScriptException {
		// Two arguments: a name string and a state object.
		if(arguments.length < 2){
			throw new EcmaScriptException("Wrong number of arguments. Two are required");
		}
		
		if(!arguments[0].isStringValue()){
			throw new EcmaScriptException("First argument is not of type string");
		}
		// Any script object is accepted as the state.
		if(!(arguments[1] instanceof ESObject)){
			throw new EcmaScriptException("Second argument is not an instace of a GTObject"); 
		}
	}

	/**
	 * Stores the state of a layout group and sends it to the client as JSON.
	 */
	private void setLayoutGroupState(ESValue[] arguments) throws EcmaScriptException {
		
		// The state is stored before it is sent, so it is available even if sending fails.
		String layoutGroupName = arguments[0].toString();
		ESObject state = (ESObject) arguments[1];
		this.layoutGroupStates.put(layoutGroupName, state);
		ESToJSONConverter toJSON = new ESToJSONConverter.Builder().build();
		// The client receives the state as JSON.
		String jsonState = toJSON.convert(state);
		// The layout id is built from the form id and the group name.
		String layoutGroupId = LayoutableObject.createLayoutId(getFormId(), layoutGroupName);
		// Command 730 carries the form id, layout id and JSON state.
		Command updateStateCommand = new Command(730,
								this.getFormId(), layoutGroupId, jsonState);
		client.sendCommand(updateStateCommand);		
	}

	/**
	 * Stores a state the client sent. The layout group name comes from the layout id; a state that
	 * cannot be converted is ignored.
	 */
	public void updateLayoutGroupState(String layoutGroupId, String jsonState) {
		JSONToESConverter fromJSON = new JSONToESConverter((IEcmascriptInterpreter)getEvaluator());
		ESValue stateObject = fromJSON.convertJSONEncodedString(jsonState);
		// Only successful conversions replace the stored state.
		if(stateObject!=null){
			String layoutGroupName = LayoutableObject.getLayoutNameFromLayoutId(layoutGroupId);
			this.layoutGroupStates.put(layoutGroupName, stateObject);
		}
	}

    /**
     * Makes the form act as its own control: it is its own form, its component name is empty and
     * it uses the evaluator's current client.
     */
    protected void setupFields() {
        this.formPrototype = this;
        this.componentName = "";

        // Re-read on every built-in call, so the form uses the client current at that time.
        this.client = formPrototype.getGtEvaluator().getClientInterface();
    }



    /**
     *  Translates a posted event: GraspSO_MESSAGE and GraspWEB_SO_MESSAGE events are processed as
     *  server messages, other events as client events of this form or one of its components.
     */ 

    public IEcmascriptEvent translateEvent(IEvent postedEvent)
            throws EcmaScriptException {
        // Server object messages go to the ActiveX control they name.
        if (postedEvent instanceof GraspSO_MESSAGE || 
        		postedEvent instanceof GraspWEB_SO_MESSAGE) {
        	return processGraspSOMessage(postedEvent);
        }
        else {
            // Other events are expected to be client interface events.
            IClientInterfaceEvent clientEvent = (IClientInterfaceEvent) postedEvent;
            // -1 when no item matches, which makes the item null and the event a form-level one.
            int componentIndex = findFormItemIndex(clientEvent.getObjectID());
            FormItem formItem = this.getFormItem(componentIndex);
            IEcmascriptEvent translatedEvent = null;

            try {
                // Form-level events are only delivered when the form listens to them.
                if (formItem == null) {
                    translatedEvent = translateFormEvent(clientEvent);
                }
				else {
					translatedEvent = translateComponentEvent(clientEvent, componentIndex, formItem);
				}

                return translatedEvent;
     
            } catch (NavigationRequestInterrupt nri) {
                // Navigation interrupts pass through unwrapped.
                throw nri;
            }
            catch (Exception e) {
                // Other failures are wrapped with a context message.
                throw new EcmaScriptException("while handling client event: ", e);
            }
        }
    }

	/**
	 * Translates an event for one component: event components and form objects are handled; other
	 * items give null.
	 */
	private IEcmascriptEvent translateComponentEvent(
			IClientInterfaceEvent clientEvent, int componentIndex,
			FormItem formItem) throws EcmaScriptException {
			
		// The control is created here if it does not exist.
		IEcmascriptType component = this.getFormControl(componentIndex);
		IEcmascriptEvent translatedEvent = null;

		if (formItem instanceof EventComponent) {
               translatedEvent = translateEventComponentEvent(clientEvent, (EventComponent) formItem, component);
		}
		else if (formItem instanceof FormObject) {
			// Form objects only produce events for multiple form holders.
			translatedEvent = translateFormObjectEvent(clientEvent, (FormObject) formItem, component);
		}   
		return translatedEvent;
	}
    
    /**
     * A multiple form holder event first switches the tab and is then delivered to the process;
     * other form objects give null.
     */
    private IEcmascriptEvent translateFormObjectEvent(
		IClientInterfaceEvent clientEvent,
		FormObject componentDef,
		IEcmascriptType component)
		throws EcmaScriptException {
		// The tab is changed before the event is created, so handlers see the new tab.
		if (componentDef instanceof MultipleFormHolder) {
			/** Switch to the tab of the event */
			setActiveTab((MultipleFormHolder) componentDef, clientEvent);
			return getGtEvaluator().newClientEventInstance(
				clientEvent,
				component,
				this.eventProcessor.getProcess());
		} else {
			return null;
		}
	}

	/**
	 * Translates an event component event into an event
	 * @param rawClientEvent the event received from the client
	 * @param componentDef the component definition
	 * @param component the script component
	 * @return the translated event, or null
	 * @throws EcmaScriptException
	 */
	protected IEcmascriptEvent translateEventComponentEvent(
		IClientInterfaceEvent rawClientEvent,
		EventComponent componentDef,
		IEcmascriptType component)
		throws EcmaScriptException {

		// Dialogue events are converted into client events first; a failed conversion drops the
		// event.
		IClientInterfaceEvent clientEvent = rawClientEvent;
		if (clientEvent instanceof DialogueGraspEvent)
		{
		    // Convert the incoming DialogueGraspEvent into a Grasp event
		    //
		    clientEvent = DialogueEventTranslator.translate((DialogueGraspEvent)clientEvent, componentDef, this);
		    if (clientEvent == null)
		    	return null;
		}
		
		// Selection is applied before values so the bound data matches the selection.
		if (clientEvent.isSelection())
			setSelectionFromEvent(clientEvent, componentDef);

		// Values are written back before the script event exists, so handlers read the new value.
		if (componentDef instanceof DataComponent)
			setValueFromEvent(clientEvent, componentDef);

		// Tree expansion is handled before the event is created.
		if (clientEvent.isTreeExpand() && (componentDef instanceof TreeComponent))
		{
			// Initialise the tree as well
			setExpansion(componentDef, clientEvent);
		}

		// We do not need to translate if the component does not support
		// the given event type
		IEcmascriptEvent ecmaEvent = null;
		
		// Components that do not support the event type give null.
		if (EventComponentUtils.supportsEvent(componentDef, clientEvent.getEventType())) {
			
			// Event type 30 is a custom event, which is converted separately
			if (clientEvent.getEventType() == 30) {
				// Type 30 is built from the event's JSON.
				ecmaEvent = convertCustomEvent(clientEvent, componentDef, component);
			} else {
				// Other supported events are delivered to the form's process.
				ecmaEvent = getGtEvaluator().newClientEventInstance(
						clientEvent,
						component,
						eventProcessor.getProcess());
			}
			
		}

		return ecmaEvent;
	}

	/**
	 * Builds a script event from JSON sent by a custom component. It is delivered only when its
	 * type's logical URL is among the component's allowed events; otherwise it is logged and null
	 * returned. JSON that does not give an event is logged and gives null.
	 */
	private IEcmascriptEvent convertCustomEvent(
			IClientInterfaceEvent clientEvent,
			EventComponent componentDefinition,
			IEcmascriptType component) {

		IEcmascriptEvent ecmaEvent = null;

		// The first parameter carries the JSON.
		ESValue event = convertJsonToESValue(clientEvent.getParam1());
		if (event instanceof IEcmascriptEvent) {
			ecmaEvent = (IEcmascriptEvent)event;

			// Events are matched by the logical URL of their type definition.
			String eventName = ecmaEvent.getTypeDefinition().getLogicalUrl();
			if( isAllowedEvent(componentDefinition, eventName)){
			    ecmaEvent.setProcess(eventProcessor.getProcess());
			    ecmaEvent.setSource(component);					
			}
			else{
			    // Events not allowed are dropped.
			    ecmaEvent = null;
	            ShipsLog.out.asError("Event [" + eventName + "] posted is not in the list of Allowed Events for Custom Component '" + componentDefinition.getName() + "'");			    
			}
		}
		else {
			ShipsLog.out.asError("Custom Component posted Event of type which was not a defined event");
		}

		return ecmaEvent;
	}

	/**
	 * True when the component is a custom component listing the event's logical URL as allowed.
	 */
	private boolean isAllowedEvent(EventComponent componentDefinition, String eventName) {
		if (componentDefinition instanceof CustomComponent)
		{
			CustomComponent customComponent = (CustomComponent) componentDefinition;
			EventDefinitionReference[] allowedEvents = customComponent.getAllowedEvents();
			for (EventDefinitionReference eventDefinitionReference : allowedEvents) {
				// Compared against the allowed event's logical URL.
				if (eventName.equals(eventDefinitionReference.getLogicalUrl()))
						return true; 
			}	
		}
		return false;
	}


    /**
     * Allows a FormPrototype to set the value of a component  based
     * on some change which has been received from the presentation layer
     */
    private void setValueFromEvent(IClientInterfaceEvent clientEvent, EventComponent componentDef)
		throws EcmaScriptException {
		
		// Values are only written back when there is a parent object and the event modifies data.
		DataComponent dataComponent = (DataComponent) componentDef;
		if (parentObject != null && clientEvent.isDataModificationEvent())
		{
			// Replaced on every data event, so a failed validation resets it to false.
			inputStatus = handleDataModificationEvent( clientEvent, dataComponent);
		}
	}
    
    /**
     * Sets selection on relevant controls using the
     * event information
     */
    private void setSelectionFromEvent(IClientInterfaceEvent clientEvent, EventComponent componentDef) throws EcmaScriptException
	{
		// Lists, trees and combos apply the selection to their data.
		if( componentDef instanceof ListComponent || 
			 componentDef instanceof TreeComponent || 
			 componentDef instanceof Combo )
		{
			setSelection(componentDef, clientEvent);
		}

		if( componentDef instanceof TreeComponent)
		{
			// Select the node
			int selectedNodeIndex = clientEvent.getSubObjectID();
			// Trees also tell the client which node is now selected.
			client.selectTreeNode(clientFormInstance.getFormID(), componentDef.getObjectId(), selectedNodeIndex);
		}
	}
    
    /**
     * Translates an event received at Form Level to
     * an ecmascript event, if the form has been defined to listen;
     * returns null otherwise
     * @param clientEvent the event received from the client
     * @return the translated event, or null
     * @throws EcmaScriptException
     */
    private IEcmascriptEvent translateFormEvent(IClientInterfaceEvent clientEvent) throws EcmaScriptException {
    
        // The top bit is added to the events the form listens to.
        //
        // If the form has been defined to listen to this event, send it to the
        // formprototype from the event translator
        //
        long formEvents = getForm().getEvents();
        // The form always listens to event type 32 as well.
        formEvents += 2147483648L;

        // Event type n tests bit n-1. Example: events mask 5 enables types 1 and 3; type 3 tests
        // bit 2, which is set, so an event is created, while type 2 tests bit 1 and gives null.
        if ((formEvents & (1L << (clientEvent.getEventType() - 1))) > 0)
        {
            // The form itself is the event source.
            return getGtEvaluator().newClientEventInstance(clientEvent, this, eventProcessor.getProcess());
        }
        else
        {
            return null;
        }
    }	
        

    /**
     * Passes the message on to the ActiveX control it names
     * @param postedEvent the posted message
     * @return the translated event, or null if no such control exists
     * @throws EcmaScriptException
     */
    private IEcmascriptEvent processGraspSOMessage(IEvent postedEvent)
        throws EcmaScriptException
    {
        // Both message kinds carry the target object name.
        String objectName = getObjectName(postedEvent);

        // Find the ActiveX control with the given name in the Form
        // 
        GTActiveXControl control = findActiveXControl(objectName);
        // Messages for unknown controls are dropped.
        return (control == null) ? null : control.translateEvent(postedEvent);
    }

    /*
     * Obtain the objectname from the event
     */
    private String getObjectName(IEvent postedEvent)
    {
        // make the assumption that if not instanceof GraspSO_MESSAGE must be instanceof GraspWEB_SO_MESSAGE
        return (postedEvent instanceof GraspSO_MESSAGE) ? ((GraspSO_MESSAGE) postedEvent).getObjectName() : ((GraspWEB_SO_MESSAGE) postedEvent).getObjectName();
    }

    /**
     * find active x control with the given name
     * @param objectName the name of the control
     * @return the control, or null if not found
     * @throws EcmaScriptException 
     */
    private GTActiveXControl findActiveXControl(String objectName) throws EcmaScriptException
    {
        // Only ActiveX form objects are candidates; the first with the name wins.
        FormItem[] formItems = getFormItems();

        for (int componentID = 0; componentID < formItems.length; componentID++)
        {
            if (formItems[componentID] instanceof ActiveXFormObject)
            {
                ActiveXFormObject axObj = (ActiveXFormObject) formItems[componentID];
                if (axObj.getName().equals(objectName))
                {
                    // Creates the control on first use.
                    GTFormControl gtfc =  getFormControl(componentID);
                    return (GTActiveXControl)gtfc;
                }
            }
        }
        return null;
    }
    
    /**
     * Handles a data modification event
     * 
     * @param clientEvent
     *            The posted CSR Event
     * @param dataComponent
     *          The component
     * @return  boolean
     *          true if it has been changed, false if validation has failed
     * @throws EcmaScriptException
     */
	private boolean handleDataModificationEvent(
			IClientInterfaceEvent clientEvent,
			DataComponent dataComponent)
			throws EcmaScriptException 
	{
		
		// False when validation failed.
		boolean status = false;
		
		// Stores the value and gets any validation message.
		String validationString = setBoundValue( dataComponent, clientEvent);
		// The message goes back to the client as a failed response.
		if( validationString != null)
		{
			clientEvent.setResponse(new ValidationFailed(validationString));	
		}
		else
		{
			status = true;
		}
		return status;
	}   

    /**
     * Returns the index of the FormItem with the given object id; radio button
     * groups are matched by their radio labels. Falls back to matching the
     * dialogue id.
     * @param objectID
     * @return int the index, or -1 if there is none
     */
    private int findFormItemIndex(int objectID)
    {
        // Finds the item with the client's object id. Radio button groups match through their
        // labels' ids, other items through their own. When nothing matches, the id is tried as a
        // name hash.
        FormItem[] formItems = getFormItems();

        // getFormItems never returns null, so this check does not trigger in practice.
        if (formItems == null)
            return -1;

        for (int componentIndex = 0; componentIndex < formItems.length; componentIndex++)
        {
            FormItem localFormItem = formItems[componentIndex];

            // Compound components have no object id of their own.
            if (localFormItem instanceof CompoundComponent)
            {
                if (matchesCompoundComponent((CompoundComponent) localFormItem, objectID))
                    return componentIndex;
            }
            else if (objectID == localFormItem.getObjectId())
            {
                return componentIndex;
            }
        }
        // Dialogue ids are name hashes rather than object ids.
        return findFormItemByDialogueID(objectID);
    }
    
    /**
     * Matches the id sent by the dialogue against the name hash of
     * each form item.
     * 
     * @param objectID
     * @return the index, or -1 if there is none
     */
    private int findFormItemByDialogueID(int objectID)
    {
        FormItem[] formItems = getFormItems();

        for (int componentIndex = 0; componentIndex < formItems.length; componentIndex++)
        {
            FormItem localFormItem = formItems[componentIndex];
			// The first item whose name hash equals the id wins.
			if( objectID == localFormItem.getNameHash() )
			{
			    return componentIndex;
			}
        }
        // No match: the event becomes a form-level event.
        return -1;
    }

    /**
     * Uses the given process to expand the placeholders in the label;
     * returns the label unchanged if the process is null or the
     * expansion fails.
     * 
     * @param label
     * @param process
     * @return the expanded label
     */
    protected String expandPlaceholders(String label, IEcmascriptProcess process)
    {
        // Expands a label's placeholders with the kernel's expand procedure, called on the given
        // process. A null process or a failing call is logged and leaves the label unchanged.
        if ( process == null )
        {
            ShipsLog.out.asError("Expand placeholder procedure has failed in FormPrototype, \n" +
                                 "the process that it was called within was null.");

            return label;
        }

        // The same expand procedure serves all forms.
        Procedure expandProc = KernelProperties.getExpandProcedure();

        ESValue[] args = { new ESString(label) };

        ESValue retval;
        try
        {
            // The procedure takes the label as its single argument.
            retval = process.callProcedure(expandProc, args);
        }
        catch(Exception e)
        {
            ShipsLog.out.asError("Expand placeholder procedure has failed in FormPrototype"+e.toString());
            return label;
        }
        
        // The procedure's result is converted to text.
        return retval.toString();
    }

    /**
     * Checks whether a compound component matches an OBJECT_ID given as the second
     * parameter.
     * The compound component is not given an OBJECT_ID we only check the components which
     * can exist within the compound component.
     * @param cComp      CompoundComponent
     * @param objectID   int
     * @return boolean
     */
    private boolean matchesCompoundComponent(CompoundComponent cComp, int objectID)
    {
        // Only radio button groups are checked; other compound components never match.
        if (cComp instanceof RadioButtonGroup)
        {
            RadioButtonGroup rbg = (RadioButtonGroup) cComp;
            int numberRadioLabels = rbg.getNumberRadioLabels();

            for (int j = 0; j < numberRadioLabels; j++)
            {
                // Any label's id matches the group.
                if (objectID == rbg.getRadioLabel(j).getObjectId())
                    return true;
            }
        }

        return false;
    }




    /**
     * Initialises attributes of the controls already created; uncreated slots are skipped.
     */
    public void initialiseControls() throws EcmaScriptException {
		int size = esComponents.length;
		for( int i=0; i<size; i++ )
		{
			if( esComponents[i] != null )
			{
				esComponents[i].initialiseAttributes();
			}
		}
	}

    /**
     * Resets the attributes of the form's components
     * 
     * @throws EcmaScriptException
     */
    protected void resetControls() throws EcmaScriptException {
		// Resets attributes of created controls only.
		int size = esComponents.length;
		for( int i=0; i<size; i++ )
		{
			if( esComponents[i] != null )
			{
				esComponents[i].resetAttributes();
			}
		}
	}


    @Override
    public boolean isCallAgainstMasterPrototype() {
        // The superclass decides first; this only turns false into true.
        boolean callAgainstMasterPrototype = super.isCallAgainstMasterPrototype();
        // A form without a constructor is always called against the master prototype.
        if ( (callAgainstMasterPrototype == false) && (getConstructor() == null))
        {
            // Without a constructor this prototype is fetched by name.
            callAgainstMasterPrototype = true;
        }
        
        return callAgainstMasterPrototype;
    }


    /**
     * Returns a HashMap  of all the Bound Field name/value pairs.
     */
    public HashMap getBoundFieldNameValuePairs()
    {
    	
    	// Component name to bound value for each data component with a valid binding. Combos give
    	// their chosen value, not their list.
    	HashMap nvpMap = new HashMap();
    	FormItem[] formItems = getForm().getItems();
        for(int i=0;i<formItems.length;i++)
        {
            if(formItems[i] instanceof DataComponent)
            {
            	DataComponent dcmp = (DataComponent)formItems[i];
            	String name = dcmp.getName();
            	// Unbound components are left out.
            	RecordFieldReference ref = getBoundFields(dcmp);
            	if ( ref != null && ref.getData() != null)
                {
                		// Combos report the value field, other components their data.
                		final IBoundFieldReference data =
	                    (ref instanceof ComboRecordFieldReference)?
	                    ( ( ComboRecordFieldReference )ref ).getField() :
	                        ref.getData();
	    	            // Only resolvable references give values.
	    	            if( isValidFieldReference( data ) )
	    	            {
	    	                ESValue value =data.getValue();
	    	                // Components with the same name overwrite each other.
	    	                nvpMap.put(name,value);
	    	            }
                }            	
            }
        }
        return nvpMap;
    }

    /**
     * Takes the deferred event processor, the calling record and the scoping
     * context of this form from the current TPL context.
     *
     * @throws EcmaScriptException
     * @throws ClientCommunicationException
     */
    private void applyV6Context() throws EcmaScriptException, ClientCommunicationException
    {
    	// Events go to the processor held by the current TPL context.
    	this.setDeferredEventProcessor
			( getGtEvaluator().getTplContext().getDeferredEventProcessor() );
    	
    	// A record calling process becomes the parent object without sending data.
    	final IEcmascriptProcess callingProcess = getGtEvaluator().getCallingEcmaProcess();
    	if ( callingProcess instanceof RecordDefinitionPrototype )	
		{
			// false: the form is not re-sent here.
			this.setParentObject( (RecordDefinitionPrototype) callingProcess, false);

		}

		
		// The form is located by the constructor's function name within the TPL context.
		final ITplContext context = getGtEvaluator().getTplContext();
	    final IFormFinder finder = context.getFormFinder();

	    final IFormLocation location = finder.findFormOfType( getConstructor()
	                                                        .getFunctionName(), context);
	    
	    // An unknown form is a TPL error.
	    if( location == null )
        {
          throw new TplException( "Could not find form \""
                    + getConstructor().getFunctionName() + "\"" );
        }
	    
        // The scoping context is used by all later bound field lookups.
        setTplScopingContext( location.getScopingContext() );
    }

    
    /**
     * Sets the event processor for this form - i.e. the process within which the event listeners are
     * defined.
     * 
     * @param  processor
     */
    public void setDeferredEventProcessor (IDeferredEventProcessor processor) {
    	// Replaces the processor outright; controls already holding another process are not
    	// updated.
    	this.eventProcessor = processor;
    }
    
    /**
     * Stores a dynamic prompt in the form's lists of dynamic prompts.
     * 
     * This replaces any existing equal prompt, or adds the prompt to the list if it
     * does not exist.
     * 
     */
    public void setDynamicPrompt( DynamicPrompt prompt ) {  	
    	// Prompts are grouped by component id.
    	List tempPrompts = this.getDynamicPrompts(prompt.getCmpID());
    	// A component without prompts gets a new list.
    	if (tempPrompts == null) {
    		tempPrompts = new ArrayList();
    	}
    	//Remove the prompt if it already exist    
    	tempPrompts.remove(prompt);
    	// Removing first means an equal prompt is replaced and moved to the end.
    	tempPrompts.add(prompt);
    	
		// Stored again so a new list is registered.
		dynamicPrompts.put(prompt.getCmpID(), tempPrompts);
    }
    
    /**
     * Returns the list of DynamicPrompts for the specific component
     * 
     * @param cmpID
     * @return the prompts, or null if there are none
     */
    public List getDynamicPrompts(int cmpID) {
        // Null for components without prompts.
        return (List) dynamicPrompts.get(cmpID);
    }
    
    /**
     * Returns the full list of dynamic Prompts for this form
     * 
     * @return the prompts
     */
    public List getAllDynamicPrompts() {
    	// Concatenates the prompts of all components, in map iteration order.
    	List list = new ArrayList();
    	Iterator itr = dynamicPrompts.keySet().iterator();
    	while(itr.hasNext()) {
    		list.addAll( (Collection) dynamicPrompts.get( itr.next() ) );
    	}
    	return list;
    }
    
    @Override
    protected void setPromptString( int componentID, String promptString, int timeoutPeriod ) {
    	// Wraps prompt text and timeout as a dynamic prompt for the component.
    	Prompt prompt = new Prompt();
		prompt.setTimeout( timeoutPeriod );
		prompt.setPromptText( promptString );
		
		// Goes through setDynamicPrompt, so an equal prompt is replaced.
		DynamicPrompt dynamicPrompt = new DynamicPrompt(componentID, prompt);
		setDynamicPrompt(dynamicPrompt);
    }
    
    public String getLocale() {
    	// The client's current form locale, not the parent process's.
    	return client.getFormLocale();
    }

    /*
     * Return the ECMA process instance which we should use
     * to fire any events on
     */
    public IEcmascriptProcess getEventProcessor()
    {
        // Null while the null processor is in place.
        return eventProcessor.getProcess();
    }

    /**
     * Sets the client form instance.
     * @param instance
     */
    public void setClientFormInstance(IClientFormInstance instance) {
        // Replaces the instance without pooling the old one.
        clientFormInstance = instance;
    }
    
    /**
     * Returns the scoping context within which this form sits
     * 
     * @return the scoping context
     */
    public ITplScopingContext getTplScopingContext() {
    	// Null until applyV6Context or a setter provides one.
    	return m_tplScopingContext;
    }
    
    /**
     * Sets the scoping context within which this form sits
     * 
     * @param executionContext
     */
    public void setTplScopingContext( ITplScopingContext executionContext ) {
    	m_tplScopingContext = executionContext;
    }
    
    /**
     * Returns the form control of the component bound to the given data name
     */
    public GTFormControl findComponentBoundToName( String dataName ) {
    	// Finds the component bound to a data name, then its control; null when either is missing.
    	String componentName = componentNameFromDataName( dataName );
    	return formControlFromComponentName( componentName );
    }
    
    /**
     * Returns the form control with the given component name
     * 
     * @param componentName
     * @return the control, or null if not found
     */
    public GTFormControl formControlFromComponentName( String componentName ) {
    	// Control whose script class name equals the name. Scanning creates controls for items
    	// passed along the way. Script errors are printed and give null.
    	GTFormControl formControl = null;
    	try {
    		// Counts the items of the form definition, matching the esComponents slots.
    		int numControls = getForm().getItems().length;
			// The loop stops at the first control whose script class name matches. A null name
			// matches nothing, so the result is null. Items of types 3 to 9 have no control.
			for( int i=0; i<numControls && formControl == null; i++ ) {
				// Creates the control if needed.
				GTFormControl tmpControl = getFormControl( i );
				if( tmpControl != null && tmpControl.getESClassName().equals( componentName ) ) {
					formControl = tmpControl;
				}
			} 				
		} catch (EcmaScriptException e) {
			// Errors are printed, and the control found so far is returned.
			e.printStackTrace();
		}
    	
    	return formControl;
    }
    
    /*
     * Returns the componentName of the component that is bound to the given dataName
     */
    private String componentNameFromDataName( String dataName ) {
    	// Binds come from the form field; a form without one has none, giving null.
    	FormField formField = getFormField();
    	// Data names are compared ignoring case.
    	Bind[] binds = formField != null ? formField.getBinds() : new Bind[0];
    	String componentName = null;
    	for( int i=0; i<binds.length && componentName == null; i++ ) {
    		String data = binds[i].getData();
    		// The first matching bind's component wins.
    		if( data != null && data.equalsIgnoreCase( dataName ) ) {
    			componentName = binds[i].getDataComponent();
    		}
    	}
    	
    	return componentName;
    }    
    /**
     * Image descriptors are kept per locale id by the client form instance.
     */
    public ImageDescriptor getImageDescriptor(int componentId, String attributeType) {
        return clientFormInstance.getImageDescriptor(getFormLocaleId(),
            componentId, attributeType);
    }

    /**
     * Stored under the current locale id.
     */
    public void setImageDescriptor(int componentId, String attributeType,
        ImageDescriptor descriptor) {
        clientFormInstance.setImageDescriptor(getFormLocaleId(),
            componentId, attributeType, descriptor);
    }
    
    
    /**
     * Processes the form's lists without caching
     * 
     * @throws EcmaScriptException
     */
	public void processObjectViewForm()
			throws EcmaScriptException {
		// Caching is turned off for the client instance created here.
		processListsWithNoView( false );
	}
    
    
    /**
     * Returns the locale id of the parent process if it has a locale,
     * otherwise the locale id of the form.
     * 
     * @return int The locale id.
     */
    private int getFormLocaleId()
    {
    	// A parent process with a locale decides; otherwise the client's form locale is used.
    	if ((this.parentProcess != null) && (this.parentProcess.getLocale() != null))
    	{
    		return client.getLocaleId(this.parentProcess.getLocale());
    	}
 
    	// Default locale id from the client.
    	return client.getFormLocaleId();
    }
}

/*
 * Caches one script-side constructor object per type definition for an evaluator session, keyed by
 * each definition's constructor index, and builds constructors on demand when the cache has none.
 * A lookup re-resolves the definition when hot updates are enabled, validates it through the
 * shared Locator, and then either delegates to its containing object's constructor (for inner
 * types) or uses this map. The factory method picks a constructor class by testing the definition
 * against a long chain of instanceof checks, where the first match wins. Under hot updates, a
 * cached constructor is replaced when it no longer belongs to the current definition, and view
 * constructors are rebuilt on every lookup.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.Asset;
import com.norlabex.common.bpd.base.BPMNDiagram;
import com.norlabex.common.bpd.base.CampaignProcess;
import com.norlabex.common.bpd.base.ClassicProcess;
import com.norlabex.common.bpd.base.ClassicScript;
import com.norlabex.common.bpd.base.ClientObject;
import com.norlabex.common.bpd.base.CommonQueryDefinition;
import com.norlabex.common.bpd.base.CookieDefinition;
import com.norlabex.common.bpd.base.CopybookObject;
import com.norlabex.common.bpd.base.CopybookTable;
import com.norlabex.common.bpd.base.DataAdapter;
import com.norlabex.common.bpd.base.DataGraphProcess;
import com.norlabex.common.bpd.base.DataZone;
import com.norlabex.common.bpd.base.DatabaseConnection;
import com.norlabex.common.bpd.base.DatabaseObject;
import com.norlabex.common.bpd.base.DummyDataSet;
import com.norlabex.common.bpd.base.EndPageDefinition;
import com.norlabex.common.bpd.base.EnterpriseJavaBeanObject;
import com.norlabex.common.bpd.base.EntityInterfaceDefinition;
import com.norlabex.common.bpd.base.EnumerationSubtypeDefinition;
import com.norlabex.common.bpd.base.ErrorPageDefinition;
import com.norlabex.common.bpd.base.EventDefinition;
import com.norlabex.common.bpd.base.ExceptionDefinition;
import com.norlabex.common.bpd.base.Fetch;
import com.norlabex.common.bpd.base.Form;
import com.norlabex.common.bpd.base.FormProcess;
import com.norlabex.common.bpd.base.InteractiveProcessRunner;
import com.norlabex.common.bpd.base.InterfaceDefinition;
import com.norlabex.common.bpd.base.JavaBeanObject;
import com.norlabex.common.bpd.base.LeftTopDecoration;
import com.norlabex.common.bpd.base.ListDefinition;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.MainScreenProcess;
import com.norlabex.common.bpd.base.MessageCatalogue;
import com.norlabex.common.bpd.base.MetaDefinition;
import com.norlabex.common.bpd.base.MultiClientConnectFailedPageDefinition;
import com.norlabex.common.bpd.base.MultiClientEndPageDefinition;
import com.norlabex.common.bpd.base.ObjectDefinition;
import com.norlabex.common.bpd.base.PLSQLTable;
import com.norlabex.common.bpd.base.PatternSubtypeDefinition;
import com.norlabex.common.bpd.base.PluginContext;
import com.norlabex.common.bpd.base.PluginProcess;
import com.norlabex.common.bpd.base.PluginStructure;
import com.norlabex.common.bpd.base.PrimitiveSubtypeDefinition;
import com.norlabex.common.bpd.base.ProcessDefinition;
import com.norlabex.common.bpd.base.ProcessRunner;
import com.norlabex.common.bpd.base.Question;
import com.norlabex.common.bpd.base.QueueDefinition;
import com.norlabex.common.bpd.base.RangeSubtypeDefinition;
import com.norlabex.common.bpd.base.RecordDefinition;
import com.norlabex.common.bpd.base.RuleBook;
import com.norlabex.common.bpd.base.RuleBookProcess;
import com.norlabex.common.bpd.base.SOAPProcess;
import com.norlabex.common.bpd.base.ServiceObject;
import com.norlabex.common.bpd.base.SoapMessage;
import com.norlabex.common.bpd.base.SoapObject;
import com.norlabex.common.bpd.base.StaleDataPageDefinition;
import com.norlabex.common.bpd.base.StoredProcedureObject;
import com.norlabex.common.bpd.base.StyleObject;
import com.norlabex.common.bpd.base.SubtypeDefinition;
import com.norlabex.common.bpd.base.TopBottomDecoration;
import com.norlabex.common.bpd.base.Topic;
import com.norlabex.common.bpd.base.TopicDefinition;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.bpd.base.UnitTestProcess;
import com.norlabex.common.bpd.base.UseCase;
import com.norlabex.common.bpd.base.ViewDefinition;
import com.norlabex.common.bpd.base.VirtualRecord;
import com.norlabex.common.bpd.base.WebPlatformConfigurationDefinition;
import com.norlabex.common.bpd.base.WebSiteNode;
import com.norlabex.common.bpd.base.WebStyleInformationDefinition;
import com.norlabex.common.bpd.base.Workflow;
import com.norlabex.common.bpd.base.XMLObjectDefinition;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.extensions.client.CookieDefinitionConstructor;
import com.norlabex.pk.ecmas.extensions.client.DummyDataSetConstructor;
import com.norlabex.pk.ecmas.extensions.client.EndPageDefinitionConstructor;
import com.norlabex.pk.ecmas.extensions.client.ErrorPageDefinitionConstructor;
import com.norlabex.pk.ecmas.extensions.client.LeftTopDecorationConstructor;
import com.norlabex.pk.ecmas.extensions.client.MetaDefinitionConstructor;
import com.norlabex.pk.ecmas.extensions.client.MultiClientConnectFailedPageDefinitionConstructor;
import com.norlabex.pk.ecmas.extensions.client.MultiClientEndPageDefinitionConstructor;
import com.norlabex.pk.ecmas.extensions.client.StaleDataPageDefinitionConstructor;
import com.norlabex.pk.ecmas.extensions.client.StyleObjectConstructor;
import com.norlabex.pk.ecmas.extensions.client.TopBottomDecorationConstructor;
import com.norlabex.pk.ecmas.extensions.client.WebPlatformConfigurationDefinitionConstructor;
import com.norlabex.pk.ecmas.extensions.client.WebStyleInformationDefinitionConstructor;
import com.norlabex.pk.ecmas.extensions.dataAdapter.GTDataAdapter;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionDefinitionConstructor;
import com.norlabex.pk.ecmas.extensions.io.CobolCopybookConstructor;
import com.norlabex.pk.ecmas.extensions.io.CopybookTableConstructor;
import com.norlabex.pk.ecmas.extensions.jdbc.DatabaseObjectConstructor;
import com.norlabex.pk.ecmas.extensions.jdbc.FetchConstructor;
import com.norlabex.pk.ecmas.extensions.jdbc.GTDatabaseConnection;
import com.norlabex.pk.ecmas.extensions.jdbc.PLSQLTableConstructor;
import com.norlabex.pk.ecmas.extensions.jdbc.StoredProcedureObjectConstructor;
import com.norlabex.pk.ecmas.extensions.serviceObject.ServiceObjectConstructor;
import com.norlabex.pk.ecmas.extensions.soap.SoapMessageConstructor;
import com.norlabex.pk.ecmas.extensions.soap.SoapObjectConstructor;
import com.norlabex.pk.ecmas.extensions.soap.SoapProcessConstructor;
import com.norlabex.pk.ecmas.extensions.subtypes.GTEnumerationSubtype;
import com.norlabex.pk.ecmas.extensions.subtypes.GTPatternSubtype;
import com.norlabex.pk.ecmas.extensions.subtypes.GTPrimitiveSubtype;
import com.norlabex.pk.ecmas.extensions.subtypes.GTRangeSubtype;
import com.norlabex.pk.ecmas.extensions.subtypes.GTSubtype;
import com.norlabex.pk.ecmas.extensions.util.GTMessageCatalogueConstructor;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionConstructor;
import com.norlabex.pk.ecmas.extensions.util.UnitTestProcessConstructor;
import com.norlabex.pk.ecmas.extensions.util.VirtualRecordConstructor;
import com.norlabex.pk.ecmas.extensions.workflow.CommonQueryDefinitionConstructor;
import com.norlabex.pk.ecmas.extensions.workflow.InteractiveProcessRunnerConstructor;
import com.norlabex.pk.ecmas.extensions.workflow.WorkflowConstructor;
import com.norlabex.pk.nav.KernelProperties;

import java.util.HashMap;
import java.util.Map;

/**
 * The map itself is the cache. Keys are the Integer returned by getConstructorIndex() on top-level
 * definitions, and values are the ESObject constructors built for them. Inner types, meaning those
 * with a containing object, are never stored here; only their outermost container is.
 */
public class SessionTypeMap extends HashMap<Integer,ESObject> implements Map<Integer,ESObject>, ISessionTypes
{
	/**
	 * HashMap is Serializable, so a fixed identifier keeps the serialized form stable across
	 * builds of this class.
	 */
	private static final long serialVersionUID = 2345768078437014264L;

    // would be nice to convert to WeakReferences...
    public ESValue lookup( GtEvaluator evaluator, TypeDefinition typedef) throws EcmaScriptException
    {
    	// Starts as the caller's definition and is swapped for the freshly located one only when
    	// hot updates are on. Every later step, including the cache eviction key, uses this
    	// variable rather than the argument.
    	TypeDefinition reloadedTypedef = typedef;
        //Special code for hot updates
    	if(reloadedTypedef != null && KernelProperties.getAllowHotUpdates()){
            // findQualified looks the definition up again by its qualified identity in the Locator
            // singleton, so a definition that has been reloaded since the caller obtained it is
            // replaced by the current copy. It may also return null, which is handled on the next
            // line.
            reloadedTypedef = Locator.getInstance()
                    .findQualified(reloadedTypedef);
    	}
        // Covers both a null argument and a definition that hot-update lookup could no longer
        // find. Nothing is evicted in either case because there is no index to evict by.
        if (reloadedTypedef == null) return null;

        // validateDefinition returns null for a definition the Locator rejects. Otherwise the
        // returned object, which may differ from its argument, is the one all constructors and
        // cache comparisons use from here on.
        TypeDefinition validatedTypedef = Locator.getInstance()
                .validateDefinition(reloadedTypedef);
        if (validatedTypedef == null) {
            // When validation fails, any constructor cached under this definition's index is
            // dropped. A later lookup that validates will then build a new one instead of reusing
            // the old. Removing an index that is not present leaves the map unchanged.
            remove(reloadedTypedef.getConstructorIndex());
            return null;
        }
        // Stays null if the containing object has no constructor, if the inner type is unknown to
        // it, or if building fails. Callers receive that null as the result.
        ESObject udc = null;
        // A definition with a containing object is an inner type. It is resolved through its
        // container instead of this map, and the container is resolved first.
        if ( validatedTypedef.getContainingObject() != null)
        {
            // Recursion goes through lookup, so the container is re-resolved, validated and cached
            // just as a top-level type would be. Deeper nesting resolves outward one level per
            // call. The cast requires the container's constructor to be an
            // ObjectDefinitionConstructor; any other non-null result throws ClassCastException.
            ObjectDefinitionConstructor odc = (ObjectDefinitionConstructor) lookup( evaluator, validatedTypedef.getContainingObject());
            // The inner type's constructor comes from the container's own table, so its lifetime
            // follows the container's cached constructor rather than an entry in this map.
            if ( odc != null) udc = odc.getInnerType( validatedTypedef);
        }
        else  
        {
            // The constructor index taken from the validated definition is the cache key for both
            // the read and the later put.
            Integer id = validatedTypedef.getConstructorIndex();
            // A miss and an entry explicitly stored as null both yield null here, and both lead to
            // building a constructor below.
            udc = get( id);
            //This code is for HOT updates
            if (udc != null && KernelProperties.getAllowHotUpdates()) {
            	// With hot updates on, a cache hit is only trusted if it still belongs to the
            	// current definition. Other constructor kinds are reused unchanged.
            	if(udc instanceof TypeDefinitionConstructor){
                    //Check to see if the typedef for this constructor is still valid (i.e.
                	//the constructor needs to be updated)
                    TypeDefinitionConstructor constructor = (TypeDefinitionConstructor) udc;
                    //If the constructor doesn't match, set the udc to null so that it will be recreated.
                    if(constructor.getTypeDefinition() != validatedTypedef){
                    	// The check is by reference, not equals. For example, after a reload has
                    	// produced a new definition object with the same index, the cached
                    	// constructor still holds the old object, so it is discarded and rebuilt.
                    	udc = null;
                    }
            	}
            	else if(udc instanceof ViewDefinitionObject){
                    //ViewDefinitionObjects are always recreated.
            		udc = null;
        	    }
            }
            // Reached on a cache miss, or when the hot-update checks above discarded a stale hit.
            if ( udc == null)
            {
                // newConstructor validates its argument again, so the definition used to build the
                // constructor is the one the Locator returns at that moment.
                udc = newConstructor(evaluator, validatedTypedef);
                // A null result is not cached, so an unbuildable type is retried on every lookup.
                // A non-null result overwrites any stale entry for the same index.
                if ( udc != null) put( id, udc);
                //Record constructors need completeConstruction() called once after creation.
                if(udc instanceof RecordDefinitionConstructor){
                    ((RecordDefinitionConstructor) udc).completeConstruction();
                }
            }
        }
        // Returns the cached, rebuilt or inner-type constructor, or null when resolution,
        // validation or construction failed.
        return udc;
    }
    /**
     * Builds the label used in error logs. For example, a definition of class a.b.Order named
     * "Order" with logical URL "/x/Order" yields "a.b.Order:Order(/x/Order)".
     */
    private String typeName(TypeDefinition def){
    	// Lets the error paths log a null definition without throwing NullPointerException.
    	if (def == null) return "null";
    	return def.getClass().getName()+":"+def.getName()
    	+"("+def.getLogicalUrl()+")";
    }

    /**
     * Builds a new constructor without reading or writing the cache; only lookup stores the
     * result. It returns null and logs an error when validation fails or when no branch applies.
     * The one exception is Topic, which returns null without any log.
     */
    public ESObject newConstructor( GtEvaluator evaluator, TypeDefinition unvalidatedObjdef) throws EcmaScriptException
    {
        ESObject udc = null;
        // Callers other than lookup may pass a definition that has not been checked, so validation
        // happens here as well. The validated copy is the object that is dispatched on and passed
        // to the chosen initializer.
        TypeDefinition objdef = Locator.getInstance().validateDefinition( unvalidatedObjdef);
        if ( objdef == null)
        {
        	// The log names the definition as it was passed in, because the validated one is null
        	// on this path.
        	ShipsLog.out.asError("Couldn't validate "+typeName(unvalidatedObjdef));
            return null;
        }
        // The branches are tested in order and only the first match runs. A definition that is an
        // instance of several listed types gets the earliest one's constructor. That is why the
        // specific process kinds come before ProcessDefinition, the four subtype kinds before
        // SubtypeDefinition, and EntityInterfaceDefinition before InterfaceDefinition; a new type
        // must go above anything it extends.
        if ( objdef instanceof CampaignProcess)
            udc = CampaignProcessConstructor.initializeConstructor( (CampaignProcess) objdef, evaluator);
        else if ( objdef instanceof Question)
            udc = QuestionConstructor.initializeConstructor( (Question) objdef, evaluator);
        else if ( objdef instanceof EventDefinition)
            udc = EventDefinitionConstructor.initializeConstructor( (EventDefinition) objdef, evaluator);
        else if ( objdef instanceof ExceptionDefinition)
            udc = ExceptionDefinitionConstructor.initializeConstructor( (ExceptionDefinition) objdef, evaluator);
        else if ( objdef instanceof MainScreenProcess)
            udc = MainScreenProcessConstructor.initializeConstructor( (MainScreenProcess) objdef, evaluator);
        else if ( objdef instanceof FormProcess)
            udc = FormProcessConstructor.initializeConstructor( (FormProcess) objdef, evaluator);
        else if ( objdef instanceof RuleBookProcess)
            udc = RuleBookProcessDefinitionConstructor.initializeConstructor( (RuleBookProcess) objdef, evaluator);
        else if ( objdef instanceof UnitTestProcess)
            udc = UnitTestProcessConstructor.initializeConstructor( (UnitTestProcess) objdef, evaluator);
        else if ( objdef instanceof InteractiveProcessRunner)
            udc = InteractiveProcessRunnerConstructor.initializeConstructor( (InteractiveProcessRunner) objdef, evaluator);
        else if ( objdef instanceof ProcessRunner)
            udc = ProcessRunnerConstructor.initializeConstructor( (ProcessRunner) objdef, evaluator);
        else if ( objdef instanceof ClassicProcess)
            udc = ClassicProcessConstructor.initializeConstructor( (ClassicProcess) objdef, evaluator);
        else if ( objdef instanceof SOAPProcess)
                udc = SoapProcessConstructor.initializeConstructor( (SOAPProcess) objdef, evaluator);
        else if ( objdef instanceof DataGraphProcess)
            udc = DataGraphProcessDefinitionConstructor.initializeConstructor( (DataGraphProcess) objdef, evaluator);
        else if ( objdef instanceof PluginProcess)
            udc = PluginProcessConstructor.initializeConstructor( (PluginProcess) objdef, evaluator);
        else if ( objdef instanceof ProcessDefinition)
            udc = ProcessDefinitionConstructor.initializeConstructor( (ProcessDefinition) objdef, evaluator);
        else if ( objdef instanceof Workflow)
            udc = WorkflowConstructor.initializeConstructor( (Workflow) objdef, evaluator);
        else if ( (Object) objdef instanceof BPMNDiagram)
            udc = WorkflowConstructor.initializeConstructor(((BPMNDiagram) (Object) objdef).getExecutables().getWorkflow(), evaluator);
        else if ( objdef instanceof UseCase)
            udc = UseCaseRunnerConstructor.initializeConstructor( (UseCase) objdef, evaluator);
        else if ( objdef instanceof SoapObject)
            udc = SoapObjectConstructor.initializeConstructor( (SoapObject) objdef, evaluator);
        else if ( objdef instanceof JavaBeanObject)
        {
        	// A JavaBeanObject is split by its auto-bean flag into two constructor classes. True
        	// selects AutoBeanObjectConstructor and false selects JavaBeanObjectConstructor.
        	if(((JavaBeanObject)objdef).getAutoBean())
            udc = AutoBeanObjectConstructor.initializeConstructor( (JavaBeanObject) objdef, evaluator);
        	else
        		udc = JavaBeanObjectConstructor.initializeConstructor( (JavaBeanObject) objdef, evaluator);
        }
        else if ( objdef instanceof ClientObject)
            udc = ClientObjectConstructor.initializeConstructor( (ClientObject) objdef, evaluator);
        else if ( objdef instanceof CommonQueryDefinition)
            udc = CommonQueryDefinitionConstructor.initializeConstructor( (CommonQueryDefinition) objdef, evaluator);
        else if ( objdef instanceof ServiceObject)
            udc = ServiceObjectConstructor.initializeConstructor ((ServiceObject) objdef, evaluator);
        else if ( objdef instanceof DatabaseConnection)
            udc = GTDatabaseConnection.initializeConstructor( (DatabaseConnection) objdef, evaluator);
        else if ( objdef instanceof Fetch)
            udc = FetchConstructor.initializeConstructor( (Fetch) objdef, evaluator);
        else if ( objdef instanceof CopybookTable)
            udc = CopybookTableConstructor.initializeConstructor( (CopybookTable) objdef, evaluator);
        else if ( objdef instanceof PLSQLTable)
            udc = PLSQLTableConstructor.initializeConstructor( (PLSQLTable) objdef, evaluator);
        else if ( objdef instanceof StoredProcedureObject)
            udc = StoredProcedureObjectConstructor.initializeConstructor( (StoredProcedureObject) objdef, evaluator);
        else if ( objdef instanceof ListDefinition)
            udc = ListDefinitionConstructor.initializeConstructor( (ListDefinition) objdef, evaluator);
        else if ( objdef instanceof QueueDefinition )
            udc = GTQueueConstructor.initializeConstructor( (QueueDefinition) objdef, evaluator);
        else if ( objdef instanceof TopicDefinition )
            udc = GTTopicConstructor.initializeConstructor( (TopicDefinition) objdef, evaluator);
        else if ( objdef instanceof SoapObject)
            udc = SoapObjectConstructor.initializeConstructor( (SoapObject) objdef, evaluator);
        else if ( objdef instanceof MessageCatalogue)
            udc = GTMessageCatalogueConstructor.initializeConstructor( (MessageCatalogue) objdef, evaluator);
        else if ( objdef instanceof ClassicScript)
            udc = ClassicScriptConstructor.initializeConstructor( (ClassicScript) objdef, evaluator);
        else if ( objdef instanceof EnterpriseJavaBeanObject)
            udc = EJBObjectConstructor.initializeConstructor( (EnterpriseJavaBeanObject) objdef, evaluator);
        else if ( objdef instanceof XMLObjectDefinition)
            udc = XMLObjectDefinitionConstructor.initializeConstructor( (XMLObjectDefinition) objdef, evaluator);
        else if ( objdef instanceof CopybookObject)
            udc = CobolCopybookConstructor.initializeConstructor( (CopybookObject) objdef, evaluator);
        else if ( objdef instanceof SoapMessage)
            udc = SoapMessageConstructor.initializeConstructor( (SoapMessage) objdef, evaluator);
        else if ( objdef instanceof EnumerationSubtypeDefinition)
            udc = GTEnumerationSubtype.initializeConstructor( (EnumerationSubtypeDefinition) objdef, evaluator);  
        else if ( objdef instanceof RangeSubtypeDefinition)
            udc = GTRangeSubtype.initializeConstructor( (RangeSubtypeDefinition) objdef, evaluator);  
        else if ( objdef instanceof PatternSubtypeDefinition)
            udc = GTPatternSubtype.initializeConstructor( (PatternSubtypeDefinition) objdef, evaluator);  
        else if ( objdef instanceof PrimitiveSubtypeDefinition)
            udc = GTPrimitiveSubtype.initializeConstructor( (PrimitiveSubtypeDefinition) objdef, evaluator);            
        else if ( objdef instanceof SubtypeDefinition)
            udc = GTSubtype.initializeConstructor( (SubtypeDefinition) objdef, evaluator);
        else if ( objdef instanceof DataAdapter)
            udc = GTDataAdapter.initializeConstructor( (DataAdapter) objdef, evaluator);
        else if ( objdef instanceof VirtualRecord)
            udc = VirtualRecordConstructor.initializeConstructor( (VirtualRecord) objdef, evaluator);
        else if ( objdef instanceof DataZone)
            udc = GTDataZoneConstructor.initializeConstructor( (DataZone) objdef, evaluator);
        else if ( objdef instanceof EntityInterfaceDefinition)
            udc = EntityInterfaceDefinitionConstructor.initializeConstructor( (InterfaceDefinition) objdef, evaluator);
        else if ( objdef instanceof InterfaceDefinition)
            udc = InterfaceDefinitionConstructor.initializeConstructor( (InterfaceDefinition) objdef, evaluator);
        else if ( objdef instanceof ObjectDefinition)
            udc = ObjectDefinitionConstructor.initializeConstructor( (ObjectDefinition) objdef, evaluator);
        else if ( objdef instanceof Form)
            udc = FormConstructor.initializeConstructor( (Form) objdef, evaluator);
        else if ( objdef instanceof DatabaseObject)
            udc = DatabaseObjectConstructor.initializeConstructor( (DatabaseObject) objdef, evaluator);
        else if ( objdef instanceof RuleBook)
            udc = RuleBookConstructor.initializeConstructor( (RuleBook) objdef, evaluator);
        else if ( objdef instanceof PluginStructure)
            udc = PluginStructureConstructor.initializeConstructor( (PluginStructure) objdef, evaluator);
        else if ( objdef instanceof PluginContext)
            udc = PluginContextConstructor.initializeConstructor( (PluginContext) objdef, evaluator);
        else if ( objdef instanceof RecordDefinition)
            udc = RecordDefinitionConstructor.initializeConstructor((RecordDefinition) objdef, evaluator);
        else if ( objdef instanceof ViewDefinition)
            udc = ViewDefinitionObject.initializeConstructor((ViewDefinition) objdef, evaluator);
        else if ( (Object) objdef instanceof Topic)
        {
            // Topic definitions get no constructor. They return here before the generic error log,
            // so a null from this branch is silent, and lookup caches nothing for them.
            return null;
        }	
        else if ( objdef instanceof WebPlatformConfigurationDefinition )
                udc = WebPlatformConfigurationDefinitionConstructor.initializeConstructor((WebPlatformConfigurationDefinition) objdef, evaluator);
        else if ( objdef instanceof CookieDefinition )
            udc = CookieDefinitionConstructor.initializeConstructor((CookieDefinition) objdef, evaluator);
        else if ( objdef instanceof MetaDefinition )
            udc = MetaDefinitionConstructor.initializeConstructor((MetaDefinition) objdef, evaluator);
        else if ( objdef instanceof ErrorPageDefinition )
            udc = ErrorPageDefinitionConstructor.initializeConstructor((ErrorPageDefinition) objdef, evaluator);
        else if ( objdef instanceof EndPageDefinition )
            udc = EndPageDefinitionConstructor.initializeConstructor((EndPageDefinition) objdef, evaluator);
        else if ( objdef instanceof StaleDataPageDefinition )
            udc = StaleDataPageDefinitionConstructor.initializeConstructor((StaleDataPageDefinition) objdef, evaluator);
        else if ( objdef instanceof MultiClientEndPageDefinition )
            udc = MultiClientEndPageDefinitionConstructor.initializeConstructor((MultiClientEndPageDefinition) objdef, evaluator);
        else if ( objdef instanceof MultiClientConnectFailedPageDefinition )
            udc = MultiClientConnectFailedPageDefinitionConstructor.initializeConstructor((MultiClientConnectFailedPageDefinition) objdef, evaluator);
        else if ( objdef instanceof TopBottomDecoration )
            udc = TopBottomDecorationConstructor.initializeConstructor((TopBottomDecoration) objdef, evaluator);
        else if ( objdef instanceof LeftTopDecoration )
            udc = LeftTopDecorationConstructor.initializeConstructor((LeftTopDecoration) objdef, evaluator);
        else if ( objdef instanceof WebStyleInformationDefinition )
            udc = WebStyleInformationDefinitionConstructor.initializeConstructor((WebStyleInformationDefinition) objdef, evaluator);
        else if ( objdef instanceof StyleObject)
            udc = StyleObjectConstructor.initializeConstructor((StyleObject) objdef, evaluator);
        else if ( objdef instanceof DummyDataSet )
            udc = DummyDataSetConstructor.initializeConstructor((DummyDataSet) objdef, evaluator);
        else if ( objdef instanceof Asset)
            udc = AssetConstructor.initializeConstructor( (Asset) objdef, evaluator);
        else if ( objdef instanceof WebSiteNode)
            udc = WebSiteNodeConstructor.initializeConstructor( (WebSiteNode) objdef, evaluator);
        
        // Logs when no branch matched, which leaves udc null, and also when a matched initializer
        // itself returned null. Either way the caller receives null.
        if ( udc == null) ShipsLog.out.asError("Don't know how to create an instance of a "+typeName(objdef));
        // The result is handed back uncached. In lookup, a RecordDefinitionConstructor is stored
        // in the map first and only then has completeConstruction called, so any lookup of the
        // same index made during that call finds this constructor instead of building another.
        return udc;
    }
}

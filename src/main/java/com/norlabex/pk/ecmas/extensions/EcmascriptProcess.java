package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.Evaluator;

import com.norlabex.bpd.runtime.IncrementalLoader;
import com.norlabex.common.bpd.base.Condition;
import com.norlabex.common.bpd.base.EventDefinition;
import com.norlabex.common.bpd.base.EventDefinitionReference;
import com.norlabex.common.bpd.base.EventHandler;
import com.norlabex.common.bpd.base.EventProcedure;
import com.norlabex.common.bpd.base.KernelPackage;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.ObjectDefinition;
import com.norlabex.common.bpd.base.PackageEntry;
import com.norlabex.common.bpd.base.ParameterAssignment;
import com.norlabex.common.bpd.base.Procedure;
import com.norlabex.common.bpd.base.ProcessDefinition;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.channel.configuration.IServerSidePlatformConfigurable;
import com.norlabex.common.channel.configuration.IServerSideWebConfiguration;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.comms.web.ServerSideWebConfigured;
import com.norlabex.pk.ecmas.common.IClient;
import com.norlabex.pk.ecmas.common.IDataZone;
import com.norlabex.pk.ecmas.common.IEcmascriptEvent;
import com.norlabex.pk.ecmas.common.IEcmascriptProcess;
import com.norlabex.pk.ecmas.extensions.client.CookieDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.client.MetaDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.client.PlatformConfigurationDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.client.WebPlatformConfigurationDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;
import com.norlabex.pk.nav.KernelProperties;
import com.norlabex.pk.nav.KernelSession;

import java.util.StringTokenizer;

/**
 * The is an abstract class that implements IEcmascriptProcess.
 */
public abstract class EcmascriptProcess extends ObjectDefinitionPrototype 
	implements IEcmascriptProcess 
{
	private static final long serialVersionUID = 3056317583140116887L;

	/**
	 * The data zone associated with the 
	 * process
	 */
	private IDataZone dataZone;

	/**
	 * The locale, if any, for the process.
	 */
	private String locale;

	/**
	 * Constructor for EcmascriptProcess
	 * @param evaluator the evaluator instance
	 */
	protected EcmascriptProcess(Evaluator evaluator) {
		super(evaluator);
	}
	
	/**
	 * Constructor for Ecmascript Process
	 * @param constructorObject the constructor for the process
	 * @param prototypeObject the prototype object for the process
	 * @param evaluator the evaluator instance
	 * @param args calling args
	 * @throws EcmaScriptException
	 */
	public EcmascriptProcess(ObjectDefinitionConstructor constructorObject,
							ESObject prototypeObject, Evaluator evaluator, ESValue[] args)
	throws EcmaScriptException {
		super(constructorObject, prototypeObject, evaluator, args);
	}

	/**
	 * Constructor for EcmascriptProcess
	 * @param prototypeObject the prototype object for the process
	 * @param evaluator the evaluator instance
	 */
	public EcmascriptProcess(ESObject prototypeObject, Evaluator evaluator) {
		super(prototypeObject, evaluator);
	}

	/**
	 * Constructor for EcmascriptProcess
	 * @param constructorObject the constructor for the process
	 * @param prototypeObject the prototype object for the process
	 * @param evaluator the evaluator instance
	 */
	public EcmascriptProcess(ObjectDefinitionConstructor constructorObject,
			ESObject prototypeObject, Evaluator evaluator)
	throws EcmaScriptException {
		super(constructorObject, prototypeObject, evaluator);
	}

	/**
	 * The default constructor
	 */
	public EcmascriptProcess() {
		
	}
	
	/**
	 * @return the value of the associated locale property
	 */
	@Override
	public String getLocale() {
		return this.locale;
	}
	
	/**
	 * Set the locale associated with the process
	 * @param locale the locale
	 */
	@Override
	public void setLocale(String locale) {
		this.locale = locale;
	}

	/**
	 * Implements the expand placeholdders method.
	 * Invokes the expand procedure passing the text
	 * @param placeHolderText the placeholder text string
	 * @return the expanded text string, or the given text if the procedure fails
	 */
	@Override
	public String expandPlaceHolders(String placeHolderText) {
		Procedure expandProc = KernelProperties.getExpandProcedure();
		ESValue[] args = {new ESString(placeHolderText)};
		ESValue retval = null;
		try {
			retval = callProcedure(expandProc, args);
		} catch(Exception e) {
			// On failure the original text is returned unchanged. The cause is logged separately
			// at debug level.
			ShipsLog.out.asError("CS000", e, "Expand placeholder procedure has failed [{0}]");
			ShipsLog.out.asDebug(e);
			if (e.getCause() != null) {
			    ShipsLog.out.asDebug(e.getCause());
			}
			return placeHolderText;
		}		
		return retval.toString();
	}

	@Override
	public boolean conditionMatches(EventHandler eventHandler) throws EcmaScriptException {
		boolean retval = false;
		Condition condition = eventHandler.getCondition();
		if (condition == null) {
			// Treat as constant true condition
			retval = true;
		} else {
			String conditionText = condition.getText();
			// Null text or "true" always matches, and "false" never does without calling the
			// evaluator. Any other text is run as script and converted with ECMAScript boolean
			// conversion.
			if (conditionText == null || conditionText.equals("true")) {
				// Treat as constant true condition
				retval = true;		
			} else if (conditionText.equals("false")) {
				// Treat as constant false condition - don't bother calling generic evaluator
				retval = false;					
			} else {
			    ESValue value = this.evaluateCondition(condition);
				retval = value.toESBoolean().booleanValue();
			}
		}
		return retval;
	}
	
	/**
	 * Tests whether or not the specified event and condition match the
	 * event type and condition of the specified event handler.
	 * 
	 * @param eventHandler the event handler to test
	 * @param event the event being dispatched
	 * @param context the context used in trace messages
	 * @return true if the event type, source and condition all match
	 */
	@Override
	public boolean testEventAndCondition( 
			EventHandler eventHandler, IEcmascriptEvent event, Object context ) throws EcmaScriptException {
		
		boolean retval = false;

		// A handler with no event type never matches.
		EventDefinitionReference edr = eventHandler.getEventType();
		if (edr != null) {
			EventDefinition eventDefinition = 
				(EventDefinition)Locator.getInstance().resolveEventDefinitionReference(
						edr, getProcessDefinition());
			// If the reference does not resolve against this process definition, the events
			// package is searched by name.
			if( eventDefinition == null ) {
				eventDefinition = (EventDefinition)getGtEvaluator().findDefinitionInEventsPackage(edr.getName());
			}
			// Make sure that we get the latest definition
			eventDefinition = Locator.getInstance().validateDefinition( eventDefinition );
			// Type mismatch ends the test at once, so neither the event source nor the condition
			// is looked at for a handler of another event type.
			if( !Locator.eventMatches( eventDefinition, event.getEventDefinition() ) ) {
				// If the types don't match then the event can't be handled
				if (KernelProperties.verboseSessionLogging) {
					ShipsLog.out.asTrace("KS104", context, edr.getName(), "{0}: The event type {1} did not match");
				}
			} else {
				// We have a match on the event type
				if (KernelProperties.verboseSessionLogging) {
				    ShipsLog.out.asTrace("KS105", new Object[] {context, edr.getName(), this}, "{0}: The event type {1} matched on a handler for process {2}");
				}
				boolean sourceMatches = true;
				if (eventHandler.getEventSource() != null) {
					// we need to verify that this object matches
					ESObject obj = null;
					// The event source is a dotted path. A first token of "this" means this
					// process, and any other first token is a property of this process. Each later
					// token is read as a property of the object found so far. For example,
					// "this.form1.okButton" resolves this, then form1, then okButton. If any step
					// is not an object, obj becomes null and the handler does not match. An empty
					// source string yields no tokens, so it never matches either.
					StringTokenizer st = new StringTokenizer(eventHandler.getEventSource(), ".");
					if( st.hasMoreTokens() ) {
						String token = st.nextToken();
						if( token.equals( "this" ) ) {
							obj = this;
						} else {
							ESValue val = this.getProperty(token, token.hashCode());
							if( val.getTypeOf() == ESValue.EStypeObject ) {
								obj = (ESObject)val;
							}
						}
					}
					while( st.hasMoreTokens() && obj != null ) {
						String token = st.nextToken();
						ESValue val = obj.getProperty(token, token.hashCode());
						if( val.getTypeOf() == ESValue.EStypeObject ) {
							obj = (ESObject)val;
						} else {
							obj = null;
						}
					}
					// Now obj should be the object specified by eventHandler.getEventSource()
					if( obj != null) {
						ESObject source = (ESObject)event.getSource();
						// A form reference is unwrapped to its form instance before the
						// comparison. The check below is reference identity, so comparing the
						// reference itself would never equal the event's source.
						if( obj instanceof FormPrototypeReference ) {
							obj = ((FormPrototypeReference)obj).getFormInstance();
						}
						if( obj != source ) {
							// The source doesn't match
							if( KernelProperties.verboseSessionLogging ) {
								ShipsLog.out.asTrace("KS106", context, "{0}: The source does not match event source");
							}
							sourceMatches = false;
						} else {
							// The source matches - allow the rest of the matching test to proceed
							if( KernelProperties.verboseSessionLogging ) {
								ShipsLog.out.asTrace("KEY", context, eventHandler.getEventSource(), "{0}: Event source {1} matched");
							}								
						}
					} else {
						// A source path that does not resolve to an object counts as a mismatch,
						// not as "any source".
						if( KernelProperties.verboseSessionLogging ) {
							ShipsLog.out.asTrace("KS107", context, eventHandler.getEventSource(), "{0}: The (invalid) source {1} does not match event source");
						}		
						sourceMatches = false;
					}
				}
				
				// The condition is evaluated only after the type and source have matched. Script
				// conditions therefore never run for handlers that cannot apply to this event.
				if( sourceMatches ) {
					if( this.conditionMatches( eventHandler ) ){
						retval = true;
						
					} else {
						if (KernelProperties.verboseSessionLogging) {
							ShipsLog.out.asTrace("KS108", context, "{0}: The condition was not satisfied");
						}
					}
				}
			}
		}
		return retval;
	}
		
	/**
	 * Implements setPropagatingEventFromHandler  
	 * @param evHandler the event handler
	 * @throws EcmaScriptException
	 */
	@Override
	public void setPropagatingEventFromHandler(EventProcedure evHandler) throws EcmaScriptException {
		if (evHandler.getPropagatingEvent() != null) {
			EventDefinitionReference propEDR = evHandler.getPropagatingEvent().getPropagatingEvent();
			if (propEDR != null) {
				EventDefinitionConstructor edc = 
					(EventDefinitionConstructor)this.getGtEvaluator().lookupSessionType(
							propEDR.getEventDefinition());
				if (edc  != null) {
					// The propagating event is only set when its type is registered as a session
					// type. Otherwise any existing propagating event is left as it was.
					this.setPropagatingEvent(edc.doConstruct(this, null));
				}
			}
		}
	}

	/**
	 * @param dataZone the dataZone to set
	 */
	@Override
	public void setDataZonePrototype(IDataZone dataZone) {
		this.dataZone = dataZone;
	}

	/**
	 * @return the dataZone
	 */
	@Override
	public IDataZone getDataZonePrototype() {
		return dataZone;
	}
	
	/**
	 * Handles an event dispatched to this process.
	 * @param reportingContext the reporting context
	 * @param event the event that was dispatched to this process
	 * @return true if an event procedure was invoked, false otherwise
	 * @throws NoSuchMethodException
	 */
	@Override
	public boolean handleEvent( String reportingContext, IEcmascriptEvent event ) throws EcmaScriptException, NoSuchMethodException {
		return this.handleEventInProcess( reportingContext, event );
	}
	
	/**
	 * Checks the process for an event procedure that will handle
	 * this event.
	 * @param reportingContext indentifies the context of the kernel session invoking this method
	 * @param event the event that was dispatched to this process
	 * @return true if an event procedure was invoked, false otherwise
	 */
	protected boolean handleEventInProcess( String reportingContext, IEcmascriptEvent event ) throws EcmaScriptException {
		boolean retval = false;
		ProcessDefinition pd = getProcessDefinition();
	    EventProcedure[] eventHandlers = pd.getEventHandlers();
		// A null handler array is treated as no handlers, so the method returns false.
		int numberEventHandlers = (eventHandlers == null) ? 0 : eventHandlers.length;
		
		// Traverse the event handlers for this process
		for (int i = 0; i < numberEventHandlers; i++) {
			// Figure out whether this event handler matches the event
			Condition c = eventHandlers[i].getCondition();
			// Empty strings stand in for a missing condition or event type in the trace context.
			String c_text = "";
			if( c != null ) {
				c_text = c.getText();
			}
			EventDefinitionReference edr = eventHandlers[i].getEventType();
			String e_text = "";
			if( edr != null ) {
				e_text = edr.getName();
			}
			KernelSession.EventContext context = new KernelSession.EventContext( c_text, e_text, eventHandlers[i].getEventSource() );
			
			// Handlers are tried in their declared order, and only the first one that matches and
			// loads is run (see the break below).
			if( this.testEventAndCondition( eventHandlers[i], event, context ) ) {
		        ESValue[] args = new ESValue[1];
		        args[0] = (ESValue)event;
		        ShipsLog.out.asTrace("KEY", reportingContext, eventHandlers[i].getProcedure().getName(), "Process {0}, running event procedure {1}");
		        Procedure procedure = IncrementalLoader.loadProcedure(pd, eventHandlers[i].getProcedure());
		        // A procedure that cannot be loaded or is marked deleted is skipped. The search
		        // then continues with the next handler, and this handler does not count as
		        // handled.
		        if (procedure == null || procedure.getDeleted()) continue;
	            // The propagating event is set before the call so the procedure runs with it in
	            // place. Afterwards, a value that is neither null nor ESNull is cached on the
	            // kernel session. It is then cleared so it cannot carry over to a later handler.
	            this.setPropagatingEventFromHandler(eventHandlers[i]);
	            this.callProcedure(procedure, args);
	            if (this.getPropagatingEvent() != null && this.getPropagatingEvent() != ESNull.theNull) {
					getGtEvaluator().getKernelSession().cacheEvent((IEcmascriptEvent)getPropagatingEvent());
					this.setPropagatingEvent(null);
				}
	            retval = true;
	            break;
			}
		}
		return retval;
	}
	
	/**
	 * If this method returns true, any chunking values
	 * that a client writes to this process will be restricted to
	 * the value of the list chunksize.
	 */
	@Override
	public boolean truncatesWheneverList() {
		// Processes do not truncate chunked list values by default, and subclasses may override
		// this.
		return false;
	}

	/**
	 * @return the client interface of the evaluator
	 */
	protected IClient getClientInterface() {
		// Assumes the evaluator is a GtEvaluator, and the cast fails otherwise.
		return ((GtEvaluator)this.getEvaluator()).getClientInterface();
	}
	
	/**
	 * Gets the current path for the process
	 * @return the process current path.
	 */
	public String getCurrentPath() {
	    // Builds the dotted path from the outermost package down to this type. For example, type
	    // "Proc" inside object "Outer", in package "app" under a parent with an empty name, gives
	    // "app.Outer.Proc".
	    TypeDefinition procDef = this.getTypeDefinition();
	    String path = procDef.getName();
	    ObjectDefinition container = procDef.getContainingObject();
	    ObjectDefinition topObject = null;
	    while (container != null) {
	        topObject = container;
	        path = container.getName() + "." + path;
	        container = container.getContainingObject();
	    }
	    // The package entry comes from the outermost containing object, or from the type itself
	    // when it is not nested.
	    PackageEntry packageEntry = null;
	    if (topObject != null) {
	        packageEntry = topObject.getContainingEntry();
	    } else {
	        packageEntry = procDef.getContainingEntry();
	    }
	    KernelPackage kernelPackage = null;
	    if (packageEntry != null) {
	        kernelPackage = packageEntry.getKernelPackage();
	    }
        while (kernelPackage != null) {
            String name = kernelPackage.getName();
            // Packages with empty names add no segment, so no leading or doubled dots appear.
            if (name.length() > 0) {
                path = kernelPackage.getName() + "." + path;
            }
            kernelPackage = kernelPackage.getParentPackage();
        }
	    return path;
	}
	
	/*
	 * Removes the web platform configuration entries held for the current path of this process.
	 */
	protected void removePlatformConfigurationOverrides(final PlatformConfigurationDefinitionPrototype platformConfiguration) {
	    // Nothing is removed unless there is a client interface whose platform configuration is a
	    // server side web configuration and the given configuration is a web one.
	    if (this.getClientInterface() != null) {
	        IServerSidePlatformConfigurable ipc = this.getClientInterface().getPlatformConfiguration();
	        if (ipc instanceof IServerSideWebConfiguration) {
	            IServerSideWebConfiguration iwc = (IServerSideWebConfiguration)ipc;
                /** 
                 * If we have a server side web configuration instance, then there's some configuration we can
                 * handle.
                 */
	            WebPlatformConfigurationDefinitionPrototype webproto = null;
	            if (platformConfiguration instanceof WebPlatformConfigurationDefinitionPrototype) {
	                webproto = (WebPlatformConfigurationDefinitionPrototype) platformConfiguration;
	            }
	            if (webproto != null) {
	                
	                String mypath = this.getCurrentPath();
            	    ESValue[] cookies = webproto.getProcessCookies();
            	    
            	    // Cookies and meta entries are removed by name under this process's path. Each
            	    // array entry must be the matching prototype type or the cast fails.
            	    for (int i = 0; i < cookies.length; i++) {
                        iwc.removeProcessCookie(
                                mypath, 
                                ((CookieDefinitionPrototype)cookies[i]).getCookie().getName() );
            	    }
            	    
            	    ESValue[] metas = webproto.getProcessMetas();
            	    
            	    for (int i = 0; i < metas.length; i++) {
                        iwc.removeProcessMetaEntry(
                                mypath, 
                                ((MetaDefinitionPrototype)metas[i]).getMeta().getName() );
            	    }

        	        // Server side web configured channels lose only the settings this process
        	        // itself added. Any other web configuration has every setting under this path
        	        // removed, whatever added it.
        	        boolean isServerSideWebConfigured = ipc instanceof ServerSideWebConfigured;

        	        /**
        	         * Don't remove the tag if I am a server side web configured channel unless I added the tag.
        	         */
        	        if (!isServerSideWebConfigured || webproto.hasAddedHeadText()) {
        	            iwc.removeHeadText(mypath);
        	        }
        	        if (!isServerSideWebConfigured || webproto.hasAddedOnLoadText()) {
        	            iwc.removeOnLoadText(mypath);
        	        }
        	        if (!isServerSideWebConfigured || webproto.hasAddedOnUnloadText()) {
        	            iwc.removeOnUnloadText(mypath);
        	        }
        	        if (!isServerSideWebConfigured || webproto.hasAddedScriptText()) {
        	            iwc.removeScriptText(mypath);
        	        }
        	        if (!isServerSideWebConfigured || webproto.hasAddedAccessible()) {
                        iwc.removeAccessible(mypath);
        	        }
        	        if (!isServerSideWebConfigured || webproto.hasAddedLayoutPolicy()) {
                        iwc.removeLayoutPolicy(mypath);
        	        }
        	        if (!isServerSideWebConfigured || webproto.hasAddedGTColourInformation()) {
        	            iwc.removeGTColourInformation(mypath);
        	        }
        	        if (!isServerSideWebConfigured || webproto.hasAddedGTFontInformation()) {
        	            iwc.removeGTFontInformation(mypath);
                    }
                    if (!isServerSideWebConfigured || webproto.hasAddedDefaultStyleSheet()) {
                        iwc.removeDefaultStyleSheet(mypath);
                    }
                    if (!isServerSideWebConfigured || webproto.hasAddedUseBuiltInJsAndCssFiles()) {
                        iwc.removeUseBuiltInJsAndCssFiles(mypath);
                    }
                    if (!isServerSideWebConfigured || webproto.hasAddedZoomOn()) {
                        iwc.removeZoomOn(mypath);
                    }
                    if (!isServerSideWebConfigured || webproto.hasAddedAjax()) {
                        iwc.removeAjax(mypath);
                    }
                    if (!isServerSideWebConfigured || webproto.hasAddedFormHorizontalPosition()) {
                        iwc.removeFormHorizontalPosition(mypath);
                    }
                    if (!isServerSideWebConfigured || webproto.hasAddedFormVerticalPosition()) {
                        iwc.removeFormVerticalPosition(mypath);
                    }
                    if (!isServerSideWebConfigured || webproto.hasAddedServerSideResizing()) {
                        iwc.removeServerSideResizing(mypath);
                    }
                    if (!isServerSideWebConfigured || webproto.hasAddedFormMinimumHeight()) {
                        iwc.removeFormMinimumHeight(mypath);
                    }
                    if (!isServerSideWebConfigured || webproto.hasAddedFormMinimumWidth()) {
                        iwc.removeFormMinimumWidth(mypath);
                    }
                    if (!isServerSideWebConfigured || webproto.hasAddedContextMenu()) {
                        iwc.removeContextMenu(mypath);
                    }
                    if (!isServerSideWebConfigured || webproto.hasAddedDecoration()) {
                        iwc.removeDecoration(mypath);
                    }
                    if (!isServerSideWebConfigured || webproto.hasAddedResourceProvider()) {
                        iwc.removeResourceProvider(mypath);
                    }
                    if (!isServerSideWebConfigured || webproto.hasAddedDistictRouting()) {
                        iwc.removeDistinctRouting(mypath);
                    }
	            }
	        }
	    }	    
	}

	@Override
	public ESValue evaluateCondition(Condition cond) throws EcmaScriptException {
		return evaluateFunction(getParsedCondition(cond));
	}
	@Override
	public ESValue evaluateAssignment(ParameterAssignment parameterAssignment) throws EcmaScriptException {
		return evaluateFunction(getParsedAssignment(parameterAssignment));
	}
	private ESValue evaluateFunction(final ESObject esfunc) throws EcmaScriptException {
		// Conditions and assignments run inside the execution scope of this process, with the
		// process as "this" and no arguments.
		return InExecutionScope.execute(getGtEvaluator(), this, new InExecutionScope.Function() {
			@Override
			public ESValue execAndReturn() throws EcmaScriptException {
				return esfunc.callFunction(EcmascriptProcess.this, ESValue.EMPTY_ARRAY);
			}
		});
	}
	private final ESObject getParsedCondition(Condition condition) throws EcmaScriptException {
		return getParsedJavascript(condition);
	}
	private final ESObject getParsedAssignment(ParameterAssignment parameterAssignment) throws EcmaScriptException {
		return getParsedJavascript(parameterAssignment);
	}
	@Override
	public ESValue[] evaluateAssignments(ParameterAssignment[] parameterAssignments) throws EcmaScriptException {
		// A null or empty array yields null, not an empty array. Results are positional, one per
		// assignment.
		if (parameterAssignments != null && parameterAssignments.length > 0) {
			ESValue[] values = new ESValue[parameterAssignments.length];
	    	for (int i = 0; i < parameterAssignments.length; i++) {
	    		values[i] = evaluateAssignment(parameterAssignments[i]);
	    	}
	    	return values;
		}
		return null;
	}

	@Override
	public void freeze() throws TypeError {
		// Processes cannot be frozen; the request is passed to ExceptionService to report this.
		ExceptionService.throwCannotBeFrozen();
	}

}

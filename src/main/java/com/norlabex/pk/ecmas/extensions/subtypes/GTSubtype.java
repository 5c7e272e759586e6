/*
 * Base for script-visible subtypes that restrict a base field type. It answers the static script
 * methods checkValue, isValid, allowsNull and allowsUndefined, and hands other calls to the data
 * adapter. checkValue returns a valid value unchanged; otherwise handleViolation reads an action
 * number from the subtype definition. Depending on that number it throws a named exception,
 * interrupts navigation with an exception event, caches an event, or returns a replacement. A
 * replacement comes from the subclass rounding methods, the configured violation value, or a
 * script procedure. Subclasses supply isValid, the violation message and the three rounding
 * methods.
 */
package com.norlabex.pk.ecmas.extensions.subtypes;

import FESI.Data.DatePrototype;
import FESI.Data.ESBoolean;
import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.EcmaScriptParseException;
import FESI.Interpreter.Evaluator;
import FESI.Interpreter.ScopeChain;

import com.norlabex.common.bpd.base.BooleanField;
import com.norlabex.common.bpd.base.CharacterField;
import com.norlabex.common.bpd.base.DateField;
import com.norlabex.common.bpd.base.DecimalField;
import com.norlabex.common.bpd.base.EventDefinition;
import com.norlabex.common.bpd.base.EventDefinitionReference;
import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.FloatField;
import com.norlabex.common.bpd.base.IntegerField;
import com.norlabex.common.bpd.base.NumberField;
import com.norlabex.common.bpd.base.StringField;
import com.norlabex.common.bpd.base.SubtypeDefinition;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.GTXException;
import com.norlabex.pk.ecmas.common.IEcmascriptEvent;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IEcmascriptType;
import com.norlabex.pk.ecmas.common.NavigationRequestInterrupt;
import com.norlabex.pk.ecmas.extensions.ArgumentsValidator;
import com.norlabex.pk.ecmas.extensions.EventDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.GTDecimalPrototype;
import com.norlabex.pk.ecmas.extensions.GTFormControl;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.GtFunctionObject;
import com.norlabex.pk.ecmas.extensions.IConstrainedType;
import com.norlabex.pk.ecmas.extensions.ParsedFunction;
import com.norlabex.pk.ecmas.extensions.RecordDefinitionConstructor;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionConstructor;
import com.norlabex.pk.ecmas.extensions.dataAdapter.GTDataAdapter;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;
import com.norlabex.pk.kdi.stack.IStackFrame;

import java.util.HashMap;
import java.util.Map;

public abstract class GTSubtype extends GTDataAdapter implements IConstrainedType
{
	private static final long serialVersionUID = 2543468441366756809L;

	private static final String CONSTRAINT_VIOLATION_EXCEPTION = "ConstraintViolationException";

	/**
	 * Fallback used by throwException when the configured exception name produces no exception.
	 */
	private static final String DEFAULT_EXCEPTION = "ConstraintViolationException";
	private static final String SUBTYPE_VIOLATION = "SubtypeViolation";

	public static final String DEFAULT_EXCEPTION_EVENT = SUBTYPE_VIOLATION;

	/**
	 * Cached compiled violation procedure, filled lazily by getParsedViolationProcedure.
	 */
	protected GtFunctionObject violationProcedure = null;
	
	public GTSubtype( final ESObject functionPrototype, final Evaluator evaluator, final ESObject userp, final SubtypeDefinition subtype )
	{
		super( functionPrototype, evaluator, userp, subtype );
	}
	
	public static TypeDefinitionConstructor initializeConstructor(SubtypeDefinition objdef, Evaluator evaluator) throws EcmaScriptException
	{
		// Concrete subtypes declare their own static initializeConstructor, so reaching this one
		// always throws.
		throw new EcmaScriptException("Programming Error: GTSubtype is abstract, the constructor shouldn't be initialized.\n" +
				"You probably forgot to add your new subtype to GtEvaluator.newSessionType()");
	}
	
	public ESObject doConstruct(ESObject thisObject, ESValue [] arguments, ESObject prototype) throws EcmaScriptException
	{
		throw new EcmaScriptException("Programming Error: Cannot construct an instance of a subtype.");
	}
	
	public ESValue callStaticBuiltInMethod(Evaluator evaluator, ESObject target, String functionName, int hash, ESValue [] arguments) throws EcmaScriptException, NoSuchMethodException
	{
		// A null result means the name is not a subtype method, so the call falls through to the
		// adapter's built-ins. Handled subtype methods never return null because checkValue maps
		// null to undefined.
		ESValue retVal = callStaticSubtypeMethod(functionName, hash, arguments);
		if( retVal == null )
		{
			return super.callStaticBuiltInMethod(evaluator, target, functionName, hash, arguments);
		}
		else
		{
			return retVal;
		}
	}

	public ESValue callStaticBuiltInMethodInScope(Evaluator evaluator, ScopeChain previousScope, ESObject thisObject, String functionName, int hash, ESValue [] arguments) throws EcmaScriptException
	{
		// Same dispatch as callStaticBuiltInMethod, for calls made within a scope chain.
		ESValue retVal = callStaticSubtypeMethod(functionName, hash, arguments);
		if( retVal == null )
		{
			return super.callStaticBuiltInMethodInScope(evaluator, previousScope, thisObject, functionName, hash, arguments);
		}
		else
		{
			return retVal;
		}
	}

	protected ESValue callStaticSubtypeMethod(String functionName, int hash, ESValue [] arguments)
		throws EcmaScriptException
	{	
		// The hash is tested first as a cheap filter, and the name comparison guards against hash
		// collisions.
		if( hash == SubtypeDefinition.esCMcheckValueHash && "checkValue".equals(functionName) )
		{	
			ArgumentsValidator.checkArguments(functionName, arguments, new Class[] {ESValue.class});
			// No precomputed validity and no form control. A null result, from an action that
			// yields no replacement such as posting an event, reaches the script as undefined.
			ESValue value = checkValue(arguments[0],null,null); 
			if( value == null )
			{
				return ESUndefined.theUndefined;
			}
			else
			{
				return value;
			}
		}
		else if( hash == SubtypeDefinition.esCMisValidHash && "isValid".equals(functionName) )
		{
			ArgumentsValidator.checkArguments(functionName, arguments, new Class[] {ESValue.class});
			return ESBoolean.makeBoolean( isValid(arguments[0]));
		}
		else if( hash == SubtypeDefinition.esCMallowsNullHash && "allowsNull".equals(functionName) )
		{
			return ESBoolean.makeBoolean( allowsNull() );
		}
		else if( hash == SubtypeDefinition.esCMallowsUndefinedHash && "allowsUndefined".equals(functionName) )
		{
			return ESBoolean.makeBoolean( allowsUndefined() );
		}
		// Null signals "not a subtype method" to both callers.
		return null;
	}
	

	public SubtypeDefinition getSubtypeDefinition()
	{
		return (SubtypeDefinition)getTypeDefinition();
	}
	
	public FieldDefinition getBaseType()
	{
		// Stays null when there is no subtype definition, and matchesType then rejects every
		// non-null value.
		FieldDefinition baseType = null;
		final SubtypeDefinition subtype = getSubtypeDefinition();
		if( subtype != null )
		{
			baseType = subtype.getBaseType();
		}
		return baseType;
	}
	
	public int getViolationAction()
	{	
		return getSubtypeDefinition().getViolationAction();
	}
	
	public String getException()
	{
		return getSubtypeDefinition().getViolationException();
	}
	
	public String getExceptionEvent()
	{
		return getSubtypeDefinition().getViolationExceptionEvent();
	}
	
	public String getViolationValue()
	{
		return getSubtypeDefinition().getViolationValue();
	}
	
	public String getViolationEvent()
	{
		return getSubtypeDefinition().getViolationEvent();
	}
	
	public String getViolationProcedure()
	{
		return getSubtypeDefinition().getViolationProcedure();
	}
	
	public String getValidationMessage()
	{
		return getSubtypeDefinition().getValidationMessage();
	}
	
	public boolean getIgnoreInvalidFormAssignment()
	{
		return getSubtypeDefinition().getIgnoreInvalidFormAssignment();
	}
	
	protected void logError( String message )
	{
		ShipsLog.out.asError(message);
	}
	
	/**
	 * Check that a value is valid for the subtype.
	 * If the value is not valid the subtype's violation action is applied.
	 * The return value is either the given value if it is valid or, the result
	 * of the violation action.
	 * 
	 * @param value the value who's validity should be checked.
	 * @return the value to use for assignment.
	 * @throws EcmaScriptException
	 */
	public ESValue checkValue( ESValue value ) throws EcmaScriptException
	{
		return checkValue(value, null, null);
	}
	
	public ESValue checkValue( ESValue value, final Boolean isValid, final GTFormControl control ) throws EcmaScriptException
	{
		// && binds tighter than ||, so only a caller-supplied TRUE skips isValid. A FALSE or null
		// flag still runs isValid on the value.
		if( isValid != null && isValid.booleanValue() || isValid( value ) )
		{
			return value;
		}
		// May return null when the action posts an event or a procedure hands back the same value;
		// the caller must treat null as "no replacement".
		return handleViolation( value, getViolationMessage(value), control );
	}
	
	public abstract boolean isValid( ESValue value ) throws EcmaScriptException;
	
	protected ESValue handleViolation( ESValue value ) throws EcmaScriptException
	{
		return handleViolation( value, getViolationMessage(value), null );		
	}
	
	protected abstract String getViolationMessage( ESValue value );
	
	protected ESValue handleViolation( final ESValue value, final String message, final GTFormControl control ) throws EcmaScriptException
	{
		// Stays null for the actions that throw or post an event.
		ESValue replacementValue = null;
		final int action = getViolationAction();
		// Action numbers: 0 throws a named exception, 1 posts an exception event (which always
		// throws), 2 to 4 round, 5 uses the configured violation value, 6 caches an event, and 7
		// calls a procedure.
		switch( action )
		{
		case 0: 
			throwException( getException(), message, control );
			break;
		case 1: 
			postExceptionEvent( getExceptionEvent(), value, message, control );
			break;
		case 2: 
			replacementValue = round( value );
			break;
		case 3:
			replacementValue = roundToFirst();
			break;
		case 4: 
			replacementValue = roundToLast();
			break;
		case 5: 
			// getViolationValue is a String, so the String overload runs and parses it straight
			// into the base type.
			replacementValue = convertToBaseType( getViolationValue() );
			break;
		case 6: 
			postEvent( getViolationEvent(), value, message, control );
			break;
		case 7: 
			replacementValue = callProcedure( value, control );
			// callProcedure never returns null, so equals is safe here. A procedure that returns
			// the original value counts as no replacement.
			if( replacementValue.equals( value ) )
			{
				replacementValue = null;
			}
			break;
		default: 
			logError("Unknown subtype violation action " + action + ". Defaulting to throw exception");
			// This name differs from DEFAULT_EXCEPTION; if it cannot be found, throwException
			// falls back to the default.
			throwException( "ConstraintViolation", message, control );			
			break;
		}
		return replacementValue;
	}
	
	protected void throwException( final String exceptionName, final String message, final GTFormControl control ) throws EcmaScriptException
	{
		GTXException exception;
		// The form control is attached as the exception's "source" field only when one is known.
		if( control != null )
		{
			Map exceptionFields = new HashMap();
			exceptionFields.put( "source", control );
			exception = ExceptionService.createException( exceptionName, message, getGtEvaluator(), null, this, exceptionFields );
		}
		else
		{
			exception = ExceptionService.createException( exceptionName, message, getGtEvaluator(), null, this );
		}
		// A null exception means the name could not be resolved. The fallback exception carries no
		// source field, and every branch of this method ends by throwing.
		if( exception == null )
		{
			logError( "Couldn't find exception '" + exceptionName + "'. Defaulting to " + DEFAULT_EXCEPTION );
			exception = ExceptionService.createException( DEFAULT_EXCEPTION, message, getGtEvaluator(), null, this );
			if( exception == null )
			{
				final String reason = "Couldn't find exception '" + DEFAULT_EXCEPTION + "' when handling subtype violation.\n" + message;
				ShipsLog.out.asFatal( reason );
				throw new EcmaScriptException( reason );				
			}
			throw exception;
		}
		else
		{
			throw exception;
		}
	}
	
	protected EventDefinitionPrototype instantiateEvent( final EventDefinition eventDef )
	{
		EventDefinitionPrototype eventProto = null;
		try
		{
			final IEcmascriptType newTypeProto =
				getGtEvaluator().newInstance( eventDef, null );
			// Any result that is not an event prototype, and any script error, leaves null, which
			// callers treat as "event not found".
			if( newTypeProto instanceof EventDefinitionPrototype )
			{
				eventProto = (EventDefinitionPrototype) newTypeProto;
			}
		}
		catch( EcmaScriptException e )
		{
			logError( e.getMessage() );
		}
		return eventProto;
	}
	
	protected EventDefinitionPrototype getEvent( final String eventName )
	{
		final EventDefinitionReference eventRef = new EventDefinitionReference();
		eventRef.setName( eventName );
		// The event name is resolved with this subtype definition as its scope.
		eventRef.setScopingType( getSubtypeDefinition() );
		final EventDefinition eventDef = eventRef.getEventDefinition();
		if( eventDef == null )
		{
			return null;
		}

		final EventDefinitionPrototype event = instantiateEvent(eventDef);
		if(event == null)
		{
			return null;
		}
		
		final IEcmascriptInterpreter eval = getGtEvaluator();
		// The event is tied to the process that made the current call.
		event.setProcess(eval.getCallingEcmaProcess());
		return event;
	}
	
	protected void setSubtypeViolationFields( final EventDefinitionPrototype violationEvent, String message, ESValue value, GTFormControl control )
	{
		final IEcmascriptInterpreter eval = getGtEvaluator();
		final IStackFrame currentFrame = eval.getKernelSession().peekStackFrame();
		final ESString name = new ESString(getName());
		final ESString esMessage = new ESString( message );
		ESString methodName;
		ESString className;
		// With a frame, methodName takes the frame's type name and className its URL. Without one,
		// methodName is empty and className is the process location.
		if( currentFrame != null )
		{
			methodName = new ESString( currentFrame.getTypeName() );
			className = new ESString( currentFrame.getUrl() );
		}
		else
		{
			methodName = new ESString("");
			className = new ESString( eval.getKernelSession().getProcessLocation().toString() );
		}
		
		violationEvent.setField( "subtype", name );
		violationEvent.setField( "value", value );
		violationEvent.setField( "className", className );
		violationEvent.setField( "methodName",  methodName);
		violationEvent.setField( "message",  esMessage );
		if( control != null )
		{
			violationEvent.setField( "source", control );
		}
	}
	
	protected void postExceptionEvent( String eventName, ESValue value, String message, GTFormControl control ) throws EcmaScriptException
	{
		EventDefinitionPrototype violationEvent = getEvent( eventName );

		if( violationEvent == null )
		{
			final String errorMessage = "The exception event '" + eventName + "' could not be instantiated.\n" +
					"Couldn't post an exception event on violation of subtype '" + getName() + "',\n" +
					"throwing exception " + CONSTRAINT_VIOLATION_EXCEPTION + " instead." +
					"Original message: "+ message;
			ShipsLog.out.asFatal( errorMessage );
			// throwException always throws, so the code below only runs with a non-null event.
			throwException( CONSTRAINT_VIOLATION_EXCEPTION, errorMessage, control );
		}
		
		// Only the standard SubtypeViolation event gets its fields filled; other exception events
		// are posted as instantiated.
		if( SUBTYPE_VIOLATION.equals( eventName ) )
		{
			setSubtypeViolationFields( violationEvent, message, value, control );			
		}
		// Action 1 therefore never returns normally; the assignment is abandoned and control moves
		// to the event.
		throw new NavigationRequestInterrupt( "Subtype Constraint Violation",  violationEvent );		
	}
	
	protected void postEvent( String eventName, ESValue value, String message, GTFormControl control ) throws EcmaScriptException
	{
		IEcmascriptEvent event = null;
		if( eventName != null )
		{
			event = getEvent( eventName );
		}

		// A null or unresolvable event name falls back to posting the SubtypeViolation exception
		// event, which throws.
		if( event == null )
		{
			logError( "The type '" + eventName + "' was not a valid event.\n" +
					"Couldn't post event on violation of subtype '" + getName() + "',\n" +
					"posting exception event " + SUBTYPE_VIOLATION + " instead.\n" +
					"Original message: "+ message );
			postExceptionEvent( SUBTYPE_VIOLATION, value, message, control );
			return;
		}
		
		if( control != null )
		{
			event.putProperty( "source", control, "source".hashCode() );
		}
		
		// Unlike postExceptionEvent, the event is only cached on the kernel session, so
		// handleViolation returns null and the script keeps running.
		getGtEvaluator().getKernelSession().cacheEvent( event );
	}
	
	protected ESValue convertToBaseType( ESValue value )
	{
		ESValue checkedValue;
		// A Java null is treated as script null, which matchesType accepts for every base type, so
		// it is returned unchanged.
		if( value == null )
		{
			checkedValue = ESNull.theNull;
		}
		else
		{
			checkedValue = value;
		}
		if( matchesType( checkedValue, getBaseType() ) )
		{
			return checkedValue;
		}
		else
		{
			// Non-matching values are re-parsed from their string form; for example, the number 5
			// under a string base type becomes the parse of "5".
			return convertToBaseType( checkedValue.toString() );
		}
	}
	
	public static boolean matchesType( ESValue value, FieldDefinition type )
	{
		// Null and undefined match any base type.
		if( value == ESNull.theNull || value == ESUndefined.theUndefined )
		{
			return true;
		}
		if( type instanceof StringField || type instanceof CharacterField )
		{
			return value instanceof ESString;
		}
		else if( type instanceof IntegerField || type instanceof NumberField || type instanceof FloatField )
		{
			return value instanceof ESNumber;
		}
		else if( type instanceof DecimalField )
		{
			return value instanceof GTDecimalPrototype;
		}
		else if( type instanceof BooleanField )
		{
			return value instanceof ESBoolean;
		}
		else if( type instanceof DateField )
		{
			return value instanceof DatePrototype;
		}
		// An unlisted or null base type matches nothing, so every other value goes through string
		// conversion.
		return false;
	}
	
	protected ESValue convertToBaseType( String val )
	{
		FieldDefinition baseType = getBaseType();
		return RecordDefinitionConstructor.convertStringForVariable( baseType, val, getGtEvaluator() );
	}
	 
	protected GtFunctionObject getParsedViolationProcedure()
	{
		// Reparsed when nothing is cached, or when the definition is unloaded or deprecated. The
		// procedure text becomes the body "return <text>" with a single parameter named value.
		if( violationProcedure == null || !getSubtypeDefinition().getLoaded() || getSubtypeDefinition().getDeprecated() )
		{
			try
			{
				final ParsedFunction parsedFunc = new ParsedFunction( "violationProcedure", new String [] { "value" }, "return " + getViolationProcedure(), getName(), null, 0);
				violationProcedure = (GtFunctionObject) parsedFunc.makeSessionFunction((GtEvaluator)getGtEvaluator());
			}
			catch (EcmaScriptParseException espe)
			{
				// On a parse error the previous cached function, possibly null, is still returned.
				logError( "Couldn't call violation procedure '" + getViolationProcedure() + "' for subtype '" + getName() + "' as it couldn't be parsed:\n" + espe.getMessage() );
			}
		}
		return violationProcedure;		
	}
	
	protected ESValue callProcedure( ESValue value, GTFormControl source ) throws EcmaScriptException
	{
		String procedureName = getViolationProcedure();
		
		// Arguments are the violating value, then the form control as passed, which may be null.
		final ESValue result = callProcedureByName( procedureName, new ESValue [] { value, source } );
		
		// Null is rejected so that handleViolation always has a concrete replacement to compare.
		if( result == null )
		{
			throw new EcmaScriptException( "Violation procedure '" + procedureName + "' failed to return a value.\n" +
					"Subtype violation procedures must return a valid value to use in place of the violating value");
		}
		return result;
	}
	
	/**
	 * @return the name of the subtype
	 */
	public String getName()
	{
		final SubtypeDefinition subtype = getSubtypeDefinition();
		// A placeholder name keeps messages buildable when no definition is present.
		return ( subtype != null ) ? subtype.getName() : "null subtype";
	}
	
	public boolean allowsNull()
	{
		return getSubtypeDefinition().getNullAllowed();
	}
	
	public boolean allowsUndefined()
	{
		return getSubtypeDefinition().getUndefinedAllowed();
	}
	
	protected boolean checkSpecial( ESValue value )
	{
		// Compares by reference against the interpreter's null and undefined singletons.
		return ( ( value == ESNull.theNull && allowsNull() ) || ( value == ESUndefined.theUndefined && allowsUndefined() ) );
	}
	
	/**
	 * Used by actions 2 to 4. A subtype whose values cannot be rounded may throw
	 * UnsupportedOperationException instead.
	 */
	protected abstract ESValue round( ESValue value ) throws UnsupportedOperationException;
	protected abstract ESValue roundToFirst() throws UnsupportedOperationException;
	protected abstract ESValue roundToLast()  throws UnsupportedOperationException;

}

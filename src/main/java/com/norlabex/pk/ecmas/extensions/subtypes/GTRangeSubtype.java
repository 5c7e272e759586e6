/*
 * Checks script values against range models that are built once from the subtype definition's
 * ranges and merged by RangeSubtypeUtil.compressRanges. It also supplies the replacement values
 * used by the parent's rounding violation actions. isValid accepts permitted null or undefined
 * first, then any value inside one model. round walks the models in list order to pick a bound
 * near the value, while roundToFirst and roundToLast return the outer bounds unless those are
 * unbounded. Scripts cannot construct instances.
 */
package com.norlabex.pk.ecmas.extensions.subtypes;

import FESI.Data.ESObject;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Data.FunctionPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.Range;
import com.norlabex.common.bpd.base.RangeSubtypeDefinition;
import com.norlabex.common.util.subtypes.IRangeDistance;
import com.norlabex.common.util.subtypes.RangeModel;
import com.norlabex.common.util.subtypes.RangeSubtypeUtil;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionConstructor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Subtype whose valid values lie within one or more ranges of its base type.
 */
public class GTRangeSubtype extends GTPrimitiveSubtype
{
private static final long serialVersionUID = -8312316833020898469L;

	private final List rangeModels;
	
	public GTRangeSubtype(ESObject functionPrototype, Evaluator evaluator, ESObject userp, RangeSubtypeDefinition subtype )
	{
		super(functionPrototype, evaluator, userp, subtype );
		// Built after the superclass constructor because createRangeModels reads the base type and
		// evaluator that the superclass supplies. The list is final and never rebuilt.
		rangeModels = createRangeModels(subtype);
	}
	
	protected RangeSubtypeDefinition getRangeSubtypeDefinition()
	{
		return (RangeSubtypeDefinition)getSubtypeDefinition();
	}
	
	public static TypeDefinitionConstructor initializeConstructor(RangeSubtypeDefinition objdef, Evaluator evaluator)
		{
			FunctionPrototype fp = (FunctionPrototype)evaluator.getFunctionPrototype();
			
			return new GTRangeSubtype(fp,evaluator,null, objdef);
		}
	
	public ESObject doConstruct(ESObject thisObject, ESValue [] arguments, ESObject prototype) throws EcmaScriptException
	{
		throw new EcmaScriptException("Programming Error: Cannot construct an instance of a range subtype.");
	}
	
	protected List createRangeModels(RangeSubtypeDefinition rangeSubtype)
	{
		Range [] ranges = rangeSubtype.getRanges();
		// A definition with no ranges gives an empty list, so isValid then accepts only permitted
		// null or undefined, and every rounding method returns undefined.
		if( ranges == null )
		{
			return new ArrayList( 0 );
		}
		final FieldDefinition baseType = getBaseType();
		List models = new ArrayList( ranges.length );
		for( int i = 0; i < ranges.length; i++ )
		{
			models.add( RangeModelFactory.getRangeModel( ranges[i], baseType, getGtEvaluator() ) );
		}
		// Only the merged list is kept, so validity and rounding see the compressed models, not
		// the raw ranges.
		models = RangeSubtypeUtil.compressRanges( models );
		return models;
	}
	
	protected String getViolationMessage( ESValue value ) 
	{
		return "The value " + value + " was not within the range of the subtype " + getName(); 
	}
	
	public boolean isValid( ESValue value )
	{
		// Null and undefined pass before any range is consulted, but only when the definition
		// allows them.
		if( checkSpecial( value ) )
		{
			return true;
		}
		for( int i = 0; i < rangeModels.size(); i++ )
		{
			RangeModel range = (RangeModel)rangeModels.get( i );
			if( range.isInRange(value))
			{
				return true;
			}
		}
		return false;
	}
	
	protected ESValue round( ESValue value )
	{
		// The value is converted to the base type first so distances compare like with like, for
		// example a numeric string against numeric ranges.
		final ESValue baseVal = convertToBaseType( value );
		if( rangeModels.size() > 0 )
		{
			final Iterator it = rangeModels.iterator();
			RangeModel current = null;
			IRangeDistance currentDist = null;
			// With models [10..20] and [30..40]: value 22 is not below the first model, is below
			// the second at distance 8, and the previous distance 2 is smaller, so 20 is returned.
			// Value 25 ties at 5 and 5, and ties go to the later start, 30.
			do
			{
				final RangeModel previous = current;
				final IRangeDistance previousDist = currentDist;
				current = (RangeModel)it.next();
				currentDist = current.distanceFromRange( baseVal );
				if( currentDist.isBelowRange() )
				{
					if( previousDist != null && previousDist.magnitudeIsSmallerThan( currentDist ) )
					{
						return previous.getEnd();
					}
					return current.getStart();
				}
			} while( it.hasNext() );
			// No model had the value below it, so the value lies past every model and snaps to the
			// end of the last one.
			return current.getEnd();
		}
		return ESUndefined.theUndefined;
	}
	
	protected ESValue roundToFirst()
	{
		if( rangeModels.size() > 0 )
		{
			final RangeModel range = (RangeModel)rangeModels.get( 0 ); 
			// An unbounded start has no value to round to, so undefined is returned instead.
			if( range.isStartUnbounded() )
			{
				return ESUndefined.theUndefined;
			}
			return range.getStart();
		}
		return ESUndefined.theUndefined;
		
	}
	
	protected ESValue roundToLast()
	{
		if( rangeModels.size() > 0 )
		{
			final RangeModel range = (RangeModel)rangeModels.get( rangeModels.size() - 1 ); 
			if( range.isEndUnbounded() )
			{
				return ESUndefined.theUndefined;
			}
			return range.getEnd();
		}
		return ESUndefined.theUndefined;

	}
	

}

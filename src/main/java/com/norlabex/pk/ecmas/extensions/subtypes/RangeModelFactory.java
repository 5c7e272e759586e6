package com.norlabex.pk.ecmas.extensions.subtypes;

import com.norlabex.common.bpd.base.CharacterField;
import com.norlabex.common.bpd.base.DateField;
import com.norlabex.common.bpd.base.DecimalField;
import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.FloatField;
import com.norlabex.common.bpd.base.IntegerField;
import com.norlabex.common.bpd.base.NumberField;
import com.norlabex.common.bpd.base.Range;
import com.norlabex.common.bpd.base.StringField;
import com.norlabex.common.util.subtypes.RangeModel;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;

/**
 * Static-only factory that picks a RangeModel subclass from the type of the field definition.
 */
public class RangeModelFactory {

    /**
     * Private constructor so that the class can't be instantiated.
     */
    private RangeModelFactory() {
        
    }
    
    /**
     * Uses the type of range start/end (supplied by baseType) to construct an
     * appropriate range model - e.g. for an integer range, this extracts the values
     * as integers, for a date range it passes the evaluator on, etc. 
     * @param range the range to model
     * @param baseType the field type of the range start/end
     * @param evaluator the interpreter used by date and decimal range models
     * @return the range model for the given base type
     */
    public static RangeModel getRangeModel(Range range, FieldDefinition baseType, IEcmascriptInterpreter evaluator) {
        // Both arguments are checked up front, so a null fails here with IllegalArgumentException
        // rather than later inside a model constructor.
        if (range == null) {
            throw new IllegalArgumentException(
                            "Programming Error: Cannot create a range model for a null range");
        }
        if (baseType == null) {
            throw new IllegalArgumentException(
                            "Programming Error: Cannot create a range model for null base type");
        }
        // The first matching instanceof wins. Float and Number fields share FloatRangeModel, and
        // String and Character fields share StringRangeModel. Only the date and decimal models
        // receive the evaluator; the other types don't use it.
        if (baseType instanceof IntegerField) {
            return new IntegerRangeModel(range);
        } else if (baseType instanceof StringField || baseType instanceof CharacterField) {
            return new StringRangeModel(range);
        } else if (baseType instanceof FloatField  || baseType instanceof NumberField) {
            return new FloatRangeModel(range);
        } else if (baseType instanceof DateField) {
            return new DateRangeModel(range, evaluator);
        } else if (baseType instanceof DecimalField) {
            return new DecimalRangeModel(range, evaluator);
        } else {
            // Any other field type has no model and is rejected.
            throw new IllegalArgumentException(
                            "Programming Error: Cannot create a range model for base type \""
                                            + baseType + "\"");
        }
    }

}

/*
 * Sorts the list returned by a script list's getList(), either through a script comparator object
 * or by a named, possibly dotted, field of each record, and returns a script boolean. The two
 * script functions registered at construction parse their arguments and pass them to
 * sortByComparator or sortOnColumn. Those call the private sort overloads and call fullUpdate on
 * the list only when the sort reports true. CustomComparator forwards each pair to the script
 * object's compare method. ListRowComparator resolves a field value per row and orders rows by the
 * first value's script type, with null and undefined placed apart.
 */
package com.norlabex.pk.ecmas.extensions.util;

import FESI.Data.BuiltinFunctionObject;
import FESI.Data.DatePrototype;
import FESI.Data.ESBoolean;
import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.ProgrammingError;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.GTSorter;
import com.norlabex.pk.ecmas.extensions.DataGraphCallableObjectPrototype;
import com.norlabex.pk.ecmas.extensions.GTDecimalPrototype;
import com.norlabex.pk.ecmas.extensions.MonitoredProperty;
import com.norlabex.pk.ecmas.extensions.RecordDefinitionPrototype;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Script extension backing GTSorter. It exposes the sort() and sortOnColumn()
 * functions, which sort a list in place and return whether the sort succeeded.
 */
public class GTSorterObject extends DataGraphCallableObjectPrototype {
	private static final long serialVersionUID = 4235061963821327354L;		
		
    /**
     * Direction codes that scripts read through getPropertyIfAvailable; sortOnColumn treats every
     * value other than DESCENDING as ascending, so 0 or 5 also sort ascending.
     */
    public static final int ASCENDING = 1;

    public static final int DESCENDING = 2;
    
	
	public GTSorterObject(ESObject prototype, Evaluator evaluator) throws EcmaScriptException {
		super(prototype, evaluator);	
		// Attaches the script functions sort and sortOnColumn to this object, so they exist as
		// soon as construction finishes.
		registerFunctions(prototype, evaluator);	
	}
	
	/**
	 * <b>Method Description:</b><br>
	 * Retrieves the script class name of GTSorter.
	 * 
	 * @inheritDoc
	 * @see com.norlabex.pk.ecmas.extensions.DataGraphCallableObjectPrototype#getIdentifiableName()
	 */
	@Override	
	public String getIdentifiableName() {		
		return GTSorter.getESClassname();
	}
	
	/**
	 * Turns the constructor's checked EcmaScriptException into an unchecked ProgrammingError,
	 * after printing the stack trace, so callers need not declare it.
	 */
	public static GTSorterObject constructInstance(Evaluator evaluator, ESObject prototype) {
		try {
			return new GTSorterObject(prototype, evaluator); 
		} catch (EcmaScriptException e) {
			e.printStackTrace();
			throw new ProgrammingError(e.getMessage());
		}
	}
	
	private void registerFunctions(ESObject prototype, final Evaluator evaluator) throws EcmaScriptException {
		this.putFunction(new BuiltinFunctionObject(prototype, evaluator, "sort", 0) {			
			private static final long serialVersionUID = 7497117860747659326L;
			public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException {
				ListDefinitionPrototype list = getArgumentAsListDefinitionPrototype(arguments, 0);
				ESValue comparatorObject = getArgumentAsESValue(arguments, 1);
				// The comparator must be an object, because CustomComparator calls its compare
				// method for every pair; primitives and strings are rejected before any sorting
				// starts.
				if(comparatorObject.isPrimitive() || comparatorObject.isStringValue()) {
					throw new EcmaScriptException(
							"GTSorter." + getFunctionName() + " called with incorrect arguments");
				}
				return sortByComparator(list, (ESObject)comparatorObject);
			}
		});
		
		this.putFunction(new BuiltinFunctionObject(prototype, evaluator, "sortOnColumn", 0) {			
			private static final long serialVersionUID = 1L;

			public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException {
				ListDefinitionPrototype list = getArgumentAsListDefinitionPrototype(arguments, 0);
				String columnName = getArgumentAsString(arguments, 1);
				int direction = ASCENDING;
				boolean ignoreCase = false;
				// With two arguments the sort is ascending and case-sensitive. With exactly three,
				// a boolean third argument sets ignoreCase and an integer sets the direction; for
				// example sortOnColumn(list, "name", true) sorts ascending without case. With four
				// or more, the third is the direction and the fourth is ignoreCase.
				if(arguments.length == 3) {
					if(arguments[2].isBooleanValue()) {
						ignoreCase = getArgumentAsBoolean(arguments, 2);
					} else if(arguments[2].isIntegerValue()) {
						direction = getArgumentAsInt(arguments, 2);
					} else {
						throw new EcmaScriptException(
								"Argument [2] is not a boolean or integer: " + arguments[2].toDetailString());
					}
				} else if(arguments.length > 3) {
					direction = getArgumentAsInt(arguments, 2);
					ignoreCase = getArgumentAsBoolean(arguments, 3);
				}
				
				return sortOnColumn(list, columnName, direction, ignoreCase);
			}			
		});		
	}	
	
	/**
	 * The hash is checked before the name, so a different name with a matching hash falls through
	 * to the superclass lookup. ASCENDING yields 1 and DESCENDING yields 2.
	 */
	public ESValue getPropertyIfAvailable(String propertyName, int hash) throws EcmaScriptException {
		ESValue retval = null;
		if(hash == GTSorter.esCFASCENDINGHash) {
			if (propertyName.equals("ASCENDING")) {
				return ESNumber.valueOf(ASCENDING);
			} 
		}
		else if(hash == GTSorter.esCFDESCENDINGHash) {
			if (propertyName.equals("DESCENDING")) {
				return ESNumber.valueOf(DESCENDING);
			} 
		}		
		retval = super.getPropertyIfAvailable( propertyName, hash);		
		return retval;
	}
	
	/**
	 * This comparator path returns true or throws, so fullUpdate runs after every sort that
	 * completes.
	 */
	private ESValue sortByComparator(ListDefinitionPrototype list, ESObject comparator) throws EcmaScriptException {
		boolean retval = sort(list.getList(), comparator);
		if(retval) {
			list.fullUpdate();
		}
		return ESBoolean.makeBoolean(retval);
	}
	
	private ESValue sortOnColumn(ListDefinitionPrototype list, String columnName, int direction, boolean ignoreCase) {
		// Converts the integer direction into the ascending flag that the field sort expects.
		boolean retval = sort(list.getList(), columnName, (direction != DESCENDING), ignoreCase );	
		if(retval) {
			list.fullUpdate();
		}
		return ESBoolean.makeBoolean(retval);
	}
	
	/**
	 * An empty list returns true without calling the script. A wrapped script failure from compare
	 * is rethrown as EcmaScriptException with the original as its cause.
	 */
	private boolean sort(List list, ESObject comparatorObject) throws EcmaScriptException {
		if(list.isEmpty())
			return true;
		
		Comparator comparator = new CustomComparator(comparatorObject);
		try {
			Collections.sort(list, comparator);
		} catch (CustomComparatorRuntimeException e) {			
			throw new EcmaScriptException("Exception sorting a list using comparator", e);
		}
		return true;
	}
	
	/**
	 * Returns false, leaving the list untouched and making sortOnColumn skip fullUpdate, when the
	 * field name is null or empty or when no record in the list has the field.
	 */
	private boolean sort(List list, String fieldToSortOn, boolean ascending, boolean ignoreCase) {
		if(list.isEmpty())
			return true;
		
		if(fieldToSortOn == null || fieldToSortOn.length() == 0)
			return false;
		
		boolean fieldIndexFound = findFieldIndex(list, fieldToSortOn);
		if(!fieldIndexFound) {
			return false;
		}
		Comparator comparator = new ListRowComparator(fieldToSortOn, ascending, ignoreCase);
		Collections.sort(list, comparator);
		return true;
		
	}
	
	/**
	 * Checks only the part before the first dot, so "customer.name" checks "customer". Entries
	 * that are null or are not records are skipped, and the loop returns true at the first record
	 * that has an instance or static property of that name.
	 */
	private boolean findFieldIndex(List list, String fieldName) {
		String field = fieldName;
		int dotIndex = field.indexOf('.');
		if(dotIndex > -1) {
			field = field.substring(0, dotIndex);
		}
		MonitoredProperty mp = null;
		RecordDefinitionPrototype rdp;
		int size = list.size();
		for(int i=0;i<size;i++) {
			Object obj = list.get(i);
			if(obj != null && obj instanceof RecordDefinitionPrototype) {
				rdp = (RecordDefinitionPrototype) obj;
				mp = rdp.findInstanceOrStaticMonitoredProperty(field);
				if(mp != null) {
					return true;
				}
			}
		}
		
		return false;
	}
		
	/*
	 * Delegates each comparison to the script object's compare function.
	 */
	private class CustomComparator implements Comparator {
		
		private final ESObject comparator;
		public CustomComparator(ESObject comparatorObject) {
			comparator = comparatorObject;
		}
		
		/**
		 * Non-record entries, null included, reach the script compare function as script null.
		 */
		protected ESValue getValue(Object obj) {
			if(obj instanceof RecordDefinitionPrototype) {
				return (ESValue)obj;
			} else {
				return ESNull.theNull; 
			}
		}
		
		public int compare(Object o1, Object o2) {		
			ESValue[] arguments = new ESValue[2];
			arguments[0] = getValue(o1);
			arguments[1] = getValue(o2);
			int result = 0;
			try {
				// The returned value is truncated to int, so 0.7 and -0.5 both become 0 and the
				// two items count as equal.
				ESValue returnedValue = comparator.doIndirectCall(
						getEvaluator(), comparator, "compare", arguments);
				result = (int)returnedValue.doubleValue();				
			} catch (EcmaScriptException e) {
				// Comparator.compare cannot throw checked exceptions, so script and lookup
				// failures travel as this unchecked exception until sort catches it.
				throw new CustomComparatorRuntimeException(e);
			} catch (NoSuchMethodException e) {
				throw new CustomComparatorRuntimeException(e);
			}
			
			return result;
		}
		
	}
	
	private static class CustomComparatorRuntimeException extends RuntimeException {
		private static final long serialVersionUID = 2935478526054674701L;

		public CustomComparatorRuntimeException(Throwable e) {
			super(e);
		}
	}
		
	private static class ListRowComparator implements Comparator {
		private final boolean m_ascending;
		private final boolean m_ignoreCase;
		private final String[] subFields;
		
		public ListRowComparator(String fieldName, boolean ascending, boolean ignoreCase) {
			m_ascending = ascending;
			m_ignoreCase = ignoreCase;
			
			// Splits on a literal dot, so "a.b.c" gives the segments a, b and c; the first segment
			// is read from the record and the others from nested objects.
			subFields = fieldName.split("\\.");
		}
		
		/**
		 * Resolves the value of the (possibly dotted) sort field for a row.
		 */
		protected ESValue getValue(Object obj) {		
			if(obj instanceof RecordDefinitionPrototype) {
				
				// Looks up the first segment as an instance attribute index. On -1 it falls back
				// to an instance or static monitored property, and a missing property yields
				// script null.
				int index = RecordDefinitionPrototype.findInstanceAttributeIndex(
						((RecordDefinitionPrototype)obj).getRecordDefinition()
						, subFields[0].hashCode(), subFields[0]);
				ESValue value;
				if(index == -1) {
					MonitoredProperty property = ((RecordDefinitionPrototype)obj).findInstanceOrStaticMonitoredProperty(subFields[0]);
					if(property == null) {
						return ESNull.theNull; 
					} else {
						value = ((RecordDefinitionPrototype)obj).findInstanceOrStaticMonitoredProperty(subFields[0]).getValue();
							
					}
				} else {
					value = ((RecordDefinitionPrototype)obj).getVariableValue(index);
				}
				if(value == null) {
					return ESNull.theNull;
				}
				// Each later segment is read from the previous value, and a missing step yields
				// script null instead of failing the whole sort.
				for(int i = 1; i< subFields.length; i++) {
					value = getInnerValue(value, subFields[i]);
					if(value == null) {
						return ESNull.theNull;
					}
				}
				return value;
			} else {
				return ESNull.theNull; 
			}
		}
		
		/**
		 * Non-object values and a failing getProperty both give script null, so a broken path
		 * sorts like an absent value.
		 */
		private ESValue getInnerValue(ESValue value, String subField) {
			if(value instanceof ESObject) {
				ESObject obj = (ESObject) value;
				try {
					return obj.getProperty(subField, subField.hashCode());				
				} catch (EcmaScriptException e) {
					//fall thru.
				}
			}
			return ESNull.theNull;
		}
		
		public int compare(Object o1, Object o2) {
			ESValue v1 = getValue(o1);
			ESValue v2 = getValue(o2);
			int result = doCompare(v1, v2);	
			// Descending order negates the ascending result, which keeps the null and undefined
			// placement mirrored as well.
			return (m_ascending) ? result: -result;
		}
		
		/**
		 * Chooses the comparison by v1's type only, and each helper then handles v2. A v1 of any
		 * other type returns 0 and compares equal to everything.
		 */
		protected int doCompare(ESValue v1, ESValue v2) {
			int result = 0;
			if(v1 instanceof ESString) {
				result = stringCompare((ESString)v1, v2);
			} else if(v1 instanceof ESNumber) {
				result = numberCompare((ESNumber)v1, v2);
			} else if(v1 instanceof DatePrototype) {
				result = dateCompare((Date)v1.toJavaObject(), v2);
			} else if(v1 instanceof GTDecimalPrototype) {
				result = decimalCompare((BigDecimal)v1.toJavaObject(), v2);
			} else if(v1 == ESNull.theNull) {
				result = nullCompare(v2);
			} else if(v1 == ESUndefined.theUndefined) {
				result = undefinedCompare(v2);
			} else if(v1 instanceof ESBoolean) {
				result = booleanCompare(((ESBoolean)v1).booleanValue(),v2);
			}
			return result;
		}
		
		/**
		 * In ascending order, ordinary values come first, then undefined, then null. Undefined
		 * sorts before null and after everything else.
		 */
		private int undefinedCompare(ESValue v2) {
			int result;
			if(v2 == ESNull.theNull) {
				result = -1;
			}
			else if(v2 == ESUndefined.theUndefined) {
				result = 0;
			} else {
				result = 1;
			}
			return result;
		}
		
		/**
		 * Null equals only null and sorts after every other value.
		 */
		private int nullCompare(ESValue v2) {
			int result;
			if(v2 == ESNull.theNull) {
				result = 0;
			} else {
				result = 1;
			}
			return result;
		}
		
		/**
		 * false sorts before true, and a boolean sorts before any non-boolean; numberCompare
		 * returns 1 against a boolean to match this.
		 */
		private int booleanCompare(boolean v1, ESValue value2) {
			if(value2.isBooleanValue()) {
				boolean v2 = ((ESBoolean)value2).booleanValue();
				if(v1 && !v2) {
					return 1;
				} else if (v2 && !v1) {
					return -1;
				}
				return 0;
			} else {
				return -1;
			}
		}
		
		/**
		 * Null and undefined sort after a decimal. Otherwise BigDecimal.compareTo ignores scale,
		 * so 1.0 and 1.00 compare as equal.
		 */
		private int decimalCompare(BigDecimal decimal1, ESValue val2) {
			if((val2 == ESNull.theNull) || (val2 == ESUndefined.theUndefined)) {
				return -1;
			}
			BigDecimal decimal2 = (BigDecimal)val2.toJavaObject();
			return decimal1.compareTo(decimal2);
		}
		
		/**
		 * A missing date, whether script null, undefined, or a null Date on either side, sorts
		 * after a present date, and two missing dates are equal.
		 */
		private int dateCompare(Date d1, ESValue val2) {		
			if((val2 ==  ESNull.theNull) || (val2 == ESUndefined.theUndefined)) {
				if(d1 == null) {
					return 0;
				} else {
					return -1;
				}
			} else {
				Date d2 = (Date)val2.toJavaObject();
				if(d2 == null) {
					if(d1 == null) {
						return 0;
					} else {
						return -1;
					}
				}
				if(d1 == null) {
					return 1;
				}
				return d1.compareTo(d2);
			}
		}
		
		/**
		 * A number against a non-number that is not boolean, null or undefined is compared as text
		 * through stringCompare, so that pair is ordered by characters and not by numeric value.
		 */
		private int numberCompare(ESNumber v1, ESValue value2) {
			if((value2 ==  ESNull.theNull) || (value2 == ESUndefined.theUndefined)) {
				return -1;
			} else if(value2.isBooleanValue()) {
				return 1;
			} else if(!(value2 instanceof ESNumber)) {
				return stringCompare(new ESString(v1.toString()), value2);
			} else {
				ESNumber v2 = (ESNumber)value2;
				// Uses the sign of the difference to avoid int overflow; a NaN difference falls to
				// 0, so NaN counts as equal to every number.
				double comp = (v1.doubleValue() - v2.doubleValue());
				if(comp > 0) {
					return 1;
				} else if(comp < 0) {
					return -1;
				} 
				return 0;
			}
		}
		
		/**
		 * value2 is converted with toString, so a number on the right compares as its text. With
		 * ignoreCase, both sides are lower-cased before String.compareTo.
		 */
		private int stringCompare(ESString v1, ESValue value2) {
			if((value2 ==  ESNull.theNull) || (value2 == ESUndefined.theUndefined)) {
				return -1;
			} else {
				String v2 = value2.toString();
				if(m_ignoreCase) {
					return v1.toString().toLowerCase().compareTo(v2.toLowerCase());
				} else {
					return v1.toString().compareTo(v2);
				}
			}			
		}
		
	}
	
}

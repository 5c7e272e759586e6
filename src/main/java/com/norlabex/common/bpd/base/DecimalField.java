/*
 * Describes a decimal field of the business process model and the script type GTDecimal that
 * exposes it. Script dispatch can compare one int against the hash constants instead of comparing
 * strings. Each constant is computed once, when the class is initialised, from String.hashCode.
 * Java defines that method's result exactly, so the values are the same on every JVM. Apart from
 * these constants, the class adds one scale value to what FieldDefinition holds.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>DecimalField</code> of the business process model. Scripts know the type
 * as <code>GTDecimal</code>; the <code>es…Hash</code> constants are the hashes of the method, static
 * method, field and constant names its script object dispatches on.
 */
public class DecimalField extends FieldDefinition
{
	/**
	 * Private, so callers reach the name only through getESClassname.
	 */
	private static final String esClassname = "GTDecimal";
	/**
	 * Each entry is just String.hashCode of the quoted name, so a new entry must use the exact
	 * spelling that scripts use.
	 */
	public static final int esCFROUND_CEILINGHash = "ROUND_CEILING".hashCode();
	public static final int esCFROUND_DOWNHash = "ROUND_DOWN".hashCode();
	public static final int esCFROUND_FLOORHash = "ROUND_FLOOR".hashCode();
	public static final int esCFROUND_HALF_DOWNHash = "ROUND_HALF_DOWN".hashCode();
	public static final int esCFROUND_HALF_EVENHash = "ROUND_HALF_EVEN".hashCode();
	public static final int esCFROUND_HALF_UPHash = "ROUND_HALF_UP".hashCode();
	public static final int esCFROUND_UNNECESSARYHash = "ROUND_UNNECESSARY".hashCode();
	public static final int esCFROUND_UPHash = "ROUND_UP".hashCode();
	/**
	 * valueOf is the only name in the CM group; the IM group that follows holds the other method
	 * names.
	 */
	public static final int esCMvalueOfHash = "valueOf".hashCode();
	public static final int esIMabsHash = "abs".hashCode();
	public static final int esIMaddHash = "add".hashCode();
	public static final int esIMcompareToHash = "compareTo".hashCode();
	public static final int esIMdivideHash = "divide".hashCode();
	public static final int esIMdoubleValueHash = "doubleValue".hashCode();
	public static final int esIMequalsHash = "equals".hashCode();
	public static final int esIMintValueHash = "intValue".hashCode();
	public static final int esIMmaxHash = "max".hashCode();
	public static final int esIMminHash = "min".hashCode();
	public static final int esIMmovePointLeftHash = "movePointLeft".hashCode();
	public static final int esIMmovePointRightHash = "movePointRight".hashCode();
	public static final int esIMmultiplyHash = "multiply".hashCode();
	public static final int esIMnegateHash = "negate".hashCode();
	public static final int esIMscaleHash = "scale".hashCode();
	public static final int esIMsetScaleHash = "setScale".hashCode();
	public static final int esIMsignumHash = "signum".hashCode();
	public static final int esIMsubtractHash = "subtract".hashCode();
	public static final int esIMtoStringHash = "toString".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}

	/**
	 * Read through getScale only; this class gives it no setter, so it keeps the default 0 unless
	 * something outside this class assigns it.
	 */
	private int scale;

	public int getScale()
	{
		return scale;
	}
}

package com.norlabex.common.bpd.base;

/**
 * Definition element <code>GTBlob</code> of the business process model. Scripts know the type
 * as <code>GTBlob</code>; the <code>es…Hash</code> constants are the hashes of the method, static
 * method, field and constant names its script object dispatches on.
 */
public class GTBlob extends TypeDefinition
{
	private static final String esClassname = "GTBlob";
	public static final int esCMfromBytesHash = "fromBytes".hashCode();
	public static final int esCMfromFileHash = "fromFile".hashCode();
	public static final int esCMfromHttpRequestHash = "fromHttpRequest".hashCode();
	public static final int esCMfromObjectHash = "fromObject".hashCode();
	public static final int esCMfromStringHash = "fromString".hashCode();
	public static final int esCMsetCompressionHash = "setCompression".hashCode();
	public static final int esCMsetNoCompressionHash = "setNoCompression".hashCode();
	public static final int esIMsetDecompressionHash = "setDecompression".hashCode();
	public static final int esIMtoFileHash = "toFile".hashCode();
	public static final int esIMtoObjectHash = "toObject".hashCode();
	public static final int esIMtoStringHash = "toString".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}

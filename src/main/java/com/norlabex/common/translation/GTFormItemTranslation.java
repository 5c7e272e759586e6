package com.norlabex.common.translation;

public class GTFormItemTranslation
{
	public static final int esIFhintTextHash = 0;
	public static final int esIFlabelHash = 0;
	public static final int esIFmnemonicHash = 0;
	public static final int esIFscriptTextHash = 0;
}

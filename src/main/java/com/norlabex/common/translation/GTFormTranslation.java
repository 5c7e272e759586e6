package com.norlabex.common.translation;

public class GTFormTranslation
{
	public static final int esIFshortTitleHash = 0;
	public static final int esIFtitleHash = 0;
}

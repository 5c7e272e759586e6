package com.norlabex.common.translation;

import FESI.Interpreter.Evaluator;

public class GTTranslationUtils
{
	public static final int esCMgetFormItemTranslationHash = 0;
	public static final int esCMgetFormTranslationHash = 0;
	public static final int esCMgetStringTranslationHash = 0;
	public static final int esCMgetStringTranslationMapHash = 0;

	public static String getESClassname()
	{
		return null;
	}
}

package com.norlabex.common.translation;

import com.norlabex.common.bpd.base.TranslationCatalogueKey;
import com.norlabex.common.bpd.interfaces.ITranslationCatalogueKey;
import java.net.URL;
import java.util.Map;

public class TranslationUtils
{
	public static IFormItemTranslation getFormItemTranslation(ITranslationCatalogueKey arg0, String arg1)
	{
		return null;
	}

	public static IFormTranslation getFormTranslation(TranslationCatalogueKey arg0, String arg1)
	{
		return null;
	}

	public static IStringTranslation getStringTranslation(TranslationCatalogueKey arg0, String arg1, Object[] arg2)
	{
		return null;
	}

	public static Map getStringTranslationMap(String arg0, String arg1)
	{
		return null;
	}

	public static void initialise(URL arg0)
	{
	}
}

package com.norlabex.pk.bpd.runtime;

import com.norlabex.common.bpd.base.FontTagReference;
import com.norlabex.common.client.grasp.FONT_TABLE_Transportable;
import com.norlabex.common.util.FontResolver;
import com.norlabex.pk.ecmas.common.IClient;

import java.util.Vector;

/**
 * This class exposes the functions to return name of the font corresponding the tag.
 */
public class FontString {

    /**
     * Returns the name of the font of specified FontTagReference and platform
     * @param fontTagReference
     * @param platform
     * @return name of the font
     */
    public static String get( FontTagReference fontTagReference, String platform )
    {
    	return FontResolver.get( fontTagReference, platform );
    }

    /**
     * Send the font tags associated with standard question area tags back to client.
     * These are _Questions, _Answers, _Information, _History and _BriefInfo.
     *
     * Tags that resolve to no font name are not sent.
     *
     * @param client The client recipient.
     * @param platform The client platform.
     */
    public static void sendQuestionAreaFontTags(IClient client, String platform)
    {

        // Tags are resolved and sent in this array order.
        String[] standardFontTags =
        {
            "_Answers",
            "_BriefInfo",
            "_History",
            "_Information",
            "_Questions"
        };

        Vector fontTransportables = new Vector();

        for (int nameIndex = 0; nameIndex < standardFontTags.length; nameIndex++)
        {
            final String specialName = standardFontTags[nameIndex];
            final String name = getFontNameFromTagName(platform, specialName);
            // Null or empty font names are skipped, so a tag with no font for this platform is
            // left out.
            if (isValidName(name))
            {
            	fontTransportables.add(createTransportable(platform, specialName, name));
            }

        }
        
        // When no tag resolves, nothing is sent, so the client never receives an empty vector.
        if( fontTransportables.size() > 0 )
        {
        	client.sendToClient( fontTransportables );
        }
 }

	private static boolean isValidName(final String name)
	{
		return ((name != null) && (name.length() > 0));
	}

	/**
	 * The reference carries only the tag name; FontResolver then maps that name to a font for the
	 * platform.
	 */
	private static String getFontNameFromTagName(String platform, final String specialName)
	{
		FontTagReference reference = new FontTagReference();
	    reference.setName( specialName );
		return FontResolver.get( reference, platform );
	}

	/**
	 * Builds one font table entry that pairs the tag with its resolved font name for this
	 * platform.
	 */
	private static FONT_TABLE_Transportable createTransportable(String platform, final String specialName,
			final String name)
	{
		FONT_TABLE_Transportable fontTableTransportable = new FONT_TABLE_Transportable();

		fontTableTransportable.FontName = name;
		fontTableTransportable.Tag = specialName;
		fontTableTransportable.Platform = platform;
		return fontTableTransportable;
	}

}

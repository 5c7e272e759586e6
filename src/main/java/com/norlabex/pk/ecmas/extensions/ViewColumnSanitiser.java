package com.norlabex.pk.ecmas.extensions;

import com.norlabex.common.bpd.base.ListColumn;
import com.norlabex.common.security.sanitisation.IOwaspHtmlSanitiser;
import com.norlabex.common.security.sanitisation.OwaspHtmlSanitiser;
import com.norlabex.common.util.logging.ShipsLog;

/**
 * This class is used to sanitise Strings which are in the view list or column.
 */
public class ViewColumnSanitiser implements IViewColumnSanitiser {

    private IOwaspHtmlSanitiser owaspSanitiser = new OwaspHtmlSanitiser();

    /**
     * {@inheritDoc}
     * This attempts to sanitise the String to reflect the ListColumn configuration. This returns an empty String if
     * an exception occurs while sanitising a non-null String.
     */
    public String sanitiseString(final String toSanitise, final ListColumn listColumn) {
        // The input is returned as given when the show-HTML setting is neither 0 (encode) nor 1
        // (clean).
        String sanitisedString = toSanitise;
        boolean sanitising = false;
        
        try {
            if (listColumn.getShowHtmlContent() == 0) {
                sanitising = true;
                sanitisedString = owaspSanitiser.encodeHtmlValue(sanitisedString);
            } else if (listColumn.getShowHtmlContent() == 1) {
                sanitising = true;
                sanitisedString = owaspSanitiser.cleanHtmlValue(sanitisedString);
            }
        } catch (Exception e) {
            // Don't allow any exception in the sanitising process escape this process as it could stop the page being rendered.
            // An alert should be shown in the logs and an empty String returned in place of the unsanitised one.
            ShipsLog.out.asWarning(e);
            // Only a failure during encoding or cleaning blanks the value. A null input stays
            // null.
            if (sanitising && toSanitise != null) {
                sanitisedString = "";
            }
        }
        
        return sanitisedString;
    }

}

/*
 * Rewrites portlet markup for WSRP consumers by swapping URLs for wsrp_rewrite tokens.
 * interactionRewrite edits the first tag of the markup, prefixing its id value and replacing its
 * action value. resourceRewrite wraps every src value in a resource URL, first turning relative
 * paths absolute with makeAbsolute from the request's scheme, host, port and URI. Both log any
 * exception and return the markup unchanged.
 */
package com.norlabex.httpClient.wsrp.util;

import FESI.Util.IAppendable;

import com.norlabex.common.util.AppendableFactory;
import com.norlabex.common.util.logging.ShipsLog;

import java.net.MalformedURLException;
import java.net.URL;

import javax.servlet.http.HttpServletRequest;

public class WSRPConsumerRewrite {
  public static String interactionRewrite(String markup) {
    try {
      // With no '<' the index is -1 and substring throws, which the catch turns into returning the
      // markup unchanged.
      int formTagStart = markup.indexOf("<");
      String formTag = markup.substring(formTagStart, markup.length());
      int formTagEnd = formTag.indexOf(">");
      formTag = formTag.substring(0, formTagEnd + 1);
      String afterFormTag = markup.substring(formTagStart + formTagEnd + 1, markup.length());
      int idStart = formTag.indexOf("id=\"");
      String id = "";
      String beforeID = formTag;
      String afterID = "";
      if (idStart > -1) {
        // The offsets 4 and 8 are the lengths of id=" and action=", so beforeID ends with the
        // opening quote and afterID starts at the closing one.
        beforeID = formTag.substring(0, idStart + 4);
        id = formTag.substring(idStart + 4);
        int idEnd = id.indexOf("\"");
        if (idEnd > -1) {
          afterID = id.substring(idEnd, id.length());
          id = id.substring(0, idEnd);
          id = "wsrp_rewrite_" + id;
        }
      }
      formTag = beforeID + id + afterID;

      int actionStart = formTag.indexOf("action=\"");
      String action = "";
      String beforeAction = formTag;
      String afterAction = "";
      if (actionStart > -1) {
        beforeAction = formTag.substring(0, actionStart + 8);
        action = formTag.substring(actionStart + 8);
        int actionEnd = action.indexOf("\"");
        if (actionEnd > -1) {
          afterAction = action.substring(actionEnd, action.length());
          action = action.substring(0, actionEnd);
          // Example: <form id="f" action="/go">x</form> becomes <form id="wsrp_rewrite_f"
          // action="wsrp_rewrite?wsrp-urlType=blockingAction/wsrp_rewrite">x</form>, and the old
          // action value is discarded.
          action = "wsrp_rewrite?wsrp-urlType=blockingAction/wsrp_rewrite";
        }
      }
      formTag = beforeAction + action + afterAction + afterFormTag;
      return formTag;
    } catch (Exception ex) {
      ShipsLog.out.asError(ex.toString());
      return markup;
    }
  }

  public static String resourceRewrite(String markup, HttpServletRequest request) {
    try {
      String afterSRCTag = markup;
      IAppendable modifiedString = AppendableFactory.createAppendable(10, 100);
      boolean moreSrcTags = true;
      int srcTagStart = -1;

      while (afterSRCTag.length() > 0 && moreSrcTags == true) {
        srcTagStart = afterSRCTag.indexOf("src=\"");
        if (srcTagStart < 0) {
          moreSrcTags = false;
          break;
        }
        String srcTag = afterSRCTag.substring(srcTagStart + 5, afterSRCTag.length());
        String firstPart = afterSRCTag.substring(0, srcTagStart + 5);
        int srcTagEnd = srcTag.indexOf("\"");
        // A src value with no closing quote gives -1 here and substring throws, so the whole
        // markup is returned unrewritten.
        srcTag = srcTag.substring(0, srcTagEnd);

        srcTag = makeAbsolute(srcTag, request);

        srcTag = "wsrp_rewrite?wsrp-urlType=resource&amp;wsrp-secureURL=true&amp;wsrp-requiresRewrite=true&amp;wsrp-url=" +
                     srcTag + "/wsrp_rewrite";

        // The remainder starts at the closing quote, which the next pass or the final append keeps
        // in the output.
        afterSRCTag = afterSRCTag.substring(srcTagStart + srcTagEnd + 5, afterSRCTag.length());
        modifiedString.append(firstPart).append(srcTag);
      }

      modifiedString.append(afterSRCTag);
      return modifiedString.toString();
    } catch (Exception ex) {
      ShipsLog.out.asError(ex.toString());
      return markup;
    }
  }

  private static String makeAbsolute(String srcTag, HttpServletRequest request) {
    try {
      @SuppressWarnings("unused")
		URL url = new URL(srcTag);
      return srcTag;
    } catch(MalformedURLException ex) {
      // Its a relative URL, make absolute
      String protocol = request.getScheme();
      String host = request.getServerName();
      String portNum = Integer.toString(request.getServerPort());
      // A path without a leading slash is relative to the page, so it starts from the page's folder.
      String uri = request.getRequestURI();
      String path = srcTag.startsWith("/") ? srcTag : uri.substring(0, uri.lastIndexOf('/') + 1) + srcTag;
      return protocol + "://" + host + ":" + portNum + path;
    }
  }
}

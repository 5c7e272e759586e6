/*
 * Wraps one htmlparser Parser built from an HTML string so scripts can reset it, change its
 * encoding or input, and rewrite link targets; parseHTML instead passes its argument straight to
 * HTMLSanitiser and does not touch the parser.
 */
package com.norlabex.pk.ecmas.extensions.util;

import com.norlabex.common.util.html.HTMLSanitiser;

import org.htmlparser.Node;
import org.htmlparser.NodeFilter;
import org.htmlparser.Parser;
import org.htmlparser.Tag;
import org.htmlparser.util.NodeList;
import org.htmlparser.util.ParserException;
import org.htmlparser.visitors.TagFindingVisitor;

/**
 * Wrapper around an htmlparser {@link Parser} for use from scripts.
 */
 public class GTHtmlParserImpl
{
    Parser parser;

    public GTHtmlParserImpl(String htmlText)
    {
        // A null charset is passed through unchanged to Parser.createParser.
        this(htmlText, null);
    }

    public GTHtmlParserImpl(String htmlText, String charset)
    {
        parser = Parser.createParser(htmlText, charset);
    }

    public void reset()
    {
        parser.reset();
    }

    public void setEncoding(String charset) throws ParserException
    {
        parser.setEncoding(charset);
    }
    
    public void setInputHTML(String inputHTML) throws ParserException {
    	parser.setInputHTML(inputHTML);
    }

    /**
     * Collects every node with no parent, walks each with LinkTargetVisitor and returns their
     * combined HTML; for input <a href="x">go</a> and target "_blank" the output link carries
     * target="_blank".
     */
    public String convertTargetOnLinks(String targetValue) throws ParserException {
    	NodeList rootNodesList = parser.extractAllNodesThatMatch(new AllRootNodesFilter());
    	rootNodesList.visitAllNodesWith(new LinkTargetVisitor(targetValue));
    	
    	return rootNodesList.toHtml(true);
    }
    
    private static class AllRootNodesFilter implements NodeFilter {

		public boolean accept(Node node) {
			if (node.getParent() == null) return true;
			else return false;
		}

		private static final long serialVersionUID = -2895586254996827874L;
    	
    }
    
    private static class LinkTargetVisitor extends TagFindingVisitor {
    	private final String targetValue;

    	public LinkTargetVisitor(String targetValue) {
			super(new String[] {"A" });
			this.targetValue = targetValue;
			
		}

		/**
		 * The tag name is compared case-insensitively, so both <a> and <A> get the target
		 * attribute.
		 */
		public void visitTag(Tag tag) {
			if ("A".equalsIgnoreCase(tag.getTagName())) {
				tag.setAttribute("target", targetValue);
			}
		};
    }

    /**
    * @param htmlText the html text
    * @return the html text as processed by {@link HTMLSanitiser#parseHTML(String)}
    * @throws ParserException
    */
    public String parseHTML(String htmlText) throws ParserException
    {
       return HTMLSanitiser.parseHTML(htmlText);
    }

}

/*
 * Stand-in for com.kizna.html.HTMLParser, from an old HTML parser that no registry serves.
 * Written from its callers in parser/ (HtmlParser, HtmlDataParser, RegParser); the tokenizing is
 * handed to org.htmlparser's Lexer, and its nodes are turned into the com.kizna.html ones.
 */
package com.kizna.html;

import com.kizna.html.tags.HTMLEndTag;
import com.kizna.html.tags.HTMLTag;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import org.htmlparser.Node;
import org.htmlparser.Parser;
import org.htmlparser.Remark;
import org.htmlparser.Tag;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.util.ParserException;

public class HTMLParser {
    private Lexer lexer;
    private String errMsg;
    private boolean specialCharExpansion = false;

    /** Reads the page at resource, a URL or a file name. */
    public HTMLParser(String resource) {
	try {
	    lexer = new Parser(resource).getLexer();
	} catch (ParserException e) {
	    errMsg = "Could not read " + resource + ": " + e.getMessage();
	}
    }

    public HTMLParser(BufferedReader reader) {
	StringBuffer page = new StringBuffer();
	char[] buf = new char[4096];
	try {
	    int charsRead;
	    while ((charsRead = reader.read(buf)) != -1) page.append(buf, 0, charsRead);
	} catch (IOException e) {
	    errMsg = "Could not read the page: " + e.getMessage();
	}
	lexer = new Lexer(page.toString());
    }

    /** Why reading failed, else null. */
    public String getErrMsg() {
	return errMsg;
    }

    /** When on, &, < and > in the text of string nodes come as &amp; &lt; &gt;. */
    public void setSpecialCharExpansion(boolean on) {
	specialCharExpansion = on;
    }

    /** The nodes of the page in document order. */
    public Enumeration elements() {
	Vector nodes = new Vector();
	if (lexer == null) return nodes.elements();
	try {
	    Node node;
	    while ((node = lexer.nextNode()) != null) {
		int begin = node.getStartPosition();
		int end = node.getEndPosition();
		if (node instanceof Remark) {
		    nodes.addElement(new HTMLRemarkNode(node.getText(), begin, end));
		} else if (node instanceof Tag && ((Tag) node).isEndTag()) {
		    nodes.addElement(new HTMLEndTag(begin, end, node.getText().substring(1).trim()));
		} else if (node instanceof Tag) {
		    nodes.addElement(new HTMLTag(begin, end, node.getText(), node.toHtml()));
		} else {
		    String text = node.getText();
		    if (specialCharExpansion) text = expandSpecialChars(text);
		    nodes.addElement(new HTMLStringNode(text, begin, end));
		}
	    }
	} catch (ParserException e) {
	    errMsg = "Could not parse the page: " + e.getMessage();
	}
	return nodes.elements();
    }

    static String expandSpecialChars(String text) {
	StringBuffer expanded = new StringBuffer(text.length());
	for (int i = 0; i < text.length(); i++) {
	    char c = text.charAt(i);
	    if (c == '&') expanded.append("&amp;");
	    else if (c == '<') expanded.append("&lt;");
	    else if (c == '>') expanded.append("&gt;");
	    else expanded.append(c);
	}
	return expanded.toString();
    }
}

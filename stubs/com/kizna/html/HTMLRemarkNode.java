/*
 * Stand-in for com.kizna.html.HTMLRemarkNode, from an old HTML parser that no registry serves:
 * a comment, whose text is what stands inside <!-- -->.
 */
package com.kizna.html;

public class HTMLRemarkNode extends HTMLNode {
    private String text;

    public HTMLRemarkNode(String text, int remarkBegin, int remarkEnd) {
	this.text = text;
    }

    public String getText() {
	return text;
    }

    public String toString() {
	return "<!--" + text + "-->";
    }
}

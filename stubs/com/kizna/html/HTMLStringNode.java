/*
 * Stand-in for com.kizna.html.HTMLStringNode, from an old HTML parser that no registry serves:
 * the text between two tags.
 */
package com.kizna.html;

public class HTMLStringNode extends HTMLNode {
    private String text;

    public HTMLStringNode(String text, int textBegin, int textEnd) {
	this.text = text;
    }

    public String getText() {
	return text;
    }

    public String toString() {
	return "Text: " + text;
    }
}

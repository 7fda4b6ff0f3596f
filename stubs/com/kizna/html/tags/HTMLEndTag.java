/*
 * Stand-in for com.kizna.html.tags.HTMLEndTag, from an old HTML parser that no registry serves:
 * an end tag, whose contents are its name, e.g. a for </a>.
 */
package com.kizna.html.tags;

import com.kizna.html.HTMLNode;

public class HTMLEndTag extends HTMLNode {
    private String tagContents;

    public HTMLEndTag(int tagBegin, int tagEnd, String tagContents) {
	this.tagContents = tagContents;
    }

    public String getContents() {
	return tagContents;
    }

    public String toString() {
	return "</" + tagContents + ">";
    }
}

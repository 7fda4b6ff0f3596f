/*
 * Stand-in for com.kizna.html.tags.HTMLTag, from an old HTML parser that no registry serves:
 * a start tag, whose text is the contents between < and >, e.g. a href="x.html".
 */
package com.kizna.html.tags;

import com.kizna.html.HTMLNode;

public class HTMLTag extends HTMLNode {
    private String tagContents;

    public HTMLTag(int tagBegin, int tagEnd, String tagContents, String tagLine) {
	this.tagContents = tagContents;
    }

    public String getText() {
	return tagContents;
    }

    public String toString() {
	return "<" + tagContents + ">";
    }
}

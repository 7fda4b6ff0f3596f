/*
 * Stand-in for com.kizna.html.HTMLNode, from an old HTML parser that no registry serves.
 * Written from its callers in parser/: the base of every node that HTMLParser hands out.
 */
package com.kizna.html;

public abstract class HTMLNode {
    /** Writes the node on one line. */
    public void print() {
	System.out.println(toString());
    }
}

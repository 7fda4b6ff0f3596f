/*
 * A labelled edge from a parent to one child SemNode, with an optional source location, printed as
 * an indented element wrapping the child's own output.
 */
package parser;

import java.io.PrintWriter;

public class SemEdge {

    private String property;
    private SemNode child;
    private String sourceURL;
    private String anchor;

    public SemEdge(String property, SemNode child, String sourceURL, String anchor) {
	this.property = property;
	this.child = child;
	this.sourceURL = sourceURL;
	this.anchor = anchor;
    }

    public String getProperty() {
	return property;
    }
	      
    public SemNode getChild() {
	return child;
    }

    public String getSourceURL() {
	return sourceURL;
    }

    public String getAnchor() {
	return anchor;
    }

    public void print(PrintWriter out, int indent){
	String about = null;

	// Only a SemResource child adds an about attribute; any other child gives a bare opening
	// element.
	if (child instanceof SemResource)
	    about = ((SemResource)child).getAbout();
	SemNode.do_indent(out, indent);
	if (about == null)
	    out.println("<" + property + ">");
	else
	    out.println("<" + property + " about=" + about + ">");
	
	// No newline follows the source note, so the child's indented first line is printed right
	// after it.
	if (sourceURL != null) {
	    out.print("{source: " + sourceURL);
	    if (anchor != null)
		out.print("#" + anchor);
	    out.print("}");
	}

	child.print(out, indent + SemNode.INDENT_STEP);
	SemNode.do_indent(out, indent);
	out.println("</" + property + ">");
    }
}

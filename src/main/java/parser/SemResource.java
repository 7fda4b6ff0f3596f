/*
 * A node that holds an ordered list of edges to other nodes, each built from a tag, target node,
 * source URL and anchor, plus a space-joined buffer of value strings. print delegates to each edge
 * in the order they were added.
 */
package parser;

import java.io.PrintWriter;
import java.util.Vector;

public class SemResource extends SemNode {

    private String about;
    private Vector edges;

    private String tempValues;    // values we've found, but don't know predicate

    
    public SemResource () {
        // The about value stays null until setAbout is called.
        this(null);
    }
    
    public SemResource (String about) {
        this.about = about;
        edges = new Vector(); // of edges
        tempValues = "";
    }
    
    public void addChild (String tag, 
                          SemNode node, 
                          String sourceURL, 
                          String anchor) {
        edges.add(new SemEdge(tag, node, sourceURL, anchor));
    }

    public String getAbout () {
        return about;
    }

    void setAbout (String s) {
        about = s;
    }

    /**
     * Returns the field itself, so changes made by callers alter this node's edges.
     */
    public Vector getEdges () {
        return edges;
    }
        
    /**
     * The first value is stored without a leading space, so adding "a" then "b" gives "a b".
     */
    public void addValueString (String s) {
        if (tempValues.length() == 0)
            tempValues = s;
        else
            tempValues = tempValues + " " + s;
    }

    String getTempValues () {
        return tempValues;
    }

    void resetTempValues () {
        tempValues = "";
    }


    public void print (PrintWriter output, int position) {
        for (int e=0; e<edges.size(); e++) { 
            SemEdge edge = (SemEdge) edges.elementAt(e);
            edge.print(output, position);
        }
    }
}

package schema;

import java.util.Vector;

/**
 * A tag of the schema: its name and the names of the tags its content model allows, in order.
 */
public class SemanticTag {
    private String name;
    private Vector childrenTags;

    public SemanticTag(String name, Vector childrenTags) {
	this.name = name;
	this.childrenTags = childrenTags;
    }

    public Vector getChildrenTags() {
	return childrenTags;
    }

    public String toString() {
	return name;
    }
}

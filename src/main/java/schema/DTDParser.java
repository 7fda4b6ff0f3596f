package schema;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Reads the tag schema: the <!ELEMENT name (content model)> declarations of a DTD, the comment
 * written just before each one, and the top-level tags, one a line, which become the children of
 * a tag named "root".
 */
public class DTDParser {
    static final String ELEMENT_DECL = "<!ELEMENT";
    static final String COMMENT_START = "<!--", COMMENT_END = "-->";

    private Hashtable tagSet = new Hashtable();   // tag name -> SemanticTag
    private Hashtable comments = new Hashtable(); // tag name -> DTD comment

    public DTDParser(String dtdFile, String topLevelTagsFile) {
	try {
	    parseDTD(readFile(dtdFile));
	} catch (IOException e) {
	    System.err.println("Could not read the DTD " + dtdFile + ": " + e);
	}
	Vector topLevelTags = new Vector();
	try {
	    StringTokenizer lines = new StringTokenizer(readFile(topLevelTagsFile), "\r\n");
	    while (lines.hasMoreTokens()) {
		String tagName = lines.nextToken().trim();
		if (tagName.length() > 0) topLevelTags.addElement(tagName);
	    }
	} catch (IOException e) {
	    System.err.println("Could not read the top level tags " + topLevelTagsFile + ": " + e);
	}
	tagSet.put("root", new SemanticTag("root", topLevelTags));
    }

    public Hashtable getTagSet() {
	return tagSet;
    }

    public Hashtable getComments() {
	return comments;
    }

    static String readFile(String fileName) throws IOException {
	BufferedReader in = new BufferedReader(new FileReader(fileName));
	StringBuffer text = new StringBuffer();
	String line;
	while ((line = in.readLine()) != null) text.append(line).append('\n');
	in.close();
	return text.toString();
    }

    void parseDTD(String dtd) {
	String lastComment = null;
	int pos = 0;
	while (true) {
	    int comment = dtd.indexOf(COMMENT_START, pos);
	    int element = dtd.indexOf(ELEMENT_DECL, pos);
	    if (element == -1) return;
	    if (comment != -1 && comment < element) {
		int commentEnd = dtd.indexOf(COMMENT_END, comment);
		if (commentEnd == -1) return;
		lastComment = dtd.substring(comment + COMMENT_START.length(), commentEnd).trim();
		pos = commentEnd + COMMENT_END.length();
		continue;
	    }
	    int declEnd = dtd.indexOf('>', element);
	    if (declEnd == -1) return;
	    StringTokenizer tokens = new StringTokenizer(
		dtd.substring(element + ELEMENT_DECL.length(), declEnd), " \t\r\n()|,?*+");
	    if (tokens.hasMoreTokens()) {
		String name = tokens.nextToken();
		Vector children = new Vector();
		while (tokens.hasMoreTokens()) {
		    String child = tokens.nextToken();
		    // #PCDATA, EMPTY and ANY name no tag
		    if (!child.startsWith("#") && !child.equals("EMPTY") && !child.equals("ANY")) {
			children.addElement(child);
		    }
		}
		tagSet.put(name, new SemanticTag(name, children));
		// only the comment written just before a declaration belongs to it
		if (lastComment != null) comments.put(name, lastComment);
	    }
	    lastComment = null;
	    pos = declEnd + 1;
	}
    }
}

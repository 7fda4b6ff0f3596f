/*
 * Parses a document into a DOM through parser.DOMParser, optionally turning HTML into XML with
 * HtmlParser first, and prints nodes back out as XML text on the writer out. The static switches
 * are applied to a new DOMParser on every parseInput call. setWriterEncoding affects only
 * instances constructed afterwards with a null writer, so it must come before the constructor.
 * Parse failures and converter errors are written to out and become a null result instead of an
 * exception. print recurses through printChildren, sorting each element's attributes and escaping
 * text as it goes.
 */
package parser;

import java.io.BufferedReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Iterator;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The XML layer under SemParser: parses a document through parser.DOMParser with the switches
 * below, and writes nodes back out as XML.
 */
public class XMLParser {

    // Xerces switches, with the defaults of SemParser's usage text
    protected static boolean setNameSpaces = true;
    protected static boolean setValidation = false;
    protected static boolean setSchemaSupport = true;
    protected static boolean setSchemaFullSupport = false;
    protected static boolean setDeferredDOM = true;
    protected static boolean doFastMode = false;

    /**
     * Read only by the constructor when it builds the default writer; "UTF8" is a name Java
     * accepts for UTF-8.
     */
    private static String PRINTWRITER_ENCODING = "UTF8";

    protected boolean verbose = true;
    // run the input through HtmlParser first, so that plain HTML becomes XML
    protected boolean doPreparse = false;
    protected boolean canonical;
    protected PrintWriter out;

    public XMLParser(boolean canonical, PrintWriter out) {
	this.canonical = canonical;
	// A null writer is replaced by an autoflushing writer over System.out in PRINTWRITER_ENCODING.
	// An encoding the platform lacks falls back to its default one.
	if (out == null) {
	    try {
		out = new PrintWriter(new OutputStreamWriter(System.out, PRINTWRITER_ENCODING), true);
	    } catch (UnsupportedEncodingException e) {
		out = new PrintWriter(System.out, true);
	    }
	}
	this.out = out;
    }

    /**
     * Parses the reader, or src as a URL or file name when reader is null. Returns null, after
     * reporting on out, when the parse fails.
     */
    public Document parseInput(String src, BufferedReader reader) {
	try {
	    // A new parser per call means a changed static switch takes effect on the next parse.
	    DOMParser parser = new DOMParser(out);
	    parser.setFeature("http://xml.org/sax/features/namespaces", setNameSpaces);
	    parser.setFeature("http://xml.org/sax/features/validation", setValidation);
	    parser.setFeature("http://apache.org/xml/features/validation/schema", setSchemaSupport);
	    parser.setFeature("http://apache.org/xml/features/validation/schema-full-checking",
			      setSchemaFullSupport);
	    parser.setFeature("http://apache.org/xml/features/dom/defer-node-expansion", setDeferredDOM);

	    // With doPreparse the converter is asked for a single root node and the uw namespace, and
	    // its whole XML output is then parsed from memory.
	    if (doPreparse) {
		HtmlParser htmlParser = new HtmlParser(src, reader);
		htmlParser.setGuaranteeRootNode(true);
		htmlParser.setForceToHaveUWNamespace(true);
		StringWriter xml = new StringWriter();
		htmlParser.parse(xml);
		// A converter error ends the call with null before the XML parse is tried.
		if (htmlParser.getErrMsg() != null) {
		    out.println(htmlParser.getErrMsg());
		    return null;
		}
		return parser.parse(new InputSource(new StringReader(xml.toString())));
	    }
	    // Without preparsing, a given reader takes precedence over src, which is then used only in
	    // the error message.
	    if (reader != null) return parser.parse(new InputSource(reader));
	    return parser.parse(src);
	} catch (Exception e) {
	    // Any exception from setting features, converting or parsing is reported with src and
	    // turned into null.
	    out.println("Could not parse " + src + ": " + e.getMessage());
	    return null;
	}
    }

    /** The attributes sorted by name. */
    protected Attr[] sortAttributes(NamedNodeMap attrs) {
	// A null map yields an empty array.
	int len = (attrs != null) ? attrs.getLength() : 0;
	Attr[] array = new Attr[len];
	for (int i = 0; i < len; i++) {
	    array[i] = (Attr) attrs.item(i);
	}
	// Insertion sort by node name, stable for equal names. For example, names b, a, c come out as
	// a, b, c, so the printed attribute order does not depend on the map.
	for (int i = 1; i < len; i++) {
	    Attr attr = array[i];
	    int j = i;
	    while (j > 0 && array[j-1].getNodeName().compareTo(attr.getNodeName()) > 0) {
		array[j] = array[j-1];
		j--;
	    }
	    array[j] = attr;
	}
	return array;
    }

    /** Escapes & < > and " for XML. */
    protected String normalize(String s) {
	StringBuffer str = new StringBuffer();
	// Null gives the empty string. Apostrophes pass through, which is enough inside the
	// double-quoted attribute values print writes.
	int len = (s != null) ? s.length() : 0;
	for (int i = 0; i < len; i++) {
	    char ch = s.charAt(i);
	    switch (ch) {
		case '<': str.append("&lt;"); break;
		case '>': str.append("&gt;"); break;
		case '&': str.append("&amp;"); break;
		case '"': str.append("&quot;"); break;
		default: str.append(ch);
	    }
	}
	return str.toString();
    }

    /** Writes the node to out as XML. */
    public void print(Node node) {
	// Null is ignored, so printChildren can pass any item.
	if (node == null) return;
	switch (node.getNodeType()) {
	    // Elements always get an explicit end tag, even when empty, e.g. <br></br>.
	    case Node.ELEMENT_NODE:
	    {
		out.print('<');
		out.print(node.getNodeName());
		Attr[] attrs = sortAttributes(node.getAttributes());
		for (int i = 0; i < attrs.length; i++) {
		    out.print(" " + attrs[i].getNodeName() + "=\"" + normalize(attrs[i].getNodeValue()) + "\"");
		}
		out.print('>');
		printChildren(node);
		out.print("</" + node.getNodeName() + ">");
		break;
	    }
	    case Node.TEXT_NODE:
	    // CDATA content is written as escaped text, not as a CDATA section.
	    case Node.CDATA_SECTION_NODE:
		out.print(normalize(node.getNodeValue()));
		break;
	    // Documents and entity references add no markup of their own. Comments, processing
	    // instructions, doctypes and other types fall through and print nothing.
	    case Node.DOCUMENT_NODE:
	    case Node.ENTITY_REFERENCE_NODE:
		printChildren(node);
		break;
	}
	// Flushes after every node, recursive calls included.
	out.flush();
    }

    private void printChildren(Node node) {
	NodeList children = node.getChildNodes();
	for (int i = 0; children != null && i < children.getLength(); i++) {
	    print(children.item(i));
	}
    }

    /**
     * Charset.isSupported throws IllegalArgumentException (IllegalCharsetNameException is one) for
     * null or malformed names, and those count as not valid.
     */
    public static boolean isValidJavaEncoding(String encoding) {
	try {
	    return Charset.isSupported(encoding);
	} catch (IllegalArgumentException e) {
	    return false;
	}
    }

    /** The encoding of the writer that a parser made after this call writes with. */
    public static void setWriterEncoding(String encoding) {
	PRINTWRITER_ENCODING = encoding;
    }

    public static void printValidJavaEncoding() {
	System.err.println("Valid Java encodings:");
	// availableCharsets is sorted by canonical name, so the list prints in that order, on standard
	// error.
	for (Iterator names = Charset.availableCharsets().keySet().iterator(); names.hasNext(); ) {
	    System.err.println("  " + names.next());
	}
    }
}

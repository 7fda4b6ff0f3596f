/*
 * Stand-in for dom.DOMParserWrapper, from an old XML parser's samples that no registry serves:
 * the interface that parser.DOMParser implements.
 */
package dom;

import org.w3c.dom.Document;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public interface DOMParserWrapper {

    public Document parse(String uri) throws Exception;

    public void setFeature(String featureId, boolean state)
	throws SAXNotRecognizedException, SAXNotSupportedException;
}

/*
 * Wraps a Xerces DOM parser set to validate and to skip external general and parameter entities.
 * Each warning, error and fatal error is printed as an HTML paragraph on the given PrintWriter.
 * The object registers itself as the error handler, so these callbacks receive problems during
 * parse. Each parse resets the error state and returns the built Document.
 */
package parser;

import dom.DOMParserWrapper;

import java.io.PrintWriter;

import org.w3c.dom.Document;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.SAXParseException;

public class DOMParser implements DOMParserWrapper, ErrorHandler {
    boolean hadFatalError=false;
    /**
     * Counts fatal errors only; warning and error leave it unchanged.
     */
    int numErrors=0;


    public DOMParser(PrintWriter outArg) {
	try {
	    // Assigned first so the catch block below can print to it.
	    out = outArg;

		parser.setFeature("http://xml.org/sax/features/validation",
				  true);
		parser.setFeature("http://xml.org/sax/features/external-general-entities",
				  false);
		parser.setFeature("http://xml.org/sax/features/external-parameter-entities",
				  false);
	
		} catch (SAXException e) {
	    // something is messed up with parser
	    out.println("error in setting up parser feature");
	}
	// Outside the try, so the handler is set even if a feature call fails.
	parser.setErrorHandler(this);
    }




    public Document parse(String url) throws Exception {
	// Reset so state from an earlier document does not carry over.
	hadFatalError=false;
	numErrors=0;

	parser.parse(url);
	return parser.getDocument();
    }

    public Document parse(InputSource i) throws Exception {
	hadFatalError=false;
	numErrors=0;

	parser.parse(i);
	return parser.getDocument();
    }




    public void setFeature(String name, boolean value)
	throws SAXNotRecognizedException,
	       SAXNotSupportedException {
	
	parser.setFeature(name,value);
    }



    public void warning(SAXParseException exception) {
	out.println("<p>[Warning] "+
			   getLocationString(exception)+": "+
			   exception.getMessage());
    }

    public void error(SAXParseException exception) {
	out.println("<p>[Error] "+
			   getLocationString(exception)+": "+
			   exception.getMessage());
    }

    public void fatalError(SAXParseException exception)
	throws SAXException {
	out.println("<p>[Fatal Error] "+
			   getLocationString(exception)+": "+
			   exception.getMessage());
	hadFatalError=true;
	numErrors++;
	handleErrors(exception);
    }


    void handleErrors(SAXParseException exception) throws SAXException{
	// Only fatalError calls this, so the twentieth fatal error rethrows its own exception out of
	// the parse.
	if (numErrors >= 20) {
	    hadFatalError=true;
	    out.println("<p>Too many errors");
	    throw exception;
	}
    }


    /** Returns a string of the location. */
    private String getLocationString(SAXParseException ex) {
	StringBuffer str = new StringBuffer();
	
	String systemId = ex.getSystemId();
	if (systemId != null) {
	    int index = systemId.lastIndexOf('/');
	    if (index != -1) 
		systemId = systemId.substring(index + 1);

	    str.append(systemId);
	}

	str.append(':');
	str.append(ex.getLineNumber());
	str.append(':');
	str.append(ex.getColumnNumber());
	
	return str.toString();
	
    } // getLocationString(SAXParseException):String


    /**
     * Field initializers run before the constructor body, so parser exists when setFeature is
     * called.
     */
    org.apache.xerces.parsers.DOMParser parser
	= new org.apache.xerces.parsers.DOMParser();


    PrintWriter out;



}

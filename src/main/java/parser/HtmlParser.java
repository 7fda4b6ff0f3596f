package parser;

import com.kizna.html.HTMLNode;
import com.kizna.html.HTMLParser;
import com.kizna.html.HTMLRemarkNode;
import com.kizna.html.HTMLStringNode;
import com.kizna.html.tags.HTMLEndTag;
import com.kizna.html.tags.HTMLTag;

import java.io.BufferedReader;
import java.io.StringWriter;
import java.util.Enumeration;

import util.Assert;

/** This parser enforces the following:

    the results are a valid XML file
    All links are absolute paths

    semantic nodes are retained

    Any non-semantic nodes are removed. 

    */
public class HtmlParser {
    private HTMLParser parser;
    public final static String IgnoreRootString = "__ignorethisrootnode__";
    private boolean guaranteeRootNode=false;
    private boolean forceToHaveUWNamespace=false;
    private String resourceLocation;
    public final static String uw_prefix="uw";
    public final static String semantic_prefix=uw_prefix+":";
    

    public void setGuaranteeRootNode(boolean on){
	this.guaranteeRootNode=on;
    }

    public void setForceToHaveUWNamespace(boolean on){
	this.forceToHaveUWNamespace=on;
    }


    public String getErrMsg(){
	return parser.getErrMsg();
    }

    boolean isSemanticNode(String name){
	boolean ret=false;
	if (name.toLowerCase().startsWith(semantic_prefix)){
	    ret=true;
	} else if (name.toLowerCase().startsWith("html")){
	    ret=true;
	}
	return ret;
    }

    String stripPrefix(String v){
	return v.substring(semantic_prefix.length());
    }


    public HtmlParser(String httpString, BufferedReader brReader){
	if (brReader==null){
	    parser  = new HTMLParser(httpString);
	    resourceLocation=httpString;
	} else {
	    parser  = new HTMLParser(brReader);
	    resourceLocation = httpString;
	}

	if (parser!=null){
	    parser.setSpecialCharExpansion(true);
	}
    }


    /** Given a string of <tag key=5 name="john">, returns "john"
	given tag.  
	If the value doesn't exist, returns null.
	tags must be whitespace separated, and tag=xyz,
	tag = "xyz", and tag="xyz" are all legal.
        Likewise "tag =xyz" is legal.

	May return null.
	*/
    public static String findAttribute(String nodeText,
				       String tag){
	String text=nodeText.toLowerCase();
	int pos = text.indexOf(tag);
	// an occurrence inside another attribute's value is passed over
	while (pos > 0 && !Character.isWhitespace(text.charAt(pos-1)))
	    pos = text.indexOf(tag, pos+1);
	if (pos==-1) return null;


	// make sure follows right after a whitespace
	if (!Character.isWhitespace(text.charAt(pos-1)))
	    return null;

	// move over tag
	pos+=tag.length();


	// ignore white space over tag
	while (pos < nodeText.length() && 
	       Character.isWhitespace(nodeText.charAt(pos)))
	    pos++;

	// find equals sign
	if (nodeText.charAt(pos)!='='){
	    return null;
	} else {
	    ++pos;
	}

	// skip whitespace after the equals sign
	while (pos < nodeText.length() && 
	       Character.isWhitespace(nodeText.charAt(pos))){
	    pos++;
	}

	// see if there is a quote
	boolean needClosingQuote=false;
	if (nodeText.charAt(pos)=='\"'){
	    needClosingQuote=true;
	    pos++;
	}

	// parse until a quote, or a whitespace if the value is unquoted
	int startString = pos;
	while (pos < nodeText.length() && 
	       (needClosingQuote ||
	       !Character.isWhitespace(nodeText.charAt(pos))) &&
	       nodeText.charAt(pos)!='\"')
	    pos++;


	String ret = nodeText.substring(startString,pos);
	if (ret.length() > 0)
	    return ret;
	else return null;
    }

    public static void main(String[] args){
	String parseMe="http://htmlparser.sourceforge.net";
	if (args.length!=0)
	    parseMe = args[0];

	HtmlParser pa = new HtmlParser(parseMe,null);
	System.out.println("Parsing Site "+parseMe);
	StringWriter out2 = new StringWriter();
	pa.parse(out2);
	System.out.print(out2.toString());
    }

    private String stripOnePathPart(String currentPath){
	if (currentPath.charAt(currentPath.length() -1 ) == '/')
	    currentPath=
		currentPath.substring(0,currentPath.length()-1);
	int lastSlash = currentPath.lastIndexOf("/");
	if (lastSlash==-1)
	    return currentPath;
	else
	    return currentPath.substring(0,lastSlash+1);
    }

    /** If url doesn't start with http:, https:, fax:, news:, nfs:,
	imap:, pop:, telnet:, mailto:, file: or gopher:, it calculates
	the absolute URL from the currentPath.
	If it  does, returns url.  
     */
    private String makeAbsolutePath(String url,
				    String currentPath){
	if (url.equals(".")) return currentPath;

	String restOfUrl=url.toLowerCase();
	String baseUrl=currentPath;

	if (restOfUrl.startsWith("http:") ||
	    restOfUrl.startsWith("https:") || 
	    restOfUrl.startsWith("fax:") ||
	    restOfUrl.startsWith("news:") ||
	    restOfUrl.startsWith("nfs:") ||
	    restOfUrl.startsWith("imap:") ||
	    restOfUrl.startsWith("pop:") ||
	    restOfUrl.startsWith("telnet:") ||
	    restOfUrl.startsWith("imap:") ||
	    restOfUrl.startsWith("mailto:") ||
	    restOfUrl.startsWith("file:") ||
	    restOfUrl.startsWith("gopher:")){
	    return url;
	}

	// the relative part keeps its original case
	restOfUrl=url;

	// basedUrl so far is
	// Url located at this url.

	// get rid of anchor from baseUrl
	int pos = baseUrl.indexOf("#");
	if (pos!=-1){
	    baseUrl=baseUrl.substring(0,pos);
	}
    
	// a bare host, such as http://host, is its own directory
	int hostStart = baseUrl.indexOf("://");
	if (hostStart != -1 && baseUrl.indexOf('/', hostStart+3) == -1)
	    baseUrl = baseUrl + "/";

	// a root-relative link keeps only the scheme and host of baseUrl
	if (restOfUrl.startsWith("/")){
	    int hostEnd = (hostStart == -1) ? 0 : baseUrl.indexOf('/', hostStart+3);
	    return baseUrl.substring(0, hostEnd) + restOfUrl;
	}

	// get rid of the file name at this point from baseUrl if there
	if (baseUrl.charAt(baseUrl.length() - 1) != '/'){
	    baseUrl=stripOnePathPart(baseUrl);
	}
    
	// no we have to start working at the beginning of the restURL
	// either we have a . or a .. at the beginning of the
	// appended URL
	while (true){
	    if (restOfUrl.startsWith("..")){
		// take off one path part
		baseUrl = stripOnePathPart(baseUrl);
		restOfUrl=restOfUrl.substring(2);
		if (restOfUrl.startsWith("/"))
		    restOfUrl = restOfUrl.substring(1);
	    } else if (restOfUrl.startsWith(".")){
		restOfUrl = restOfUrl.substring(1);
		if (restOfUrl.startsWith("/")){
		    restOfUrl = restOfUrl.substring(1);
		}
	    } else { // concatentate
		return baseUrl + restOfUrl;
	    }
	}
	// should never get here...
    }


   
    private boolean handleAnchorNode(StringWriter out, 
				     HTMLTag tag){
	String txt = tag.getText();
	if (!txt.toLowerCase().startsWith("a ")) return false;
	
	String name = findAttribute(txt,"name");
	if (name==null) return false;
	out.write("<a name=\""+name+"\" />");
	return true;
    }

    private boolean handleImageNode(StringWriter out, 
				     HTMLTag tag){
	String txt = tag.getText();
	if (!tag.getText().toLowerCase().startsWith("img ")) return false;
	
	String src = findAttribute(txt,"src");
	if (src==null) return false;

	if (resourceLocation!=null)
	    src = makeAbsolutePath(src,resourceLocation);

	String alt= findAttribute(txt,"alt");

	out.write("<img src=\""+src+"\" ");
	if (alt !=null)
	    out.write("alt=\""+alt+"\" ");

	if (txt.toLowerCase().indexOf("mail")==-1)
	    out.write(" height=\"100\"");

	out.write("/>");

	return true;
    }


    private boolean handleLinkStartNode(StringWriter out, HTMLTag tag){
	String txt = tag.getText();
	if (!tag.getText().toLowerCase().startsWith("a ")) return false;
	
	String href = findAttribute(txt,"href");
	if (href==null) return false;

	if (resourceLocation!=null)
	    href = makeAbsolutePath(href,resourceLocation);

	out.write("<LINKSTART href=\""+href+"\" />");
	return true;
    }
    
    
    private boolean handleLinkEndNode(StringWriter out, 
				      HTMLEndTag tag){
	if (!tag.getContents().toLowerCase().equals("a")){
	    return false;
	}
	out.write("<LINKEND />");
	return true;
    }



    public void parse(StringWriter out){
	if (guaranteeRootNode)
	    out.write("<" + IgnoreRootString + ">\n");
	
	Enumeration elements = parser.elements();
	while (elements.hasMoreElements()){
	    HTMLNode node = (HTMLNode) elements.nextElement();
	    if (node instanceof HTMLTag){
		HTMLTag tag = (HTMLTag) node;
		if (isSemanticNode(tag.getText())){
		    String semText = tag.getText();
		    if (semText.toLowerCase().startsWith("html")){
			if (forceToHaveUWNamespace && 
			    semText.toLowerCase().indexOf("xmlns") == -1)
			    semText = "html xmlns:"+uw_prefix+
				"=\"" + SemParser.schemaFullURI + "\" " +
				semText.substring(4);
			else
			    semText = "html" + semText.substring(4);
		    }

		    out.write("<" + semText + ">\n");
		    continue;
		}

		if (handleAnchorNode(out, tag)) continue;
		if (handleImageNode(out,tag)) continue;
		if (handleLinkStartNode(out, tag)) continue;
		out.write(" ");
	    } else if (node instanceof HTMLEndTag){
		HTMLEndTag tag = (HTMLEndTag) node;
		if (isSemanticNode(tag.getContents())){
		    String semText=tag.getContents();
		    if (semText.toLowerCase().startsWith("html")) 
			semText = "html" + semText.substring(4);
		    out.write("</" + semText + ">\n");	    
		    continue;
		}
		if (handleLinkEndNode(out, tag)) continue;
		out.write(" ");
	    } else if (node instanceof HTMLStringNode){
		HTMLStringNode str = (HTMLStringNode) node;
		out.write(str.getText());
	    } else if (node instanceof HTMLRemarkNode){
		HTMLRemarkNode tag = (HTMLRemarkNode) node;
		out.write("<!--" + tag.getText() + "-->\n");
	    } else {
		out.write("WHAT NODE IS THIS??\n");
		Assert.myassert(false);
	    }
	} // while

	if (guaranteeRootNode)
	    out.write("</" + IgnoreRootString + ">\n");

    } // parse()



} // class parser

package parser;

import com.kizna.html.HTMLNode;
import com.kizna.html.HTMLParser;
import com.kizna.html.HTMLRemarkNode;
import com.kizna.html.HTMLStringNode;
import com.kizna.html.tags.HTMLEndTag;
import com.kizna.html.tags.HTMLTag;

import java.io.BufferedReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Enumeration;

import util.Assert;

/**
 * Writes the text of an HTML document, optionally dropping all tags.
 */
public class HtmlDataParser {
    private HTMLParser parser;
    private boolean inLink=false;
    private boolean suppressLinks = false;
    private boolean onlyOutputData = false;
    private boolean doTextLimit=false;
    private int textLimit=0;
    private int textLimitSlop=0;
    
    public String getErrMsg(){
	return parser.getErrMsg();
    }

    public HtmlDataParser(String fileToParse){
	this(new BufferedReader(new StringReader(fileToParse)));
    }


    public HtmlDataParser(BufferedReader brReader){
	parser  = new HTMLParser(brReader);
    }

    public void suppressLinks(boolean on){
	suppressLinks = on;
    }

    public void setOnlyOutputData(boolean on){
	onlyOutputData = on;
    }

    /**
     * @param limit is an upper numerical bound on text to return
     *              It will cut it off on whitespace
     * @param slop - it will look up to slop characters forward
     *               for a whitespace to cut off on.  Use 100 to be safe
     */
    public void setTextLimit(int limit, int slop){
	doTextLimit=true;
	this.textLimit=limit;
	this.textLimitSlop=slop;
    }


    public static void main(String[] args){
	System.out.println("Parsing string: "+args[0]);
	System.out.println("Output:       : "+extractText(args[0]));
    }

    /** Returns text with no tags */
    public static String extractText(String rawText){
	HtmlDataParser par = new HtmlDataParser(rawText);
	par.setOnlyOutputData(true);
	StringWriter out = new StringWriter();
	par.parse(out);
	return out.toString();
    }

    /** Like extract text, but keeps the tags and limits the document
	to a number of characters.
	@param limit is an upper numerical bound on text to return
	             It will cut it off on whitespace
	@param slop - it will look up to slop characters forward
	             for a whitespace to cut off on.  Use 100 to be safe
	*/
    public static String extractTextLimitedHTML(String rawText, 
						int limit, 
						int slop){
	HtmlDataParser par = new HtmlDataParser(rawText);
	par.setTextLimit(limit,slop);
	StringWriter out = new StringWriter();
	par.parse(out);
	return out.toString();
    }


    private String enforceTextLimit(String text){
	if (textLimit==0) return "";
	int len = text.length();
	if (len <= textLimit){
	    textLimit-=len;
	    return text;
	}
	int cutoffNow = textLimit;
	// look for a nicer whitespace
	for (int i = textLimit; 
	     i < textLimit + textLimitSlop && i < len; i++){
	    char c=text.charAt(i);
	    if (Character.isWhitespace(c)){
		cutoffNow = i;
	    }
	}
	// cut off here
	textLimit = 0;
	return text.substring(0,cutoffNow) + "...";
    }	


 
    private boolean handleLinkStartNode(StringWriter out, HTMLTag tag){
	String txt = tag.getText();
	if (!tag.getText().toLowerCase().startsWith("a ")) return false;
	if (suppressLinks) return true;

	// only anchors with an href are links
	if (HtmlParser.findAttribute(txt,"href")==null)
	    return false;


	// the previous link was never closed
	if (inLink)
	    out.write("</a>");
	inLink=true;
	out.write("<" + txt + ">");
	return true;
    }
    
    
    private boolean handleLinkEndNode(StringWriter out, 
				      HTMLEndTag tag){
	if (!tag.getContents().toLowerCase().equals("a")){
	    return false;
	}
	if (suppressLinks) return true;
	if (inLink)
	    out.write("</a>");
	else return false;  // a named anchor's end tag is written as it stands
	inLink=false;
	return true;
    }




    public void parse(StringWriter out){
	Enumeration elements = parser.elements();
	while (elements.hasMoreElements()){
	    HTMLNode node = (HTMLNode) elements.nextElement();
	    if (node instanceof HTMLTag){
		if (!onlyOutputData){
		    HTMLTag tag = (HTMLTag) node;
		    if (handleLinkStartNode(out, tag)) continue;
		    out.write("<" + tag.getText() + ">");
		} else {
		    out.write(" ");
		}
	    } else if (node instanceof HTMLEndTag){
		if (!onlyOutputData){
		    HTMLEndTag tag = (HTMLEndTag) node;
		    if (handleLinkEndNode(out, tag)) continue;
		    out.write("</" + tag.getContents() + ">");
		} else {
		    out.write(" ");
		}
	    } else if (node instanceof HTMLStringNode){
		HTMLStringNode str = (HTMLStringNode) node;
		String text = str.getText();
		if (doTextLimit)
		    text = enforceTextLimit(text);

		out.write(text);
	    } else if (node instanceof HTMLRemarkNode){
		if (!onlyOutputData){
		    HTMLRemarkNode tag = (HTMLRemarkNode) node;
		    out.write("<!--" + tag.getText() + "-->");
		} else {
		    out.write(" ");
		}
	    } else {
		out.write("WHAT NODE IS THIS??\n");
		Assert.myassert(false);
	    }
	} // while

	// someone left this off...
	if (inLink)
	    out.write("</a>");

    } // parse()



} // class

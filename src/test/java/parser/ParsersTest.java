/*
 * Exercises the four command-line parsers (SemParser, HtmlParser, HtmlDataParser, RegParser) by
 * writing small pages under target/test-pages, running each parser's main on them, and checking
 * the captured console text. Before every test, System.out and System.err are pointed at one
 * shared buffer; after it, they are put back. Some tests call parser methods directly instead of
 * main: fastParseInput, findAttribute, parse and extractTextLimitedHTML.
 */
package parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The command-line parsers and the rules they rest on. */
public class ParsersTest {
    /**
     * Namespace declaration built from SemParser.schemaFullURI, placed on a page's root html tag
     * so that its uw: tags are bound.
     */
    static final String UW = "xmlns:uw=\"" + SemParser.schemaFullURI + "\"";
    /**
     * The real streams, saved so restore can put them back after each test.
     */
    PrintStream stdout = System.out, stderr = System.err;
    /**
     * Both redirected streams write here, so standard and error output land in one buffer in the
     * order they were printed.
     */
    ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @Before
    public void capture() {
	// The flag is static, so it is reset before every test; otherwise one test's setting would
	// carry into the next.
	XMLParser.doFastMode = false;
	// Autoflush is on so that everything printed is in the buffer before the assertions read it.
	System.setOut(new PrintStream(printed, true));
	System.setErr(new PrintStream(printed, true));
    }

    @After
    public void restore() {
	System.setOut(stdout);
	System.setErr(stderr);
    }

    /**
     * Returns the relative path it wrote. The tests pass that path to main and also expect it as
     * the prefix of the printed output.
     */
    static String write(String name, String text) throws Exception {
	new File("target/test-pages").mkdirs();
	FileWriter w = new FileWriter("target/test-pages/" + name);
	w.write(text);
	w.close();
	return "target/test-pages/" + name;
    }

    @Test
    public void semParserPrintsTheTreeOfEachFile() throws Exception {
	String page = write("people.xml", "<html " + UW + "><body><uw:person>"
			    + "<uw:name>Ann Smith</uw:name> teaches.</uw:person><p>not tagged</p></body></html>");
	SemParser.main(new String[] { page });
	String out = printed.toString();
	// Each file's report starts with its path and a colon.
	assertTrue(out.startsWith(page + ":"));
	// The tree indents three spaces per level and puts text under value nodes. Untagged content,
	// such as the p text, must not appear.
	assertTrue(out, out.indexOf("<person>\n   <name>\n      <value>\n         Ann Smith\n      </value>\n   </name>\n"
				    + "   <value>\n      teaches.\n   </value>\n</person>") != -1);
	assertEquals(-1, out.indexOf("not tagged"));
    }

    @Test
    public void semParserOptionsApplyBeforeTheirFileAndNoArgumentGivesUsage() throws Exception {
	String page = write("fast.xml", "<html " + UW + "><uw:person>Ann</uw:person></html>");
	// Options come before the file they apply to. Fast mode must print neither the "Doing XML
	// parse" line nor the tree.
	SemParser.main(new String[] { "-X", "-e", "UTF8", page });
	assertTrue(printed.toString().startsWith(page + ":"));
	assertEquals("fast mode prints no tree", -1, printed.toString().indexOf("Doing XML parse"));
	assertEquals(-1, printed.toString().indexOf("<person>"));
	// With no arguments, main prints usage and ends with a RuntimeException. fail throws an
	// AssertionError, which this catch does not take, so a normal return still fails the test.
	try {
	    SemParser.main(new String[0]);
	    fail("no argument goes on");
	} catch (RuntimeException e) {
	    assertTrue(printed.toString().indexOf("usage: java dom.XMLParser (options) uri ...") != -1);
	}
    }

    @Test
    public void semParserTurnsAboutValueAndOtherAttributesIntoTheTree() throws Exception {
	SemParser parser = new SemParser();
	// The uw: tags here need no namespace declaration. about becomes the resource's URI, uw:ignore
	// and its text are dropped, and a value attribute becomes a literal.
	SemResource root = parser.fastParseInput(new BufferedReader(new StringReader(
	    "<html><uw:person about=\"http://p.example/ann\" phone=\"555\"><uw:name value=\"Ann\"/></uw:person>"
	    + "<uw:event><uw:ignore>skip</uw:ignore><uw:title>Talk</uw:title></uw:event></html>")));
	SemEdge person = (SemEdge) root.getEdges().elementAt(0);
	assertEquals("person", person.getProperty());
	SemResource ann = (SemResource) person.getChild();
	assertEquals("http://p.example/ann", ann.getAbout());
	// the tag's own attributes come before its children
	SemEdge phone = (SemEdge) ann.getEdges().elementAt(0);
	assertEquals("phone", phone.getProperty());
	assertEquals("555", literal((SemResource) phone.getChild()));
	SemEdge name = (SemEdge) ann.getEdges().elementAt(1);
	assertEquals("name", name.getProperty());
	assertEquals("Ann", literal((SemResource) name.getChild()));
	SemResource event = (SemResource) ((SemEdge) root.getEdges().elementAt(1)).getChild();
	assertEquals(1, event.getEdges().size());
	assertEquals("title", ((SemEdge) event.getEdges().elementAt(0)).getProperty());

	// A uw tag that is never closed makes fastParseInput return null instead of a partial tree.
	assertNull(parser.fastParseInput(new BufferedReader(new StringReader("<html><uw:person>Ann</html>"))));
    }

    /**
     * Checks that a leaf resource holds exactly its first edge named "value" whose child is a
     * SemLiteral, and returns the literal's text.
     */
    static String literal(SemResource resource) {
	SemEdge value = (SemEdge) resource.getEdges().elementAt(0);
	assertEquals("value", value.getProperty());
	return ((SemLiteral) value.getChild()).getValue();
    }

    @Test
    public void htmlParserKeepsSemanticTagsAndMakesLinksAbsolute() throws Exception {
	String page = write("links.html", "<html><body><h1>Title</h1><uw:person>Ann &amp; Bob</uw:person>"
			    + " <a name=\"top\">x</a> <a href=\"../b.html\">b</a> <img src=\"i.gif\" alt=\"me\"></body></html>");
	// Heading tags are dropped while uw tags are kept. The entity is escaped again, so &amp;
	// prints as &amp;amp;. An a tag without href becomes an empty element; one with href becomes
	// LINKSTART and LINKEND.
	HtmlParser.main(new String[] { page });
	String out = printed.toString();
	assertTrue(out, out.indexOf("<uw:person>\nAnn &amp;amp; Bob</uw:person>\n") != -1);
	assertTrue(out.indexOf("<a name=\"top\" />") != -1);
	assertTrue(out.indexOf("<LINKSTART href=\"") != -1 && out.indexOf("b<LINKEND />") != -1);
	assertTrue(out.indexOf("<img src=\"") != -1 && out.indexOf("alt=\"me\"") != -1);
	assertEquals(-1, out.indexOf("<h1>"));

	// Links resolve against the base folder /dir/sub/, and the #top fragment is ignored. So
	// ../up.html becomes /dir/up.html, ./same.html becomes /dir/sub/same.html, and /top.html goes
	// to the host root. mailto: and an upper-case HTTP scheme are kept as given.
	HtmlParser web = new HtmlParser("http://site.example/dir/sub/page.html#top", new BufferedReader(new StringReader(
	    "<a href=\"../up.html\">u</a><a href=\"./same.html\">s</a><a href=\"mailto:a@b\">m</a><a href=\"HTTP://other/x\">o</a>"
	    + "<a href=\"/top.html\">t</a>")));
	StringWriter xml = new StringWriter();
	web.parse(xml);
	assertEquals("<LINKSTART href=\"http://site.example/dir/up.html\" />u<LINKEND />"
		     + "<LINKSTART href=\"http://site.example/dir/sub/same.html\" />s<LINKEND />"
		     + "<LINKSTART href=\"mailto:a@b\" />m<LINKEND />"
		     + "<LINKSTART href=\"HTTP://other/x\" />o<LINKEND />"
		     + "<LINKSTART href=\"http://site.example/top.html\" />t<LINKEND />", xml.toString());
	// a bare host is the folder of its relative links
	web = new HtmlParser("http://site.example", new BufferedReader(new StringReader("<a href=\"a.html\">a</a>")));
	xml = new StringWriter();
	web.parse(xml);
	assertEquals("<LINKSTART href=\"http://site.example/a.html\" />a<LINKEND />", xml.toString());
    }

    @Test
    public void findAttributeReadsQuotedAndBareValues() {
	// Spaces around = are allowed, attribute names match regardless of case, and quoted values may
	// hold spaces. A name that only ends in the wanted one (xhref), an empty quoted value, or an
	// absent name each give null.
	assertEquals("john", HtmlParser.findAttribute("tag key=5 name=\"john\"", "name"));
	assertEquals("5", HtmlParser.findAttribute("tag key = 5 name=x", "key"));
	assertEquals("a b", HtmlParser.findAttribute("a HREF= \"a b\"", "href"));
	assertNull(HtmlParser.findAttribute("a xhref=y", "href"));
	assertNull(HtmlParser.findAttribute("a name=\"\"", "name"));
	assertNull(HtmlParser.findAttribute("a title=x", "href"));
    }

    @Test
    public void htmlDataParserGivesTheTextOrALimitedPage() {
	// Given HTML as its argument, main prints the text with each tag replaced by spaces.
	HtmlDataParser.main(new String[] { "<p>a <b>bold</b> word</p>" });
	assertTrue(printed.toString().indexOf("Output:       :  a  bold  word ") != -1);
	// With limits 5 and 5, the text is cut after "one two" and "..." is added, while the p tags
	// are kept.
	assertEquals("<p>one two...</p>",
		     HtmlDataParser.extractTextLimitedHTML("<p>one two three four</p>", 5, 5));
	// an unclosed link is closed before the next one and at the end
	assertEquals("<a href=\"x\">x</a><a href=\"y\">y</a>",
		     HtmlDataParser.extractTextLimitedHTML("<a href=\"x\">x<a href=\"y\">y", 100, 0));
    }

    @Test
    public void regParserExpandsEachReglistOntoItsRows() throws Exception {
	// The template inside the reglist comment is laid over each following row, and every "..." is
	// filled with the matching cell's text. Comments outside the reglist stay.
	String page = write("reg.html", "<table>\n<!--<reglist=\"<uw:person><tr><td><uw:name>...</uw:name></td>"
			    + "<td><uw:email>...</uw:email></td></tr></uw:person>\">-->\n"
			    + "<tr><td>Ann</td><td>ann@x</td></tr><tr><td>Bob</td><td>bob@x</td></tr>\n"
			    + "<!--</reglist>-->\n</table><!-- kept -->");
	RegParser.main(new String[] { page });
	// All whitespace is stripped, so the parser's line breaks do not affect the comparison.
	String out = printed.toString().replaceAll("\\s+", "");
	assertTrue(out, out.indexOf("<uw:person><tr><td><uw:name>Ann</uw:name></td><td><uw:email>ann@x</uw:email></td></tr></uw:person>") != -1);
	assertTrue(out.indexOf("<uw:person><tr><td><uw:name>Bob</uw:name></td><td><uw:email>bob@x</uw:email></td></tr></uw:person>") != -1);
	assertEquals(-1, out.indexOf("reglist"));
	assertTrue(out.endsWith("</table><!--kept-->"));

	// each reglist with its own rows; text before a row that breaks off is kept; <br> is no <b>;
	// "..." may end the reglist
	page = write("regs.html", "<table><!--<reglist=\"<uw:person><tr><td><uw:name>...</uw:name></td></tr></uw:person>\">-->"
		     + "Members: <tr><td>Ann</td><tr><td>Bob</td></tr><!--</reglist>--></table>"
		     + "<div><!--<reglist=\"<uw:event><p><b><uw:title>...</uw:title></b></p></uw:event>\">-->"
		     + "<p><br><b>Talk</b></p><!--</reglist>--></div>"
		     + "<ul><!--<reglist=\"<li><uw:email>...\">--><li>ann@x</li><!--</reglist>--></ul>");
	// The buffer is emptied so that the second run is checked on its own.
	printed.reset();
	RegParser.main(new String[] { page });
	// Ann's row has no closing tr before the next one starts, so it stays as plain text and only
	// Bob's row is wrapped. The br before b does not break the match.
	assertEquals("<table>Members:<tr><td>Ann</td><uw:person><tr><td><uw:name>Bob</uw:name></td></tr></uw:person></table>"
		     + "<div><uw:event><p><br><b><uw:title>Talk</uw:title></b></p></uw:event></div>"
		     + "<ul><li><uw:email>ann@x</li></ul>", printed.toString().replaceAll("\\s+", ""));
    }
}

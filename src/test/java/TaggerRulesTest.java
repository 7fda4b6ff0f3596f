/*
 * Unit tests of the text helpers, with no window shown. They cover the rendered and comment-free
 * copies of a source, the uw namespace declaration, the publish URL marker, WordCharArray's
 * condensed lookups, and DocTreePanel.assignOffsets over a hand-built tree of DocTreeObject nodes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Test;

/** The text rules that tagging, highlighting and publishing rest on. */
public class TaggerRulesTest {

    @Test
    public void renderedAndCommentFreeCopiesKeepTheLengthAndOffsets() {
	String src = "<html><head><title>T</title></head><body><!-- a\n<b>note</b> -->"
	    + "<p>Ann &amp; Bob&nbsp;&lt;x&gt; &#233;t&eacute;</p></body></html>";
	String rendered = TextUtils.convertSourceStringToRenderedSource(src);
	String noComment = TextUtils.removeCommentsFromHTMLSource(src);
	// Equal lengths let an offset in either copy be used in the source unchanged, as the indexOf
	// checks on Ann and the p tag confirm.
	assertEquals(src.length(), rendered.length());
	assertEquals(src.length(), noComment.length());
	assertEquals(src.indexOf("Ann"), rendered.indexOf("Ann"));
	// Neither the commented-out words nor the title's T followed by a blank may appear in the
	// rendered copy.
	assertEquals(-1, rendered.indexOf("note"));
	assertEquals(-1, rendered.indexOf("T "));
	assertEquals(src.indexOf("<p>"), noComment.indexOf("<p>"));
	assertEquals(-1, noComment.indexOf("<!--"));
    }

    @Test
    public void ensureXMLNSTagDeclaresSemParsersNamespaceOnce() {
	String declared = TextUtils.ensureXMLNSTag("<HTML><body>x</body></HTML>");
	assertEquals("<HTML xmlns:uw=\"" + parser.SemParser.schemaFullURI + "\"><body>x</body></HTML>", declared);
	// A page that already declares the namespace is returned unchanged.
	assertEquals(declared, TextUtils.ensureXMLNSTag(declared));
	// The declaration goes right after the tag name, before existing attributes.
	assertEquals("<html" + TextUtils.XMLNSTagSuffix + " lang=\"en\">x</html>", TextUtils.ensureXMLNSTag("<html lang=\"en\">x</html>"));
	// Text with no html tag is wrapped in one.
	assertEquals("<html" + TextUtils.XMLNSTagSuffix + ">plain</html>", TextUtils.ensureXMLNSTag("plain"));
    }

    @Test
    public void publishUrlMarkerIsAddedAndReadBack() {
	assertNull(TextUtils.obtainPublishURL("<html></html>"));
	// A marker without its closing ||End of URL--> yields no URL.
	assertNull(TextUtils.obtainPublishURL("<!--SemanticWebPublishURL=||http://a/"));
	String once = TextUtils.addPublishURL("<html></html>", "http://a/p.html");
	assertEquals("<html></html><!--SemanticWebPublishURL=||http://a/p.html||End of URL-->", once);
	// After a second add, reading still gives the first URL.
	assertEquals("http://a/p.html", TextUtils.obtainPublishURL(TextUtils.addPublishURL(once, "http://b/")));
    }

    @Test
    public void wordCharLookupsMapSuffixesAndRefuseDoubleMatches() {
	WordCharArray wca = new WordCharArray("  Ann  Smith, Ann  Lee. ");
	// Runs of blanks count as one, so the suffix maps back to offset 7, where Smith starts after
	// two blanks, Ann and two more blanks.
	assertEquals(7, wca.endsWithIndexAfterCondensing("Smith, Ann Lee."));
	assertEquals(0, wca.endsWithIndexAfterCondensing("Ann Smith Ann Lee."));
	assertEquals(-1, wca.endsWithIndexAfterCondensing("Smith"));
	assertEquals(wca.NO_MATCH, wca.getIndexOfAfterCondensing("Bob"));
	// Ann occurs twice, so the lookup answers MULTI_MATCH instead of picking one. Lee occurs once
	// and is found at its original offset 19.
	assertEquals(wca.MULTI_MATCH, wca.getIndexOfAfterCondensing("Ann"));
	assertEquals(19, wca.getIndexOfAfterCondensing("Lee"));
    }

    /**
     * Wraps each name in a DocTreeObject, whose offsets start at -1.
     */
    static DefaultMutableTreeNode node(String name, DefaultMutableTreeNode[] children) {
	DefaultMutableTreeNode node = new DefaultMutableTreeNode(new DocTreeObject(name));
	for (int i = 0; i < children.length; i++) node.add(children[i]);
	return node;
    }

    static DocTreeObject object(DefaultMutableTreeNode node) {
	return (DocTreeObject) node.getUserObject();
    }

    @Test
    public void assignOffsetsFindsEachTagInDocumentOrder() {
	String src = "<p><uw:person><uw:name>Ann</uw:name></uw:person> <uw:person><uw:name>Bob</uw:name></uw:person></p>";
	DefaultMutableTreeNode noLeaves[] = new DefaultMutableTreeNode[0];
	DefaultMutableTreeNode name1 = node("name", new DefaultMutableTreeNode[] { node("Ann", noLeaves) });
	DefaultMutableTreeNode ann = node("person", new DefaultMutableTreeNode[] { name1 });
	DefaultMutableTreeNode bob = node("person", new DefaultMutableTreeNode[] {
	    node("name", new DefaultMutableTreeNode[] { node("Bob", noLeaves) }) });

	// The result is the offset just past person's end tag, so a following sibling can be searched
	// from there, as bob is below.
	int after = DocTreePanel.assignOffsets(ann, 0, src);
	assertEquals(src.indexOf("</uw:person>") + "</uw:person>".length(), after);
	// The begin offset is where <uw:person> starts (3, after <p>), and the end offset is where its
	// end tag starts.
	assertEquals(3, object(ann).getBeginOffset());
	assertEquals(src.indexOf("</uw:person>"), object(ann).getEndOffset());
	assertEquals(src.indexOf("<uw:name>"), object(name1).getBeginOffset());
	DocTreePanel.assignOffsets(bob, after, src);
	assertEquals(src.lastIndexOf("<uw:person>"), object(bob).getBeginOffset());

	DefaultMutableTreeNode missing = node("event", new DefaultMutableTreeNode[] { node("x", noLeaves) });
	// A tag absent from the source gives -1 and leaves its offsets unset. A start of -1 also gives
	// -1.
	assertEquals(-1, DocTreePanel.assignOffsets(missing, 0, src));
	assertEquals(-1, DocTreePanel.assignOffsets(bob, -1, src));
	assertEquals(-1, object(missing).getBeginOffset());
    }
}

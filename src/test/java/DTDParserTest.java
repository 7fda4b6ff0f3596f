/*
 * Writes a small DTD and a list of top-level tags to disk, builds a DTDParser from them, and
 * checks the child tags and comments it records for each tag.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Vector;

import org.junit.Test;

import schema.DTDParser;
import schema.SemanticTag;

/** The schema that the Schema tree and the popup are built from. */
public class DTDParserTest {

    static String children(DTDParser parser, String tag) {
	Vector names = ((SemanticTag) parser.getTagSet().get(tag)).getChildrenTags();
	return names.toString();
    }

    @Test
    public void rootHoldsTheTopLevelTagsAndCommentsBelongToTheNextDeclaration() throws Exception {
	// The two comments before group check that only the latest one is kept. member follows group
	// with no comment of its own, so it gets none.
	String dtd = GuiTestSupport.writePage("t.dtd", "<!-- file header -->\n<!-- A group -->\n<!ELEMENT group (#PCDATA | member)* >\n"
			   + "<!ELEMENT member ( name , (email|phone)? )>\n<!-- A name -->\n<!ELEMENT name (#PCDATA)>\n"
			   + "<!ELEMENT email EMPTY>\n<!ELEMENT phone ANY>\n");
	// The blank line is skipped and the padded name is trimmed, so root gets exactly group and
	// member.
	String top = GuiTestSupport.writePage("top.txt", "group\n\n  member  \n");
	DTDParser parser = new DTDParser(dtd, top);
	assertEquals("[group, member]", children(parser, "root"));
	assertEquals("[member]", children(parser, "group"));
	// Parentheses, commas, bars and ? are separators, so the nested choice flattens to name,
	// email, phone.
	assertEquals("[name, email, phone]", children(parser, "member"));
	assertEquals("[]", children(parser, "name"));
	assertEquals("[]", children(parser, "email"));
	assertEquals("[]", children(parser, "phone"));
	assertEquals("A group", parser.getComments().get("group"));
	assertNull(parser.getComments().get("member"));
	assertEquals("A name", parser.getComments().get("name"));
	// Five declared tags plus root.
	assertEquals(6, parser.getTagSet().size());
    }
}

/*
 * Drives the tagger window end to end. Each test writes a page under target/test-pages, starts the
 * tagger on it, and acts through the schema tree, semantic tree, text pane, buttons, menus and
 * dialogs via GuiTestSupport. It then checks the resulting file content, trees, highlights,
 * fields, saved files and browser frames. The helpers find components by type inside gui, the
 * current test's window, and take offsets from the rendered document so selections match what a
 * user sees. Tests that reach the web start the local site first, and every test ends with all
 * windows disposed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.After;
import org.junit.Test;

/** The tagger window's menus and buttons, each used as a user does, under Xvfb. */
public class TaggerWindowTest extends GuiTestSupport {
    /**
     * One person is tagged already (Ann Smith, with a name) and Bob Jones is untagged. The page
     * also holds a link and an image, which tagging treats differently.
     */
    static final String PAGE =
	"<html>\n<head><title>Group</title></head>\n<body>\n<h1>Our group</h1>\n"
	+ "<p><uw:person><uw:name>Ann Smith</uw:name> is a professor.</uw:person></p>\n"
	+ "<p>Bob Jones works on <a href=\"parsers.html\">parsers</a> every day.</p>\n"
	+ "<p>A picture: <img src=\"pic.gif\"> of the lab.</p>\n</body>\n</html>\n";

    SemanticTaggerGUI gui;

    @After
    public void closeWindows() throws Exception {
	// Also closes browser frames, image frames and dialogs left by a failed assertion, so the next
	// test starts with none.
	disposeAll();
    }

    SemanticTaggerGUI open(String name, String html) throws Exception {
	// The page is written under target/test-pages and its relative path is passed as the tagger's
	// argument.
	gui = startTagger(new String[] { writePage(name, html) });
	return gui;
    }

    HTMLPanel htmlPanel() { return (HTMLPanel) find(gui, HTMLPanel.class, null); }
    JTree schemaTree() { return ((DTDPanel) find(gui, DTDPanel.class, null)).tree; }
    JTree semanticTree() { return ((DocTreePanel) find(gui, DocTreePanel.class, null)).tree; }
    /**
     * The first text field in the window is the address field. publishField takes the last
     * component of that same bar.
     */
    JTextField addressField() { return (JTextField) find(gui, JTextField.class, null); }
    JTextField publishField() {
	// the second field of the address bar
	JTextField address = addressField();
	java.awt.Container bar = address.getParent();
	return (JTextField) bar.getComponent(bar.getComponentCount() - 1);
    }

    String shownText() throws Exception {
	HTMLPanel panel = htmlPanel();
	// These are offsets of the rendered text pane, which is what select and caretAt need.
	return panel.document.getText(0, panel.document.getLength());
    }

    void select(String words) throws Exception {
	final String text = shownText();
	final int start = text.indexOf(words);
	// Fails the test when the words are not shown.
	assertTrue(words + " is shown", start != -1);
	final JTextPane pane = htmlPanel().textPane;
	onEdt(new Runnable() { public void run() { pane.select(start, start + words.length()); } });
    }

    void caretAt(final int offset) throws Exception {
	final JTextPane pane = htmlPanel().textPane;
	onEdt(new Runnable() { public void run() { pane.setCaretPosition(offset); } });
    }

    void tag(String tagName) throws Exception {
	selectNode(schemaTree(), tagName);
	// A schema tag must be selected before pressing Tag. clickAndWait returns once the button's
	// handler has run.
	clickAndWait(button(gui, SemanticTaggerGUI.tagButtonString));
    }

    /**
     * Names in preorder, joined by slashes with the root first, e.g. root/person/name/Ann Smith/.
     */
    String treeNames() {
	StringBuffer names = new StringBuffer();
	DefaultMutableTreeNode root = (DefaultMutableTreeNode) semanticTree().getModel().getRoot();
	for (java.util.Enumeration e = root.preorderEnumeration(); e.hasMoreElements(); ) {
	    names.append(e.nextElement()).append('/');
	}
	return names.toString();
    }

    /** The shown text under each highlight of that color. */
    String highlighted(Color color) throws Exception {
	Highlighter.Highlight[] all = htmlPanel().getHighlighter().getHighlights();
	StringBuffer texts = new StringBuffer();
	for (int i = 0; i < all.length; i++) {
	    // Every highlight must use a DefaultHighlightPainter, or this cast throws.
	    Color painted = ((DefaultHighlighter.DefaultHighlightPainter) all[i].getPainter()).getColor();
	    if (color.equals(painted)) {
		// Each match is trimmed and followed by |, so a single match reads Ann Smith|.
		texts.append(shownText().substring(all[i].getStartOffset(), all[i].getEndOffset()).trim()).append('|');
	    }
	}
	return texts.toString();
    }

    @Test
    public void startShowsSchemaTreesTabsFieldsButtonsAndMenus() throws Exception {
	// With no argument the window opens without a page but still shows the schema.
	gui = startTagger(new String[0]);
	assertNotNull("the window shows", gui);
	JTree schema = schemaTree();
	DefaultMutableTreeNode root = (DefaultMutableTreeNode) schema.getModel().getRoot();
	assertEquals("person", root.getChildAt(0).toString());
	assertEquals("event", root.getChildAt(1).toString());
	// Asks the renderer for person's cell (not selected, collapsed, not a leaf, row 0, no focus)
	// so its tool tip, which carries the DTD comment, can be read.
	Component cell = schema.getCellRenderer().getTreeCellRendererComponent(
	    schema, root.getChildAt(0), false, false, false, 0, false);
	assertTrue(((javax.swing.JComponent) cell).getToolTipText().startsWith("A person"));
	assertNotNull(find(gui, DocTreePanel.class, null));
	assertNotNull(find(gui, HTMLSourcePanel.class, null));
	assertNotNull(find(gui, javax.swing.JLabel.class, "Publish URL "));
	String[] buttons = { SemanticTaggerGUI.tagButtonString, SemanticTaggerGUI.publishString,
			     SemanticTaggerGUI.highlightAllLeavesButtonString,
			     SemanticTaggerGUI.removeAllHighlightsButtonString,
			     SemanticTaggerGUI.stripButtonString, SemanticTaggerGUI.updateFromSourceButtonString };
	for (int i = 0; i < buttons.length; i++) assertNotNull(buttons[i], button(gui, buttons[i]));
	JMenuBar bar = gui.getJMenuBar();
	assertEquals("File", bar.getMenu(0).getText());
	assertEquals("Help", bar.getMenu(1).getText());
	assertEquals("Semantic Apps", bar.getMenu(2).getText());
    }

    @Test
    public void openingAPageBuildsTheTreeAndHighlightsItsFacts() throws Exception {
	String path = writePage("stored.html", PAGE + "<!--SemanticWebPublishURL=||http://www.tagger.example/g.html||End of URL-->");
	gui = startTagger(new String[] { path });
	// The image appears in the shown text as IMG( )IMG.
	assertTrue(shownText().indexOf("IMG( )IMG") != -1);
	assertEquals("root/person/name/Ann Smith/", treeNames());
	assertEquals("Ann Smith|", highlighted(Color.lightGray));
	// The address field holds the path prefixed by Utils.CurrDir. The publish field holds the URL
	// read from the marker at the end of the page.
	assertEquals(Utils.CurrDir + path, addressField().getText());
	assertEquals("http://www.tagger.example/g.html", publishField().getText());
    }

    @Test
    public void fileOpenUsesTheHtmlFilterAndReportsMissingAndBrokenPages() throws Exception {
	gui = startTagger(new String[0]);
	String page = writePage("chosen.html", PAGE);
	click(menuItem(gui, SemanticTaggerGUI.openString));
	// The chooser is answered with the absolute file. Its filter is then checked directly: folders
	// and upper-case .HTM are accepted, .dtd is refused.
	JFileChooser chooser = chooseFile(new File(page).getAbsoluteFile());
	assertTrue(chooser.getFileFilter().accept(new File("target")));
	assertTrue(chooser.getFileFilter().accept(new File("x.HTM")));
	assertFalse(chooser.getFileFilter().accept(new File("SemWeb.dtd")));
	assertEquals("root/person/name/Ann Smith/", treeNames());
	// A page without a publish marker leaves the field empty.
	assertEquals("", publishField().getText());

	// a page that cannot be read is reported, and Save still writes the page that stays open
	String empty = writePage("empty.html", "");
	click(menuItem(gui, SemanticTaggerGUI.openString));
	chooseFile(new File(empty).getAbsoluteFile());
	assertTrue(closeMessage().startsWith("Could not open"));
	clickAndWait(menuItem(gui, SemanticTaggerGUI.saveString));
	// empty.html still being empty shows that Save wrote to chosen.html, not to the file that
	// failed to open.
	assertEquals("", readFile(empty));

	// Deleted first, so its existence afterwards proves this run wrote it.
	new File("Failed_to_parse.html").delete();
	String broken = writePage("broken.html", "<html><body><uw:person>Ann</body></html>");
	// main is called directly here, so the new windows are not held in gui. disposeAll closes
	// them.
	gui.dispose();
	SemanticTaggerGUI.main(new String[] { broken });
	// An unclosed uw:person makes the parse fail. The failure is reported and the source is kept
	// in Failed_to_parse.html.
	assertEquals("Error while Parsing. Could not open the document", closeMessage());
	assertTrue(new File("Failed_to_parse.html").exists());
	disposeAll();

	SemanticTaggerGUI.main(new String[] { "target/no-such-page.html" });
	assertTrue(closeMessage().startsWith("File Not Found: "));
    }

    @Test
    public void tagWrapsTheSelectedWordsAndWidensOverALink() throws Exception {
	open("tag.html", PAGE);
	select("Bob Jones");
	tag("person");
	// Only the selected words are wrapped, and the new person gets its leaf directly, without a
	// name level.
	assertTrue(gui.getFileContentStr().indexOf("<uw:person>Bob Jones</uw:person> works") != -1);
	assertEquals("root/person/name/Ann Smith/person/Bob Jones/", treeNames());
	HTMLSourcePanel source = (HTMLSourcePanel) find(gui, HTMLSourcePanel.class, null);
	// After a tag, the source panel shows the same content as the file.
	assertEquals(gui.getFileContentStr(), source.textPane.getText());

	select("parsers");
	tag("event");
	// Selected link text widens to the whole a element, and the tag wraps it.
	assertTrue(gui.getFileContentStr().indexOf("<uw:event><a href=\"parsers.html\">parsers</a></uw:event>") != -1);
    }

    @Test
    public void tagRefusesWithoutTagFileOrRegion() throws Exception {
	gui = startTagger(new String[0]);
	// The tag check comes first: with no schema tag selected, the missing file is not reported.
	click(button(gui, SemanticTaggerGUI.tagButtonString));
	assertEquals("No tag Selected. Please select a tag", closeMessage());
	selectNode(schemaTree(), "person");
	click(button(gui, SemanticTaggerGUI.tagButtonString));
	assertEquals("No file opened. Please Open a file", closeMessage());
	gui.dispose();

	open("region.html", PAGE);
	// A bare caret inside plain text, here within Jones, is refused and the content stays as it
	// was. The same happens after lab. further down.
	caretAt(shownText().indexOf("Jones") + 2);
	selectNode(schemaTree(), "person");
	String before = gui.getFileContentStr();
	click(button(gui, SemanticTaggerGUI.tagButtonString));
	assertEquals("Please select a region", closeMessage());
	assertEquals(before, gui.getFileContentStr());

	caretAt(shownText().indexOf("lab.") + 4);
	click(button(gui, SemanticTaggerGUI.tagButtonString));
	assertEquals("Please select a region", closeMessage());
	assertEquals(before, gui.getFileContentStr());
    }

    @Test
    public void tagNextToAnImageWrapsItAndSavingDropsTheMarkers() throws Exception {
	String path = PAGES + "image.html";
	open("image.html", PAGE);
	// Adding 4 puts the caret just after IMG(, inside the image marks, where an empty selection is
	// accepted.
	caretAt(shownText().indexOf("IMG(") + 4);
	tag("photo");
	assertTrue(gui.getFileContentStr().indexOf("<uw:photo>IMG(<img src=\"pic.gif\">)IMG</uw:photo>") != -1);
	// Tagging an image also opens a frame titled Image tagged whose text names the image source.
	Frame imageFrame = awaitFrame("Image tagged");
	assertTrue(awaitText((JTextPane) find(imageFrame, JTextPane.class, null), "pic.gif").indexOf("pic.gif") != -1);

	clickAndWait(menuItem(gui, SemanticTaggerGUI.saveString));
	String saved = readFile(path);
	assertTrue(saved.indexOf("<uw:photo><img src=\"pic.gif\"></uw:photo>") != -1);
	// Saving drops the IMG( and )IMG marks but keeps the tag around the img element.
	assertFalse(saved.indexOf("IMG(") != -1 || saved.indexOf(")IMG") != -1);

	disposeAll();
	// Reopening and saving again must give the same file, so the marks do not build up over a
	// round trip.
	gui = startTagger(new String[] { path });
	clickAndWait(menuItem(gui, SemanticTaggerGUI.saveString));
	assertEquals(saved, readFile(path));
    }

    @Test
    public void rightClickOffersTheChildTagsOfTheEnclosingTag() throws Exception {
	open("popup.html", "<html><body><p><uw:person>Bob Jones works here.</uw:person></p></body></html>");
	select("Bob Jones");
	final JTextPane pane = htmlPanel().textPane;
	onEdt(new Runnable() { public void run() {
	    // A right-button click with popupTrigger set, count 1, at (20, 20), sent on the event
	    // thread.
	    pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
					      InputEvent.BUTTON3_MASK, 20, 20, 1, true, MouseEvent.BUTTON3));
	}});
	MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
	// The shown popup is the first element of the menu selection path.
	JPopupMenu popup = (JPopupMenu) path[0];
	// person's child tags from the schema, in declaration order, and no other items.
	String[] expected = { "name", "title", "email", "phone", "homepage", "photo" };
	assertEquals(expected.length, popup.getComponentCount());
	for (int i = 0; i < expected.length; i++) {
	    assertEquals(expected[i], ((javax.swing.JMenuItem) popup.getComponent(i)).getText());
	}
	clickAndWait((javax.swing.JMenuItem) popup.getComponent(0));
	// Choosing name wraps the selection inside the enclosing person.
	assertTrue(gui.getFileContentStr().indexOf("<uw:person><uw:name>Bob Jones</uw:name> works") != -1);
    }

    @Test
    public void clickingATreeNodeHighlightsItsTextInCyan() throws Exception {
	// the title cannot be highlighted: its event tag carries an attribute
	open("show.html", PAGE.replaceFirst("</body>", "<p><uw:event about=\"http://www.tagger.example/talk\"><uw:title>Talk</uw:title></uw:event></p>\n</body>"));
	selectNode(semanticTree(), "name");
	sync();
	// Only Ann Smith is painted cyan, and a label reading name is shown.
	assertEquals("Ann Smith|", highlighted(Color.cyan));
	assertNotNull(find(gui, javax.swing.JLabel.class, "name"));
    }

    @Test
    public void deleteCutsTheSelectedTagOrAsksForOne() throws Exception {
	open("delete.html", PAGE);
	click(button(gui, SemanticTaggerGUI.stripButtonString));
	assertEquals("No tag Selected. Please select a tag", closeMessage());
	selectNode(semanticTree(), "person");
	// Delete removes only the person tags. Its name child and text stay in place and move up one
	// level in the tree.
	clickAndWait(button(gui, SemanticTaggerGUI.stripButtonString));
	assertTrue(gui.getFileContentStr().indexOf("<p><uw:name>Ann Smith</uw:name> is a professor.</p>") != -1);
	assertEquals("root/name/Ann Smith/", treeNames());
    }

    @Test
    public void highlightButtonsShowAndRemoveTheFacts() throws Exception {
	open("highlight.html", PAGE);
	// Opening a page highlights its facts, so this removal starts from a non-empty set.
	clickAndWait(button(gui, SemanticTaggerGUI.removeAllHighlightsButtonString));
	assertEquals(0, htmlPanel().getHighlighter().getHighlights().length);
	clickAndWait(button(gui, SemanticTaggerGUI.highlightAllLeavesButtonString));
	assertEquals("Ann Smith|", highlighted(Color.lightGray));
    }

    @Test
    public void updateFromSourceReparsesOrKeepsTheContent() throws Exception {
	open("update.html", PAGE);
	final HTMLSourcePanel source = (HTMLSourcePanel) find(gui, HTMLSourcePanel.class, null);
	final String edited = gui.getFileContentStr().replaceFirst("Bob Jones", "<uw:person>Bob Jones</uw:person>");
	onEdt(new Runnable() { public void run() {
	    source.textPane.setText(edited);
	    // focusLost(null) hands the edited text to the source panel, as leaving the pane would.
	    // Update then reparses it.
	    source.focusLost(null);
	}});
	clickAndWait(button(gui, SemanticTaggerGUI.updateFromSourceButtonString));
	assertEquals(edited, gui.getFileContentStr());
	assertEquals("root/person/name/Ann Smith/person/Bob Jones/", treeNames());

	new File("Failed_to_parse.html").delete();
	// Removing Ann's closing person tag leaves the page unparsable.
	final String broken = edited.replaceFirst("</uw:person></p>", "</p>");
	onEdt(new Runnable() { public void run() {
	    source.textPane.setText(broken);
	    source.focusLost(null);
	}});
	click(button(gui, SemanticTaggerGUI.updateFromSourceButtonString));
	assertTrue(closeMessage().startsWith("Parse Error"));
	// A failed update keeps the last good content and writes the broken text to
	// Failed_to_parse.html.
	assertEquals(edited, gui.getFileContentStr());
	assertEquals(broken, readFile("Failed_to_parse.html"));
    }

    @Test
    public void saveAndSaveAsWriteThePageWithoutMarkers() throws Exception {
	String path = PAGES + "save.html";
	open("save.html", PAGE);
	select("Bob Jones");
	tag("person");
	clickAndWait(menuItem(gui, SemanticTaggerGUI.saveString));
	String saved = readFile(path);
	assertTrue(saved.indexOf("<uw:person>Bob Jones</uw:person>") != -1);
	// The image is saved as a plain img, without marks.
	assertTrue(saved.indexOf("<img src=\"pic.gif\"> of the lab") != -1);

	File copy = new File(PAGES + "copy");
	// Deleted first, so the read proves Save As wrote it. A name without an extension gets .html,
	// while Kept.HTM is used as given.
	new File(PAGES + "copy.html").delete();
	click(menuItem(gui, SemanticTaggerGUI.saveASString));
	chooseFile(copy.getAbsoluteFile());
	assertEquals(saved, readFile(PAGES + "copy.html"));
	click(menuItem(gui, SemanticTaggerGUI.saveASString));
	chooseFile(new File(PAGES + "Kept.HTM").getAbsoluteFile());
	assertEquals(saved, readFile(PAGES + "Kept.HTM"));
    }

    @Test
    public void publishAsksOnceStoresTheUrlAndOpensTheServlet() throws Exception {
	startSite();
	String path = PAGES + "publish.html";
	open("publish.html", PAGE);
	click(button(gui, SemanticTaggerGUI.publishString));
	// The dialog asks for the publish URL. Answering saves the page with the marker and opens a
	// browser on the publish request the site answers.
	answerDialog("http://www.tagger.example/group.html", JOptionPane.OK_OPTION);
	awaitBrowserPage("Publish request for <b>http://www.tagger.example/group.html</b>");
	assertEquals("http://www.tagger.example/group.html", publishField().getText());
	assertTrue(readFile(path).endsWith("<!--SemanticWebPublishURL=||http://www.tagger.example/group.html||End of URL-->"));
	disposeAll();

	gui = startTagger(new String[] { path });
	clickAndWait(menuItem(gui, SemanticTaggerGUI.publishString));
	// A page that already carries a marker publishes without asking again.
	assertNull("asked only once", showingDialog());
	awaitBrowserPage("group.html");
    }

    @Test
    public void cancelledPublishPublishesNothing() throws Exception {
	String path = PAGES + "cancel.html";
	new File(path).delete();
	open("cancel.html", PAGE);
	click(button(gui, SemanticTaggerGUI.publishString));
	// Cancelling leaves no browser, no marker in the file and an empty field.
	answerDialog(null, JOptionPane.CANCEL_OPTION);
	sync();
	assertNull(showingFrame(WebBrowser.class));
	assertEquals(-1, readFile(path).indexOf("SemanticWebPublishURL"));
	assertEquals("", publishField().getText());

	// a page that cannot be saved is not published
	new File(path).delete();
	// A folder at the page's path makes saving fail. The failure is reported, and neither the URL
	// question nor a browser follows.
	new File(path).mkdir();
	click(button(gui, SemanticTaggerGUI.publishString));
	assertTrue(closeMessage().startsWith("Could not save"));
	sync();
	assertNull(showingDialog());
	assertNull(showingFrame(WebBrowser.class));
	// Removes the folder so later runs can write the page.
	new File(path).delete();
    }

    @Test
    public void selectAllSelectsTheWholePage() throws Exception {
	open("all.html", PAGE);
	clickAndWait(menuItem(gui, SemanticTaggerGUI.selectAllString));
	JTextPane pane = htmlPanel().textPane;
	assertEquals(0, pane.getSelectionStart());
	// Select All covers offset 0 up to the document's length.
	assertEquals(pane.getDocument().getLength(), pane.getSelectionEnd());
    }

    @Test
    public void helpOpensTheHelpPagesAndAbout() throws Exception {
	startSite();
	gui = startTagger(new String[0]);
	clickAndWait(menuItem(gui, SemanticTaggerGUI.helpHowToTagString));
	// Each help item opens a browser page that names its URL. About then shows helpAboutMsg in a
	// message dialog.
	awaitBrowserPage(SemanticTaggerGUI.helpTagURL);
	clickAndWait(menuItem(gui, SemanticTaggerGUI.helpHowToPublishString));
	awaitBrowserPage(SemanticTaggerGUI.helpPublishURL);
	click(menuItem(gui, SemanticTaggerGUI.helpAboutString));
	assertEquals(SemanticTaggerGUI.helpAboutMsg, closeMessage());
    }

    @Test
    public void semanticAppsOpenTheirPages() throws Exception {
	startSite();
	gui = startTagger(new String[0]);
	clickAndWait(menuItem(gui, SemanticTaggerGUI.semappCalendarString));
	// Each Semantic Apps item in turn opens a browser page that names its URL.
	awaitBrowserPage(SemanticTaggerGUI.semappCalendarURLString);
	clickAndWait(menuItem(gui, SemanticTaggerGUI.semappWhoswhoString));
	awaitBrowserPage(SemanticTaggerGUI.semappWhoswhoURLString);
	clickAndWait(menuItem(gui, SemanticTaggerGUI.semappSearchString));
	awaitBrowserPage(SemanticTaggerGUI.semappSearchURLString);
    }
}

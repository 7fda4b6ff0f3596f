/*
 * Checks the programs' entry points end to end. Quitting the tagger runs in a child JVM started by
 * run, and its exit code and merged output are asserted. The browser and schema viewer run in this
 * JVM and are inspected through GuiTestSupport.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;

import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.After;
import org.junit.Test;

/** Quitting the tagger, the browser frame and the schema viewer, started as their commands do. */
public class ProgramsTest extends GuiTestSupport {

    @After
    public void closeWindows() throws Exception {
	disposeAll();
    }

    /** Runs a main class in its own JVM; returns its exit code and output. */
    static String[] run(String[] args) throws Exception {
	// The command is java, then -cp with this JVM's class path, the main class args[0], and the
	// remaining arguments. For example, {"ProgramsTest","menu"} gives five entries.
	String[] command = new String[args.length + 3];
	command[0] = System.getProperty("java.home") + "/bin/java";
	command[1] = "-cp";
	command[2] = System.getProperty("java.class.path");
	command[3] = args[0];
	System.arraycopy(args, 1, command, 4, args.length - 1);
	// Standard error is merged into the output, which is read to its end before waitFor, so the
	// child does not stall on a full pipe.
	Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
	BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
	StringBuffer output = new StringBuffer();
	String line;
	while ((line = in.readLine()) != null) output.append(line).append('\n');
	return new String[] { String.valueOf(process.waitFor()), output.toString() };
    }

    /** In its own JVM: starts the tagger, then quits it from the menu or by closing the window. */
    public static void main(String[] argv) throws Exception {
	final SemanticTaggerGUI gui = startTagger(new String[0]);
	if (argv[0].equals("menu")) {
	    click(menuItem(gui, SemanticTaggerGUI.quitString));
	} else {
	    onEdt(new Runnable() { public void run() {
		gui.dispatchEvent(new WindowEvent(gui, WindowEvent.WINDOW_CLOSING));
	    }});
	}
	// If the quit has not ended the JVM within ten seconds, exit code 3 makes the parent see a
	// value other than 0.
	Thread.sleep(10000);
	System.exit(3);
    }

    @Test
    public void quitAndClosingTheWindowEndTheProgram() throws Exception {
	// Each way of quitting must exit with 0 and print its own farewell.
	String[] quit = run(new String[] { "ProgramsTest", "menu" });
	assertEquals("0", quit[0]);
	assertTrue(quit[1].indexOf("Good Bye!") != -1);
	String[] closed = run(new String[] { "ProgramsTest", "close" });
	assertEquals("0", closed[0]);
	assertTrue(closed[1].indexOf("Semantic Tagger Closed") != -1);
    }

    @Test
    public void webBrowserLoadsATypedUrl() throws Exception {
	// startSite points the HTTP proxy at the local site, so the example host is answered locally.
	startSite();
	WebBrowser.main(new String[0]);
	sync();
	Frame browser = showingFrame(WebBrowser.class);
	assertNotNull(browser);
	// Before any URL is typed, the pane shows nothing once markup is stripped.
	assertEquals("", ((WebBrowserPane) find(browser, WebBrowserPane.class, null)).getText().replaceAll("<[^>]*>", "").trim());
	final JTextField address = (JTextField) find(browser, JTextField.class, null);
	onEdt(new Runnable() { public void run() {
	    address.setText("http://apps.tagger.example/~webapps/public/search.html");
	    // postActionEvent fires the field's listeners as Enter does, which hands the URL to the
	    // pane.
	    address.postActionEvent();
	}});
	awaitBrowserPage("Page asked for: <b>http://apps.tagger.example/~webapps/public/search.html</b>");
    }

    @Test
    public void schemaViewerShowsTheTreeOrItsUsage() throws Exception {
	DTDPanel.main(new String[] { "SemWeb.dtd", "TopLevelTags.txt" });
	sync();
	Frame frame = awaitFrame("DTDPanel");
	JTree tree = ((DTDPanel) find(frame, DTDPanel.class, null)).tree;
	DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
	assertEquals("person", root.getChildAt(0).toString());
	assertEquals("name", root.getChildAt(0).getChildAt(0).toString());

	// With only one file name, the viewer must print its usage and exit with 1.
	String[] usage = run(new String[] { "DTDPanel", "SemWeb.dtd" });
	assertEquals("1", usage[0]);
	assertTrue(usage[1].startsWith("Usage: java DTDPanel dtdFilename topLevelTagsFilename"));
    }
}

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Drives the real windows the way a user does: finds their components, presses buttons and menu
 * items on the event thread, and answers the modal dialogs they show.
 */
public class GuiTestSupport {
    static final String PAGES = "target/test-pages/";

    /** Writes a page and returns its path relative to the working folder (Utils.CurrDir). */
    static String writePage(String name, String html) throws IOException {
	new File(PAGES).mkdirs();
	FileWriter w = new FileWriter(PAGES + name);
	w.write(html);
	w.close();
	return PAGES + name;
    }

    static String readFile(String path) throws IOException {
	FileReader in = new FileReader(path);
	StringBuffer s = new StringBuffer();
	int c;
	while ((c = in.read()) != -1) s.append((char) c);
	in.close();
	return s.toString();
    }

    static void onEdt(Runnable r) throws Exception {
	SwingUtilities.invokeAndWait(r);
    }

    /** Waits until the event thread has handled what is queued. */
    static void sync() throws Exception {
	onEdt(new Runnable() { public void run() {} });
    }

    /** Starts the tagger as its command does and returns its window. */
    static SemanticTaggerGUI startTagger(String[] argv) throws Exception {
	SemanticTaggerGUI.main(argv);
	sync();
	return (SemanticTaggerGUI) showingFrame(SemanticTaggerGUI.class);
    }

    static Frame showingFrame(Class type) {
	Frame[] frames = Frame.getFrames();
	for (int i = 0; i < frames.length; i++) {
	    if (type.isInstance(frames[i]) && frames[i].isShowing()) return frames[i];
	}
	return null;
    }

    /** Waits for a showing frame with that title. */
    static Frame awaitFrame(String title) throws InterruptedException {
	for (int tries = 0; tries < 200; tries++) {
	    Frame[] frames = Frame.getFrames();
	    for (int i = 0; i < frames.length; i++) {
		if (title.equals(frames[i].getTitle()) && frames[i].isShowing()) return frames[i];
	    }
	    Thread.sleep(50);
	}
	fail("no frame " + title);
	return null;
    }

    static void disposeAll() throws Exception {
	onEdt(new Runnable() { public void run() {
	    Window[] windows = Window.getWindows();
	    for (int i = 0; i < windows.length; i++) windows[i].dispose();
	}});
    }

    /** The first component of the type, with the text when one is given. */
    static Component find(Container root, Class type, String text) {
	Component[] children = root.getComponents();
	for (int i = 0; i < children.length; i++) {
	    Component c = children[i];
	    if (type.isInstance(c) && (text == null || text.equals(textOf(c)))) return c;
	    if (c instanceof Container) {
		Component found = find((Container) c, type, text);
		if (found != null) return found;
	    }
	}
	return null;
    }

    static String textOf(Component c) {
	if (c instanceof AbstractButton) return ((AbstractButton) c).getText();
	if (c instanceof JLabel) return ((JLabel) c).getText();
	return null;
    }

    /** Presses a button or menu item later on the event thread, as a click does. */
    static void click(final AbstractButton button) throws Exception {
	SwingUtilities.invokeLater(new Runnable() { public void run() { button.doClick(); } });
    }

    static void clickAndWait(AbstractButton button) throws Exception {
	click(button);
	sync();
    }

    static JMenuItem menuItem(Frame frame, String text) {
	JMenuBar bar = ((javax.swing.JFrame) frame).getJMenuBar();
	for (int m = 0; m < bar.getMenuCount(); m++) {
	    JMenu menu = bar.getMenu(m);
	    for (int i = 0; i < menu.getItemCount(); i++) {
		if (menu.getItem(i) != null && text.equals(menu.getItem(i).getText())) return menu.getItem(i);
	    }
	}
	return null;
    }

    static AbstractButton button(Container frame, String text) {
	return (AbstractButton) find(frame, AbstractButton.class, text);
    }

    static JDialog showingDialog() {
	Window[] windows = Window.getWindows();
	for (int i = 0; i < windows.length; i++) {
	    if (windows[i] instanceof JDialog && windows[i].isShowing()) return (JDialog) windows[i];
	}
	return null;
    }

    static JDialog awaitDialog() throws InterruptedException {
	for (int tries = 0; tries < 200; tries++) {
	    if (showingDialog() != null) return showingDialog();
	    Thread.sleep(50);
	}
	fail("no dialog was shown");
	return null;
    }

    /** Answers the option pane that shows now, and returns its message. */
    static String answerDialog(final Object input, final int option) throws Exception {
	JDialog dialog = awaitDialog();
	final JOptionPane pane = (JOptionPane) find(dialog.getContentPane(), JOptionPane.class, null);
	String message = String.valueOf(pane.getMessage());
	onEdt(new Runnable() { public void run() {
	    if (input != null) pane.setInputValue(input);
	    pane.setValue(new Integer(option));
	}});
	return message;
    }

    static String closeMessage() throws Exception {
	return answerDialog(null, JOptionPane.OK_OPTION);
    }

    /** Chooses the file in the file chooser that shows now; returns the chooser. */
    static JFileChooser chooseFile(final File file) throws Exception {
	JDialog dialog = awaitDialog();
	final JFileChooser chooser = (JFileChooser) find(dialog.getContentPane(), JFileChooser.class, null);
	onEdt(new Runnable() { public void run() {
	    chooser.setSelectedFile(file);
	    chooser.approveSelection();
	}});
	sync();
	return chooser;
    }

    /** Selects the node of that name in a tree, as a click on it does. */
    static void selectNode(final JTree tree, final String name) throws Exception {
	onEdt(new Runnable() { public void run() {
	    DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
	    for (Enumeration e = root.breadthFirstEnumeration(); e.hasMoreElements(); ) {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
		if (name.equals(node.toString())) {
		    tree.setSelectionPath(new TreePath(node.getPath()));
		    return;
		}
	    }
	    fail("no node " + name);
	}});
    }

    /** Waits for the text component to show the text, and returns what it shows. */
    static String awaitText(JTextComponent pane, String text) throws InterruptedException {
	String shown = "";
	for (int tries = 0; tries < 200 && shown.indexOf(text) == -1; tries++) {
	    Thread.sleep(50);
	    shown = pane.getText();
	}
	return shown;
    }

    static boolean siteStarted = false;

    /** Starts the web-site stand-in and points the JVM's proxy setting at it. */
    static void startSite() throws Exception {
	if (siteStarted) return;
	ServerSocket socket = new ServerSocket(0);
	int port = socket.getLocalPort();
	socket.close();
	TaggerSiteStandIn.main(new String[] { String.valueOf(port) });
	System.setProperty("http.proxyHost", "127.0.0.1");
	System.setProperty("http.proxyPort", String.valueOf(port));
	siteStarted = true;
    }

    /** Waits for a browser frame whose page names the text; returns that page. */
    static String awaitBrowserPage(String text) throws Exception {
	for (int tries = 0; tries < 200; tries++) {
	    Frame[] frames = Frame.getFrames();
	    for (int i = 0; i < frames.length; i++) {
		if (frames[i] instanceof WebBrowser && frames[i].isShowing()) {
		    String page = ((WebBrowserPane) find(frames[i], WebBrowserPane.class, null)).getText();
		    if (page.indexOf(text) != -1) return page;
		}
	    }
	    Thread.sleep(50);
	}
	fail("no browser frame shows " + text);
	return null;
    }
}

/*
 * Shows a DTD's tag hierarchy as a Swing tree, with each tag's DTD comment as its tooltip and the
 * selected path in a label below. setDTD must run first: it builds the DTDParser, takes its
 * comments table and builds the tree through createJTreeFromDTDParser, which calls
 * addAllChildNodes recursively and fills the leaves set along the way. isLeaf,
 * getChildrenTagNamesGivenParentTagName and the renderer all read the parser, leaves and comments
 * fields set there. main and makeFrame wrap the panel in a standalone window.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import schema.DTDParser;
import schema.SemanticTag;

public class DTDPanel  extends JPanel           
{
    static String panelLabel = "Schema";
    
    // need to have both a height and a width for the internal scrollpane
    static final int windowHeight = 460;
    static final int leftWidth   = 300;  // the width of the tree
    static final int rightWidth  = 340;
    /**
     * The sum is 300 + 340 = 640; makeFrame adds 10 for a 650-pixel-wide frame.
     */
    static final int windowWidth = leftWidth + rightWidth;

    JTree tree;
    Hashtable comments;
    DTDParser parser;
    /**
     * Holds tag names that showed no children when expanded; the set is keyed by name, so every
     * occurrence of that tag counts as a leaf.
     */
    HashSet leaves;


    public DTDPanel() { 
	EmptyBorder eb = new EmptyBorder(5, 5, 5, 5);
	BevelBorder bb = new BevelBorder(BevelBorder.LOWERED);
	CompoundBorder cb = new CompoundBorder(eb, bb);
	// The border is 5 pixels of space, then a lowered bevel, then another 5 pixels inside it.
	this.setBorder(new CompoundBorder(cb, eb));
    	this.setLayout(new BorderLayout());
    }

    public DTDPanel(String dtdName, String topLevelTagsFile) {
	this();
	setDTD(dtdName, topLevelTagsFile);
    }

    /**
     * Gives a correct answer only after setDTD has filled leaves.
     */
    public boolean isLeaf(String tagName) {
	return leaves.contains(tagName);
    }


    // returns the names of the direct children of the given tag, skipping "value" and "ignore"
    static int MAX_CHILD = 1000;
    /**
     * Children are gathered in a buffer of MAX_CHILD slots and then copied into an exact-size
     * array. The method returns null for an unknown tag and an empty array when every child is
     * "value" or "ignore".
     */
    public String[] getChildrenTagNamesGivenParentTagName(String parentTagName) {
	String childrenTagNames[] = new String[MAX_CHILD];
	int childCount = 0;

	SemanticTag tag = (SemanticTag) parser.getTagSet().get(parentTagName);
	if (tag == null) {
	    System.err.println("There's no tag <" + parentTagName + "> in the tag set!");
	    return null;
	}

	for (Enumeration children = tag.getChildrenTags().elements(); children.hasMoreElements(); ) {
	    String childName = children.nextElement().toString();
	    if (childName.equals("value") || childName.equals("ignore")) continue;
	    childrenTagNames[childCount++] = childName;
	}

	String tagNames[] = new String[childCount];
	for (int i = 0; i < childCount; i++) { 
	    tagNames[i] = childrenTagNames[i];
	}

	return tagNames;
    }


    // generate the JTree (from top down), ignoring "value" and "ignore" tags
    static JTree createJTreeFromDTDParser(DTDParser parser, int depth, HashSet leaves) {

	// Naming the root "root" means the parser's tag set must hold a tag of that name, or
	// addAllChildNodes exits the program.
	DefaultMutableTreeNode top = new DefaultMutableTreeNode("root");
	JTree tree = new JTree(top);

	// Starting at depth 0 with a limit of 5, the calls at depths 0 to 4 add nodes, giving at most
	// five levels below the root.
	addAllChildNodes(parser, top, 0, depth, leaves);

	return tree;
    }

    public static int MAX_DEPTH = 5;

    static void addAllChildNodes(DTDParser parser, MutableTreeNode parent, int depth, int max_depth, HashSet leaves) {
    	
	// Returning here skips the leaf check, so a tag cut off only by the depth limit is not
	// recorded as a leaf.
	if (depth == max_depth) return;

	int childCount = 0;

	String parentTagName = parent.toString();

	SemanticTag parentTag = (SemanticTag) parser.getTagSet().get(parentTagName);
	if (parentTag == null) {
	    System.err.println("There's no tag <" + parentTagName + "> in the tag set!");
	    // An unknown tag name ends the whole process, not just this panel.
	    System.exit(1);
	    return;
	}

	for (Enumeration children = parentTag.getChildrenTags().elements(); children.hasMoreElements(); ) {

	    String childTagName = children.nextElement().toString();

	    if (childTagName.equals("value") || childTagName.equals("ignore")) continue;

	    DefaultMutableTreeNode child = new DefaultMutableTreeNode(childTagName);
	    // Each child is inserted at the next index, which keeps the DTD's child order.
	    parent.insert(child, childCount++);

	    addAllChildNodes(parser, child, depth+1, max_depth, leaves);
	}
	// keep track of leaves in a HashSet, reachable from the node name
	if (childCount == 0) {
	    leaves.add(parentTagName);
	}
	    
    }


    public void setDTD(String filename, String topLevelTagsFile) {

	// Clearing the panel lets a repeated setDTD replace the previous label, tree and scroll pane.
	removeAll();
	
	parser = new DTDParser(filename, topLevelTagsFile);

	comments = parser.getComments();
	setToolTipText("DTD: " + filename);

	leaves  = new HashSet();
	tree = createJTreeFromDTDParser(parser, MAX_DEPTH, leaves);

        tree.setRootVisible(true);
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.putClientProperty("JTree.lineStyle", "Angled");

        JScrollPane scrollPane = new JScrollPane(tree);
        scrollPane.setPreferredSize(new Dimension(leftWidth, windowHeight));

	this.add("North", new JLabel(panelLabel));

        this.add("Center", scrollPane);

        TreeSelectionListenerLabel label = new TreeSelectionListenerLabel(this, "Selected Node");
        tree.addTreeSelectionListener(label);

        this.add("South", label);


	// implementations for toolTip in JTree, comes with special registration information
        ToolTipManager.sharedInstance().registerComponent(tree);
	// The renderer reads this panel's comments field on every paint, so it sees the table set by
	// the latest setDTD.
	tree.setCellRenderer(new MyRenderer(this));

	tree.expandRow(0);  // non-obvious way to expand the top-level node
	// Row 0 is expanded while the root is still visible, then the root is hidden, so the top-level
	// tags show as expanded first-level rows.
	tree.setRootVisible(false);
	tree.setShowsRootHandles(true);
    }

    // returns the name of the selected tag
    public String selectedTag() {
	TreePath selPath = tree.getSelectionPath();
	// Returns null when nothing is selected.
	if (selPath == null) return null;
	return selPath.getLastPathComponent().toString();
    }


    public static void main(String[] argv) {
      if (argv.length != 2) {
        System.err.println("Usage: java DTDPanel dtdFilename topLevelTagsFilename");
        System.exit(1);
      }
	// The first argument is the DTD file and the second is the top-level tags file, as in the
	// usage message.
	makeFrame(argv[0],argv[1]);
    }

    public static void makeFrame(String dtdFilename, String topLevelTagsFilename) {

	JFrame frame = new JFrame("DTDPanel");

	// for closing
	frame.addWindowListener(new WindowAdapter() {
	    public void windowClosing(WindowEvent e) {System.exit(0);}
	});

	DTDPanel dtdPanel = new DTDPanel(dtdFilename, topLevelTagsFilename);

	frame.getContentPane().add("Center", dtdPanel);

	frame.pack();

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        int w = windowWidth + 10;
	int h = windowHeight + 10;

	// place the new frame on the screen
        frame.setLocation(screenSize.width/3-w/2, screenSize.height/2-h/2);
        // Setting the size after pack replaces the packed size with the fixed 650 by 470.
        frame.setSize(w, h);
        frame.setVisible(true);
    }

    // renderer that shows the DTD comment of each tag as its tooltip
    static class MyRenderer extends DefaultTreeCellRenderer {
	private final DTDPanel dtdPanel;

	public MyRenderer(DTDPanel dpanel) {
	    dtdPanel = dpanel;
	}

        public Component getTreeCellRendererComponent(JTree tree,
						      Object value,
						      boolean sel,
						      boolean expanded,
						      boolean leaf, 
						      int row,
						      boolean hasFocus) {

	    super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
	    String tagName = value.toString();
	    // A tag with no entry in comments gets a null tooltip, so Swing shows no tooltip for it.
	    setToolTipText((String) (dtdPanel.comments.get(tagName)));

	    return this;
	}
    }

    //-- label associated with the selected tag
    protected static class TreeSelectionListenerLabel extends JLabel implements TreeSelectionListener {
	private final DTDPanel dtdPanel;

	public TreeSelectionListenerLabel(DTDPanel dtdPanel, String str) {
	    super(str);
	    this.dtdPanel = dtdPanel;
	}

	public void valueChanged(TreeSelectionEvent e) {
	    TreePath path = dtdPanel.tree.getSelectionPath();
	    if(path != null) {
		    // TreePath prints its nodes in brackets, separated by commas, such as "[root, a, b]";
		    // the hidden root still appears in the text.
		    setText(path.toString());
	    }
	}
    }
}

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import parser.SemEdge;
import parser.SemLiteral;
import parser.SemNode;
import parser.SemParser;
import parser.SemResource;

/**
 * Shows the parsed semantic tree of a document. Tag nodes carry the offsets of their tags in the
 * source, so selections map between the tree and the caller's HTML pane.
 */
public class DocTreePanel  extends JPanel   // begets a JTree inside a JScrollPane
{
    // need to have both a height and a width for the internal scrollpane
    static final int windowHeight = 460;
    static final int leftWidth   = 300;  // the width of the tree
    static final int rightWidth  = 340;
    static final int windowWidth = leftWidth + rightWidth;

    static String panelLabel = "Semantic Tree";

    /**
     * Null until setSemNode runs; most methods here dereference it without checking.
     */
    JTree tree = null;
    Hashtable comments;
    SemParser parser;
    SemNode semNode;

    JScrollPane treeView = null;

    String htmlFilename;

    SemanticTaggerGUI main;   // the caller, in case we need to contact the caller and set its state
    /**
     * Handle returned by the caller's highlight call, kept so the next selection can remove it.
     */
    Object highlightTag;

    public DocTreePanel(SemanticTaggerGUI main) { 
	this.main = main;

	EmptyBorder eb = new EmptyBorder(5, 5, 5, 5);
	BevelBorder bb = new BevelBorder(BevelBorder.LOWERED);
	CompoundBorder cb = new CompoundBorder(eb, bb);
	this.setBorder(new CompoundBorder(cb, eb));
    	this.setLayout(new BorderLayout());

	parser = new SemParser();
    }

    // builds a JTree from the hierarchy of the parsed SemNode
    static JTree createJTreeFromSemNode(SemNode node) {

	DefaultMutableTreeNode top = new DefaultMutableTreeNode(new DocTreeObject("root"));
	JTree tree = new JTree(top);

	addAllSemChildNodes(node, top);

	return tree;
    }

    public static int MAX_DEPTH = 5;

    // "ignore" edges are skipped; a lone "value" literal is nested under the parent
    static void addAllSemChildNodes(SemNode node, MutableTreeNode parent) {

	// A literal reached through a property edge becomes that property node's only child.
	if (node instanceof SemLiteral)   {
	    String value = ((SemLiteral)node).getValue();
	    DocTreeObject dto = new DocTreeObject(value);
	    DefaultMutableTreeNode leaf = new DefaultMutableTreeNode(dto);
	    parent.insert(leaf, 0);

	    return;
	}

	if (node instanceof SemResource) {
	    Vector edges = ((SemResource) node).getEdges();
	    // A resource without edges adds nothing, which leaves its property node a leaf.
	    if (edges == null)  
		return;

	    int childCount = 0;

	    for (int i = 0; i < edges.size(); i++) {

		SemEdge edge  = (SemEdge) edges.elementAt(i);
		String property = edge.getProperty();

		if (property.equals("ignore")) System.out.println("Ignore node eoncountered");
		else if (property.equals("value")) {
		    // A "value" literal is shown only when it is the resource's only edge. Tree leaves are
		    // therefore text values under tag nodes, and allLeaves, selectedDocObject and the
		    // label rely on that.
		    if (edges.size() == 1) {
			SemNode child = edge.getChild();
			if (child instanceof SemLiteral) {
			    String value = ((SemLiteral)child).getValue();
			    DocTreeObject dto = new DocTreeObject(value);
			    DefaultMutableTreeNode leaf = new DefaultMutableTreeNode(dto);
			    parent.insert(leaf, childCount++);
			}
		    }
		}
		else {
		    DocTreeObject dto = new DocTreeObject(property);
		    DefaultMutableTreeNode child = new DefaultMutableTreeNode(dto);
		    parent.insert(child, childCount++);
		    addAllSemChildNodes(edge.getChild(), child);
		}
	    }
	}
    }


    // parses the source, rebuilds the tree and assigns the tag offsets to its nodes
    public int setSrcString(String src) {
	
	// Cleared on every call, parse failure included.
	htmlFilename = null;

	BufferedReader is = new BufferedReader(new StringReader(src));

	SemNode oldSemNode = semNode;
	semNode = parser.fastParseInput(is);

	if (semNode == null) {
	    Utils.errorPrint("DocTreePanel.setSrcString: Failed to parse the input string");
	    // keep the previous node
	    semNode = oldSemNode;
	    return -1;
	}
	
	setToolTipText("DocTree");
	setSemNode(semNode);

	// comments are removed before searching for the tag offsets
	String newSrc = TextUtils.removeCommentsFromHTMLSource(src);
	if (newSrc.length() != src.length()) 
	    Utils.errorPrint("Different sized Strings in DocTreePanel.setSrcString");

	DefaultMutableTreeNode top = (DefaultMutableTreeNode) tree.getModel().getRoot();
	DocTreeObject rootObject = (DocTreeObject) (top.getUserObject());
	rootObject.setBeginOffset(0);
	// The root's end is the last character, inclusive, while tag nodes end at the '<' of their end
	// tag. An empty source gives -1.
	rootObject.setEndOffset(newSrc.length()-1);

	int currentOffset = 0;

	int childCount = top.getChildCount();

	for (int i = 0; i < childCount; i++) {
	    DefaultMutableTreeNode child = (DefaultMutableTreeNode) top.getChildAt(i);
	    // After a -1, every later call returns -1 at once, so the remaining nodes keep their
	    // earlier offsets.
	    currentOffset = assignOffsets(child, currentOffset,  newSrc);
	}

	if (currentOffset == -1) System.out.println("DocTreePanel.setSrcString: problem in offset calculation");

	// Returns 1 even when offset assignment failed.
	return 1;
    }

    public void setSemNode(SemNode node) {

	removeAll();

	semNode = node;

	tree = createJTreeFromSemNode(semNode);

        tree.setRootVisible(true);
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.putClientProperty("JTree.lineStyle", "Angled");

        treeView = new JScrollPane(tree);
        treeView.setPreferredSize(new Dimension(leftWidth, windowHeight));

	this.add("North", new JLabel(panelLabel));

        this.add("Center", treeView);

        TreeSelectionListenerLabel label = new TreeSelectionListenerLabel(this, "Selected Node");
        tree.addTreeSelectionListener(label);

        this.add("South", label);

	tree.expandRow(0);  // non-obvious way to expand the top-level node
	tree.setRootVisible(false);
	tree.setShowsRootHandles(true);
	// Expands the last visible row once the root is hidden.
	tree.expandRow(tree.getRowCount()-1);
    }

    // creates a vector of all "leaves": nodes whose only child is a leaf
    public Vector allLeaves() {

	if (tree == null) return null;

	Vector leaves = new Vector();

	DefaultMutableTreeNode top = (DefaultMutableTreeNode) tree.getModel().getRoot();
	addAllLeaves(leaves, top);

	return leaves;
    }
    
    // collects the user objects of all nodes with a single leaf child
    private void addAllLeaves(Vector leaves, DefaultMutableTreeNode top) {

	int childCount = top.getChildCount();
	// Collection stops at the first node on each branch with a single leaf child. A node with no
	// children is never collected.
	if (childCount == 1 && ((DefaultMutableTreeNode) top.getChildAt(0)).isLeaf()) {
	    leaves.add(top.getUserObject());
	    return;
	}

	for (int i = 0; i < childCount; i++) 
	    addAllLeaves(leaves, (DefaultMutableTreeNode) top.getChildAt(i));
    }
    
    // returns the string representation of the selected node
    public String selectedTagName() {
	TreePath selPath = tree.getSelectionPath();
	if (selPath == null) return null;
	return selPath.getLastPathComponent().toString();
    }

    public DocTreeObject getObjectInOffsetRange(int beginOffset, int endOffset) {
	DefaultMutableTreeNode top = (DefaultMutableTreeNode) tree.getModel().getRoot();
	return getObjectInOffsetRange(top, beginOffset, endOffset);
    }
    public DocTreeObject getObjectInOffsetRange(DefaultMutableTreeNode current, int beginOffset, int endOffset) {

	DocTreeObject currentTreeObject = (DocTreeObject) current.getUserObject();

	System.out.println("getObjectInOffsetRange. Looking  in  " + currentTreeObject.desc() + " for range (" + beginOffset + " , " + endOffset + " )");

	int currentBeginOffset = currentTreeObject.getBeginOffset();
	int currentEndOffset   = currentTreeObject.getEndOffset();

	// want to see if its range covers that of the passed args
	if (currentBeginOffset > beginOffset || currentEndOffset < endOffset)
	    return null;

	// recurse further on to the first child covering the offset range

	int childCount = current.getChildCount();

	for (int i = 0; i < childCount; i++) {
	    DefaultMutableTreeNode child = (DefaultMutableTreeNode) current.getChildAt(i);
	    DocTreeObject childTreeObject = (DocTreeObject) child.getUserObject();

	    int childBeginOffset = childTreeObject.getBeginOffset();
	    int childEndOffset   = childTreeObject.getEndOffset();

	    // The first child that covers the whole range wins, so the deepest covering node is
	    // returned. A range outside the root gives null.
	    if (childBeginOffset <= beginOffset && childEndOffset >= endOffset)
		return getObjectInOffsetRange(child, beginOffset, endOffset);
	}

	// no child covers the range

	return currentTreeObject;
    }

    public TreePath selectedTreePath() {
	TreePath selPath = tree.getSelectionPath();
	if (selPath == null) return null;
	return selPath;
    }

    // returns the object of the selected tag; a selected leaf yields its parent's object
    public DocTreeObject selectedDocObject() {
	TreePath selPath = selectedTreePath();
	if (selPath == null) return null;

	DefaultMutableTreeNode lastPath = (DefaultMutableTreeNode) selPath.getLastPathComponent();
	// A leaf is value text, so its parent holds the tag.
	if (lastPath.isLeaf()) lastPath = (DefaultMutableTreeNode) lastPath.getParent();
	return (DocTreeObject) lastPath.getUserObject();
    }

    // sets begin and end offsets of the node's tags in newSrc; returns the offset after the end tag, or -1
    public static int assignOffsets(DefaultMutableTreeNode node, int currentOffset, String newSrc) {

	// A -1 from an earlier search is passed on unchanged.
	if (currentOffset < 0 || node == null || newSrc == null) 
	    return currentOffset;

	// Leaves, including tag nodes with no children, consume no text and keep their offsets.
	if (node.isLeaf()) return currentOffset;

	DocTreeObject nodeObject = (DocTreeObject) node.getUserObject();
	String tagName = nodeObject.getTagName();

	// find the next position of the start tag from the last offset
	String startTag = "<" + SemanticTaggerGUI.TAG_PREFIX + tagName + ">";

	// Searching from currentOffset maps same-named siblings to their tags in document order.
	// Children are searched from just past this start tag.
	int startOffset = newSrc.indexOf(startTag, currentOffset);

	if (startOffset == -1) {
	    Utils.errorPrint(" Could not find " + startTag + " after offset " + currentOffset);
	    return -1;
	}

	nodeObject.setBeginOffset(startOffset);

	currentOffset = startOffset + startTag.length();

	int childCount = node.getChildCount();

	for (int i = 0; i < childCount; i++) {
	    DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(i);
	    currentOffset = assignOffsets(child, currentOffset, newSrc);
	}

	String endTag = "</" + SemanticTaggerGUI.TAG_PREFIX + tagName + ">";

	int endOffset = newSrc.indexOf(endTag, currentOffset);

	if (endOffset == -1) {
	    Utils.errorPrint(" Could not find " + endTag + " after offset " + currentOffset);
	    return -1;
	}

	// Stored as the index of the end tag's '<'; the value returned is the position just past its
	// '>'.
	nodeObject.setEndOffset(endOffset);

	return endOffset + endTag.length();
    }

    public void removeHighlightTag() {
	if (main != null && highlightTag != null) {
	    main.removeHighlight(highlightTag);
	}
    }

    // label showing the selected tag; also highlights it in the caller's HTML pane
    protected static class TreeSelectionListenerLabel extends JLabel
	implements TreeSelectionListener {
	
	private final DocTreePanel docTreePanel;
	
	public TreeSelectionListenerLabel(DocTreePanel dtPanel, String str) {
	    super(str);
	    this.docTreePanel = dtPanel;
	}
	
	public void valueChanged(TreeSelectionEvent e) {
	    TreePath path = docTreePanel.tree.getSelectionPath();
	    if(path != null) {
		DefaultMutableTreeNode lastPath = (DefaultMutableTreeNode)path.getLastPathComponent();

		if (lastPath.isLeaf()) lastPath = (DefaultMutableTreeNode) lastPath.getParent();
		DocTreeObject obj = (DocTreeObject) lastPath.getUserObject();
		setText(obj.getTagName());
		if (docTreePanel.main != null) {
		    // The old highlight, pane selection and leaf highlights are cleared before the new
		    // handle replaces highlightTag.
		    docTreePanel.removeHighlightTag();
		    docTreePanel.main.removeHTMLPaneTagSelection();
		    docTreePanel.main.removeHighlightedLeaves();
		    docTreePanel.highlightTag = docTreePanel.main.highlightDocTreeObjectHTMLPane(obj, Color.cyan, true);
		}
	    }
	}
    }
}

/*
 * Shows an HTML page in a read-only text pane and passes the user's selection to the owning
 * SemanticTaggerGUI for tagging. setURL loads the page synchronously, clears highlights, stores
 * the document with a WordCharArray built from its plain text, and rebuilds the panel's children,
 * including a label that follows the caret. Caret moves write startLoc and endLoc. focusLost and
 * mouseReleased paint those bounds as a black highlight kept in selectionTag, and getEnclosingTag
 * maps them to source offsets to pick the popup's tag names. A right click shows that popup,
 * actionPerformed hands a chosen command to main.insertTag, and dropped files are opened through
 * main.openFile.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Document;
import javax.swing.text.Highlighter;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

public class HTMLPanel extends JPanel
implements FocusListener, MouseListener, ActionListener {


    /**
     * Caption placed above the text pane; setURL reuses it when it rebuilds the panel.
     */
    static String paneLabel = "HTML panel";
    SemanticTaggerGUI main;
    JScrollPane scrollPane;
    JTextPane textPane;
        // Will need this to have easy access to the original page.
    HTMLDocument document;
    // WordChar Array is the same as one extracted from document.  This is kept up to date
    // offset maps document offsets to character offsets.
    WordCharArray docWCA = null; 
    Highlighter highlighter = null;
    /**
     * startLoc and endLoc stay -1 until the first caret update, which sets them to the lower and
     * higher of dot and mark, so startLoc never exceeds endLoc after that.
     */
    int startLoc = -1;
    int endLoc = -1;
    /**
     * Replaced by the pane's visible rectangle each time a popup is placed.
     */
    Rectangle bound;
    // selectionTag keeps the selection highlighted while the text pane
    // does not have the focus.
    Object selectionTag = null;
    // the label that follows the caret; setURL replaces it
    CaretListenerLabel caretListenerLabel = null;

    public int getStartLoc() {
	return startLoc;
    }

    public int getEndLoc() {
	return endLoc;
    }

    public Highlighter getHighlighter() {
	// textPane is created in the constructor, so this returns null only if the pane was cleared.
	if (textPane==null) return null;
	return textPane.getHighlighter();
    }

    public void selectAll() {
	if (textPane==null || document==null) return;
	textPane.grabFocus();
	// Moving the selection fires the caret listener installed by setURL, which records 0 and the
	// document length as startLoc and endLoc.
	textPane.setSelectionStart(0);
	textPane.setSelectionEnd(document.getLength());
    }

    public void removeTagSelection() {
	Highlighter h =getHighlighter();
	// Removes only the highlight recorded in selectionTag; the reference itself is kept.
	if (h != null && selectionTag != null) {
	    h.removeHighlight(selectionTag);
	}
    }

    public void makeOffsetVisible(int i)  {
	try {
	    Rectangle view = textPane.modelToView(i);
	    int yValOfOffset =  (int) view.getY();
	    JScrollBar scrollBar = scrollPane.getVerticalScrollBar();
	    System.out.println("view=" + view);
	    int vertScrollValue = scrollBar.getValue();
	    System.out.println("vertScrollValue=" + vertScrollValue);
	    Rectangle visibleBounds = textPane.getVisibleRect();
	    System.out.println("visibleBounds= "+ visibleBounds);
	    // Scrolls only when the offset's top edge lies above or below the visible rectangle;
	    // otherwise the view is left where it is.
	    if (visibleBounds.getY()> yValOfOffset || 
		visibleBounds.getY() + visibleBounds.getHeight() < yValOfOffset 
		) {
		// Puts the offset 50 pixels below the top of the view: an offset at y=800 scrolls to 750,
		// one at y=30 clamps to 0.
		int newScrollValue = yValOfOffset - 50;
		if (newScrollValue < 0) {
		    newScrollValue = 0;
		}
		scrollBar.setValue(newScrollValue);
	    }

	} catch (Exception e) {
	    // Any failure here, including one from modelToView, is reported and the scroll position is
	    // left unchanged.
	    Utils.errorPrint("makeOffsetVisible:", e);
	}
    }

    public HTMLDocument getDocument() {
	return document;
    }

    public WordCharArray getWordCharArray() {
	return docWCA;
    }

    // private because this must be done (done here) because WordCharArray
    // must be kept nearly in synch with document.
    private void setDocumentStored(HTMLDocument doc) {
	// docWCA is rebuilt from the document's full plain text each time a document is stored, so the
	// two match right after each setURL.
	document = doc;
	String docString = null;
	try {
	    docString = doc.getText(0, doc.getLength());
	} catch (BadLocationException ble) {
				//  shouldn't happen
	    Utils.errorPrint("Impossible BadLocationError");
	    // Exits the whole program; the range 0..getLength() always lies within the document.
	    System.exit(1);
	    return;
	}
	docWCA = new WordCharArray(docString);
    }

    public HTMLPanel(SemanticTaggerGUI main) {
	this.main = main;
		// Layout
	EmptyBorder eb = new EmptyBorder(5,5,5,5);
	BevelBorder bb = new BevelBorder(BevelBorder.LOWERED);
	CompoundBorder cb = new CompoundBorder(eb,bb);
	// Gives a 5-pixel margin, a lowered bevel, then another 5-pixel margin inside it.
	setBorder(new CompoundBorder(cb,eb));
	setLayout(new BorderLayout());

		// Text pane
	textPane = new JTextPane();
	// Read-only, so the caret and selection change only through clicks, drags and selectAll.
	textPane.setEditable(false);
	// Documents load synchronously (priority -1), so setURL stores the page it has just loaded.
	textPane.setEditorKit(new HTMLEditorKit() {
	    public Document createDefaultDocument() {
		AbstractDocument doc = (AbstractDocument) super.createDefaultDocument();
		doc.setAsynchronousLoadPriority(-1);
		return doc;
	    }
	});
	textPane.setFont(new Font("monospaced", Font.PLAIN, 12));
	textPane.setBackground(Color.white);
	textPane.setForeground(Color.black);
	textPane.setSelectedTextColor(Color.white);
	textPane.setSelectionColor(Color.black);
        textPane.addFocusListener(this);
        textPane.addMouseListener(this);

			// Drag and drop
		textPane.setDropTarget(new DropTarget(textPane, DnDConstants.ACTION_COPY, new DropTargetHandler()));

	// Taken before layout, so it holds no useful size; showSelectedTagPopup replaces it before
	// use.
	bound = textPane.getBounds(null);

		// Box
	JLabel textPaneLabel = new JLabel(paneLabel);
	add(textPaneLabel, BorderLayout.NORTH);
	scrollPane = new JScrollPane(textPane);
	add(scrollPane);
    }


		// Change the URL
    public void setURL(URL url) {
	System.out.println("HTMLPanel.setURL called with " + url);
	// Drops the label, old scroll pane and caret label; all are rebuilt below, even when loading
	// fails.
	removeAll();
	try {
	    // On IOException the old highlights and stored document are left as they were.
	    textPane.setPage(url);
	    Highlighter h = getHighlighter();
	    if (h != null) {
		h.removeAllHighlights();
	    }
	    // The cast holds because the HTMLEditorKit installed in the constructor creates
	    // HTMLDocument instances.
	    setDocumentStored((HTMLDocument) textPane.getStyledDocument());
	} catch (IOException e) {
	    System.out.println("IOException " + e);
	    e.printStackTrace();
	}
	JLabel textPaneLabel = new JLabel(paneLabel);
	add(textPaneLabel, BorderLayout.NORTH);
	scrollPane = new JScrollPane(textPane);
	add(scrollPane);
    
	// add label for selected text
	if (caretListenerLabel != null) textPane.removeCaretListener(caretListenerLabel);
	caretListenerLabel =new  CaretListenerLabel(this, "No Selection");
	textPane.addCaretListener(caretListenerLabel);
	add(caretListenerLabel, BorderLayout.SOUTH);
    }
  
	/**
	 * On each caret move, records the selection bounds in the panel, has main refresh its
	 * document-tree highlighting, and shows the selected text.
	 */
	protected static class CaretListenerLabel extends JLabel
			implements CaretListener {

	    private final HTMLPanel htmlPanel;

		public CaretListenerLabel(HTMLPanel htmlPanel, String label) {
		    super(label);
		    this.htmlPanel = htmlPanel;
		}

	    public void caretUpdate(CaretEvent e) {
		System.out.println("Caret update called");
		int dot = e.getDot();
		int mark = e.getMark();
		htmlPanel.startLoc = Math.min(dot,mark);
		htmlPanel.endLoc = Math.max(dot,mark);
		// Runs on every caret move, including a plain click with no selection.
		htmlPanel.main.removeDocTreeHighlightTag();
		htmlPanel.main.highlightAllLeaves();

		try {
		    if (dot == mark) {
			Rectangle caretCoords = htmlPanel.textPane.modelToView(dot);
				int documentTotalLength = htmlPanel.document.getLength();
				int hopefullyPlentyOfChars = 10;
				int charCount;

			// With an empty selection the label text is not changed; charCount is the smaller of
			// 10 and the characters left, e.g. length 100 and dot 95 give 5.
			if ((documentTotalLength - dot) < hopefullyPlentyOfChars) {
				charCount = documentTotalLength - dot;
			} else {
				charCount = hopefullyPlentyOfChars;
			}

		    } else if (dot < mark) {
			// This branch and the one after it cover both drag directions; each reads the text
			// from the lower to the higher offset.
			setText("Current selection=\"" +
				htmlPanel.document.getText(dot, mark-dot) + "\"");
		    System.out.println(" Setting the selection");

		    } else {
			setText("Current selection=\"" +
				htmlPanel.document.getText(mark, dot-mark) + "\"");
		    }

		} catch (BadLocationException ble) {
		    // Reached when the range lies outside the current document; the label then shows only
		    // the caret offset.
		    setText("caret: text position: " + dot);
		}
	    }
	}
  
    public void focusGained(FocusEvent e) {
		// Removes the black highlight painted on focus loss, because the pane shows its own
		// selection while focused.
		Highlighter h = getHighlighter();
		if (selectionTag != null) {
		    h.removeHighlight(selectionTag);
		}
	 
    }

    public void focusLost(FocusEvent fe) {
		Highlighter h = getHighlighter();
		try {
				if (selectionTag != null) {
				    h.removeHighlight(selectionTag);
				}
				// Repaints the startLoc..endLoc range in black, so the selection stays visible
				// after another component takes focus.
				selectionTag = h.addHighlight(startLoc, endLoc, 
								 new DefaultHighlighter.DefaultHighlightPainter(Color.black));
		} catch (BadLocationException e) {
		    Utils.errorPrint("focusLost startLoc or endLoc  is bad", e);
		}

    }
  
    //  Pop Up Menu code 

    static String popUpMenuDialog = "Insert Semantic Tag";
  
    /**
     * Maps both selection ends to source offsets through main, asks main for the object spanning
     * that range, and returns its tag name; returns null before any selection or when no object is
     * found.
     */
    String getEnclosingTag() {
	int start = getStartLoc();
	int end = getEndLoc();
	// initially both startLoc, and endLoc are -1. 
	if (start == -1 || end == -1) {
	    return null;
	}
	// Both ends use main's WordCharArray, not this panel's docWCA.
	int offsetEnd = 
	    main.getSrcOffsetGivenOffInDocument(document, end, main.getWordCharArray());

		int offsetStart =
				main.getSrcOffsetGivenOffInDocument(document, start, main.getWordCharArray());
		DocTreeObject enclosingDto =main.getObjectInOffsetRange(offsetStart,offsetEnd);
		// This can occur from when the document is text. We should use word selection instead of
		// tag selection.
		if (enclosingDto==null) {
	    return null;
	}
	return enclosingDto.getTagName();
    }

    void showSelectedTagPopup(MouseEvent e) {
	String enclosingTagName = getEnclosingTag();
	System.out.println("enclosingTagName=" + enclosingTagName);
	if (enclosingTagName == null) {
	    return;
	}
	String[] tagStrings = 
	    main.getChildrenTagNamesGivenParentTagName(enclosingTagName); 
	// No child tag names for the enclosing tag means no popup is shown.
	if (tagStrings == null) {
		// Could put popup indicating no subTags;
	    return;
	}
	// This panel is passed in as the listener, and its actionPerformed forwards a command to
	// main.insertTag.
	JPopupMenu popup = Utils.createPopup(popUpMenuDialog,
			tagStrings, this); 

	int posX=e.getX();
	int posY=e.getY();

	Rectangle rectBounds = new Rectangle(popup.getPreferredSize());
	bound = textPane.getVisibleRect();
	System.out.println("Bound"+bound);
	System.out.println("rectBounds"+rectBounds);
	System.out.println("Visible rectangle"+ textPane.getVisibleRect());
	// Clamps the popup so its right and bottom edges stay inside the visible part of the text
	// pane; with a 400-wide view, a 150-wide popup and a click at x=300, it opens at x=250.
	posX = (int)Math.min(posX, bound.getMaxX()- rectBounds.getWidth());
	posY= (int) Math.min(posY,bound.getMaxY() - rectBounds.getHeight());
	popup.show(textPane,posX,posY);

    }

	/**
	 * Same repaint as focusLost; it runs on each mouse release, so a drag selection stays marked.
	 */
	void restoreSelectHighlighting() {
		Highlighter h = getHighlighter();
		try {
			if (selectionTag != null) {
				h.removeHighlight(selectionTag);
			}
			selectionTag = h.addHighlight(startLoc, endLoc,
					new DefaultHighlighter.DefaultHighlightPainter(Color.black));
		} catch (BadLocationException e) {
			Utils.errorPrint("focusLost startLoc or endLoc  is bad", e);
		}
	}
  
    public void mouseClicked(MouseEvent e) {
	int mask = e.getModifiers();
	// Only a full click triggers the popup, and it uses the selection already recorded by the
	// caret listener.
	if ((mask & InputEvent.BUTTON3_MASK) != 0) { // right mouse button
	    System.out.println("Right Button");
	    showSelectedTagPopup(e);
	}
    }

    public void mouseEntered(MouseEvent me){}

    public void mouseExited(MouseEvent me){}

    public void mousePressed(MouseEvent me){}

    public void mouseReleased(MouseEvent me){
		// The caret listener has already stored the final drag bounds when the mouse is released.
		restoreSelectHighlighting();
	}

    public void actionPerformed(ActionEvent ae) {
	String actionCommand = ae.getActionCommand();
	Utils.debugPrint("RIGHT CLICK TAGGING " + actionCommand);
	// The action command is used as the name of the tag to insert.
	main.insertTag(actionCommand);
    }

    /**
     * Accepts only drops that carry a file list, using the copy action, and opens each file in
     * list order through main.openFile.
     */
    private class DropTargetHandler implements DropTargetListener {
	
	public void dragEnter(DropTargetDragEvent e) {
	}
	
	public void drop(DropTargetDropEvent e) {
		System.out.println("drop called");
	    Transferable tr = e.getTransferable();
	    if (tr.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
		// The drop must be accepted before its data is read.
		e.acceptDrop(DnDConstants.ACTION_COPY);
		try {
		    List fileList =
			(List) tr.getTransferData(DataFlavor.javaFileListFlavor);
		    Iterator iterator = fileList.iterator();
		    while (iterator.hasNext()) {
			File file = (File) iterator.next();
			main.openFile(file.getPath());
		    }
		    // Completed as successful only after every file has been passed to main.openFile;
		    // either exception marks the drop as failed.
		    e.dropComplete(true);
		} catch (UnsupportedFlavorException ufe ) {
		    ufe.printStackTrace();
		    e.dropComplete(false);
		} catch (IOException ioe) {
		    ioe.printStackTrace();
		    e.dropComplete(false);
		}
	    } else {
		// Drops of any other kind, such as plain text, are refused.
		e.rejectDrop();
	    }
	}
	    
	public void dragExit(DropTargetEvent e) {
	}

	public void dragOver(DropTargetDragEvent e) {
	}

	public void dropActionChanged(DropTargetDragEvent  e) {
	}
	}
  
}

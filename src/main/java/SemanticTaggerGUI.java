/*
 * Swing main window of an HTML annotation tool. It loads a page and shows it rendered and as
 * editable source, next to a tree of its tags and a panel of allowed tag names, and lets the user
 * wrap a selected region in a prefixed tag, remove a selected tag, save and publish. The page text
 * lives in fileContentStr, and setFileContentStr rebuilds from it a rendered copy, a comment-free
 * copy and a WordCharArray; all three must have the same length so one offset indexes every copy.
 * Each edit builds a new source string and passes it to docTreePanel.setSrcString to reparse, and
 * only on success does it store the string, refresh the source panel and tree, and redraw the leaf
 * highlights. Image tags carry IMG( and )IMG markers in memory from the time a page is opened
 * until saveFile strips them.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.net.URL;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Document;
import javax.swing.text.Highlighter;
import javax.swing.text.html.HTMLDocument;

/**
 * Every menu item and button registers this frame as its listener, and actionPerformed picks the
 * action by comparing the event's action command with the label constants below.
 */
public class SemanticTaggerGUI extends JFrame implements ActionListener {
    static final boolean DEBUG=true;
    static final String title = "TreeViewer";
    /**
     * These labels double as action commands, so renaming one changes which branch of
     * actionPerformed it reaches; the menu item and the button that share publishString both end
     * up in publishFile.
     */
    static final String openString = "Open";
    static final String saveString = "Save";
    static final String saveASString = "Save as...";
    static final String quitString = "Quit";
    static final String publishString = "Publish";
    static final String selectAllString = "Select All";
    static final String helpAboutString = "About ...";
    static final String helpHowToTagString = "How to Tag";
    static final String helpHowToPublishString = "How to Publish";
    static final String helpBugsString = "Known Bugs";
    final static boolean VERBOSE = true;
    static final String helpAboutMsg = "Mangrove Graphical Tagger v1.1\n" +
	"This annotation tool is developed as part of the Semantic Web Project" +
	" at the Example Institute.\n" +
	"See  www.tagger.example/research/semweb/index.html\n" +
	"for more information (esp. some cool apps built on top of " +
	" Semantically tagged pages.)";
    static final String helpURLDir = 
                    "http://www.tagger.example/research/semweb/anntool/help/"; 
    static final String helpTagURL = "http://www.tagger.example/research/semweb/anntool/help/Tagging.html";
    static final String helpPublishURL = "http://www.tagger.example/research/semweb/anntool/help/Publish.html";

    static final String writeSimpleOut = "Write Simple Out";
    static final String writeHTMLOut = "Write out.html";
    /**
     * actionPerformed matches with equals, so the leading and trailing spaces in these button
     * labels are part of the command; a trimmed label would match no branch.
     */
    static final String tagButtonString = " Tag ";
    static final String stripButtonString = " Delete Selected Tag ";
    static final String stripAllButtonString = " Strip All ";
    static final String highlightButtonString = " Highlight ";
    static final String highlightAllLeavesButtonString = " Highlight Tagged facts";
    static final String removeAllHighlightsButtonString = "Remove all highlights";
    static final String updateFromSourceButtonString = "Update from Src";


    static String initialLocalPage = Utils.FileURLPrefix + "tagger_test.html";
    static String initialHTTPPage = "http://www.tagger.example/homes/user/tagger_test.html";

    JTextPane sourceText;
    JTextArea messageText;
    Image openFolder;
    Image closedFolder;
    Image leafImage;
    JPopupMenu elementPopup;
    JPopupMenu missingPopup;
    JPopupMenu textPopup;
    JPopupMenu refreshPopup;
    private String dtdFilename;
    /**
     * Path that saveFile writes to; it stays null until a file is opened or Save As picks one, and
     * while it is null both Save and Publish do nothing.
     */
    private String htmlFilename;
    /**
     * Rendered document of the HTML pane, taken after a successful open; insertTag and removeTag
     * refuse to run while it is null, and highlightDocTreeObject reads its text to place
     * highlights.
     */
    private HTMLDocument	document;
    /**
     * Starting folder for the Open dialog, moved to the folder of each file opened; insertTag also
     * copies it into the user.dir property before showing a tagged image.
     */
    String defaultDirectory = Utils.PWD;

    /**
     * Page source as held in memory, including the image markers added on open; edits replace it
     * through setFileContentStr.
     */
    private String fileContentStr;
    /**
     * Rendered form of fileContentStr with the same length, so offsets found in it can be used
     * directly on the source.
     */
    private String renderedSource;
    /**
     * Copy of fileContentStr of the same length that callers lowercase and search for <img, <a
     * href and </a>, using the positions found as offsets into fileContentStr.
     */
    private String fileContentStrNoComment;
    /**
     * Built over renderedSource; insertTag uses it to turn positions in the displayed document
     * into source offsets.
     */
    private WordCharArray wordCharArray;
    
    public String getFileContentStr() {
        return fileContentStr;
    }
    public String getFileContentStrNoComment() {
        return fileContentStrNoComment;
    }

    public String getRenderedSource() {
        return renderedSource;
    }

    public WordCharArray getWordCharArray() {
        return wordCharArray;
    }
    
    public void removeDocTreeHighlightTag() {
        docTreePanel.removeHighlightTag();
    }
    
    public void removeHTMLPaneTagSelection() {
        if(htmlPanel != null) htmlPanel.removeTagSelection();
    }
    
    /**
     * Moves begOffset forward and endOffset backward until each sits on a word character of the
     * rendered source, then asks the tree for the object in that range; a start of -1 is read as
     * 0. For example, in a rendered text of "  ab  " the range 0 to 5 becomes 2 to 3. Returns null
     * when the tree panel does not exist yet.
     */
    public DocTreeObject getObjectInOffsetRange(int begOffset, int endOffset) {
        if(docTreePanel == null) return null;
        
        char[] chars = getRenderedSource().toCharArray();
        System.out.println("begOff=" + begOffset + "  endOff=" + endOffset);
        if(begOffset == -1) begOffset = 0;
        while((begOffset < chars.length) && !TextUtils.isWordChar(chars[begOffset])) {
            begOffset++;
        }
        while( (endOffset > 0) && !TextUtils.isWordChar(chars[endOffset]) ) {
            endOffset--;
        }
        return docTreePanel.getObjectInOffsetRange(begOffset, endOffset);
    }
    
    /**
     * Content changes go through here. The rendered and comment-free copies must match the new
     * string in length, because all three share offsets; on a mismatch the three strings are
     * written to error_orig, error_rendered and error_nocomment in the working directory and the
     * process exits.
     */
    private void setFileContentStr(String newStr) {
        this.fileContentStr = newStr;
        this.renderedSource = TextUtils.convertSourceStringToRenderedSource(newStr);
        this.fileContentStrNoComment = TextUtils.removeCommentsFromHTMLSource(newStr);
        if((renderedSource.length() != newStr.length()) || 
                (fileContentStrNoComment.length() != newStr.length())) {
            System.out.println("rendered File length is not equal to original string ");
            TextUtils.writeFile("error_orig", newStr);
            TextUtils.writeFile("error_rendered", renderedSource);
            TextUtils.writeFile("error_nocomment", fileContentStrNoComment);
            System.exit(1);
        }
        // Built last, so the array changes only after the length check has passed.
        wordCharArray = new WordCharArray(renderedSource);
    }

    /**
     * The first argument, if given, is the page to open; the constructor resolves it against
     * Utils.CurrDir. Closing the window ends the process.
     */
    public static void main(String argv[]) {
      // The frame is made and shown on the Swing event thread, which also lays out the page.
      SwingUtilities.invokeLater(new Runnable() { public void run() {
        System.out.println("Semantic Tagger Started");
        String htmlFileName = null;
        if(argv.length > 0) {
            htmlFileName = argv[0];
        }
        final JFrame frame = new SemanticTaggerGUI("Mangrove Graphical Tagger", htmlFileName);
        frame.addWindowListener(
            new WindowAdapter() {
                public void windowClosing(WindowEvent e)
                    {
                        System.out.println("Semantic Tagger Closed");
                        System.exit(0);
                    }
            }
        );
        frame.setSize(1000,700);
        frame.setVisible(true);
        frame.show();
      }});
    }



    /**
     * The menu bar and panels are built before any file is opened, because openFile writes into
     * the tree, source and HTML panels that createUI creates. Field initializers such as
     * TAG_FILE_NAME have already run at this point, since Java runs them before the rest of the
     * constructor body.
     */
    public SemanticTaggerGUI(String frametitle, String htmlFilename)  {

        super(frametitle);
        setJMenuBar(createMenuBar());
        getContentPane().add(createUI());
        openFolder = DefaultImages.createOpenFolderImage();
        closedFolder = DefaultImages.createClosedFolderImage();
        leafImage = DefaultImages.createLeafImage();
        // The name is stored before openFile runs; if the open fails, openFile restores this value
        // as the current file name.
        if(htmlFilename != null) {
            this.htmlFilename = htmlFilename;
            openFile(Utils.CurrDir+htmlFilename);
        }


    }


    /**
     * Menus appear left to right as File, Help, Semantic Apps.
     */
    JMenuBar createMenuBar() {
        JMenuBar menuBar = new JMenuBar();
        
        menuBar.add(fileMenu());
        menuBar.add(helpMenu());
        menuBar.add(semanticAppMenu());

        return menuBar;
    }



    /**
     * Each item gets this frame as its listener, so its label text is the command actionPerformed
     * receives.
     */
    JMenu fileMenu() {
        JMenu file = new JMenu("File");
        JMenuItem item;
        item=new JMenuItem(openString);
        file.add(item);
        item.addActionListener(this);

        item=new JMenuItem(saveString);
        file.add(item);
        // Ctrl+S saves; Select All and Quit below get Ctrl+A and Ctrl+Q the same way.
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, Event.CTRL_MASK, false));
        
        item.addActionListener(this);
        
        item=new JMenuItem(saveASString);
        file.add(item);
        item.addActionListener(this);

        item=new JMenuItem(publishString);
        file.add(item);
        item.addActionListener(this);
        
        item=new JMenuItem(selectAllString);
        file.add(item);
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, Event.CTRL_MASK, false));
        item.addActionListener(this);

        item =  new JMenuItem(quitString);
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, Event.CTRL_MASK, false));
        file.add(item);
        item.addActionListener(this);
        return file;
    }
    
    /**
     * Through actionPerformed, each item either opens a help page in a separate frame or shows the
     * About message.
     */
    JMenu helpMenu() {
        JMenu help = new JMenu("Help");
        JMenuItem item;
        item = new JMenuItem(helpHowToTagString);
        help.add(item);
        item.addActionListener(this);
	
        item = new JMenuItem(helpHowToPublishString);
        help.add(item);
        item.addActionListener(this);
	

        item = new JMenuItem(helpAboutString);
        help.add(item);
        item.addActionListener(this);

        return help;
    }
    
    /**
     * Each label is paired with the address that actionPerformed opens in a separate frame when
     * that menu item is chosen.
     */
    static String semappCalendarString = "Calendar";
    static String semappCalendarURLString = "http://apps.tagger.example/~webapps/public/webcal";
    static String semappWhoswhoString = "Who's Who";
    static String semappWhoswhoURLString = "http://apps.tagger.example/~webapps/public/whoswho.cgi";
    static String semappSearchString = "Semantic Search";
    static String semappSearchURLString = "http://apps.tagger.example/~webapps/public/search.html";
    /**
     * Base URL that openFile builds from the folder of the open page; it is passed to the frame
     * that shows a tagged image.
     */
    URL context;

    JMenu semanticAppMenu() {
        JMenu semapp = new JMenu("Semantic Apps");
        JMenuItem item;
        item = new JMenuItem(semappCalendarString);
        semapp.add(item);
	item.addActionListener(this);

        item = new JMenuItem(semappWhoswhoString);
        semapp.add(item);
	item.addActionListener(this);

        item = new JMenuItem(semappSearchString);
        semapp.add(item);
	item.addActionListener(this);

        return semapp;
    }

    JMenu tempMenu() {
        JMenu file = new JMenu("Temp");
        JMenuItem item;
        item =  new JMenuItem(writeHTMLOut);
        file.add(item);
	item.addActionListener(this);

        item =  new JMenuItem(writeSimpleOut);
        file.add(item);
	item.addActionListener(this);
        return file;
    }
    
    JPanel createMessagePanel() {
        JTextArea messageArea = new JTextArea(3,40);
        messageArea.setFont(new Font("dialog", Font.PLAIN,12));
        JPanel panel = new JPanel(new BorderLayout());
        // Width follows the frame's current width while the height stays at 75 pixels; the minimum
        // size is 100 by 75.
        JScrollPane jsp = new JScrollPane(messageArea)  {
            public Dimension getPreferredSize() {
                Dimension frameSize = SemanticTaggerGUI.this.getSize();
                return new Dimension(frameSize.width,75);
            }
            public Dimension getMinimumSize() {
                return new Dimension(100,75);
            }
        };
        panel.add(jsp, "Center");
        panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Messages"),BorderFactory.createEmptyBorder(4,4,4,4)));
        
        return panel;
    }

    
    JPanel createDummyPanel() {
        JPanel panel = new JPanel(new FlowLayout());
        panel.add(new JButton("Dummy Panel"));
        return panel;
    }

    /**
     * Opens a chooser in defaultDirectory, filtered by HTMLFileFilter; cancelling does nothing.
     */
    void openFileUsingFileChooser() {
        JFileChooser chooser = new JFileChooser();
        chooser.setFileFilter(new HTMLFileFilter());
        File  currDir = new File(defaultDirectory);
        chooser.setCurrentDirectory(currDir);
        int ret = chooser.showOpenDialog(this);
        if(ret == JFileChooser.APPROVE_OPTION) {
            File	result = chooser.getSelectedFile();
            if(result == null) {
                Utils.showErrorMsg("Some Error occured while opening the file", "Open File",this);
            } else {
                String fileName = result.getPath();
                // The folder falls back to Utils.PWD when Utils.getDirectory gives null.
                defaultDirectory = Utils.getDirectory(result);
                if(defaultDirectory == null) {
                    defaultDirectory = Utils.PWD;
                }
                System.out.println("Opening " + fileName);
                openFile(fileName);
            }
        }
    }
    
    /**
     * Removes opening and closing tbody, thead and tfoot tags, matching only all-upper or
     * all-lower case and only the bare form, so <Tbody> or an opening <tbody class=x> stays.
     * openFile reads the result back as the in-memory content, so these tags are also missing from
     * the file that saveFile later writes.
     */
    String preProcessHTMLBeforeDisplay(String fileContent) {
        String retAns = fileContent;
        retAns = TextUtils.replaceString(retAns, "<TBODY>", "");
        retAns = TextUtils.replaceString(retAns, "</TBODY>", "");
        
        retAns = TextUtils.replaceString(retAns, "<tbody>", "");
        retAns = TextUtils.replaceString(retAns, "</tbody>", "");
        
        retAns = TextUtils.replaceString(retAns, "<THEAD>", "");
        retAns = TextUtils.replaceString(retAns, "</THEAD>", "");
        
        retAns = TextUtils.replaceString(retAns, "<thead>", "");
        retAns = TextUtils.replaceString(retAns, "</thead>", "");
        
        retAns = TextUtils.replaceString(retAns, "<TFOOT>", "");
        retAns = TextUtils.replaceString(retAns, "</TFOOT>", "");
        
        retAns = TextUtils.replaceString(retAns, "<tfoot>", "");
        retAns = TextUtils.replaceString(retAns, "</tfoot>", "");
        return retAns;



    }
    
    
    /**
     * Returns 0 on success and -1 on any failure. The page is read, marked around its images,
     * stripped of table-section tags, written to a temporary copy in its own folder, read back as
     * the new content, parsed into the tree and only then shown. A failure puts back the previous
     * file name and, if there was previous content, that content too.
     */
    int openFile(String fileName) {
        // what was open before; a failed open leaves it open, so Save still writes it to its own file
        String openedFilename = this.htmlFilename, openedContent = getFileContentStr();
        try {
            File	result = new File(fileName);
            fileName = result.getPath();
            this.htmlFilename = fileName;
            if(result != null) {
                String currFileName = result.getPath();
                defaultDirectory = Utils.getDirectory(result);
                if(defaultDirectory == null) {
                    defaultDirectory = Utils.PWD;
                }
                System.out.println("Opening " + currFileName);
            }
            System.out.println("Setting html file to " + htmlFilename);
            
            // The whole page is read with a single read call into a buffer of 1,000,000
            // characters.
            FileReader in = new FileReader(htmlFilename);
            int off = 0,bufSize = 1000000;
            char[] buf = new char[bufSize];
            // For an empty file read returns -1, which new String rejects; that exception reaches
            // the general catch, which shows "Could not open".
            int charsRead = in.read(buf,off,bufSize);
            in.close();
            setFileContentStr(TextUtils.ensureXMLNSTag(new String(buf,0,charsRead)));
            

            // Write a temporary copy with markers around images for display
            String htmlFilePath = Utils.getDirectory(htmlFilename);
            // The HTML pane loads this copy by URL, so keeping it in the page's folder makes
            // relative image and link paths resolve to the same files as they would for the page
            // itself.
            File tmpFile = File.createTempFile(".temp_semcal", ".html", new File(htmlFilePath));

            //delete the temporary file on exit atleast
            tmpFile.deleteOnExit();
            String tmpFilePath = tmpFile.getPath();

             // Marker positions come from the lowercased comment-free copy, so an <IMG in upper
             // case is found too.
             TextUtils.writeFile(tmpFile, preProcessHTMLBeforeDisplay(insertTXTaroundImages(getFileContentStr(),getFileContentStrNoComment().toLowerCase())));
            URL tmpURL = new URL("file:///" + tmpFilePath);

            // directory of the opened file, used as base when showing tagged images
            context = new URL("file:///" + Utils.getDirectory(htmlFilename));


            in = new FileReader(tmpFilePath);
            bufSize = 1000000;
            buf = new char[bufSize];
            charsRead = in.read(buf,off,bufSize);
            in.close();
            in = null;
            // From here on the content is the processed copy, with markers and without
            // table-section tags, and the tree's offsets refer to it.
            setFileContentStr(TextUtils.ensureXMLNSTag(new String(buf,0,charsRead)));
            
            // setSrcString reparses the tree; a negative value means failure here, while the edit
            // methods count only a positive value as success.
            off=docTreePanel.setSrcString(getFileContentStr());
            if(off < 0) {
                Utils.errorPrint("Error while Parsing. Could not open the document");
                TextUtils.writeFile("Failed_to_parse.html",getFileContentStr());
                Utils.showErrorMsg("Error while Parsing. Could not open the document", "Error in opening", this);
                // Only the name and content are put back; the tree has already been handed the
                // rejected text.
                this.htmlFilename = openedFilename;
                if(openedContent != null) setFileContentStr(openedContent);
                return -1;
            }
            htmlSrcPanel.setHTMLSrc(getFileContentStr());
            htmlSrcPanel.setVisible(false);
            docTreePanel.setVisible(false);
            docTreePanel.setVisible(true);
            System.out.println("Setting url=" + tmpURL);
	    // The temporary copy is deleted just after this call; deleteOnExit still covers it if the
	    // delete below fails.
	    htmlPanel.setURL(tmpURL);
            // delete the temporary file
            System.out.println("Deleting temp file " + tmpFile);
            if (new File(tmpFilePath).delete()) {
                System.out.println("Deleted " );
            } else {
                System.out.println("could not delete");
            }
            // Taken after the pane was pointed at the new page; insertTag and the highlight code
            // map positions against this document's text.
            document = htmlPanel.getDocument();
	    filePathTextField.setText(htmlFilename);

            // The toolbar shows the publish URL stored in the page, or is cleared when the page
            // has none.
            String pubUrl = TextUtils.obtainPublishURL(getFileContentStr());
            if(pubUrl != null) {
                publishURLTextField.setText(pubUrl);
            }
            else publishURLTextField.setText("");
	    // Draws the new page's leaf tags in light gray and fills highlightedLeaves for later
	    // updates.
	    highlightAllLeaves();
            // toggle visibility to refresh the HTML view
            htmlPanel.setVisible(false);
            htmlPanel.setVisible(true);
            return 0;
        } catch(java.io.FileNotFoundException e) {
            Utils.showErrorMsg("File Not Found: " + fileName,"Open File", this);
        } catch (Exception e) {
            System.out.println("Exception  " + e);
            e.printStackTrace();
            Utils.showErrorMsg("Could not open " + fileName, "Open File", this);
        }
        this.htmlFilename = openedFilename;
        if(openedContent != null) setFileContentStr(openedContent);
        return -1;
    }
    
    /**
     * Relative names of the tag definitions and of the top-level tag list, passed to DTDPanel when
     * createUI builds it.
     */
    String TAG_FILE_NAME = "SemWeb.dtd";
    String TOP_LEVEL_TAG_FILE_NAME = "TopLevelTags.txt";
    
    
    /**
     * Markers placed around each image tag while a page is in memory; insertTag,
     * insertTXTaroundImages and removeTXTaroundImages all rely on these exact strings.
     */
    public String imageStart = "IMG(";
    public String imageEnd = ")IMG";
    /**
     * Lists every start of "<img" in ascending order. The match is case-sensitive, so callers pass
     * a lowercased string; stepping index by one after each hit moves the search past it.
     */
    private Vector getImageIndices(String source) {
       int index = 0;
       Vector retVec = new Vector();
       while((index = source.indexOf("<img",index)) != -1) {
           retVec.add(new Integer(index));
           index++;
       } 
       return retVec;
    }
    
    
    
    /*
     * Removes the imageStart and imageEnd markers that insertTXTaroundImages
     * put around each image tag.
     */
     
    private String removeTXTaroundImages(String source, String sourceNoComment) { 
        // Positions are found in the comment-free copy but deleted from source, which relies on
        // both having the same length and the same marker layout.
        Vector imageIndices = getImageIndices(sourceNoComment);
        System.out.println("Found " + imageIndices.size() + " images in removeTXTaroundImages. Changing text");
        StringBuffer retBuf = new StringBuffer(source);
        int vecSize = imageIndices.size();
        int lastIndex = source.length();
        // Images are handled from last to first, so each deletion shifts only text after the
        // images still to be handled.
        for(int i=vecSize-1; i>=0;i--) {
           int index = ((Integer)imageIndices.elementAt(i)).intValue();
           int endIndex = sourceNoComment.indexOf(">", index);
           if((endIndex == -1) || (endIndex > lastIndex)) {
               Utils.errorPrint("Error in inserting tags. endIndex=" + endIndex + 
                                " lastIndex=" + lastIndex + " index=" + index);
               return source;
           }

           // For "aIMG(<img x>)IMGb", index is 5 and endIndex is 11, so )IMG is looked for from 12
           // up to 16 and removed; then IMG( from 1 up to 5 is removed, giving "a<img x>b".
           int currIndex = endIndex+1;
           int currEndIndex = currIndex+imageEnd.length();
           String tmpStr = retBuf.substring(currIndex, currEndIndex);
           if(imageEnd.equals(tmpStr)) {
               retBuf.delete(currIndex, currEndIndex);
           }

           // The end marker is handled first, so index still points at the image tag when the
           // start marker just before it is checked; a marker is deleted only when its exact text
           // is there, so unmarked images are left as they are.
           currIndex = index - imageStart.length();
           currEndIndex = currIndex+imageStart.length();
           tmpStr = retBuf.substring(currIndex, currEndIndex);
           if(imageStart.equals(tmpStr)) {
               retBuf.delete(currIndex, currEndIndex);
           }
        }
        return retBuf.toString();
    }

    /*
     * For each image, puts imageEnd after the next > following it and
     * imageStart before the image tag itself.
     */
    private String insertTXTaroundImages(String source, String sourceNoComment) { 
        // Positions come from sourceNoComment, but the markers go into source, which relies on both
        // having equal length. If any image has no closing >, the whole call returns source with
        // no markers at all.
        Vector imageIndices = getImageIndices(sourceNoComment);
        System.out.println("Found " + imageIndices.size() + " images. Changing text");
        StringBuffer retBuf = new StringBuffer(source);
        int vecSize = imageIndices.size();
        int lastIndex = source.length();
        // Working from the last image back keeps the earlier indices valid while text is inserted
        // after them.
        for(int i=vecSize-1; i>=0;i--) {
           int index = ((Integer)imageIndices.elementAt(i)).intValue();
           int endIndex = sourceNoComment.indexOf(">", index);
           if((endIndex == -1) || (endIndex > lastIndex)) {
               Utils.errorPrint("Error in inserting tags. endIndex=" + endIndex + 
                                " lastIndex=" + lastIndex + " index=" + index);
               return source;
           }
           // Inserting after the tag first leaves index unchanged for the start marker: "a<img
           // x>b" gets )IMG at 8 and then IMG( at 1, giving "aIMG(<img x>)IMGb".
           retBuf.insert(endIndex+1, imageEnd);
           retBuf.insert(index, imageStart);
        }
        return retBuf.toString();
    }
    
    

/**
 * Creates the panels first and keeps them in fields, then lays them out: tag definitions above the
 * document tree on the left, the rendered page and its source as tabs on the right, a read-only
 * address and publish URL bar at the top, and the action buttons at the bottom.
 */
JComponent createUI() {

         System.out.println("START createUI:");

	htmlPanel = new HTMLPanel(this);
	htmlSrcPanel = new HTMLSourcePanel();
	dtdPanel = new DTDPanel(TAG_FILE_NAME, TOP_LEVEL_TAG_FILE_NAME); 
	docTreePanel = new DocTreePanel(this);
	
	JComponent buttonPanel = buttonPanel();
        // Create a split pane with the two scroll panes in it.
	Dimension minSize = new Dimension(200,150);
	dtdPanel.setMinimumSize(minSize);
	minSize = new Dimension(200,150);
	docTreePanel.setMinimumSize(minSize);
        buttonPanel.setMinimumSize(new Dimension(100,70));
	
        // DTD panel above, tree below; the 200 by 150 minimum sizes set above limit how far the
        // divider can squeeze either one.
        JSplitPane mainTreeSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, dtdPanel, docTreePanel);
	
	JTabbedPane rTabbedPane = new JTabbedPane(JTabbedPane.BOTTOM);
	rTabbedPane.add(" HTML ", htmlPanel);
	rTabbedPane.add("HTML Source", htmlSrcPanel);
	
	
	JPanel addrPanel = new JPanel(new BorderLayout());
	filePathTextField = new JTextField("");
	publishURLTextField = new JTextField("");
	filePathTextField.setEditable(false); 
	publishURLTextField.setEditable(false); 
	filePathTextField.setBackground(Color.white); 
	publishURLTextField.setBackground(Color.white); 
	
	
	JToolBar toolBar = new JToolBar();
	toolBar.add(new JLabel("Address "));
	toolBar.add(filePathTextField);
	toolBar.addSeparator();
	toolBar.add(new JLabel("Publish URL "));
	toolBar.add(publishURLTextField);
	
	addrPanel.add("South",rTabbedPane);
        JSplitPane mainHTMLSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, mainTreeSplitPane, rTabbedPane);
	mainHTMLSplitPane.setDividerLocation(.35);
     
        JPanel mainFrame = new JPanel(new BorderLayout());
         
	// Wraps the button panel, which has its own scroll pane, in a second scroll pane with a
	// preferred height of 50 pixels and a width that follows the frame.
	JScrollPane jsp = new JScrollPane(buttonPanel) {
	    public Dimension getPreferredSize() {
		Dimension frameSize = SemanticTaggerGUI.this.getSize();
		return new Dimension(frameSize.width, 50);
	    }
	    public Dimension getMinimumSize() {
		return new Dimension(100,50);
	    }
	    
	};
	
        mainFrame.add(jsp,"South");
	mainFrame.add(toolBar, "North");
        mainFrame.add(mainHTMLSplitPane, "Center");
         
         System.out.println("END createUI:");
        return mainFrame;
    }
    
    /**
     * Builds six buttons that reach actionPerformed through their labels: Tag inserts the DTD
     * panel's selected tag, Publish saves and publishes, the two highlight buttons draw or clear
     * highlights, Delete Selected Tag removes the tree's selected tag, and Update from Src
     * reparses the edited source.
     */
    JComponent buttonPanel() {
        JPanel buttonPanel = new JPanel(new FlowLayout());
	JButton tagButton = new JButton(tagButtonString);
        buttonPanel.add(tagButton);
        tagButton.addActionListener(this);


        JButton publishButton = new JButton(publishString);
        buttonPanel.add(publishButton);
        publishButton.addActionListener(this);


        JButton highlightLeavesButton = new JButton(highlightAllLeavesButtonString);
        buttonPanel.add(highlightLeavesButton);
        highlightLeavesButton.addActionListener(this);

        JButton removeHigButton = new JButton(removeAllHighlightsButtonString);
        buttonPanel.add(removeHigButton);
        removeHigButton.addActionListener(this);


	JButton rmTagButton = new JButton(stripButtonString);
	buttonPanel.add(rmTagButton);
        rmTagButton.addActionListener(this);

	JButton updateFromSrcButton = new JButton(updateFromSourceButtonString);
	buttonPanel.add(updateFromSrcButton);
        updateFromSrcButton.addActionListener(this);


	JPanel retPan = new JPanel(new BorderLayout());
        // Both the preferred and the minimum size ask for the frame's full width and 100 pixels of
        // height.
        JScrollPane jsp = new JScrollPane(buttonPanel)  {
            public Dimension getPreferredSize() {
                Dimension frameSize = SemanticTaggerGUI.this.getSize();
                return new Dimension(frameSize.width,100);
            }
            public Dimension getMinimumSize() {
                Dimension frameSize = SemanticTaggerGUI.this.getSize();
                return new Dimension(frameSize.width,100);
            }
	};
	retPan.add(jsp,"Center");
        return retPan;
    }

   /**
    * Starts in Utils.PWD rather than defaultDirectory and does nothing if the dialog is cancelled.
    */
   public void saveASFile()
    {
        JFileChooser chooser = new JFileChooser();
        chooser.setFileFilter(new HTMLFileFilter());
        File  currDir = new File(Utils.PWD);
        chooser.setCurrentDirectory(currDir);
        int ret = chooser.showSaveDialog(this);
        if(ret == JFileChooser.APPROVE_OPTION) {
            File    result = chooser.getSelectedFile();
            if(result == null) {
            }
            else {
                String fileName = result.getPath();
                // Appends .html unless Utils.getExtension reports htm or html in any case; if it
                // gives txt for notes.txt, the name becomes notes.txt.html, while page.HTM is
                // kept.
                String ext = Utils.getExtension(result);
                if(ext == null) {
                    fileName+=".html";
                }
                else {
                    ext = ext.toLowerCase();
                    if(!(ext.equals("htm") || ext.equals("html"))) {
                        fileName+=".html";
                    }
                }
                System.out.println("SAVING AS  " + fileName );
                // The new name is kept even if the write below fails, so later saves also go to
                // it.
                this.htmlFilename = fileName;
                // Now call saveFile itself
                saveFile();
            }
        }
    }


    /**
     * Does nothing while no file name is set. The in-memory content carries IMG( and )IMG around
     * images; they are stripped here so the file on disk has none. A write error is shown to the
     * user and gives false.
     */
    public boolean saveFile() {
        if(this.htmlFilename == null) {
            return false;
        }

        FileWriter fw = null;
        try {
            System.out.println("Saving file " + htmlFilename + "  ....");
            // FileWriter replaces the file's contents and encodes with the platform default
            // charset.
            fw = new FileWriter(htmlFilename);
            // Marker positions come from the lowercased comment-free copy, the same way
            // insertTXTaroundImages placed them; the in-memory content keeps its markers.
            String content = removeTXTaroundImages(getFileContentStr(), getFileContentStrNoComment().toLowerCase());
            fw.write(content);
            fw.close();
        } catch(Exception e) {
            System.out.println("Error writing out.simple" + e);
            // The writer is closed again here so a failed write does not leave the file open.
            try { if(fw != null) fw.close(); } catch(Exception ce) {}
            Utils.showErrorMsg("Could not save " + htmlFilename + "\n" + e.getMessage(), "Save", this);
            return false;
        }
        return true;
    }

    /**
     * Suggested value in the publish prompt when the page carries no publish URL.
     */
    static String DEFAULT_PUBLISH_URL = "http://www.tagger.example/"; 
    /**
     * The encoded page URL is appended after uri= and the result is opened in a separate frame.
     */
    static String PUBLISH_URL_PREFIX =  
        "http://publish.tagger.example:8080/servlet/apps.ServePublish?uri=";

    /**
     * The file is saved before any publish URL is known, so cancelling the prompt still leaves the
     * file saved. A page that could not be saved is not published.
     */
    void publishFile() {
        if(this.htmlFilename == null) {
            System.out.println("No file to publish. ");
            return;
        }
        // A failed save stops publishing before anything is sent.
        if(!saveFile()) return;

        // The publish URL is read from the page content, the same place openFile reads it from for
        // the toolbar.
        String pubUrl = TextUtils.obtainPublishURL(getFileContentStr());
        if(pubUrl == null) {
            Object response = JOptionPane.showInputDialog(this,
                                                "Enter the URL corresponding to this page",
                                                "Publish current page",
                                            JOptionPane.QUESTION_MESSAGE,
                                            null, //Icon icon,
                                            null, //Object[] selectionValues,
                                            DEFAULT_PUBLISH_URL);
            // Cancelling the prompt gives a null response and stops here, after the save above.
            if(response == null) {
                System.out.println("****Error while publishing ***");
                return;
            }
            else {
                pubUrl = response.toString();
                // The URL is written into the content and saved again, so the file on disk carries
                // it before the page is sent.
                setFileContentStr(TextUtils.addPublishURL(getFileContentStr(), pubUrl));
                if(!saveFile()) return;
                // The toolbar changes only after the second save has succeeded.
                publishURLTextField.setText(pubUrl);
            }
        }

        try {
            System.out.println("Publishing " + htmlFilename + " as \n" + pubUrl);

            // pubUrl is URL-encoded, so its own query and ampersands stay inside the uri parameter.
            Utils.displayURLInSeparateFrame(PUBLISH_URL_PREFIX+java.net.URLEncoder.encode(pubUrl, "UTF-8"));
            System.out.println("Sent to the publish script");
        } catch(Exception e) {
            System.out.println("Exception occured while publishing" + e);
	    e.printStackTrace();
        }
    }
    
    /**
     * Null while the DTD panel has not been built; otherwise the DTD panel gives the answer.
     */
    public String[] getChildrenTagNamesGivenParentTagName(String parName) {
        if(dtdPanel == null) return null;
        return dtdPanel.getChildrenTagNamesGivenParentTagName(parName);
    }
    
    /**
     * Prefix of every inserted tag name: tagging "a" produces <uw:a> and </uw:a>. removeTag
     * rebuilds the same strings to know how many characters to cut, so inserting and removing must
     * see the same value.
     */
    public static String TAG_PREFIX = "uw:";
    
    
    /**
     * These overloads all end in the four-argument highlightDocTreeObject; moveView defaults to
     * false, and the pane defaults to this frame's htmlPanel.
     */
    public Object highlightDocTreeObjectHTMLPane(DocTreeObject dto, Color highlightColor) {
        return highlightDocTreeObjectHTMLPane(dto, highlightColor, false);
    }
    
    public Object highlightDocTreeObjectHTMLPane(DocTreeObject dto, Color highlightColor, boolean moveView) {
        return highlightDocTreeObject(dto, highlightColor, htmlPanel, moveView);
    }
    
    public Object highlightDocTreeObject(DocTreeObject dto, Color highlightColor, HTMLPanel htmlPanel) {
        return highlightDocTreeObject(dto, highlightColor, htmlPanel, false);
    }
    
    /**
     * Turns the object's source offsets into document offsets and highlights that range. For each
     * offset, the rendered source from that point to the end is looked up through a WordCharArray
     * built over the document text. The text always comes from this frame's document, while the
     * highlighter and scrolling come from the htmlPanel argument. Returns the highlight tag, or
     * null when the source offsets are negative or the highlighter rejects the range.
     */
    public Object highlightDocTreeObject(DocTreeObject dto, Color highlightColor, HTMLPanel htmlPanel, boolean moveView) {
        System.out.println("highlightDocTreeObject: Called for " + dto);
        int srcBegOffset = dto.getBeginOffset();
        int srcEndOffset = dto.getEndOffset();
        if((srcBegOffset < 0) || (srcEndOffset < 0)) {
            Utils.errorPrint("highlightDocTreeObject: Source offset are bad for "+ dto.desc());
           return null;
        } 
	Document htmlDocument = this.document; 
        
        String renderedSrc = getRenderedSource();
        String htmlStr = null;
        try {
            // Reading the whole document cannot be out of range, so a BadLocationException is
            // treated as fatal and ends the process.
            htmlStr = htmlDocument.getText(0,htmlDocument.getLength());
        } catch (javax.swing.text.BadLocationException e) {
            Utils.errorPrint("Impossible BadLocationError");
            System.exit(1);
            return null; //make the compiler happy.
        }
        WordCharArray wcArr = new WordCharArray(htmlStr);
        
        String endSrcSubStr = renderedSrc.substring(srcEndOffset);
        int endDocOffset = getWordCharOffsetGivenString(endSrcSubStr, wcArr);

        String begSrcSubStr = renderedSrc.substring(srcBegOffset);
        int begDocOffset = getWordCharOffsetGivenString(begSrcSubStr, wcArr);
        
        // A failed lookup is only logged; the -1 still goes on to highlightGivenOffset, which
        // returns null if the highlighter rejects it.
        if ((endDocOffset == -1) || (begDocOffset == -1) ){
            Utils.errorPrint("Document offset are bad for " + dto.desc());
            System.out.println("startDocOff=" + begDocOffset + " endDocOff=" + endDocOffset);
        }
        if(moveView) {
            htmlPanel.makeOffsetVisible(begDocOffset);
        }

        return highlightGivenOffset(begDocOffset, endDocOffset, highlightColor, htmlPanel.getHighlighter());
    }
    
    /**
     * tag is a value returned by highlightGivenOffset.
     */
    public void removeHighlight(Object tag) {
        htmlPanel.getHighlighter().removeHighlight(tag);
    }
    

    /**
     * Each call creates its own painter in the given colour and returns the highlighter's tag,
     * which removeHighlight needs later; a missing highlighter or a rejected range gives null.
     */
    public Object highlightGivenOffset(int begDocOffset, int endDocOffset, Color highlightColor, Highlighter highlighter) {
        if(highlighter == null) {
            return null;
        }
        Object tag = null;
        try {
            tag =  highlighter.addHighlight(begDocOffset, endDocOffset, 
                new DefaultHighlighter.DefaultHighlightPainter(highlightColor));
            
            
        } catch(BadLocationException e) {
            Utils.errorPrint("begDocOff or endDocOff is bad", e);
            return null;
        }
        return tag;
    }

    /**
     * Returns null when there is no pane or either offset is negative.
     */
    public Object highlightHTMLpane(int begDocOffset, int endDocOffset, Color highlightColor) {
        if((htmlPanel == null)  || (begDocOffset < 0) || (endDocOffset < 0)) {
            return null;
        } 
        return highlightGivenOffset(begDocOffset, endDocOffset, highlightColor, htmlPanel.getHighlighter());
    }

    /**
     * highlightAllLeaves clears every highlight in the pane first, so highlights that are not leaf
     * highlights are gone after this as well.
     */
    public void updateHighlightedLeaves() {
       removeHighlightedLeaves();
       highlightAllLeaves();
    }


    /**
     * The list is replaced before anything is removed, so highlightedLeaves is empty afterwards.
     * Entries may be null where a leaf could not be highlighted; those have nothing to remove.
     */
    public void removeHighlightedLeaves() {
        // highlightedLeaves starts null and is first set by highlightAllLeaves, which openFile
        // calls, so this needs a page to have been opened.
        Vector v = highlightedLeaves;
        int vLen = v.size();
        this.highlightedLeaves = new Vector();
        for(int i=0; i<vLen;i++) {
            if(v.elementAt(i) != null) removeHighlight(v.elementAt(i));
        }
    }


    /**
     * Clears every highlight in the pane, then draws light gray over each tree object whose tag
     * the DTD panel calls a leaf. highlightedLeaves gets one entry per such object, in tree order,
     * holding its highlight tag or null where none could be placed.
     */
    public void highlightAllLeaves(){
	Vector v = docTreePanel.allLeaves();
	htmlPanel.getHighlighter().removeAllHighlights();
	int vLen = v.size();
        this.highlightedLeaves = new Vector();
	for(int i=0; i<vLen;i++) {
	    DocTreeObject dto = (DocTreeObject) v.elementAt(i);
	    if(dtdPanel.isLeaf(dto.getTagName())) {
                 this.highlightedLeaves.add(highlightDocTreeObjectHTMLPane(dto, Color.lightGray));
	    }
	}
    }
    
    /**
     * The pane is cleared but highlightedLeaves keeps its old tags, which the next
     * removeHighlightedLeaves passes to removeHighlight.
     */
    public void removeAllHighlights() {
	htmlPanel.getHighlighter().removeAllHighlights();
    }

    /**
     * Cuts the selected object's opening and closing tags out of the source and reparses. The
     * begin offset is taken as the start of the opening tag and the end offset as the start of the
     * closing tag, and the tags are taken to be exactly the prefixed name in angle brackets,
     * without attributes or spaces.
     */
    public  void removeTag() {
        DocTreeObject dto = docTreePanel.selectedDocObject();
        if (dto == null) {
            Utils.showErrorMsg("No tag Selected. Please select a tag", "Error in Tagging", this);
            return;
        }
        if(document == null) {
            Utils.showErrorMsg("No file opened. Please Open a file", "Error in Tagging", this);
            return;
        }
        String tagName = dto.getTagName();
	String begTag = "<" + TAG_PREFIX + tagName + ">";

	String endTag = "</" + TAG_PREFIX + tagName + ">";
	int begDocOff = dto.getBeginOffset();
	int endDocOff = dto.getEndOffset();
	
	String strCopy = getFileContentStr();

	// For "x<uw:a>hi</uw:a>y" with begin 1 and end 9, the pieces are "x", the text from 7 up to 9
	// ("hi") and the text from 16 on ("y"), giving "xhiy".
	String newSrc = strCopy.substring(0, begDocOff);
	newSrc = newSrc + strCopy.substring(begDocOff + begTag.length(), endDocOff);
	newSrc = newSrc + strCopy.substring(endDocOff + endTag.length());

	
        // The content changes only when the reparse returns a positive value; on failure it stays
        // as it was.
        int retVal = docTreePanel.setSrcString(newSrc);
	if(retVal > 0) {

            setFileContentStr(newSrc);
            htmlSrcPanel.setHTMLSrc(getFileContentStr());
	    System.out.println();
	    // toggle visibility so the tree view is refreshed
	    docTreePanel.setVisible(false);
	    docTreePanel.setVisible(true);
	    htmlPanel.removeTagSelection();
            updateHighlightedLeaves();
	} else {
            System.out.println("TAGGING FAILED");

	    Utils.showErrorMsg("Some Error happened while removing tags.\n Please try again." ,"Tagging Error ", this);
	}
    }
    
    // returns  -1 if the offset is not found
    public int getSrcOffsetGivenOffInDocument(Document document, int docOffset, WordCharArray wcArr) {
        // Takes the document text from docOffset to the end and looks it up through
        // getWordCharOffsetGivenString, so the position is found from the text that follows it. An
        // offset outside the document is logged and gives -1.
        int docLen = document.getLength();
        
        String fromCurr = null;
        try {
            fromCurr = document.getText(docOffset, docLen-docOffset) ;
        } catch (BadLocationException e) {
            Utils.errorPrint("SemanticTaggerGUI.getSrcOffsetGivenOffInDocument Offset=" +docOffset, e);
            return -1;
        }

        return getWordCharOffsetGivenString(fromCurr, wcArr);
    }
    
    // returns  -1 if the offset is not found
    public static int getWordCharOffsetGivenString(String fromCurr, WordCharArray wcArr) {
        // Every negative result of endsWithIndexAfterCondensing is reported as -1.
        System.out.println("** getWordCharOffsetGivenString** " + "Looking for " + Utils.printStr(fromCurr));
    
        int currOff = wcArr.endsWithIndexAfterCondensing(fromCurr);
        System.out.println("Got index=" + currOff);
        if(currOff < 0) {
            return -1;
        }
        return currOff;
    }
    
    /**
     * Uses the tag name selected in the DTD panel; with none selected it shows an error and
     * inserts nothing.
     */
    public void insertTagFromDTD() {
        String tagName = dtdPanel.selectedTag();
        if ((tagName == null) ) {
            Utils.showErrorMsg("No tag Selected. Please select a tag", "Error in Tagging", this);
            return;
        }
        insertTag(tagName);
    }

    // Looks for an <img in the vicinity of an empty selection
    int getImageIndexIfthere(int sI, int eI, String substr, char[] chars) {
        // Only an empty selection, a caret, is checked; any real range returns -1 at once.
        if(sI != eI) return -1;

        // chars is the rendered source and substr the lowercased file content; they share
        // positions because both have the same length. sI moves back and eI forward over non-word
        // characters, and the source between them is searched.
        int sS = substr.length();
        // Got the center word
        for(; sI > 0 && !TextUtils.isWordChar(chars[sI-1]); sI--);
        // Got the prev word.
        for(; eI+1 < sS && !TextUtils.isWordChar(chars[eI+1]); eI++);
        // Got the next word
        // A caret inside a word leaves eI-1 before sI: the vicinity is then empty.
        String vicinity = substr.substring(sI,Math.max(sI,eI-1));
        System.out.println("vicinity="+vicinity);
        // A "<img" at position 3 of a vicinity starting at 10 gives 13, an index into the full
        // content.
        int imgAt = vicinity.indexOf("<img");
        if(imgAt == -1) return -1;
        else return imgAt+sI;
    }
    
    /**
     * Up to 40 characters of content starting at index, for debug output; the end is capped at one
     * before the last character, so index 5 in 20 characters shows characters 5 through 18.
     */
    String offLoc(int index) {
        int toAdd = 40; 
        int retPos;
        retPos = index + toAdd;

        String fileContentStr = getFileContentStr();
        int flen = fileContentStr.length()-1;
        
        if(retPos > flen) {
            retPos = flen;
        }
        return fileContentStr.substring(index, retPos);
    }
    
    /**
     * Debug label for an offset; a negative offset gets a marker instead of text.
     */
    String showOff(int index) {
        if(index < 0) return "***NEGATIVE***";
        else return index + " WHICH IS ||" + offLoc(index) + "||" ;
    }
    
    /**
     * Extends a trimmed end offset past a link that closes just after the selected words. It
     * returns the trimmed offset unless a </a> starts between the trimmed and the untrimmed end
     * with no <a href before it in that span. Example: trimmed end 20, untrimmed end 30, </a> at
     * 24 and no <a href from 20 to 24 give 28, just after the </a>.
     */
    int modifyEndSrcIndexToincludeLink(int endSrcIndex, int origSrcIndex, String fileContentStr){
        int lastA = fileContentStr.indexOf("</a>", origSrcIndex);
        if((lastA == -1) || (lastA >= endSrcIndex)) { return origSrcIndex; }
        int startAhref = fileContentStr.indexOf("<a href", origSrcIndex);
        if((startAhref != -1) && (startAhref <= lastA)) return origSrcIndex;
        return lastA+"</a>".length();
    }
    
    // also changes position upto incl a word char
    int modifyStartSrcIndexToincludeLink(int startSrcIndex, char[] chars, String fileContentStrNoComment) {
        // sI is walked back over non-word characters and used only in the test below; the value
        // returned is either startSrcIndex or the start of a link.
        int sI = startSrcIndex;
        while(sI > 0 && !TextUtils.isWordChar(chars[sI-1])) sI--;

        // Both searches run backward from startSrcIndex in the lowercased comment-free copy, so a
        // link written in capitals is found too.
        int prevAhref = fileContentStrNoComment.lastIndexOf("<a href", startSrcIndex);
        if(prevAhref == -1) {return startSrcIndex;}
        int prevSlashA = fileContentStrNoComment.lastIndexOf("</a>", startSrcIndex);        
        System.out.println("prevWCIndex=" + showOff(sI));
        System.out.println("prevAhref=" + showOff(prevAhref));
        System.out.println("prevSlashA=" + showOff(prevSlashA));
        // The start moves back to the <a href only when that link is still open at startSrcIndex
        // and lies after sI, so only non-word characters separate it from the start. With start
        // 50, link at 40, last </a> at 10 and sI 38 the result is 40; with sI at 45 the start
        // stays 50.
        if((prevAhref > prevSlashA) && (prevAhref > sI)) {
            System.out.println("changing the offset to prevAhref=" + showOff(prevAhref));
            return prevAhref;
        } 
        else return startSrcIndex;
    }
    
    
    
    
    // directly puts the <tag> tag </tag> into the String and reconstructs the tree
    public void insertTag(String tagName) {
        // Wraps the pane's selection in the source with an opening and closing TAG_PREFIX tag,
        // then reparses. A caret next to an image tags the whole image tag; otherwise the range is
        // trimmed to word characters and widened to take in an enclosing link.
        if(document == null) {
            Utils.showErrorMsg("No file opened. Please Open a file", "Error in Tagging", this);
            return;
        }
	// Start and end of the selection in the document; -1 for either means nothing is selected.
	int begLoc = htmlPanel.getStartLoc();
	int endLoc = htmlPanel.getEndLoc();

	if(endLoc == -1 || begLoc == -1){
           Utils.showErrorMsg("No region selected.Please select a region", "Error in Tagging", this);
           return;
       }


        // Both ends are mapped to source offsets through the rendered source's WordCharArray; a
        // failed lookup or a start after the end stops here.
        int endSrcIndex = getSrcOffsetGivenOffInDocument(document, endLoc, getWordCharArray());
        int startSrcIndex = getSrcOffsetGivenOffInDocument(document, begLoc, getWordCharArray());
        if((endSrcIndex == -1) || (startSrcIndex == -1) 
                                || (startSrcIndex > endSrcIndex)) {
            System.out.println("Could not find the words" +
	    " endSrcIndex=" + endSrcIndex + 
            " startSrcIndex=" + startSrcIndex +
            " or some error occured." );
            System.out.println("startLoc=" + begLoc + 
                                "  endLoc=" + endLoc);
            Utils.showErrorMsg("Tagging Failed. Please try again.", 
                                "Error in tagging", this);
            return;
        }


        StringBuffer newBuf = new StringBuffer(getFileContentStr());
        
        String thisTagName = TAG_PREFIX + tagName;
        // The rendered characters share positions with the source, so indices found in one are
        // used in the other.
        char[] chars = getRenderedSource().toCharArray();
        int len = chars.length;

        String begTag = null;
        String endTag = null;
        String imgSource = null;
        String imgTag = null;
        // Gives an image position only for a caret, where start and end are equal.
        int img = getImageIndexIfthere(startSrcIndex, endSrcIndex, getFileContentStr().toLowerCase(), chars);
        boolean isImg = false;
        if(img > -1) isImg = true;

        int begInsert = 0;
        int endInsert = 0;
        // Puts tag around the words surrounding the given loc.

        if(isImg) {
            System.out.println("Image time startSrcIndex=" + showOff(startSrcIndex));
            Utils.debugPrint("Image is being tagged at loc=" + showOff(img));
            // The tag spans from the <img to just past its first >; <img src="a.gif"> at 100 has
            // its > at 116, giving 100 to 117.
            begInsert = img;
            // find the next > to tag after that.
            endInsert = getFileContentStr().indexOf('>', begInsert);
            if(endInsert == -1) {
                Utils.showInfoMsg("Unknown error while tagging an image", "Error", this);
            }
            endInsert++;
            Utils.debugPrint("Image is being ENDtagged at loc=" + showOff(endInsert));
            imgTag = getFileContentStr().substring(begInsert, endInsert);
            // The tag takes the image with the IMG( )IMG markers around it, so saveFile strips them.
            if(getFileContentStr().startsWith(imageStart, begInsert - imageStart.length())) begInsert -= imageStart.length();
            if(getFileContentStr().startsWith(imageEnd, endInsert)) endInsert += imageEnd.length();
            // falls back to the whole image tag if no quoted src is found
            imgSource = imgTag;
            String lowerImgTag = imgTag.toLowerCase();
            // imgSource is the text between the first pair of double quotes after the first "src"
            // in the tag: for <img src="a.gif"> it is a.gif, while single quotes or no quotes
            // leave the whole tag.
            int srcStrPos = lowerImgTag.indexOf("src");
            if(srcStrPos != -1) {
               int quotePos = lowerImgTag.indexOf('"', srcStrPos);
               if(quotePos != -1) {
                   int endQuotePos = lowerImgTag.indexOf('"', quotePos+1);
                   if(endQuotePos != -1) {
                       imgSource = imgTag.substring(quotePos+1, endQuotePos);
                   }
               }
            }
        } else {
                // extend the range to include enclosing links
                String fileContentStrNoComment = getFileContentStrNoComment().toLowerCase();
                // untrimmedEndSrcIndex keeps the end before trimming, so that a closing </a> just after
                // the words can still be found.
                int untrimmedEndSrcIndex = endSrcIndex;
                // Trims the end back over non-word characters, but not past the start.
                while(( endSrcIndex > 0 )
                            && ( !TextUtils.isWordChar(chars[endSrcIndex-1])) 
                            && ( endSrcIndex > startSrcIndex )) {
                    endSrcIndex--;
                }
                endSrcIndex = modifyEndSrcIndexToincludeLink(untrimmedEndSrcIndex, endSrcIndex, fileContentStrNoComment);
                // Advances the start over non-word characters, stopping at the end or at the last
                // character.
                while(( startSrcIndex < len-1 ) && (startSrcIndex < endSrcIndex)
                            && ( !TextUtils.isWordChar(chars[startSrcIndex])) ) {
                    startSrcIndex++;
        }
                // May move the start back to an opening link just before the words.
                startSrcIndex = modifyStartSrcIndexToincludeLink(startSrcIndex, chars, fileContentStrNoComment);
        
                begInsert = startSrcIndex;
                endInsert = endSrcIndex;
                Utils.debugPrint("Starting tag at " + showOff(begInsert));
                Utils.debugPrint("Ending tag at " + showOff(endInsert));
        
                // Equal offsets leave nothing to tag.
                if(begInsert == endInsert) {
                    Utils.showErrorMsg("Please select a region", "Tagging Error", this);
                    return;
                }
        }
        
        begTag = "<" + thisTagName + ">";
        endTag = "</" + thisTagName + ">";
	// Inserting at the later position first keeps begInsert valid: "ab cd" with 0 and 2 becomes
	// "ab</uw:x> cd" and then "<uw:x>ab</uw:x> cd".
	newBuf.insert(endInsert, endTag);
	newBuf.insert(begInsert, begTag);
	
	
	String newFileStr = newBuf.toString();

         // !! change the tree to reflect these offsets
         int retVal = docTreePanel.setSrcString(newFileStr);
         // Only a positive result from the reparse counts as success.
         if(retVal > 0) {
             setFileContentStr(newFileStr);
             htmlSrcPanel.setHTMLSrc(getFileContentStr());
             System.out.println(" Inserted TAG");
             System.out.println();
             // toggle visibility so the tree view is refreshed
             docTreePanel.setVisible(false);
             docTreePanel.setVisible(true);
             removeHTMLPaneTagSelection();
             // For an image, a separate frame shows its source path and tag, with context as the
             // base URL.
             if(isImg) {
                 if(imgSource == null) {
                     Utils.showInfoMsg("Image Tagged", "Tagging", this);
                 }
                 else {
                     String str = "Image Tagged. Path= " + imgSource+ 
                                                 "." + imgTag;
                     if(defaultDirectory != null) {
                            // System.setProperty changes user.dir for the whole process, not just
                            // for this frame.
                            System.setProperty("user.dir",defaultDirectory);
                     }
                     Utils.showHTMLTitleBodyinDiffFrame("Image tagged", str, context);
                 }
             }
             updateHighlightedLeaves();
         } else {
             // On a failed parse the content stays unchanged, and the rejected text is written to
             // Failed_to_parse.html in the working directory.
             System.out.println("TAGGING FAILED");

             TextUtils.writeFile("Failed_to_parse.html",newFileStr);
             Utils.showErrorMsg("Parse Error while tagging. Tagging failed. Please try again.", "Tagging Error ", this);
             htmlSrcPanel.setHTMLSrc(getFileContentStr());
             docTreePanel.setSrcString(newFileStr);
             docTreePanel.setVisible(false);
             docTreePanel.setVisible(true);
             removeHTMLPaneTagSelection();
         }            
         
    }
    
    void selectAllInHTMLPanel() {
        if(htmlPanel != null) htmlPanel.selectAll();
    }
    
    /**
     * Dispatches on the exact command text; commands that match no branch are ignored. The
     * branches cover quitting, file actions, highlighting, help, the Semantic Apps pages and the
     * three editing buttons.
     */
    public void actionPerformed(ActionEvent e) {
        System.err.println("ACTION: " + e.getActionCommand() +  ", " + e.paramString());
        // Quit exits at once without saving.
        if (e.getActionCommand().equals(quitString)) {
            System.out.println("Good Bye! (in actionPerformed)");
            System.exit(0);
            
        } else 
        if (e.getActionCommand().equals(publishString)) {
	    Utils.debugPrint("File->Publish");
	    publishFile();
            
        } else 
        if (e.getActionCommand().equals(selectAllString)) {
	    Utils.debugPrint("File->Select All");
	    selectAllInHTMLPanel();
            
        } else 
        if (e.getActionCommand().equals(openString)) {
	    Utils.debugPrint("File->Open");
	    openFileUsingFileChooser();
        } else 
        if (e.getActionCommand().equals(saveString)) {
	    Utils.debugPrint("File->Save");
            saveFile();
        } else 
        if (e.getActionCommand().equals(saveASString)) {
	    Utils.debugPrint("File->Save As...");
            saveASFile();
        } else 
        if(e.getActionCommand().equals(highlightAllLeavesButtonString)) {
            highlightAllLeaves();
        } else 
        if(e.getActionCommand().equals(removeAllHighlightsButtonString)) {
            removeAllHighlights();
        } else
        if(e.getActionCommand().equals(helpAboutString)) {
            Utils.showInfoMsg(helpAboutMsg, "About SemanticTagger", this);
        } 
        else
        if (e.getActionCommand().equals(helpHowToTagString)) {
	  Utils.displayURLInSeparateFrame(helpTagURL);
        } else 
        if (e.getActionCommand().equals(helpHowToPublishString)) { 
	    Utils.displayURLInSeparateFrame(helpPublishURL);
        } else 
        if (e.getActionCommand().equals(semappWhoswhoString)) {
	    Utils.displayURLInSeparateFrame(semappWhoswhoURLString);
        } else 
        if (e.getActionCommand().equals(semappSearchString)) {
	    Utils.displayURLInSeparateFrame(semappSearchURLString);
        } else 
        if (e.getActionCommand().equals(semappCalendarString)) {
	    Utils.displayURLInSeparateFrame(semappCalendarURLString);
        } else
        if (e.getActionCommand().equals(tagButtonString)) {
            insertTagFromDTD();
        } 
        else
        if (e.getActionCommand().equals(stripButtonString)) {
	    System.out.println("REMOVING TAG");
            removeTag();
        }
        else
        if (e.getActionCommand().equals(updateFromSourceButtonString)) {
	    // Follows the same reparse-then-store pattern as insertTag, using the source as edited in
	    // the source tab; the rendered pane is not reloaded, so highlights are placed against the
	    // page it already shows.
	    String modifiedSrc = htmlSrcPanel.getModifiedSource();

	    int retVal = docTreePanel.setSrcString(modifiedSrc);
	    if(retVal > 0) {

	       setFileContentStr(modifiedSrc);
	       htmlSrcPanel.setHTMLSrc(getFileContentStr());
	       System.out.println(" UPDATED FROM SOURCE ");
	       System.out.println();
	       // toggle visibility so the tree view is refreshed
	       docTreePanel.setVisible(false);
	       docTreePanel.setVisible(true);
	       removeHTMLPaneTagSelection();
               updateHighlightedLeaves();
	    } else {
	       System.out.println("TAGGING FAILED");

	       TextUtils.writeFile("Failed_to_parse.html",modifiedSrc);
	       Utils.showErrorMsg("Parse Error while tagging. Tagging failed. Please try again." ,"Tagging Error ", this);
	       htmlSrcPanel.setHTMLSrc(getFileContentStr());
	       docTreePanel.setSrcString(modifiedSrc);
	       docTreePanel.setVisible(false);
	       docTreePanel.setVisible(true);
	       removeHTMLPaneTagSelection();
	    }            
        }
    }
    
    /**
     * These panels are created by createUI during construction; methods that may run before then
     * check them for null.
     */
    private HTMLPanel htmlPanel;
    private HTMLSourcePanel htmlSrcPanel;
    private DTDPanel dtdPanel;
    private DocTreePanel docTreePanel;
    private JTextField publishURLTextField;
    private JTextField filePathTextField;
    
//stores the highlight tags of all leaves
    private Vector highlightedLeaves = null;
}

/*
 * Static helpers for a Swing user interface: console logging, splitting file paths, message
 * dialogs, popup menus and showing HTML or a URL in a new frame. To show an HTML string,
 * showHTMLMessageInDiffFrame writes it with TextUtils.writeFile to temp.html in the working
 * directory and loads it back through a file URL built from FileURLPrefix, so every call
 * overwrites that same file.
 */
import java.awt.Component;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextPane;
import javax.swing.text.html.HTMLEditorKit;

public class Utils {
  public static void displayURLInSeparateFrame(String url) {
    WebBrowser wb = new WebBrowser(url);
    wb.setSize(800, 600);
    wb.setVisible(true);

  }
  /**
   * Keeps at most the first 40 characters; shorter strings come back unchanged.
   */
  public static String printStr(String str) {
    return str.length() > 40 ? str.substring(0,40) : str;
   }
  public static void debugPrint(String s) {
    System.out.println("\n\n*** " + s + " ***\n");
  }
  public static void errorPrint(String s) {
    System.out.println("\n** ERROR **\n\n*** " + s + " ***\n");
  }
  public static void errorPrint(String s, Exception e) {
    errorPrint(s);
    System.out.println(e);
    e.printStackTrace();
  }
  public static String getExtension(File f) {
    String name = f.getName();
    // Uses the last dot, so "a.tar.gz" gives "gz", a name ending in "." gives an empty string and
    // a name with no dot gives null.
    int index = name.lastIndexOf('.');
    if(index == -1) return null;
    return name.substring(index+1);
  }
  public static String getDirectory(File f) {
    return getDirectory(f.getPath());
  }
  public static String getDirectory(String s) {
    // The result keeps the trailing separator, e.g. "/tmp/x.html" gives "/tmp/"; a path without
    // the platform separator gives null.
    int index = s.lastIndexOf(File.separatorChar);
    if(index == -1) return null;
    return s.substring(0, index+1);
  }

  /**
   * show error message
   */
  public static void showErrorMsg(String errorMsg, String title, Component component) {
    JOptionPane.showMessageDialog(component, errorMsg, title,
				  JOptionPane.ERROR_MESSAGE);
  }


   public static void showHTMLMessageInDiffFrame(String title, String msg, URL codeBase) {
    JFrame jf = new JFrame(title);
    JTextPane jl = new JTextPane();
    jl.setEditorKit(new HTMLEditorKit());
    jl.setEditable(false);
    debugPrint("Setting the content to be " + msg);
    TextUtils.writeFile("temp.html", msg);
    try {
      // FileURLPrefix already holds an absolute file: URL, so this names the temp.html just
      // written in the working directory.
      jl.setPage(new URL(codeBase, FileURLPrefix + "temp.html"));
     } catch (IOException e) {
      errorPrint("IO Exception in showHTMLMessageInDiffFrame", e);
      // On failure no frame is created.
      return;
     }
    jf.getContentPane().add(jl);
    jf.setSize(400, 300);
    jf.setVisible(true);
   }
  /** when we have a HTML body without the html &lt;head...&gt;
   * puts in the titles, and calls ShowHTMLMessage
    * note: everything is added consecutively
   */
  public static void showHTMLTitleBodyinDiffFrame(String title, String body, URL codeBase) {
    // The title is used both for the frame and for the page's own title element.
    String doc = "<html> <head><title>" + title + "\t</title></head> <body>"
      + body + "</body></html>";
    showHTMLMessageInDiffFrame(title,doc, codeBase);
  }

  /**
   * show info message
   */
  public static void showInfoMsg(String infoMsg, String title, Component component) {
    JOptionPane.showMessageDialog(component, infoMsg, title,
				  JOptionPane.INFORMATION_MESSAGE);
  }

  /**
   * create a Pop-up menu
   */
  public static JPopupMenu createPopup(String title, String[] choices, 
				       ActionListener choiceHandler) {
    JPopupMenu popup = new JPopupMenu(title);
    for(int i=0, choicesLen = choices.length; i  < choicesLen; i++) {
      JMenuItem menuItem = new JMenuItem(choices[i]);
      // A null handler still adds the items, but they do nothing; one handler serves all the
      // items, so it must tell them apart, for example by the action command, which defaults to
      // the item's text.
      if(choiceHandler != null) menuItem.addActionListener(choiceHandler);
      popup.add(menuItem);
    }
    return popup;
  }
  public static String PWD = System.getProperty("user.dir");
  public static String FS = System.getProperty("file.separator");
  public static String CurrDir = PWD + FS;
  public static String FileURLPrefix = "file:///" + CurrDir;
}

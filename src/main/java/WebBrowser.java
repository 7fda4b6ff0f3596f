/*
 * A frame with a WebToolBar above a scrolled WebBrowserPane, with the tool bar given that same
 * pane when it is built. gotoURL loads a page in the pane and copies the URL into the tool bar's
 * text. The String constructor sets up the empty frame first, and a malformed URL leaves the frame
 * empty.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JFrame;
import javax.swing.JScrollPane;

/**
 * A simple web browser frame: a tool bar above a scrollable browser pane.
 */
public class WebBrowser extends JFrame  {
    private WebToolBar   toolBar;
    private WebBrowserPane   browserPane;
    /**
     * Constructor that creates a browser with no page loaded.
     */
    public WebBrowser() {
	super("");
	browserPane = new WebBrowserPane();
	toolBar = new    WebToolBar(browserPane);
	Container   contentPane = getContentPane();
	contentPane.add(toolBar,BorderLayout.NORTH);
	contentPane.add(new JScrollPane(browserPane),BorderLayout.CENTER);
     }
    public void gotoURL(URL u) {
	browserPane.goToURL(u);
	toolBar.setTextField(u.toString());
       }

    public  WebBrowser(String urlStr){
      this();
      try   {
	URL   url = new URL(urlStr);
	gotoURL(url);
       }
      catch   (MalformedURLException e)   {
	System.out.println("Bad URL");
       }
     }
   public static void main(String argv[]){
       WebBrowser webBrowser = new WebBrowser();
       // Unlike frames opened by Utils.displayURLInSeparateFrame, closing this one ends the
       // program.
       webBrowser.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
       webBrowser.setSize(640,480);
       webBrowser.setVisible(true);
    }
 }

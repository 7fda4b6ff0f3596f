import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;

/**
 * The page of the browser frame: a pane that shows a URL and cannot be edited.
 */
public class WebBrowserPane extends JEditorPane {

    public WebBrowserPane() {
	setEditable(false);
    }

    // A page that cannot be loaded is reported in the pane, not thrown.
    public void goToURL(URL url) {
	try {
	    setPage(url);
	} catch (IOException e) {
	    System.out.println("Could not load " + url + ": " + e);
	    setContentType("text/plain");
	    setText("Could not load " + url + "\n" + e);
	}
    }
}

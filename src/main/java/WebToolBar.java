import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JToolBar;

/**
 * The tool bar of the browser frame: an address field; a URL typed there and Enter loads it into
 * the pane.
 */
public class WebToolBar extends JToolBar implements ActionListener {
    private WebBrowserPane browserPane;
    private JTextField urlTextField;

    public WebToolBar(WebBrowserPane browserPane) {
	super("Web Navigation");
	this.browserPane = browserPane;
	urlTextField = new JTextField(25);
	urlTextField.addActionListener(this);
	add(new JLabel("URL "));
	add(urlTextField);
    }

    public void setTextField(String url) {
	urlTextField.setText(url);
    }

    public void actionPerformed(ActionEvent ae) {
	try {
	    browserPane.goToURL(new URL(urlTextField.getText().trim()));
	} catch (MalformedURLException e) {
	    System.out.println("Bad URL");
	}
    }
}

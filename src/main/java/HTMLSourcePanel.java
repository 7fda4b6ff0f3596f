/*
 * Holds an editable text copy of HTML source. setHTMLSrc loads a string and resets modifiedSource
 * to it. Edits are copied into modifiedSource only when the pane loses focus, so getModifiedSource
 * returns the text as of the last load or focus loss. Gaining focus scrolls back to the top.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

public class HTMLSourcePanel extends JPanel implements FocusListener {

    static String panelLabel = "HTML Source Panel";
    String htmlSrc;
    JEditorPane textPane;
    /**
     * Updated on load and on focus loss, not on each keystroke.
     */
    String modifiedSource;
    JScrollPane scrollPane;

    public String getModifiedSource() {
	return modifiedSource;
    }
    
    public HTMLSourcePanel() {
	// Layout
	EmptyBorder eb = new EmptyBorder(5,5,5,5);
	BevelBorder bb = new BevelBorder(BevelBorder.LOWERED);
	CompoundBorder cb = new CompoundBorder(eb,bb);
	setBorder(new CompoundBorder(cb,eb));
	setLayout(new BorderLayout());

	// Text pane
	textPane = new JEditorPane();
	// Editable, unlike the HTML panel, so the user can change the source by hand.
	textPane.setEditable(true);
	textPane.setFont(new Font("monospaced", Font.PLAIN, 12));
	textPane.setBackground(Color.white);
	textPane.setForeground(Color.black);
	textPane.setSelectedTextColor(Color.black);
	textPane.setSelectionColor(Color.lightGray);
        textPane.addFocusListener(this);

	add(new JLabel(panelLabel), BorderLayout.NORTH);
	// Always want the top of the scroll pane to be visible, so the
	// scroll bar is reset to 0 here and whenever the pane gains focus.

	add(scrollPane= new  JScrollPane(textPane));
	scrollPane.getVerticalScrollBar().setValue(0);

    }

    // Change the text
    public void setHTMLSrc(String s) {
	htmlSrc = s;
	textPane.setText(htmlSrc);
	textPane.setVisible(true);
	// Matches the loaded text until the pane next loses focus.
	modifiedSource = htmlSrc;
    }

    public void focusLost(FocusEvent fe) {
	System.out.println("focusLost");
	// Captures every edit made since focus was gained.
	modifiedSource = textPane.getText();
    }

    public void focusGained(FocusEvent fe) {
	System.out.println("focus Gained");
	scrollPane.getVerticalScrollBar().setValue(0);
    }

   
}

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * The file chooser filter of Open and Save as: folders, and .htm and .html files in any case.
 */
public class HTMLFileFilter extends FileFilter {

    public boolean accept(File f) {
	if (f.isDirectory()) return true;
	String ext = Utils.getExtension(f);
	if (ext == null) return false;
	ext = ext.toLowerCase();
	return ext.equals("htm") || ext.equals("html");
    }

    public String getDescription() {
	return "HTML files (*.htm, *.html)";
    }
}

import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.UIManager;

/**
 * The tree images: the look and feel's own tree icons, drawn into images. Missing art gives a
 * blank placeholder image.
 */
public class DefaultImages {
    static final int SIZE = 16;

    public static Image createOpenFolderImage() {
	return createImage("Tree.openIcon");
    }

    public static Image createClosedFolderImage() {
	return createImage("Tree.closedIcon");
    }

    public static Image createLeafImage() {
	return createImage("Tree.leafIcon");
    }

    static Image createImage(String iconKey) {
	BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_ARGB);
	Icon icon = UIManager.getIcon(iconKey);
	if (icon != null) {
	    icon.paintIcon(null, image.getGraphics(), 0, 0);
	}
	return image;
    }
}

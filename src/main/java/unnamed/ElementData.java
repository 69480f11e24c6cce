package unnamed;

import java.awt.Image;

import javax.swing.ImageIcon;

/** What an element of a scene tree was read with ({@link ElementBuilder#getData()}): its content, and its preview. */
public class ElementData {
	private final Object content;

	public ElementData(Object content) {
		this.content = content;
	}

	/** The element's preview (its thumbnail) when its content is an image, else null. */
	public Image getPreviewImage() {
		// Image content is returned as is, and an ImageIcon gives its image. Any other content
		// gives null.
		if (content instanceof Image image) {
			return image;
		}
		return content instanceof ImageIcon icon ? icon.getImage() : null;
	}
}

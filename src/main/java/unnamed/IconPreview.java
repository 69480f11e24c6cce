package unnamed;

import java.awt.Color;
import java.awt.Image;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * The preview at the head of a tree row's icons ({@link IconLabelCellRenderer}): the element's image scaled to the
 * renderer's icon size, or the default icon while there is none or the preview is off; a highlighted element gets a
 * frame.
 */
public class IconPreview extends JLabel {
	private static final long serialVersionUID = 1L;

	private final IconLabelCellRenderer renderer;
	private final ImageIcon defaultIcon;
	private Image image;
	private boolean previewVisible;

	public IconPreview(IconLabelCellRenderer renderer, ImageIcon defaultIcon) {
		this.renderer = renderer;
		this.defaultIcon = defaultIcon;
		update();
	}

	public void setImage(Image image) {
		this.image = image;
		update();
	}

	public void setHighlighted(boolean highlighted) {
		setBorder(highlighted ? BorderFactory.createLineBorder(Color.ORANGE) : null);
	}

	public void setPreviewVisible(boolean visible) {
		this.previewVisible = visible;
		update();
	}

	private void update() {
		// Without a renderer icon size, 16 pixels is used.
		int size = renderer.iconSize > 0 ? renderer.iconSize : 16;
		// The image is scaled to a square, so its aspect is not kept, and it is scaled again on
		// every update.
		setIcon(previewVisible && image != null ? new ImageIcon(image.getScaledInstance(size, size, Image.SCALE_SMOOTH)) : defaultIcon);
	}
}

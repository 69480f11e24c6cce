package unnamed;

import javax.swing.JPanel;

/**
 * The rows of a {@link PropertiesPanel} that place its node's item (scale, linked items, offset, point and the
 * apply/edit buttons); the panel's enable check box shows or hides them (VisibilityToggleListener2).
 */
class PropertiesItemsPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Held as given; the constructor adds no rows.
	 */
	final PropertiesPanel owner;

	PropertiesItemsPanel(PropertiesPanel owner) {
		this.owner = owner;
	}
}

package unnamed;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/** The loader tab of the view-settings dialog. */
public class ViewPanel2 extends JPanel {
	/**
	 * Set because JPanel is Serializable.
	 */
	private static final long serialVersionUID = 1L;

	public ViewPanel2() {
		// With BorderLayout, content put in the center fills the tab.
		super(new BorderLayout());
	}
}

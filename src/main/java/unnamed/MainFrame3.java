package unnamed;

import javax.swing.JFrame;

/**
 * A main frame whose part colours are shared by all its views; its {@link ResetAction} starts the colours afresh.
 */
class MainFrame3 extends JFrame {
	/**
	 * JFrame is Serializable, so the class declares a fixed version id.
	 */
	private static final long serialVersionUID = 1L;

	/** The colours given to the parts' names. */
	static final Swatches swatch = new Swatches();
}

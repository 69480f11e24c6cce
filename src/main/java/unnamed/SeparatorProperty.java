package unnamed;

import javax.swing.JComponent;
import javax.swing.JSeparator;

/** A line between the groups of a menu; it may stand only while the menu shows all its entries. */
public class SeparatorProperty extends AbstractEntry {

	public SeparatorProperty() {
		this(false);
	}

	/** @param requireSeparator whether the line shows only with the menu's hidden entries */
	public SeparatorProperty(boolean requireSeparator) {
		super(null, null);
		this.separator = requireSeparator;
		// A separator is never enabled, so it is never run.
		this.enabled = false;
	}

	@Override
	public Runnable getAction() { return () -> { }; }

	@Override
	public JComponent createComponent() { return new JSeparator(); }
}

/*
 * Forwards all four arguments unchanged to CopyMenu's JLabel constructor: the second argument
 * becomes the menu item title and the third the prefix.
 */
package unnamed;

import javax.swing.JLabel;

/**
 * A CopyMenu for JLabels
 */
@Deprecated
public class LegacyLabelMenu extends CopyMenu {
	public LegacyLabelMenu(final JLabel label, String prefix, final String message, final boolean tooltip) {
		super(label, prefix, message, tooltip);
	}

}

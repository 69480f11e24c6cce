package unnamed;

import javax.swing.JButton;
import javax.swing.JPopupMenu;

/** A button that opens its pop-up below itself; the pop-up ({@link DismissablePopup}) closes itself. */
public class PopupTrigger extends JButton {
	private static final long serialVersionUID = 1L;

	private JPopupMenu popup;

	public PopupTrigger(String text) {
		super(text);
		addActionListener(e -> showPopup());
	}

	public void setPopup(JPopupMenu popup) {
		this.popup = popup;
	}

	public void showPopup() {
		// Opens at the button's lower-left corner. With no popup set, a click does nothing.
		if (popup != null)
			popup.show(this, 0, getHeight());
	}
}

package unnamed;

import java.awt.FlowLayout;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * A row panel around a text field for a prompt: when the panel is shown, its field takes the keyboard focus with
 * its text selected, so that the user can type over the proposed text at once.
 */
public class TextFieldPanel extends JPanel {
	private final JTextField field;

	public TextFieldPanel(JTextField field) {
		super(new FlowLayout(FlowLayout.LEFT));
		this.field = field;
		addAncestorListener(new AncestorListener() {
			@Override
			public void ancestorAdded(AncestorEvent event) {
				// Deferred until pending events are handled, so the field is showing when it asks
				// for focus. This runs each time the panel is added to a shown hierarchy.
				SwingUtilities.invokeLater(() -> {
					field.requestFocusInWindow();
					field.selectAll();
				});
			}

			@Override
			public void ancestorRemoved(AncestorEvent event) {
			}

			@Override
			public void ancestorMoved(AncestorEvent event) {
			}
		});
	}

	public JTextField getField() {
		return field;
	}
}

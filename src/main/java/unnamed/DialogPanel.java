package unnamed;

import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;

import javax.swing.JPanel;

/** The content panel of an {@link ImageDialog}: the dialog fits its size to the panel when a part is added or removed. */
class DialogPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	DialogPanel(ImageDialog owner) {
		// Both adding and removing refit the dialog, so it grows and shrinks with its content.
		addContainerListener(new ContainerListener() {
			@Override
			public void componentAdded(ContainerEvent e) {
				owner.adjustSize();
			}

			@Override
			public void componentRemoved(ContainerEvent e) {
				owner.adjustSize();
			}
		});
	}
}

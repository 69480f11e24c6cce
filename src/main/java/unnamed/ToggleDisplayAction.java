package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;

/**
 * The nudge panel's display toggle: keeps {@link MeasurePanel#selectedFlag} in step with the
 * toggle button that fired it, so that every nudge panel shows the same state.
 */
public class ToggleDisplayAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	public ToggleDisplayAction(String name) {
		super(name);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// A button has already switched its selection when this runs, so its state is copied.
		// Other sources just flip the shared flag.
		if (e.getSource() instanceof AbstractButton button)
			MeasurePanel.selectedFlag = button.isSelected();
		else
			MeasurePanel.selectedFlag = !MeasurePanel.selectedFlag;
	}
}

package unnamed;

import java.awt.BorderLayout;

import javax.swing.AbstractButton;
import javax.swing.JPanel;

/**
 * The value slider of a transform tool's radio button: a nudge panel ({@link MeasurePanel}) for
 * the translate or rotate mode that shows while its button is selected.
 */
public class ModeSlider extends JPanel {

	private static final long serialVersionUID = 1L;

	/** columns of the value field and digits after the decimal point */
	private static final int COLUMNS = 6, PRECISION = 3;

	private final TransformMode mode;
	private final MeasurePanel measurePanel;
	private AbstractButton button;

	public ModeSlider(AppContext5 context, TransformMode mode) {
		super(new BorderLayout());
		this.mode = mode;
		// The panel takes the shared AppContext3 instance, not the constructor's context, and the
		// mode's name.
		this.measurePanel = new MeasurePanel(AppContext3.getInstance(), mode.name(), COLUMNS, PRECISION, mode);
		add(measurePanel, BorderLayout.CENTER);
	}

	/** Shows the slider while the button is selected. */
	public void attach(AbstractButton button) {
		this.button = button;
		// Visibility follows the button only from its next item change. Each call adds another
		// listener.
		button.addItemListener(e -> setVisible(button.isSelected()));
	}

	public TransformMode getMode() { return mode; }

	public MeasurePanel getMeasurePanel() { return measurePanel; }

	public AbstractButton getButton() { return button; }
}

package unnamed;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Handles one axis slider of the slider window ({@link Owner}): the slider's distance from its start value moves
 * the model along the axis (the first three axis rows of the node's export rules) or turns it about the axis (the
 * other three), and the window applies the new placement.
 */
class AngleListener implements ChangeListener {
	final Owner owner;
	private final int init;
	private final Axis axis;

	AngleListener(Owner owner, int init, Axis axis) {
		this.owner = owner;
		this.init = init;
		this.axis = axis;
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		// Measured from the start value, so the slider's start position means no change. Example:
		// value 75 with init 50 gives 25.
		double value = ((JSlider) e.getSource()).getValue() - init;
		ExportOptions2 axes = owner.shot.getExtras();
		// The axes are compared by identity. An axis that matches none changes nothing, yet the
		// view is still updated.
		if (axis == axes.first)
			owner.offset.x = value;
		else if (axis == axes.second)
			owner.offset.y = value;
		else if (axis == axes.third)
			owner.offset.z = value;
		else if (axis == axes.fourth)
			owner.angleX = value;
		else if (axis == axes.fifth)
			owner.angleY = value;
		else if (axis == axes.sixth)
			owner.angleZ = value;
		owner.updateView(true, false);
	}
}

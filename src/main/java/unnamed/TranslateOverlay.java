package unnamed;

import java.awt.Graphics2D;

import org.jogamp.java3d.BranchGroup;

/**
 * The view overlay of a {@link TranslateManipulator}: one pickable branch per view that holds the
 * translate handles; it repaints its view when the edited object changes.
 */
public class TranslateOverlay extends ViewOverlay {

	public TranslateOverlay(Manipulator owner) {
		super(owner);
	}

	@Override
	protected BranchGroup createBranchGroup(CaptureSource om) {
		final BranchGroup group = new BranchGroup();
		group.setCapability(BranchGroup.ALLOW_DETACH);
		group.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
		group.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
		group.setPickable(true);
		return group;
	}

	@Override
	public boolean paint(Graphics2D g, Measure2 m, CaptureSource om) {
		return shouldPaint(om) && !isSkipped(om);
	}

	@Override
	protected void handleEvent(EditEvent e) {
		for (org.jogamp.java3d.Canvas3D canvas : groups.keySet())
			canvas.repaint();
	}
}

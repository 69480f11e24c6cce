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
		// These capabilities must be set before the branch goes live; without them it cannot be
		// detached or have its children changed later.
		group.setCapability(BranchGroup.ALLOW_DETACH);
		group.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
		group.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
		group.setPickable(true);
		// the translate arrows on the frame of the element the gizmo edits, sized to keep their size on screen
		final HandleBase gizmo = AngleLabel.activeModel;
		group.addChild(AxisArrowGizmo.buildAxes(gizmo.getTransform(), gizmo.getScale(om.getCanvas()),
				AppearanceStyles.redDiffuse, AppearanceStyles.greenDiffuse, AppearanceStyles.blueDiffuse,
				true, true, true, true, true, true, null, om.getCanvas()));
		return group;
	}

	@Override
	public boolean paint(Graphics2D g, Measure2 m, CaptureSource om) {
		// Draws nothing in 2D; it only says whether this view shows the overlay.
		return shouldPaint(om) && !isSkipped(om);
	}

	@Override
	protected void handleEvent(EditEvent e) {
		// Every view that holds a branch is repainted, not just the one the change came from.
		for (org.jogamp.java3d.Canvas3D canvas : groups.keySet())
			canvas.repaint();
	}
}

/*
 * Base for tools that draw into each canvas and listen to edit events. Each canvas gets its own
 * branch group, created on first request and cached. Changes go out through the owning
 * manipulator, and events that arrive while that forward is running are ignored. Mouse callbacks
 * do nothing unless overridden, and paint runs only while the tool is enabled.
 */
package unnamed;

import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashMap;
import java.util.Map;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Canvas3D;

/** Associates each view with its own branch graph. */
public abstract class ViewOverlay implements MouseListener, Renderer, EditListener {

	private boolean enabled;
	/**
	 * True only while dispatchChange is forwarding a change.
	 */
	private boolean dispatching;

	private final Manipulator owner;

	protected final Map<Canvas3D, BranchGroup> groups;

	public ViewOverlay(Manipulator owner) {
		this.owner = owner;
		groups = new HashMap<Canvas3D, BranchGroup>();
	}
	
	/**
	 * The cache is keyed by the capture source's canvas. A null group is not stored, so
	 * createBranchGroup is tried again on the next call.
	 */
	public BranchGroup getBranchGroup(CaptureSource om) {
		AppearanceFactory cr = om.getCanvas();
		BranchGroup g = groups.get(cr);
		if (g == null) {
			g = createBranchGroup(om);
			if (g != null) {
				groups.put(cr, g);
			}
		}
		return g;
	}
	
	protected boolean isSkipped(CaptureSource om) {
		return false;
	}


	protected abstract BranchGroup createBranchGroup(CaptureSource om);

	protected final void removeGroup(BranchGroup g) {
		// Removes only the first canvas whose group is this exact instance, then stops.
		for (Map.Entry<Canvas3D, BranchGroup> e : groups.entrySet()) {
			if (e.getValue() == g) {
				removeGroupFor(e.getKey(), g);
				return;
			}
		}
	}

	protected final void removeGroupFor(Canvas3D key, BranchGroup g) {
		groups.remove(key, g);
	}


	/**
	 * Flags the forward so that onEvent ignores events this overlay's own change causes on the
	 * edition.
	 */
	protected final void dispatchChange(TransformMode type, Settings3 changeSet) {
		dispatching = true;
		owner.forwardChange(type, changeSet);
		dispatching = false;
	}

	
	@Override
	public abstract boolean paint(Graphics2D g, Measure2 m, CaptureSource om);

	@Override
	public boolean shouldPaint(CaptureSource om) {
		return enabled;
	}


	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	// ignore events this overlay fired itself
	@Override
	public final void onEvent(EditEvent e) {
		if (!isDispatching())
			handleEvent(e);
	}

	private boolean isDispatching() {
		return dispatching;
	}

	protected abstract void handleEvent(EditEvent e);
}

package unnamed;

import geom.DoublePoint3;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.List;

/**
 * The node a {@link RenderSettings2} output makes: a unit square put through a 2-D transform (scale, skew, rotation,
 * then translation) in the plane of its frame (the options; null or disabled: the world), drawn with its colour at
 * the given opacity. As a {@link Renderer} it fills the same outline on a view's 2-D overlay.
 */
public class RenderPipeline extends Disc implements Renderer {
	private double translateX, translateY;
	private double scaleX = 1, scaleY = 1;
	private double rotation, skew;
	private double opacity = 1;
	private Options2 options;
	private boolean highlighted;

	public RenderPipeline(AppContext3 context, Campaign campaign) {
		super(context, campaign);
		setVisible(true);
		// The outline is built once here so the node has points before any setter has run.
		rebuildOutline();
	}

	/** A highlighted layer has its outline drawn over its fill. */
	@Override
	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}

	/** Closed outline, rebuild now, record for undo (as a cylinder's updateCapped). */
	public void setFlags(boolean closed, boolean rebuild, boolean undo) {
		// A closed outline is filled in paint; an open one is only stroked.
		closedLoop = closed;
		if (rebuild) {
			rebuildOutline();
		}
		if (undo) {
			pushUndo(false);
		}
	}

	public void setTranslateX(double translateX) {
		this.translateX = translateX;
		rebuildOutline();
	}

	public void setTranslateY(double translateY) {
		this.translateY = translateY;
		rebuildOutline();
	}

	public void setScaleX(double scaleX) {
		this.scaleX = scaleX;
		rebuildOutline();
	}

	public void setScaleY(double scaleY) {
		this.scaleY = scaleY;
		rebuildOutline();
	}

	/** The turn of the square, in radians. */
	public void setRotation(double rotation) {
		this.rotation = rotation;
		rebuildOutline();
	}

	/** The shear of x by y. */
	public void setSkew(double skew) {
		this.skew = skew;
		rebuildOutline();
	}

	public void setOpacity(double opacity) {
		// Clamped to 0..1 because AlphaComposite.getInstance in paint throws outside that range.
		// For example, 1.4 becomes 1 and -0.2 becomes 0.
		this.opacity = Math.max(0, Math.min(1, opacity));
		setAlpha((float) this.opacity, false);
	}

	/** The frame the 2-D transform's plane lies in. */
	public void setOptions(Options2 options) {
		this.options = options;
		rebuildOutline();
	}

	/** The 2-D transform: scale, then skew, then rotation, then translation. */
	public AffineTransform getTransform2D() {
		AffineTransform t = new AffineTransform();
		// AffineTransform applies the call made last first, so a corner is scaled, sheared,
		// rotated and then translated. With scale 2 and translate (3, 0), corner (1, 0) lands at
		// (5, 0).
		t.translate(translateX, translateY);
		t.rotate(rotation);
		t.shear(skew, 0);
		t.scale(scaleX, scaleY);
		return t;
	}

	private void rebuildOutline() {
		// The unit square's four corners as x, y pairs, taken in order around the square, then
		// transformed in place.
		double[] corners = { 0, 0, 1, 0, 1, 1, 0, 1 };
		getTransform2D().transform(corners, 0, corners, 0, 4);
		List<DoublePoint3> outline = new ArrayList<>();
		for (int i = 0; i < corners.length; i += 2) {
			// z 0 keeps every corner in the plane of the options' frame.
			outline.add(Options2.toPoint(corners[i], corners[i + 1], 0, options));
		}
		setPoints(outline);
	}

	@Override
	public boolean paint(Graphics2D g2, Measure2 renderer, CaptureSource capture) {
		Path2D.Double path = new Path2D.Double();
		double[] corners = { 0, 0, 1, 0, 1, 1, 0, 1 };
		getTransform2D().transform(corners, 0, corners, 0, 4);
		path.moveTo(corners[0], corners[1]);
		for (int i = 2; i < corners.length; i += 2) {
			path.lineTo(corners[i], corners[i + 1]);
		}
		path.closePath();
		// The old composite is put back after drawing, so later painters do not inherit this
		// opacity.
		Composite old = g2.getComposite();
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) opacity));
		g2.setColor(getColor());
		if (closedLoop) {
			g2.fill(path);
		}
		// An open outline is only stroked; a highlighted closed one gets its stroke drawn over the
		// fill.
		if (!closedLoop || highlighted) {
			g2.draw(path);
		}
		g2.setComposite(old);
		return true;
	}

	@Override
	public boolean shouldPaint(CaptureSource capture) {
		// A fully transparent layer is skipped.
		return isVisible() && opacity > 0;
	}
}

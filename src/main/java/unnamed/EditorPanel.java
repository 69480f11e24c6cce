/*
 * Draws the screenshot's annotations and feeds mouse input to the editor's active tool, with
 * points converted into image coordinates through the inverse of the view transform. When a
 * release completes the tool, the editor is marked dirty and, except for text, selectTool is
 * called with the same type. Each paint stores the current view transform in the editor and draws
 * every tool in toolStack.
 */
package unnamed;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

/**
 * The canvas of the {@link ScreenshotEditor}: the screenshot with its annotations. Pressing, dragging and releasing
 * the mouse draws the active annotation; once it is complete a new one of the same kind follows.
 */
public class EditorPanel extends FittedImagePanel {
	private static final long serialVersionUID = 1L;

	private final ScreenshotEditor editor;

	public EditorPanel(ScreenshotEditor editor, BufferedImage image, String title, String description) {
		super(image, title);
		this.editor = editor;
		if (description != null && !description.isEmpty())
			setToolTipText(description);
		MouseAdapter mouse = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				AnnotationTool tool = editor.activeTool;
				if (tool != null)
					tool.press(toImage(e));
				// Repaints even with no active tool.
				repaint();
			}

			@Override
			public void mouseDragged(MouseEvent e) {
				AnnotationTool tool = editor.activeTool;
				if (tool != null)
					tool.drag(toImage(e));
				repaint();
			}

			@Override
			public void mouseMoved(MouseEvent e) {
				repaint();
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				AnnotationTool tool = editor.activeTool;
				if (tool == null)
					return;
				// Completion is checked only on release.
				tool.release(toImage(e));
				if (tool.isComplete()) {
					editor.dirty = true;
					// A completed text tool stays active and is not replaced.
					if (tool.getType() != ShapeType.TEXTS)
						editor.selectTool(tool.getType());
				}
				repaint();
			}
		};
		addMouseListener(mouse);
		// Drag events arrive only through the motion listener.
		addMouseMotionListener(mouse);
	}

	/** The image point under the mouse. */
	Point2D toImage(MouseEvent e) {
		try {
			return getViewTransform().inverseTransform(e.getPoint(), null);
		} catch (NoninvertibleTransformException ex) {
			// When the transform cannot be inverted, the component point is used unchanged.
			return e.getPoint();
		}
	}

	@Override
	protected void paintOverlay(Graphics2D g, AffineTransform toView) {
		editor.viewTransform = toView;
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// Tools are drawn in toolStack order, so later ones paint over earlier ones.
		for (AnnotationTool tool : editor.toolStack)
			tool.draw(g, toView, tool == editor.activeTool);
	}
}

package unnamed;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Stroke;

/** How a shape or handle is drawn: fill and outline colours, hatch and outline strokes, composites and fill mode. */
public class RenderAttributes {
	public final Color fill;
	public final Color outline;
	public final Stroke hedgeStroke;
	public final Stroke drawStroke;
	public final Composite fillComposite;
	public final Composite drawComposite;
	public final FillMode mode;

	/**
	 * Every field is final and kept as passed: the colours, strokes and composites are not copied.
	 */
	public RenderAttributes(Color fill, Color outline, Stroke hedgeStroke, Stroke drawStroke, Composite fillComposite,
			Composite drawComposite, FillMode mode) {
		this.fill = fill;
		this.outline = outline;
		this.hedgeStroke = hedgeStroke;
		this.drawStroke = drawStroke;
		this.fillComposite = fillComposite;
		this.drawComposite = drawComposite;
		this.mode = mode;
	}
}

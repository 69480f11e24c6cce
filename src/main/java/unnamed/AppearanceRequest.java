package unnamed;

import java.awt.Color;

import org.jogamp.java3d.Appearance;

/**
 * The look a shape asks for: its surface name, its state (highlighted, hovered), its style and
 * colours. {@link #build()} has the shared {@link AppearanceStyles} make the Java3D appearance.
 */
public class AppearanceRequest {

	final String name;
	final boolean option;
	final AppearanceFactory factory;
	boolean selected;
	boolean hovered;
	boolean extraOption;
	String category = "";
	Color color;
	Color outline;
	/**
	 * Stays -1 until transparency(float) sets it; build() hands the request to the shared styles
	 * as it stands.
	 */
	float transparency = -1.0f;

	public AppearanceRequest(String name, boolean option, CaptureSource view) {
		this.name = name;
		this.option = option;
		// A request made without a view carries no factory.
		this.factory = view != null ? view.getCanvas() : null;
	}

	/**
	 * Each setter returns this, so the calls can be chained before build().
	 */
	public AppearanceRequest highlighted(boolean highlighted) { this.selected = highlighted; return this; }

	public AppearanceRequest hovered(boolean hovered) { this.hovered = hovered; return this; }

	public AppearanceRequest shadowed(boolean shadowed) { this.extraOption = shadowed; return this; }

	public AppearanceRequest style(String style) { this.category = style; return this; }

	public AppearanceRequest outline(Color outline) { this.outline = outline; return this; }

	public AppearanceRequest color(Color color) { this.color = color; return this; }

	public AppearanceRequest transparency(float transparency) { this.transparency = transparency; return this; }

	/** @return the appearance the shared styles make for this request */
	public Appearance build() {
		return AppearanceFactory.styles().getAppearanceFor(this);
	}
}

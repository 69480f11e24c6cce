package unnamed;

import java.awt.Color;
import java.util.List;
import java.util.Map;

import geom.DoublePoint3;
import geom.FloatPoint3;
import geom.Point2;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.ColoringAttributes;
import org.jogamp.java3d.GeometryArray;
import org.jogamp.java3d.Group;
import org.jogamp.java3d.LineArray;
import org.jogamp.java3d.LineAttributes;
import org.jogamp.java3d.LineStripArray;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.TransparencyAttributes;
import org.jogamp.vecmath.Color3f;
import org.jogamp.vecmath.Point3d;

/**
 * Draws the lines of the scene: edges of shapes, the dimension lines of the edit handles, outlines and polylines,
 * each a Java3D {@link Shape3D} whose look the shared {@link AppearanceStyles} make from its name, state and style
 * (as {@link AppearanceRequest} does for faces); and reads and writes the style strings of the map features.
 * <p>
 * The drawing calls take, after the points and the colour: the name of the look, (for polylines: whether the line
 * closes back to its first point,) whether the shape is pickable, the transparency (-1: none), the option flag of
 * the look, the view, highlighted, hovered, shadowed and the style key.
 * <p>
 * Style strings: no caller gives their syntax (Settings3 splits on separators that are not known here), so they
 * are the plainest one that round-trips the entries the callers read and write: {@code key=value} pairs joined by
 * {@code ;} (values may hold spaces, as StyleSpec's direction does), keys and values trimmed.
 */
public class LineDrawer {

	/** The separator between two entries of a style string. */
	public static final String ENTRY_SEPARATOR = ";";
	/** The separator between the key and the value of an entry. */
	public static final String VALUE_SEPARATOR = "=";

	private LineDrawer() {
	}

	// ---- style strings ---------------------------------------------------------------------------

	/** @return the two separators of a style string: between entries, between key and value */
	public static String[] getStrings() {
		// A new array on each call, so callers may change it without touching the constants.
		return new String[] { ENTRY_SEPARATOR, VALUE_SEPARATOR };
	}

	/**
	 * @return the entries of a style string in their order (an entry without a value gets ""); null for null
	 */
	public static Settings3 parse(String style) {
		if (style == null)
			return null;
		final Settings3 settings = new Settings3();
		for (final String entry : style.split(ENTRY_SEPARATOR)) {
			// Empty entries, such as those from ";;" or a trailing ';', are dropped.
			if (entry.trim().isEmpty())
				continue;
			// Only the first '=' splits, so "a=b=c" gives the key a with the value "b=c".
			final int at = entry.indexOf(VALUE_SEPARATOR);
			// An entry without '=' keeps its key with the value "", which format writes back as
			// "key=".
			if (at < 0)
				settings.put(entry.trim(), "");
			else
				settings.put(entry.substring(0, at).trim(), entry.substring(at + 1).trim());
		}
		return settings;
	}

	/** @return the style string of the entries, the inverse of {@link #parse}; "" for none */
	public static String format(Settings3 settings) {
		if (settings == null)
			return "";
		final StringBuilder text = new StringBuilder();
		for (final Map.Entry<Object, Object> entry : settings.entries()) {
			if (text.length() > 0)
				text.append(ENTRY_SEPARATOR);
			// A null value is written as empty and so parses back as "".
			text.append(entry.getKey()).append(VALUE_SEPARATOR).append(entry.getValue() == null ? "" : entry.getValue());
		}
		return text.toString();
	}

	// ---- lines -----------------------------------------------------------------------------------

	/** Adds the line from (x1, y1, z1) to (x2, y2, z2) to the group. @return the line's shape */
	public static Shape3D drawLine(Group group, double x1, double y1, double z1, double x2, double y2, double z2,
			Color color, String name, boolean pickable, float transparency, boolean option, AppearanceFactory factory,
			boolean highlighted, boolean hovered, boolean shadowed, String style) {
		// Two vertices with coordinates only; the colour comes from the appearance, not from the
		// vertices.
		final LineArray line = new LineArray(2, GeometryArray.COORDINATES);
		line.setCoordinate(0, new Point3d(x1, y1, z1));
		line.setCoordinate(1, new Point3d(x2, y2, z2));
		// With a null group the shape is built but left unattached for the caller.
		return add(group, shape(line, pickable,
				appearance(name, option, transparency, factory, highlighted, hovered, shadowed, style, color)));
	}

	/** Adds the line from start to end to the group. @return the line's shape */
	public static Shape3D drawLine(Group group, FloatPoint3 start, FloatPoint3 end, Color color, String name,
			boolean pickable, float transparency, boolean option, AppearanceFactory factory, boolean highlighted,
			boolean hovered, boolean shadowed, String style) {
		return drawLine(group, start.x, start.y, start.z, end.x, end.y, end.z, color, name, pickable, transparency,
				option, factory, highlighted, hovered, shadowed, style);
	}

	/** @return the shape of the line from start to end in the view's look, for the caller to add */
	public static Shape3D drawLine(FloatPoint3 start, FloatPoint3 end, Color color, String name, boolean pickable,
			float transparency, boolean option, CaptureSource view, boolean highlighted, boolean hovered,
			boolean shadowed, String style) {
		return drawLine(null, start, end, color, name, pickable, transparency, option,
				view != null ? view.getCanvas() : null, highlighted, hovered, shadowed, style);
	}

	/** Adds the line through the points (no transparency, the plain look) to the group. @return its shape */
	public static Shape3D drawPolyline(Group group, List<FloatPoint3> points, Color color, String name,
			boolean closed, boolean pickable, AppearanceFactory factory, boolean highlighted, boolean hovered,
			boolean shadowed, String style) {
		// -1 is the value for no transparency in the drawing calls; the option flag stays off.
		return drawPolyline(group, points, color, name, closed, pickable, -1.0f, false, factory, highlighted, hovered,
				shadowed, style);
	}

	/**
	 * Adds the line through the points to the group, back to the first point when closed.
	 * @return its shape; null for fewer than two points
	 */
	public static Shape3D drawPolyline(Group group, List<FloatPoint3> points, Color color, String name,
			boolean closed, boolean pickable, float transparency, boolean option, AppearanceFactory factory,
			boolean highlighted, boolean hovered, boolean shadowed, String style) {
		// A null list or fewer than two points gives null, and nothing is added.
		final GeometryArray strip = strip(points, closed);
		if (strip == null)
			return null;
		return add(group, shape(strip, pickable,
				appearance(name, option, transparency, factory, highlighted, hovered, shadowed, style, color)));
	}

	/**
	 * Adds the closed outline through the points to the group, drawn with the line pattern (a
	 * {@link LineAttributes} PATTERN_ value: 0 solid, 1 dashed, ...). @return its shape; null for fewer than two points
	 */
	public static Shape3D drawOutline(Group group, List<FloatPoint3> points, Color color, int pattern, String name,
			boolean pickable, boolean option, AppearanceFactory factory, boolean highlighted, boolean hovered,
			boolean shadowed, String style) {
		final GeometryArray strip = strip(points, true);
		if (strip == null)
			return null;
		Appearance appearance = appearance(name, option, -1.0f, factory, highlighted, hovered, shadowed, style, color);
		// Any pattern but solid works on a deep copy of the look, so other shapes drawn with the
		// same look keep their own lines.
		if (pattern != LineAttributes.PATTERN_SOLID) {
			appearance = (Appearance) appearance.cloneNodeComponent(true);
			// The copy's line attributes are reused when present so their other settings stay;
			// only the pattern is set.
			final LineAttributes attributes = appearance.getLineAttributes() != null ? appearance.getLineAttributes()
					: new LineAttributes();
			attributes.setLinePattern(pattern);
			appearance.setLineAttributes(attributes);
		}
		return add(group, shape(strip, pickable, appearance));
	}

	/**
	 * @return the line through the points (back to the first when closed) in its own look: the colour, the line
	 *         width, the line pattern (0 solid, 1 dashed, ...) and the transparency (none unless above 0); null for
	 *         fewer than two points
	 */
	public static Shape3D createLine(List<FloatPoint3> points, boolean closed, boolean pickable, float transparency,
			Color3f color, float width, int pattern) {
		final GeometryArray strip = strip(points, closed);
		if (strip == null)
			return null;
		final Appearance appearance = new Appearance();
		// Without a colour the line is white.
		appearance.setColoringAttributes(new ColoringAttributes(color != null ? color : new Color3f(1f, 1f, 1f),
				ColoringAttributes.SHADE_FLAT));
		// The third argument turns antialiasing off.
		appearance.setLineAttributes(new LineAttributes(width, pattern, false));
		// Zero or negative transparency adds no transparency attribute, so the line stays opaque.
		if (transparency > 0f)
			appearance.setTransparencyAttributes(new TransparencyAttributes(TransparencyAttributes.FASTEST, transparency));
		// Not added to any group; the caller places the shape.
		return shape(strip, pickable, appearance);
	}

	// ---- drags -----------------------------------------------------------------------------------

	/**
	 * The scale a drag gives a size measured from the centre to a handle: the pointer's move from the press point
	 * (px, py) to (x, y), taken along the view direction from the centre to the handle, added to the handle's view
	 * distance from the centre. Handle (start) and centre are model points of the campaign, projected through the
	 * factory. @return the new size over the old one; 0 when the handle or the centre does not show in the view
	 */
	public static double measure(int px, int py, int x, int y, AppearanceFactory factory, DoublePoint3 start,
			DoublePoint3 center, Campaign campaign) {
		// 0 stands for "cannot measure"; a real drag can also give 0, when along equals -reach.
		if (factory == null || start == null || center == null)
			return 0;
		final Point2 handle = factory.project(Options2.toWorld(start, campaign));
		final Point2 middle = factory.project(Options2.toWorld(center, campaign));
		if (handle == null || middle == null)
			return 0;
		final double dx = handle.x - middle.x, dy = handle.y - middle.y;
		final double reach = Math.hypot(dx, dy);
		// A handle projected onto the centre gives no direction to measure along.
		if (reach == 0)
			return 0;
		// The pointer move projected onto the unit direction from centre to handle. For example,
		// centre (0,0), handle (10,0) and a move from (10,0) to (15,0) give along 5 and scale (10
		// + 5) / 10 = 1.5. Dragging past the centre gives a negative scale.
		final double along = ((x - px) * dx + (y - py) * dy) / reach;
		return (reach + along) / reach;
	}

	// ---- shared ----------------------------------------------------------------------------------

	private static Appearance appearance(String name, boolean option, float transparency, AppearanceFactory factory,
			boolean highlighted, boolean hovered, boolean shadowed, String style, Color color) {
		// the state as AppearanceStyles.getAppearanceFor takes it from a request
		HandleState state = highlighted ? HandleState.SELECTED : HandleState.UNSELECTED;
		// Hover replaces UNSELECTED, but replaces SELECTED only while Flags4.isActive(); otherwise
		// a hovered selected shape stays SELECTED.
		if (hovered && (!highlighted || Flags4.isActive()))
			state = HandleState.HOVERED;
		// A null style is passed on as empty.
		return AppearanceFactory.styles().getAppearanceWithOpacity(name, state, option, transparency,
				style != null ? style : "", null, color, factory, shadowed);
	}

	private static GeometryArray strip(List<FloatPoint3> points, boolean closed) {
		if (points == null || points.size() < 2)
			return null;
		// A closed strip repeats the first point at the end, so 4 points give 5 vertices.
		final int count = points.size() + (closed ? 1 : 0);
		// A single strip that holds every vertex.
		final LineStripArray strip = new LineStripArray(count, GeometryArray.COORDINATES, new int[] { count });
		for (int i = 0; i < count; i++)
			strip.setCoordinate(i, points.get(i % points.size()));
		return strip;
	}

	private static Shape3D shape(GeometryArray geometry, boolean pickable, Appearance appearance) {
		final Shape3D shape = new Shape3D(geometry, appearance);
		shape.setPickable(pickable);
		return shape;
	}

	private static Shape3D add(Group group, Shape3D shape) {
		// A null group or shape adds nothing; the shape is still returned.
		if (group != null && shape != null)
			group.addChild(shape);
		return shape;
	}

	/**
	 * The solid of the outline through the points: the polygon extruded by the height along its normal, in the
	 * campaign (an exclusion volume around a built layer).
	 */
	public static HeightenedPolygonShape outline(List<?> points, double height, Campaign campaign) {
		HeightenedPolygonShape solid = new HeightenedPolygonShape(AppContext3.getInstance(), campaign);
		solid.setPoints(points);
		// The height is set in metres.
		solid.setProperty(MeasureKey.HEIGHT, new Measurement<>(LengthUnit.METRE, height), false);
		// Refreshed only after both the points and the height are set.
		solid.refresh();
		return solid;
	}
}

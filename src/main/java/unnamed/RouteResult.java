package unnamed;

import java.util.List;

/**
 * A route that a builder traced (a {@link Ranged}) as the mesh and merge tasks handle it: its size is the radius of
 * the pipe it follows, its segments are its points; it can be simplified, scaled into a wider copy (the volume its
 * points are left out by) and put into a document.
 */
public interface RouteResult {

	double getSize(boolean scaled);

	/**
	 * Changes this route's size in place, whereas scaled leaves this route as it is and gives a
	 * copy.
	 */
	void setSize(double size);

	/** The points of the route, in order. */
	List<geom.FloatPoint3> getPoints(boolean scaled);

	/** Replaces the points of the route. */
	void setSegments(List<?> points);

	/** Drops the points that lie within the tolerance of the line through their neighbours; notify refreshes. */
	void apply(double tolerance, boolean notify);

	/** A copy of the route with the given size. */
	Ranged scaled(double size);

	/** Puts the route into a document, named when a name is given. */
	void export(Document3 document, String name, boolean select, boolean notify, boolean record, boolean refresh);

	void finish();

	void refresh();

	/** Tells the route's listeners of a change; notify refreshes it first. */
	void notifyChange(ChangeKind kind, boolean notify);
}

package unnamed;

import geom.Coord;
import geom.Point2;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

/**
 * A straight line segment through a run of grid points (cells or pixels): the line is fitted through the points by
 * their principal direction, and the segment runs from the first to the last point's projection onto it. A segment
 * may also belong to a view that draws it (a pair of linked items in the panorama view).
 */
public class Segment2 {
	private final Component view;
	private final List<Coord> points = new ArrayList<>();
	private Point2 start;
	private Point2 end;

	/** The segment fitted through the given points (none: a segment of length 0 at the origin). */
	public Segment2(List<? extends Coord> points) {
		this.view = null;
		// The points are copied into this segment's own list before fitting.
		this.points.addAll(points);
		fit();
	}

	/** An empty segment of a view. */
	public Segment2(Component view) {
		// A view's segment has no points: no fit is run and both series are empty.
		this.view = view;
		this.start = new Point2();
		this.end = new Point2();
	}

	private void fit() {
		int n = points.size();
		// No points: both ends sit at the origin and the segment has length 0.
		if (n == 0) {
			start = new Point2();
			end = new Point2();
			return;
		}
		double meanX = 0, meanY = 0;
		for (Coord p : points) {
			meanX += p.getX();
			meanY += p.getY();
		}
		meanX /= n;
		meanY /= n;
		double xx = 0, xy = 0, yy = 0;
		for (Coord p : points) {
			double dx = p.getX() - meanX, dy = p.getY() - meanY;
			xx += dx * dx;
			xy += dx * dy;
			yy += dy * dy;
		}
		// direction of the largest spread (principal axis of the 2x2 covariance)
		double angle = 0.5 * Math.atan2(2 * xy, xx - yy);
		// For (0,0), (1,1), (2,2): mean (1,1), xx = xy = yy = 2, atan2(4, 0) = pi/2, so the angle
		// is pi/4 and u = (0.707, 0.707). A single point gives angle 0 and start = end = that
		// point.
		double ux = Math.cos(angle), uy = Math.sin(angle);
		double min = Double.POSITIVE_INFINITY, max = Double.NEGATIVE_INFINITY;
		for (Coord p : points) {
			// t is the signed distance of the point along the line from the mean; in the example
			// above it is -1.414, 0 and 1.414.
			double t = (p.getX() - meanX) * ux + (p.getY() - meanY) * uy;
			min = Math.min(min, t);
			max = Math.max(max, t);
		}
		// keep the direction of the run: the start lies nearest to the first point
		Coord first = points.get(0);
		double firstT = (first.getX() - meanX) * ux + (first.getY() - meanY) * uy;
		// Reversed input (2,2), (1,1), (0,0) puts the first point at t = 1.414, nearest to max, so
		// the ends swap and the segment starts at (2,2).
		if (Math.abs(firstT - max) < Math.abs(firstT - min)) {
			double swap = min;
			min = max;
			max = swap;
		}
		start = new Point2(meanX + min * ux, meanY + min * uy);
		end = new Point2(meanX + max * ux, meanY + max * uy);
	}

	public Point2 getStart() {
		return start;
	}

	public Point2 getEnd() {
		return end;
	}

	/** The first coordinates (x) of the points, in order. */
	public List<Double> firstSeries() {
		List<Double> series = new ArrayList<>(points.size());
		for (Coord p : points) {
			series.add(p.getX());
		}
		return series;
	}

	/** The second coordinates (y) of the points, in order. */
	public List<Double> secondSeries() {
		List<Double> series = new ArrayList<>(points.size());
		for (Coord p : points) {
			series.add(p.getY());
		}
		return series;
	}

	/** The view that draws this segment, or null. */
	public Component getView() {
		return view;
	}

	@Override
	public String toString() {
		return "Segment2[" + start + " - " + end + "]";
	}
}

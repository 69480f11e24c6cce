package unnamed;

import geom.DoublePoint3;
import geom.DoubleVector3;
import geom.FloatPoint3;
import geom.FloatVector3;
import geom.Matrix4;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jogamp.vecmath.AxisAngle4d;
import org.jogamp.vecmath.Matrix4d;
import org.jogamp.vecmath.Point3d;

/**
 * An animation route: legs ({@link Waypoint}s) that each move an object by an offset and turn it about an axis,
 * one after the other, each in its duration. The pose at a leg's fraction, or at a time, is a matrix: the legs
 * done so far composed in world coordinates, starting at the route's origin.
 */
public class Route extends Animation {

	/** The type written before a route in a scene file. */
	public static final int TYPE_ID = 0;

	private String title = "";
	private final DoublePoint3 origin = new DoublePoint3(0, 0, 0);
	public final List<Waypoint> waypoints = new ArrayList<>();

	/** The pose at the start of each leg (one more than legs: the last is the end pose), null when stale. */
	private List<Matrix4d> poses;
	/**
	 * Long.MIN_VALUE together with a null matrix means no pose is cached.
	 */
	private long cachedTime = Long.MIN_VALUE;
	private Matrix4 cachedMatrix;

	public Route() {
	}

	public Route(String name) {
		// Null becomes "", so write's writeUTF, which does not accept null, always gets a name.
		this.name = name == null ? "" : name;
	}

	/** The run-wide default table of the route tables; null while unset. */
	public static String[] getDefaults() {
		return RuntimeFlags.getFlags();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name == null ? "" : name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		// Null becomes "" here too, for the same reason in write.
		this.title = title == null ? "" : title;
	}

	public int getTypeId() {
		return TYPE_ID;
	}

	/** Where the route starts. */
	public DoublePoint3 getOrigin() {
		return origin;
	}

	public void setOrigin(DoublePoint3 point) {
		origin.set(point);
		// Every pose starts from the origin, so all cached poses are dropped.
		reset();
	}

	public List<Waypoint> getWaypoints() {
		return waypoints;
	}

	public List<Waypoint> getLegs() {
		return waypoints;
	}

	/** Adds a leg turning about {@code pivot} (null: the object's own place). */
	public Waypoint addWaypoint(int id, DoubleVector3 offset, float angle, FloatVector3 axis, DoublePoint3 pivot,
			long durationMs, String note) {
		return add(new Waypoint(id, Waypoint.formatDirection(axis), offset, angle, axis, pivot, durationMs, note));
	}

	/** Adds a leg turning about the axis the direction names. */
	public Waypoint addWaypoint(int id, FloatVector3 offset, float angle, String direction, long durationMs,
			String name) {
		return add(new Waypoint(id, name, new DoubleVector3(offset), angle, Waypoint.parseDirection(direction), null,
				durationMs, ""));
	}

	/** Adds the leg of a keyframe: its move and its turn about the keyframe's place. */
	public Waypoint addStep(int id, FloatVector3 offset, double angle, FloatVector3 axis, FloatPoint3 pivot,
			long durationMs, String note) {
		return add(new Waypoint(id, Waypoint.formatDirection(axis), offset == null ? null : new DoubleVector3(offset),
				angle, axis, pivot == null ? null : new DoublePoint3(pivot), durationMs, note));
	}

	private Waypoint add(Waypoint waypoint) {
		waypoints.add(waypoint);
		// Any change to the legs drops the cached poses and the cached time pose.
		reset();
		return waypoint;
	}

	public void removeWaypoint(Waypoint waypoint) {
		waypoints.remove(waypoint);
		reset();
	}

	/** Numbers the legs in their order. */
	public void connect() {
		for (int i = 0; i < waypoints.size(); i++)
			waypoints.get(i).setIndex(i);
		// Renumbering also drops the caches.
		reset();
	}

	/** Works out the pose at the start of every leg. */
	public void update() {
		// n legs give n + 1 poses: the start at the origin, then the end of each leg.
		List<Matrix4d> list = new ArrayList<>(waypoints.size() + 1);
		Matrix4d pose = new Matrix4d();
		pose.setIdentity();
		// The start pose is a pure translation to the origin.
		pose.setTranslation(new org.jogamp.vecmath.Vector3d(origin.x, origin.y, origin.z));
		list.add(new Matrix4d(pose));
		for (Waypoint waypoint : waypoints) {
			// Each leg starts from the previous leg's end pose and runs at full fraction.
			pose = legTransform(waypoint, pose, 1f);
			list.add(new Matrix4d(pose));
		}
		// The list is stored only once it is complete.
		poses = list;
	}

	public void rebuild() {
		connect();
		update();
	}

	public void refresh() {
		update();
	}

	/** Forgets the poses worked out so far (after the legs change). */
	public void reset() {
		poses = null;
		cachedTime = Long.MIN_VALUE;
		cachedMatrix = null;
	}

	/** The place at the end of each leg. */
	/** The route's stations as path points: per leg the place it reaches, its turn, duration and note. */
	@Override
	public List<PathPoint> getPoints() {
		List<DoublePoint3> positions = getPositions();
		List<PathPoint> stations = new ArrayList<>();
		// positions holds one entry per leg, so entry i is the place that leg i reaches.
		for (int i = 0; i < waypoints.size(); i++) {
			Waypoint leg = waypoints.get(i);
			stations.add(new PathPoint(leg.getId(), leg.getName(), positions.get(i), (float) leg.getAngle(), title,
					leg.getDurationMs(), leg.getNote()));
		}
		return stations;
	}

	public List<DoublePoint3> getPositions() {
		List<Matrix4d> list = getPoses();
		List<DoublePoint3> positions = new ArrayList<>();
		// Index 0, the start pose, is skipped. m03, m13 and m23 are the translation column, that
		// is, the place.
		for (int i = 1; i < list.size(); i++)
			positions.add(new DoublePoint3(list.get(i).m03, list.get(i).m13, list.get(i).m23));
		return positions;
	}

	/** The pose when leg {@code index} is done by the fraction {@code t} (0 to 1). */
	public Matrix4 interpolate(int index, float t) {
		List<Matrix4d> list = getPoses();
		// With no legs the pose is the start pose at the origin.
		if (waypoints.isEmpty())
			return new Matrix4(list.get(0));
		// Both the index and t are clamped; for example, index 7 on a route of 3 legs uses leg 2
		// with the same t.
		int leg = Math.max(0, Math.min(index, waypoints.size() - 1));
		return new Matrix4(legTransform(waypoints.get(leg), list.get(leg), Math.max(0f, Math.min(1f, t))));
	}

	public Matrix4 getMatrixAt(int index, float t) {
		return interpolate(index, t);
	}

	/** The pose at the end of the route. */
	public Matrix4 getEndMatrix() {
		List<Matrix4d> list = getPoses();
		// The last pose is the origin's pose when there are no legs.
		return new Matrix4(list.get(list.size() - 1));
	}

	/** The time all the legs take, in milliseconds. */
	public long getDuration() {
		long total = 0;
		for (Waypoint waypoint : waypoints)
			total += waypoint.getDuration();
		return total;
	}

	/**
	 * The pose at {@code time} of a run started at {@code start} (milliseconds); before the start the route's
	 * start pose, after its end the end pose.
	 * @param usedCache when given, its first element tells whether the pose of the last call was reused
	 */
	public Matrix4 computeMatrix(long start, long time, boolean[] usedCache) {
		long elapsed = time - start;
		// The cache is keyed on elapsed time only, so runs with different starts but the same
		// elapsed time share it until reset.
		boolean cached = cachedMatrix != null && cachedTime == elapsed;
		if (usedCache != null && usedCache.length > 0)
			usedCache[0] = cached;
		if (cached)
			return new Matrix4(cachedMatrix);
		Matrix4 result = null;
		// At or before the start, and on a route with no legs, the pose is the start pose.
		if (elapsed <= 0 || waypoints.isEmpty()) {
			result = interpolate(0, 0f);
		} else {
			long passed = 0;
			for (int i = 0; i < waypoints.size() && result == null; i++) {
				long duration = waypoints.get(i).getDuration();
				// Finds the first leg that ends at or after the elapsed time. With durations 1000
				// and 2000 and 1500 ms elapsed, leg 1 runs at t = 500 / 2000 = 0.25.
				if (elapsed <= passed + duration)
					result = interpolate(i, duration <= 0 ? 1f : (float) (elapsed - passed) / duration);
				passed += duration;
			}
			// Past the end of the last leg the pose is the end pose.
			if (result == null)
				result = getEndMatrix();
		}
		// The fallback poses are cached as well.
		cachedTime = elapsed;
		cachedMatrix = new Matrix4(result);
		return result;
	}

	/** Writes the route: name, title, origin and each leg. */
	public void write(DataOutputStream out, String version, boolean serialize, Path path) throws IOException {
		// This order is the scene file's layout, so any reader must read the fields in exactly
		// this order.
		out.writeUTF(name);
		out.writeUTF(title);
		out.writeDouble(origin.x);
		out.writeDouble(origin.y);
		out.writeDouble(origin.z);
		// The leg count comes first, so a reader knows how many legs follow.
		out.writeInt(waypoints.size());
		for (Waypoint waypoint : waypoints) {
			out.writeInt(waypoint.getId());
			out.writeUTF(waypoint.getName());
			DoubleVector3 offset = waypoint.getOffset();
			out.writeDouble(offset.x);
			out.writeDouble(offset.y);
			out.writeDouble(offset.z);
			out.writeDouble(waypoint.getAngle());
			FloatVector3 axis = waypoint.getAxis();
			// A flag comes before the optional axis, so a reader knows whether three floats
			// follow; the pivot below works the same way.
			out.writeBoolean(axis != null);
			if (axis != null) {
				out.writeFloat(axis.x);
				out.writeFloat(axis.y);
				out.writeFloat(axis.z);
			}
			DoublePoint3 pivot = waypoint.getPivot();
			out.writeBoolean(pivot != null);
			if (pivot != null) {
				out.writeDouble(pivot.x);
				out.writeDouble(pivot.y);
				out.writeDouble(pivot.z);
			}
			out.writeLong(waypoint.getDuration());
			out.writeUTF(waypoint.getNote());
		}
	}

	private List<Matrix4d> getPoses() {
		// Poses are worked out again on first use after a reset.
		if (poses == null)
			update();
		return poses;
	}

	/**
	 * The pose after the fraction {@code t} of a leg done from {@code pose}: the turn about the pivot (or the
	 * object's place), then the move, both in world coordinates.
	 */
	private static Matrix4d legTransform(Waypoint waypoint, Matrix4d pose, float t) {
		Matrix4d step = new Matrix4d();
		step.setIdentity();
		FloatVector3 axis = waypoint.getAxis();
		// There is no turn when the axis is null, the angle is 0, or the axis has zero length and
		// so no direction to turn about.
		if (axis != null && waypoint.getAngle() != 0 && axis.lengthSquared() > 0) {
			Point3d center = waypoint.getPivot() != null ? new Point3d(waypoint.getPivot())
					: new Point3d(pose.m03, pose.m13, pose.m23);
			Matrix4d turn = new Matrix4d();
			// AxisAngle4d takes radians. t scales the angle, so t = 0.5 turns half of it.
			turn.set(new AxisAngle4d(axis.x, axis.y, axis.z, waypoint.getAngle() * t));
			// about the centre: T(c) R T(-c)
			Matrix4d toCenter = new Matrix4d();
			toCenter.setIdentity();
			toCenter.setTranslation(new org.jogamp.vecmath.Vector3d(center));
			Matrix4d fromCenter = new Matrix4d();
			fromCenter.setIdentity();
			fromCenter.setTranslation(new org.jogamp.vecmath.Vector3d(-center.x, -center.y, -center.z));
			// step = T(c) R T(-c): points are shifted so the centre sits at the origin, turned,
			// and shifted back, so the centre stays fixed.
			step.mul(toCenter, turn);
			step.mul(fromCenter);
		}
		DoubleVector3 offset = waypoint.getOffset();
		Matrix4d move = new Matrix4d();
		move.setIdentity();
		// The move is scaled by t as well, so the place and the turn advance together.
		move.setTranslation(new org.jogamp.vecmath.Vector3d(offset.x * t, offset.y * t, offset.z * t));
		Matrix4d result = new Matrix4d();
		// result = move · step · pose. The pose comes first, then the turn, then the move, all in
		// world coordinates; swapping move and step would turn the move too.
		result.mul(move, step);
		result.mul(pose);
		return result;
	}

	/** The route's menu: properties, editor, delete, export (the app's playback menu). */
	@Override
	public List<MenuEntry> getMenuEntries(MenuContext context) {
		List<MenuEntry> entries = PlaybackMenuProvider.buildListEntries(context, App.getInstance());
		// A null from the menu builder becomes an empty list.
		return entries != null ? entries : new ArrayList<>();
	}
}

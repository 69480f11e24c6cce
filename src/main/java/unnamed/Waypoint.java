package unnamed;

import geom.DoublePoint3;
import geom.DoubleVector3;
import geom.FloatVector3;

import java.util.Locale;

/**
 * One leg of a {@link Route}: a move by an offset and a turn by an angle about an axis (through a pivot point,
 * or through the moving object's place), taking a duration. The editors show its id, offset, angle, direction
 * (the axis by name), duration and note.
 */
public class Waypoint {

	private int id;
	private String name;
	private final DoubleVector3 offset;
	private double angle;
	private final FloatVector3 axis;
	private final DoublePoint3 pivot;
	private long durationMs;
	private String note;

	public Waypoint(int id, String name, DoubleVector3 offset, double angle, FloatVector3 axis, DoublePoint3 pivot,
			long durationMs, String note) {
		this.id = id;
		this.name = name == null ? "" : name;
		// A null offset becomes a zero move; otherwise a new vector is built from the given one.
		this.offset = offset == null ? new DoubleVector3(0, 0, 0) : new DoubleVector3(offset);
		this.angle = angle;
		// A null axis stays null, meaning no turn. A null pivot means the turn is about the
		// object's own place.
		this.axis = axis == null ? null : new FloatVector3(axis);
		this.pivot = pivot == null ? null : new DoublePoint3(pivot);
		this.durationMs = durationMs;
		this.note = note == null ? "" : note;
	}

	/**
	 * The rotation axis a direction names: "x", "y", "z" with an optional sign, or three numbers
	 * ("x, y, z"); null for an empty or unknown name (no turn).
	 */
	public static FloatVector3 parseDirection(String direction) {
		if (direction == null)
			return null;
		// Lowercasing with Locale.ROOT makes "X" match "x" whatever the default locale is.
		String text = direction.trim().toLowerCase(Locale.ROOT);
		if (text.isEmpty())
			return null;
		float sign = 1f;
		// One leading sign applies to a named axis: "-x" gives (-1, 0, 0).
		if (text.startsWith("-") || text.startsWith("+")) {
			sign = text.startsWith("-") ? -1f : 1f;
			text = text.substring(1).trim();
		}
		switch (text) {
			case "x": return new FloatVector3(sign, 0f, 0f);
			case "y": return new FloatVector3(0f, sign, 0f);
			case "z": return new FloatVector3(0f, 0f, sign);
			default:
				// Splits the trimmed input, not the sign-stripped text, so "-1, 0, 0" keeps its
				// minus. Commas, semicolons and whitespace all separate: "1;0 0" gives (1, 0, 0).
				String[] parts = direction.trim().split("[,;\\s]+");
				// Any count of parts other than three gives null, never a partial axis.
				if (parts.length != 3)
					return null;
				try {
					return new FloatVector3(Float.parseFloat(parts[0]), Float.parseFloat(parts[1]),
							Float.parseFloat(parts[2]));
				} catch (NumberFormatException e) {
					return null;
				}
		}
	}

	/** The name of an axis: "x", "-y"... for the coordinate axes, else its three components. */
	public static String formatDirection(FloatVector3 axis) {
		if (axis == null)
			return "";
		String[] names = {"x", "y", "z"};
		float[] v = {axis.x, axis.y, axis.z};
		for (int i = 0; i < 3; i++)
			if (v[i] != 0 && v[(i + 1) % 3] == 0 && v[(i + 2) % 3] == 0)
				return (v[i] < 0 ? "-" : "") + names[i];
		// Components joined by ", ", a form parseDirection reads back.
		return axis.x + ", " + axis.y + ", " + axis.z;
	}

	public int getId() {
		return id;
	}

	public void setIndex(int index) {
		this.id = index;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		// Stores the name as given; here null is not replaced by "".
		this.name = name;
	}

	/** The move of this leg. */
	public DoubleVector3 getPosition() {
		// getPosition and getOffset return the same stored vector itself, so changes made through
		// it change this leg.
		return offset;
	}

	public DoubleVector3 getOffset() {
		return offset;
	}

	/** The turn of this leg in radians. */
	public double getAngle() {
		return angle;
	}

	public FloatVector3 getAxis() {
		return axis;
	}

	public String getDirection() {
		return formatDirection(axis);
	}

	/** The point the turn is about, null for the moving object's own place. */
	public DoublePoint3 getPivot() {
		return pivot;
	}

	public long getDuration() {
		return durationMs;
	}

	/**
	 * Same value as getDuration, in milliseconds.
	 */
	public long getDurationMs() {
		return durationMs;
	}

	public void setDuration(long durationMs) {
		this.durationMs = durationMs;
	}

	public String getNote() {
		return note;
	}

	/** Sets the turn of this leg in radians. */
	public void setRotation(float angle) {
		// The float angle is widened to the stored double.
		this.angle = angle;
	}

	public void setComment(String note) {
		// A null note becomes "", as in the constructor.
		this.note = note == null ? "" : note;
	}
}

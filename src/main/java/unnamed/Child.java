package unnamed;

import geom.FloatPoint3;
import geom.Matrix42;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Path;

/**
 * A timed link record of a scene node: from its start to its end time the node hangs under {@link #parentNode},
 * either moved from one transform to another (the "ik" start and end transforms) or turned to look from one point
 * to another (look-at mode, with a weight). It keeps its export rules and whether it is enabled and its name shown.
 */
public class Child {

	private String id = "";
	private String name = "";
	/** The node the record links its node to during its time. */
	public SceneNode4 parentNode;
	private boolean enabled = true;
	private Matrix42 ikEnd;
	private Matrix42 ikStart;
	private long created;
	private boolean showName;
	private long start;
	private long end;
	private boolean lookAt;
	private FloatPoint3 from = new FloatPoint3();
	private FloatPoint3 to = new FloatPoint3();
	private float weight = 1f;
	private boolean relative;
	private ExportOptions2 options = new ExportOptions2();

	public Child() {
	}

	/**
	 * @param transformTo the transform at the end of the record's time
	 * @param transformFrom the transform at its start
	 * @param start the start time, in milliseconds
	 * @param end the end time, in milliseconds
	 */
	public Child(String id, String name, SceneNode4 parentNode, boolean enabled, Matrix42 transformTo,
			Matrix42 transformFrom, long created, boolean showName, long start, long end) {
		this.id = id;
		this.name = name;
		this.parentNode = parentNode;
		this.enabled = enabled;
		this.ikEnd = transformTo;
		this.ikStart = transformFrom;
		this.created = created;
		this.showName = showName;
		this.start = start;
		this.end = end;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isShowName() {
		return showName;
	}

	public long getStart() {
		return start;
	}

	public long getEnd() {
		return end;
	}

	public long getCreated() {
		return created;
	}

	/** True when {@code time} (milliseconds) lies in the record's time. */
	public boolean isActiveAt(long time) {
		// Both ends count: with start 1000 and end 2000, time 2000 is active and 2001 is not.
		return time >= start && time <= end;
	}

	/** Look-at mode: the node turns to look from {@link #getFrom()} to {@link #getTo()}. */
	public void setIncluded(boolean lookAt) {
		this.lookAt = lookAt;
	}

	public boolean isLookAt() {
		return lookAt;
	}

	/** True when the record moves its node from the start to the end transform (not in look-at mode). */
	public boolean usesIk() {
		// Look-at mode wins over the transforms. Both transforms must be set, because a null one
		// means no movement.
		return !lookAt && ikStart != null && ikEnd != null;
	}

	public Matrix42 getIkStart() {
		return ikStart;
	}

	public Matrix42 getIkEnd() {
		return ikEnd;
	}

	public FloatPoint3 getFrom() {
		return from;
	}

	public void setFrom(FloatPoint3 from) {
		this.from = from;
	}

	public FloatPoint3 getTo() {
		return to;
	}

	public void setTo(FloatPoint3 to) {
		this.to = to;
	}

	public float getWeight() {
		return weight;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}

	/** Scale the look-at with the distance between the points: the look-at is relative to the parent's route. */
	public void setAutoScale(boolean relative) {
		this.relative = relative;
	}

	public boolean isRelative() {
		return relative;
	}

	public ExportOptions2 getOptions() {
		return options;
	}

	public void setOptions(ExportOptions2 options) {
		this.options = options;
	}

	/** Writes the record (its parent by name). */
	public void write(DataOutputStream out, String version, boolean serialize, Path path) throws IOException {
		// The field order here is the format: read() takes the legacy part first, then these
		// values in this exact order.
		writeLegacy(out, version, serialize, path);
		out.writeBoolean(lookAt);
		writePoint(out, from);
		writePoint(out, to);
		out.writeFloat(weight);
		out.writeBoolean(relative);
		options.write(out, version, serialize, path);
	}

	/** Writes the record in the old form: without the look-at values and the export rules. */
	public void writeLegacy(DataOutputStream out, String version, boolean serialize, Path path) throws IOException {
		out.writeUTF(id);
		out.writeUTF(name);
		// The parent is stored by name only. A missing parent or a parent without a name is
		// written as an empty string.
		out.writeUTF(parentNode == null || parentNode.getName() == null ? "" : parentNode.getName());
		out.writeBoolean(enabled);
		out.writeBoolean(showName);
		out.writeLong(created);
		out.writeLong(start);
		out.writeLong(end);
		writeMatrix(out, ikStart);
		writeMatrix(out, ikEnd);
	}

	/** Reads what {@link #write} wrote; the parent is found by its name afterwards ({@link #getParentName()}). */
	public void read(DataInputStream in, String version) throws IOException {
		id = in.readUTF();
		name = in.readUTF();
		// Only the name is kept. parentNode is left as it was, so the caller must resolve the
		// parent from getParentName().
		parentName = in.readUTF();
		enabled = in.readBoolean();
		showName = in.readBoolean();
		created = in.readLong();
		start = in.readLong();
		end = in.readLong();
		ikStart = readMatrix(in);
		ikEnd = readMatrix(in);
		// From here on, read() expects the full form. A stream written by writeLegacy alone ends
		// before these fields.
		lookAt = in.readBoolean();
		from = readPoint(in);
		to = readPoint(in);
		weight = in.readFloat();
		relative = in.readBoolean();
		options.read(in, version);
	}

	private String parentName = "";

	/** The name of the parent read with the record. */
	public String getParentName() {
		// A linked parent's current name takes precedence over the name read from the stream.
		return parentNode != null ? parentNode.getName() : parentName;
	}

	private static void writePoint(DataOutputStream out, FloatPoint3 p) throws IOException {
		out.writeFloat(p.x);
		out.writeFloat(p.y);
		out.writeFloat(p.z);
	}

	private static FloatPoint3 readPoint(DataInputStream in) throws IOException {
		// Java evaluates the arguments left to right, so x, y and z are read in the order
		// writePoint wrote them.
		return new FloatPoint3(in.readFloat(), in.readFloat(), in.readFloat());
	}

	private static void writeMatrix(DataOutputStream out, Matrix42 m) throws IOException {
		// A presence flag comes first. A null matrix writes only false (1 byte); otherwise 1 + 16
		// doubles = 129 bytes, written row by row.
		out.writeBoolean(m != null);
		if (m != null)
			for (int i = 0; i < 4; i++)
				for (int j = 0; j < 4; j++)
					out.writeDouble(m.getElement(i, j));
	}

	private static Matrix42 readMatrix(DataInputStream in) throws IOException {
		// A false flag means no matrix was written, so nothing more is read for it.
		if (!in.readBoolean())
			return null;
		Matrix42 m = new Matrix42();
		for (int i = 0; i < 4; i++)
			for (int j = 0; j < 4; j++)
				m.setElement(i, j, in.readDouble());
		return m;
	}
}
